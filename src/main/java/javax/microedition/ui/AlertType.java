package javax.microedition.ui;

/**
 * The type of an alert (Alert). The types are the four constants; the sound settings pick them by
 * name (a "Standard", c "Wichtig", d "Alarm") and e is the type of a question with commands.
 */
public class AlertType {
	public static final AlertType a = new AlertType();
	public static final AlertType c = new AlertType();
	public static final AlertType d = new AlertType();
	public static final AlertType e = new AlertType();

	protected AlertType() {
	}
}
