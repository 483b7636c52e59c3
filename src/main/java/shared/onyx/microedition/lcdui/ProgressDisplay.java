package shared.onyx.microedition.lcdui;

/**
 * A progress dialog (onyx.microedition.lcdui.ProgressDialogView): shown, updated, then dismissed.
 */
public interface ProgressDisplay
{
	void show();

	void dismiss();

	/** The unit shown after the numbers, such as "%" or "MB". */
	void setProgressFormat(String format);

	void setProgress(int current, int total);

	/** The picture shown under the progress; null clears it. */
	void setImage(Recyclable image);

	void setMessage(String message);

	void setLinkText(String url);
}
