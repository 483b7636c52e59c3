/*
 * A named folder of history entries. Equality and hash use the name only, so two folders with the
 * same name count as one when stored.
 */
package fendelor.history;

import shared.onyx.util.DynamicArray;

public class FolderEntry extends BaseEntry {

	private DynamicArray<Entry> children = new DynamicArray<Entry>();
	private String name;
	
	public FolderEntry(String name) {
		
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
	
		this.name = name;
	}

	public DynamicArray<Entry> getChildren() {
	
		return children;
	}
	
	@Override
	public String serialize() {

		return "FolderEntry;" + name;
	}

	@Override
	public void mergeWith(Entry item) {

		if (item != null && item instanceof FolderEntry) {
			
			FolderEntry folder = (FolderEntry) item;
			// When a folder is re-added itself, as after a rename, previous is this same object,
			// and this check keeps its children from being appended to their own list.
			if (this.children != folder.getChildren()) {

				this.children.addAll(folder.getChildren());
			}
		}
	}
	
	@Override
	public boolean equals(Object object) {

		if (object instanceof FolderEntry) {
		
			String name1 = ((FolderEntry)object).name;
			String name2 = name;
			
			return (name1 != null && name2 != null && name1.equals(name2));
        }
		
		return false;
	}

	@Override
	public int hashCode() {

		return name.hashCode();
	}

	@Override
	public void open() {

		// do nothing.
	}

	@Override
	public boolean isFolder() {
		
		return true;
	}
}
