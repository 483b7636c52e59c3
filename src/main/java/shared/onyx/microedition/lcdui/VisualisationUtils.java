/*
 * Extracts flags or overlay parameters only when the mode is the matching Visualisation subclass;
 * any other mode, null included, yields 0 or null.
 */
package shared.onyx.microedition.lcdui;

import shared.onyx.util.LayoutParams;

public class VisualisationUtils
{
	public static int getFlagsOf(Visualisation mode)
	{
		int flags = 0;
		if(mode instanceof Visualisation.DisplayAsWidgetFlag)
		{
			flags |= ((Visualisation.DisplayAsWidgetFlag) mode).getFlags();
		}
		return flags;
	}

	public static LayoutParams getOverlayOf(Visualisation mode)
	{
		if(mode instanceof Visualisation.TransparentOverlayFlag)
		{
			return ((Visualisation.TransparentOverlayFlag) mode).getOverlay();
		}
		return null;
	}
}
