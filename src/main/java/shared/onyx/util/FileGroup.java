/*
 * Sorts file names into groups by suffix. assignGroups empties every group, then appends each file
 * to the first group whose patterns accept it. It throws on a file that no group accepts, with
 * earlier files already assigned.
 */
package shared.onyx.util;

public class FileGroup {

	private DynamicArray<String> entries = new DynamicArray<String>();
	private String[] patterns;

	public FileGroup(String[] patterns) {
		this.patterns = patterns;
	}

	public DynamicArray<String> getEntries() {
		return entries;
	}

	public String[] toArray() {
		return entries.toArray(new String[entries.size()]);
	}

	public static void assignGroups(String[] files, FileGroup[] groups) {
		// Clear all file groups
		for (FileGroup group : groups) {
			group.entries.clear();
		}
		for (String file : files) {
			boolean found = false;
			for (FileGroup group : groups) {
				if (group.matchesPattern(file)) {
					group.entries.add(file);
					found = true;
					break;
				}
			}
			if (found == false) {
				throw new RuntimeException("File did not match in any group '" + file + "'.");
			}
		}
	}

	/**
	 * A group with null or no patterns accepts every file, so it must come last or later groups
	 * receive nothing. endsWith is case-sensitive, so ".GPX" does not match ".gpx".
	 */
	private boolean matchesPattern(String file) {
		if (patterns == null || patterns.length == 0) {
			return true;
		}
		for (String c : patterns) {
			if (file.endsWith(c)) {
				return true;
			}
		}
		return false;
	}

}
