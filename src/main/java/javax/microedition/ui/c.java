package javax.microedition.ui;

/**
 * The type of an alert (b_2). The types are the four constants; the sound settings pick them by
 * name (a "Standard", c "Wichtig", d "Alarm") and e is the type of a question with commands.
 */
public class c {
	public static final c a = new c();
	public static final c c = new c();
	public static final c d = new c();
	public static final c e = new c();

	protected c() {
	}
}
