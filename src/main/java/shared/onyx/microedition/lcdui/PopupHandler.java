package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Displayable;
import shared.onyx.util.LayoutParams;

/**
 * Something shown over a displayable and taken away again, such as a tab menu or a list laid
 * over the map canvas.
 */
public interface PopupHandler
{
	/** Shows it over parent, placed by the layout mode and the layout params. */
	void onEvent(Displayable parent, int layout, LayoutParams params);

	void dismiss();
}
