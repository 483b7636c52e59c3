/*
 * Mutable bundle of layout settings: an alignment fixed at construction, an enabled flag, a border
 * and four margins. Setters return the same object so calls can be chained, and the getters expose
 * the values to whatever performs the layout.
 */
package shared.onyx.util;

import javax.microedition.midlet.MIDlet;

public class LayoutParams 
{
	public enum Alignment
	{
		ShiftFromTop,
		ScaleFromTopLeft,
		ShiftFromBottom,		
	}
	
	private Alignment alignment;
	
	/**
	 * False until setEnabled is called; border likewise starts at 0.
	 */
	private boolean enabled;
	private Integer index;
	private int border;
	private int leftMargin;
	private int rightMargin;
	private int topMargin;
	private int bottomMargin;
	
	public LayoutParams(LayoutParams.Alignment alignment) 
	{
		this.alignment=alignment;
		
		// Default margins are 3 on both sides and 20 on top and bottom, each passed through
		// MIDlet.dpToPx; the setters store their argument unconverted.
		rightMargin = leftMargin = MIDlet.dpToPx(3);
		topMargin = MIDlet.dpToPx(20);
		bottomMargin = MIDlet.dpToPx(20);
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public Integer getIndex() {
		return index;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public LayoutParams setLeftMargin(int marginLeft) {
		this.leftMargin = marginLeft;
		return this;
	}

	public int getRightMargin() {
		return rightMargin;
	}

	public LayoutParams setRightMargin(int marginRight) {
		this.rightMargin = marginRight;
		return this;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public LayoutParams setTopMargin(int marginTop) {
		this.topMargin = marginTop;
		return this;
	}

	public int getBottomMargin() {
		return bottomMargin;
	}

	public LayoutParams setBottomMargin(int bottomMargin) {
		this.bottomMargin = bottomMargin;
		return this;
	}

	public int getBorder() {
		return border;
	}

	public LayoutParams setBorder(int border) {
		this.border = border;
		return this;
	}

	public LayoutParams setEnabled(boolean finGameFrame) {
		this.enabled = finGameFrame;
		return this;
	}

	public Alignment getAlignment() 
	{
		return alignment;
	}

}
