package javax.microedition.ui;

/**
 * Receives the clicked entry together with a DialogHost.
 */
public interface EntryListener {	
	abstract void onEntryClicked(ListEntry entry, DialogHost host);	
}
