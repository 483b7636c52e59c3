/*
 * Operations a history store offers: a root and a current folder, adding, removing and listing
 * entries, and a change callback for entries.
 */
package fendelor.history;

public interface History {

	public FolderEntry getRootFolder();
	
	public FolderEntry getCurrentFolder();

	public void setCurrentFolder(FolderEntry folder);

	public void add(Entry entry);

	public void remove(Entry entry);

	public void clear();

	public Entry[] getEntries();

	public FolderEntry[] getFolders();

	public void onEntryChanged(Entry entry);
}
