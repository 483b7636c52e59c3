package javax.microedition.ui;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.util.LayoutParams;

/**
 * A displayable: what t shows as the content view, as dialog 0 or as a widget. getView gives the
 * Android object that is shown.
 */
public interface Displayable {
	/**
	 * The back command: what the bar's left button sends, the closing entry of a menu and a
	 * list's default command.
	 */
	Command h_3 = new Command(StringTable.back, 2, 0);

	/** Adds a child displayable. */
	void a(Displayable child, int layoutMode, LayoutParams params);

	/** Removes all child displayables. */
	void c();

	/** Dismisses this displayable when it is shown as a dialog. */
	void a();

	boolean isShown();

	/** Called when the displayable becomes current. */
	void x_();

	/** Called when the displayable is paused. */
	void e();

	void setTicker(Ticker ticker);

	Widget getWidget();

	String getWidgetId();

	Object getView();

	Object getContentView();

	Visualisation getVisualisationMode();
}
