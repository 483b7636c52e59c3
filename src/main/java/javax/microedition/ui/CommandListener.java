package javax.microedition.ui;

/**
 * Receives the clicked entry together with a displayable (Displayable).
 */
public interface CommandListener {	
	abstract void a(Command entry, Displayable host);	
}
