/*
 * Splits an archive path string into the archive file (base), an inner folder and a file name, and
 * classifies it by its .pk2 or .mbtiles marker, otherwise as a plain pack. The folder keeps the
 * extension as its first segment, and listParts finds numbered sibling part files. An owner object
 * can travel with the path for cache factories that need one.
 */
package shared.onyx.m.pack;

import shared.onyx.util.ObjectList;
import shared.onyx.util.DynamicArray;
import shared.onyx.file.FileTask;

public class ArchivePath {

	public static enum ArchiveType {

		PK1,

		PK2,

		MBTILES
	}

	/**
	 * A marker followed by a slash, or at the very end, decides the type; .pk2 is tested before
	 * .mbtiles, and anything else counts as PK1.
	 */
	private static ArchiveType typeOf(String inPath) {
		if (inPath.contains(".pk2/") || inPath.endsWith(".pk2")) return ArchiveType.PK2;
		if (inPath.contains(".mbtiles/") || inPath.endsWith(".mbtiles")) return ArchiveType.MBTILES;
		return ArchiveType.PK1;
	}

	private ArchiveType type;
	private String base;
	private String folder;
	private String fileName;
	private Object owner;

	public ArchivePath(String inPath) {
		this.type = typeOf(inPath);
		
		String extension = getExtension();
		// Without extension plus slash the path names the archive itself, with no inner file.
		// Otherwise, for example, "maps/a.pk2/tiles/x.png" yields base "maps/a.pk2", folder
		// ".pk2/tiles" and file "x.png".
		if (inPath.contains(extension + "/") == false) {
			this.base = inPath;
			this.folder = extension;
			this.fileName = null;
		
		} else {
			
			int offset = inPath.lastIndexOf('/');
			if (offset != -1) {
				
				this.fileName = inPath.substring(offset + 1);
				String path = inPath.substring(0, offset + 1);
				
				int parse = path.indexOf(extension + "/");
				if (parse != -1) {
					this.base = path.substring(0, parse + extension.length());
					this.folder = path.substring(parse, path.length() - 1);
				}
			}
		}
	}

	public String getBase() {
		return this.base;
	}

	public String getFolder() {
		return this.folder;
	}

	public String getFileName() {
		return this.fileName;
	}

	public ArchiveType getType() {
		return this.type;
	}

	@Override
	public String toString() {
		return this.getBase() + " folder:" + this.getFolder() + " file:" + this.getFileName();
	}

	/**
	 * Compares bases only; two null bases also match.
	 */
	public boolean isSamePath(ArchivePath reader) {
		if (reader == null) return false;
		if (reader.getBase() != null) return reader.getBase().equals(getBase());

		return reader.getBase() == getBase();
	}
	
	public String getExtension() {
		if (this.type == ArchiveType.PK2) return ".pk2";
		if (this.type == ArchiveType.MBTILES) return ".mbtiles";
		return ".pk";
	}
	
	/**
	 * Returns the base first, then the leaf with _2 up to _16 and the extension, in the same
	 * directory. It stops at the first missing number, so the list has at most 16 entries and no
	 * gaps.
	 */
	public ObjectList<String> listParts() {
		ObjectList<String> result = new DynamicArray<String>();
		
		result.add(this.base);
		
		String parent = FileTask.getParentPath(this.base);
		String leaf = FileTask.getBaseName(this.base);
		for (int i = 1; i < 16; i++) {
			int partNo = i + 1;
			String partName = FileTask.joinPath(parent, leaf + "_" + partNo + getExtension());
			if (!FileTask.exists(partName)) {
				break;
			}
			result.add(partName);
		}
		return result;
	}
	
	public Object getOwner() {
		return owner;
	}

	public ArchivePath setOwner(Object owner) {
		this.owner = owner; 
		return this;
	}
}
