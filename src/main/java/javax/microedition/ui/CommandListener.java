package javax.microedition.ui;

/**
 * Receives the clicked entry together with a displayable (Displayable).
 */
public interface CommandListener {	
	abstract void commandAction(Command entry, Displayable host);	
}
