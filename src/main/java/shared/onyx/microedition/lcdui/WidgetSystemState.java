package shared.onyx.microedition.lcdui;

/**
 * The widget mode and the current widget of a widget host, saved to be restored later.
 */
public class WidgetSystemState {
	public int CurrentWidgetMode;
	public String CurrentWidgetId;
}
