package shared.onyx.microedition.lcdui;

/**
 * Something that can be shown as a widget; getWidget is null when it is shown otherwise.
 */
public interface WidgetProvider
{
	Widget getWidget();
}
