/*
 * Keeps TrackCatalog entries in insertion order; getNames returns their names at the same indexes,
 * and a null entry leaves a null name there.
 */
package fendelor.gps;

import java.util.Vector;

public class GpsMonikerList{
	private Vector items=new Vector();

	public void add(TrackCatalog moniker) {
        items.addElement(moniker);
    }

    public TrackCatalog get(int index) {
        return (TrackCatalog)items.elementAt(index);
    }

    public int size(){
    	return items.size();
    }

    public String[] getNames(){
    	String[] downloadTitles=new String[size()];
    	for(int i=0;i< size();i++)
    		if(get(i)!=null)
    			downloadTitles[i]=get(i).getName();
    	return downloadTitles;
    }
}
