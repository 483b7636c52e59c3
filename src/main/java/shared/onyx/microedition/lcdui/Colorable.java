package shared.onyx.microedition.lcdui;

/**
 * An item whose colours can be set (javax.microedition.ui.FormItem and its subclasses).
 */
public interface Colorable
{
	void setBackgroundColor(int color);

	void setTextColor(int color);
}
