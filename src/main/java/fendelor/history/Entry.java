/*
 * Contract for history items that can be opened, named, merged, serialized and bound to a history.
 */
package fendelor.history;

public interface Entry {

	public boolean isFolder();
	
	public void open();
	
	public String getName();
	
	public void mergeWith(Entry item);

	public String serialize();
	
	public void setHistory(History history);
}
