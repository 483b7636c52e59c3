package javax.microedition.ui;

/**
 * The type of an alert (Alert). The types are the four constants; the sound settings pick them by
 * name (INFO "Standard", c "Wichtig", ALARM "Alarm") and CONFIRMATION is the type of a question
 * with commands.
 */
public class AlertType {
	public static final AlertType INFO = new AlertType();
	public static final AlertType c = new AlertType();
	public static final AlertType ALARM = new AlertType();
	public static final AlertType CONFIRMATION = new AlertType();

	protected AlertType() {
	}
}
