package javax.microedition.ui;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.util.LayoutParams;

/**
 * A displayable: what DisplayController shows as the content view, as dialog 0 or as a widget. getView gives the
 * Android object that is shown.
 */
public interface Displayable {
	/**
	 * The back command: what the bar's left button sends, the closing entry of a menu and a
	 * list's default command.
	 */
	Command BACK_COMMAND = new Command(StringTable.back, 2, 0);

	/** Shows this displayable as a panel over the given one. */
	void showAsPanel(Displayable parent, int layoutMode, LayoutParams params);

	/** Takes the panel that showAsPanel showed away again. */
	void hidePanel();

	/** Dismisses this displayable when it is shown as a dialog. */
	void close();

	boolean isShown();

	/** Shows the displayable's dialog. */
	void showAsDialog();

	/** Dismisses the displayable's dialog. */
	void hideDialog();

	void setTicker(Ticker ticker);

	Widget getWidget();

	String getWidgetId();

	Object getView();

	Object getContentView();

	Visualisation getVisualisationMode();
}
