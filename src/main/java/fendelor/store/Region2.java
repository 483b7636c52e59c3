/*
 * Rectangle with a hit test that widens only the left and right edges by a density-scaled
 * tolerance.
 */
package fendelor.store;

import javax.microedition.midlet.MIDlet;

public class Region2 {
	public int left=0, top=0, 
						 right=0, bottom=0;
	public int tolerance = MIDlet.dpToPx(4);
	
	public Region2(){
		super();
	}
	public Region2(int l, int t, int r, int b){
		super();
		left=l;
		top=t;
		right=r;
		bottom=b;		
	}
	/**
	 * With left 10, right 20 and tolerance 4, x from 6 to 24 hits, but y must lie within top to
	 * bottom exactly.
	 */
	public boolean contains(int px, int py){
		return (left-tolerance<=px && px<=right+tolerance) && 
					 (top<=py && py<=bottom);
	}
	@Override
	public String toString(){
    StringBuffer sb = new StringBuffer();
    sb.append("#Region(tl-x=").append(left)
    .append(", ")
    .append("tl-y=").append(top)
    .append(", ")
    .append("br-x=").append(right)
    .append(", ")
    .append("br-y=").append(bottom)
    .append(")");
    return sb.toString();
  }
}
