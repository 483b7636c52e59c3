package shared.onyx.microedition.lcdui;

/**
 * The state a command (javax.microedition.ui.Command) shows on its button or menu entry.
 */
public interface CommandState {
	void setSelected(boolean selected);

	/** true disables the command's button. */
	void setDisabled(boolean disabled);
}
