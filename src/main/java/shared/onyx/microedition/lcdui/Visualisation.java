/*
 * Describes rendering as a named base instance, optionally wrapped with integer flags. withFlags
 * makes a flagged instance whose parent is the base, and isSameAs compares bases, so flag variants
 * of one base count as the same.
 */
package shared.onyx.microedition.lcdui;

import shared.onyx.util.LayoutParams;

public class Visualisation
{
	public static final Visualisation none = null;
	public static final TransparentOverlayFlag transparentOverlay = new TransparentOverlayFlag();
	public static final DisplayAsWidgetFlag displayAsWidget = new DisplayAsWidgetFlag();

	protected int flags;
	protected Visualisation parent;
	private String name;
	
	public Visualisation withFlags(int newFlags)
	{
		// Zero flags returns the same instance. Otherwise the parent is root(), so flagging an
		// already flagged instance links to the base and never chains parents.
		if (newFlags == 0)
		{
			return this;
		}

		Visualisation result = new Visualisation(null);
		result.parent = root();
		result.flags = newFlags;

		return result;
	}

	public boolean isSameAs(Visualisation that)
	{
		if (that == null)
		{
			return false;
		}

		return this.root() == that.root();
	}
	
	public String toString()
	{
		if(parent != null)
		{
			// For example, a base named "DisplayAsWidget" with flags 3 prints "#visualisation:
			// DisplayAsWidget#Flags: 3".
			return parent.toString() + "#Flags: "+ flags;
		}
		
		return "#visualisation: "+ name;
	}

	private Visualisation(String name)
	{
		this.name = name;
	}

	private Visualisation root()
	{
		if (parent != null)
		{
			return parent;
		}
		return this;
	}

	public static class TransparentOverlayFlag extends Visualisation
	{
		private LayoutParams overlay = new LayoutParams(LayoutParams.Alignment.ShiftFromTop);

		public TransparentOverlayFlag()
		{
			super("TransparentOverlay");
		}

		public LayoutParams getOverlay()
		{
			return overlay;
		}
	}

	public static class DisplayAsWidgetFlag extends Visualisation
	{
		public DisplayAsWidgetFlag()
		{
			super("DisplayAsWidget");
		}

		public int getFlags()
		{
			return flags;
		}
	}
}
