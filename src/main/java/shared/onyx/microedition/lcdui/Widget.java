package shared.onyx.microedition.lcdui;

/**
 * A displayable shown in the widget area of the widget host (javax.microedition.ui.WidgetHost) instead of
 * as the whole screen; javax.microedition.ui.DisplayController adds and removes it there.
 */
public interface Widget
{
	/** The id the widget pager finds it by. */
	String getWidgetId();

	/** The icon shown for it in the pager's icon bar, or null for the default. */
	String getIconName();

	int getVisibleMode();

	/** Gives the input focus to the widget (true) or takes it away (false). */
	void setInputFocus(boolean focus);

	/** Shows the widget in the widget area. */
	void show();

	/** Shows the widget in the widget area and switches the widget mode on. */
	void showInWidgetMode();

	/** Takes the widget out of the widget area. */
	void hide();

	/** The widget area now has this size. */
	void onAreaResized(int width, int height);

	/** Called with Alignment.start once added to the widget area and Alignment.end once removed. */
	void setAlignment(Alignment alignment);
}
