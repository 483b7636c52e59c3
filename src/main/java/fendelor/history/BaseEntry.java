/*
 * Shared base for entries: keeps the history that stored the entry, with no-op merging and no
 * folder status by default.
 */
package fendelor.history;

public abstract class BaseEntry implements Entry {

	protected History history;
	
	@Override
	public void setHistory(History history) {

		this.history = history;
	}

	@Override
	public void mergeWith(Entry item) {
		
		// nothing to merge by default.
	}
	
	@Override
	public boolean isFolder() {
		return false;
	}
}
