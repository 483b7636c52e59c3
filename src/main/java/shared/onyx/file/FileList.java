/*
 * Builds a list of file entries, either by walking file system paths through FileConnection or by
 * parsing text records, and compares two such lists. The constructors call scan for each root
 * path. scan recurses into folders and passes each file, and each subfolder in recursive mode, to
 * add. add applies the optional filter and records the entry both in order and in a hash index
 * keyed by normalizeKey. diff looks up each local entry in the remote index and collects the
 * entries that are missing remotely, changed remotely or in conflict.
 */
package shared.onyx.file;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;
import javax.microedition.io.Connector;

import shared.onyx.util.Comparer;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.FileUrl;
import shared.onyx.util.Mapper;
import shared.onyx.util.MathUtil;
import shared.onyx.util.OrderMode;
import shared.onyx.util.StringUtil;

public class FileList {
	/**
	 * Keeps entries in insertion order. index holds the same entries by normalized name, so a
	 * later entry with the same key replaces the earlier one in index while both stay here.
	 */
	private DynamicArray<Entry> entries = new DynamicArray<Entry>();
	private Hashtable<String, Entry> index = new Hashtable<String, Entry>();
	private int flags;
	private Mapper<Entry,Object> filter;

	/**
	 * Also limits scan depth: folders deeper than this level are not listed, and -1 turns the
	 * limit off.
	 */
	public int version = -1;
	
	FileList(){}

	public FileList(int version, String[] names) throws Exception {
		this(version, names, 0, null);
	}

	public FileList(int version, String[] names, int flags) throws Exception {
		this(version, names, flags , null);
	}

	public FileList(int version, String[] names, int flags,
			Mapper<Entry, Object> filter) throws Exception {
		this.flags = flags;
		int count = names.length;
		this.version = version;
		this.filter = filter;

		for (int i = 0; i < count; i++) {
			FileUrl base = new FileUrl(names[i]);
			scan(base, base.getPath(), 0);
		}
	}

	/**
	 * XOR of the lowercased names makes the hash independent of entry order, and a name that
	 * occurs twice cancels itself out. With detailed, the low 32 bits of each modification time
	 * are mixed in too.
	 */
	public int computeHash(boolean detailed) {
		int hash = 1;
		for (int i = 0, count = size(); i < count; i++) {
			FileList.Entry entry = get(i);
			hash ^= entry.name.toLowerCase().hashCode();
			if (detailed)
				hash ^= (int) entry.modified;
		}
		return hash;
	}

	public boolean isRecursive() {
		return (flags & 1) == 1;
	}

	public int size() {
		return entries.size();
	}

	public FileList.Entry get(int index) {
		return entries.elementAt(index);
	}

	public Entry findBySuffix(String suffix) {
		for (int i = 0; i < size(); i++) {
			FileList.Entry result = get(i);
			if (result.name.endsWith(suffix))
				return result;
		}
		return null;
	}

	public Entry lookup(Entry item) {
		return index.get(normalizeKey(item.name));
	}

	public Entry getByName(String name) {
		return index.get(name);
	}

	public DynamicArray<Entry> lookupAll(DynamicArray<String> items) {
		DynamicArray<Entry> result = new DynamicArray<Entry>();
		for (String item : items) {
			Entry entry = getByName(item);
			if (entry != null)
				result.add(entry);
		}
		return result;
	}

	/**
	 * The backing array is trimmed first because its length serves as the entry count for both the
	 * sort and the result.
	 */
	public Entry[] toSortedArray(OrderMode mode) {
		Comparer cmp = mode.getComparator();
		entries.trimToSize();
		Object[] source = entries.getBackingArray();
		Object[] buffer = new Object[source.length];
		MathUtil.mergeSort(source, buffer, 0, cmp);
		Entry[] result = new Entry[source.length];
		for (int i = 0, count = result.length; i < count; i++)
			result[i] = (Entry) buffer[i];
		return result;
	}

	/**
	 * Only leading lines can be skipped as headers, because index grows only after a line is kept.
	 * Blank lines are counted but produce no entry.
	 */
	public void loadFrom(LineReader reader) {
		int index = 0;
		while (true) {
			String line = reader.readLine();
			if (line == null)
				break;
			// skip the header line
			if (index == 0 && line.startsWith("filelist"))
				continue;
			if (line.trim().length() > 0)
				add(new Entry(true, line));
			index++;
		}
	}

	/**
	 * Encodes the string with the platform default charset and reads it back line by line. The
	 * result has no flags, no filter and no scanned roots.
	 */
	public static FileList parse(String content) {
		byte[] bContent = content.getBytes();
		ByteArrayInputStream bais = new ByteArrayInputStream(bContent);
		LineReader reader = new LineReader(new InputStreamReader(bais));

		FileList result = new FileList();
		result.loadFrom(reader);
		return result;
	}

	/**
	 * Identical entries and those with CHANGETYPE_LOCAL are left out of the result. They still get
	 * counterpart and changeType set, because both fields are written on the local entries
	 * themselves.
	 */
	public static FileList diff(boolean verbose, boolean detailed,
			FileList local, FileList remote) {
		FileList result = new FileList();
		for (int index = 0, top = local.size(); index < top; index++) {
			FileList.Entry entry = local.get(index);

			// The lookup applies normalizeKey to the local name, so it matches only entries that
			// were put into the remote list through add.
			FileList.Entry foreign = remote.lookup(entry);
			if (foreign == null) {
				result.add(entry);
			} else {
				entry.counterpart = foreign;
				int changeType = entry.compareWith(foreign, detailed);
				if (verbose)
					System.out.println("change: " + changeType + " " + entry
							+ " / " + foreign);
				entry.changeType = changeType;
				switch (changeType) {
				case FileList.Entry.CHANGETYPE_REMOTE:
					result.add(entry);
					break;
				case FileList.Entry.CHANGETYPE_CONFLICT:
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * Opens each path in read mode (Connector mode 1) and closes it in finally, even when the
	 * recursion below throws. With version 0, the root is listed at level 0 and its files at level
	 * 1 are added. A subfolder at level 1 is added if recursive, but it is not listed because 1 >
	 * 0.
	 */
	private void scan(FileUrl base, String name, int level) throws Exception {
		FileConnection root = null;
		try {
			root = (FileConnection) Connector.open(name, 1);
			if (root == null)
				throw new Exception("Opening folder/file: \"" + name
						+ "\" failed!");
			if (!root.exists())
				return;
			if (root.isDirectory()) {
				if (level > 0 && isRecursive())
					addEntry(false, base, root);
				if (version >= 0 && level > version)
					return;
				// The depth check runs before shouldScan, so subclasses only see folders within
				// the limit.
				if (!shouldScan(name, level))
					return;
				for (Enumeration<String> elements = root.list(); elements
						.hasMoreElements();) {
					String subName = elements.nextElement();
					scan(base, StringUtil.ensureTrailingSlash(name) + subName,
							level + 1);
				}
			} else
				addEntry(false, base, root);
		} finally {
			if (root != null)
				root.close();
		}
	}

	private void addEntry(boolean remote, FileUrl base, FileConnection entry) {
		add(new Entry(remote, base, entry));
	}

	/**
	 * The filter passes when the mapper returns a non-null value. Rejected entries go into neither
	 * entries nor index.
	 */
	protected void add(Entry entry) {
		if (passesFilter(entry)) {
			entries.append(entry);
			index.put(normalizeKey(entry.name), entry);
		}
	}

	/**
	 * Keeps the text before the first '#' and appends FileTask.getExtension of the whole name, so
	 * names differing only in that middle part share a key.
	 */
	private String normalizeKey(String name) {
		int pos = name.indexOf("#");
		if (pos < 0)
			return name;
		return name.substring(0, pos) + FileTask.getExtension(name);
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < size(); i++)
			result.append(get(i) + "\n");
		return result.toString();
	}

	private boolean passesFilter(Entry item) {		
		return filter != null ? filter.map(item) != null : true;
	}

	protected boolean shouldScan(String name, int level) {
		return true;
	}

	 /**
	  * One file or folder, read either from a FileConnection or from a record line. In the code
	  * here, remote only chooses the R/L prefix of toString.
	  */
	 public static class Entry {
		private boolean remote;		
		public boolean directory;
		public long size;
		public long modified;
		public String url;
		public String name;

		private boolean marked;
		int changeType;
		public Entry counterpart;

		public String getUrl() {
			return url;
		}

		public Entry(boolean remote, FileUrl base, FileConnection root) {
			this.remote = remote;
			directory = root.isDirectory();

			if (!directory)
				size = root.getFileSize();

			modified = root.lastModified();

			String fPath;
			if (directory)
				fPath = root.getDirectoryPath();
			else
				fPath = StringUtil.ensureTrailingSlash(root.getDirectoryPath())
						+ root.getName();

			url = "file://"
					+ (fPath.startsWith("/") ? fPath : ("/" + fPath));
			if (base != null)
				name = base.relativePath(url);
		}

		Entry(boolean remote, String line) {
			this.remote = remote;
			parseRecord(line);
		}
		 
		public String getCounterpartName() {
			return counterpart != null ? counterpart.name : name;
		}

		/**
		 * Throws when the path does not exist, whereas scan silently skips a missing path.
		 */
		public static Entry open(FileUrl base, String name) throws Exception {
			FileConnection root = null;
			try {
				root = (FileConnection) Connector.open(name, 1);
				if (root == null)
					throw new Exception("Opening folder/file: \"" + name
							+ "\" failed!");
				if (!root.exists())
					throw new Exception("Opening folder/file: \"" + name
							+ "\" failed(2)!");

				return new Entry(false, base, root);
			} finally {
				if (root != null)
					root.close();
			}
		}

		public Date getModifiedDate() {
			return new Date(modified);
		}

		// entries whose file name starts with "--" count as marked
		public boolean isMarked() {
			if (marked)
				return true;
			String baseName = FileTask.getFileName(name);
			return baseName.startsWith("--");
		}

		public void mark() {
			marked = true;
		}

		public String getFileName() {
			return FileTask.getFileName(name);
		}

		/**
		 * Removes a leading "--" from the file name part only and joins the result back to the
		 * parent path. A name without the prefix comes back unchanged.
		 */
		public String getUnmarkedName() {
			String baseName = FileTask.getFileName(name);
			String path = FileTask.getParentPath(name);
			if (baseName.startsWith("--")) {
				baseName = baseName.substring("--".length());
				if (path == null || path.length() == 0)
					return baseName;
				return FileTask.joinPath(path, baseName);
			}
			return name;
		}

		/**
		 * A name that is already marked comes back whole whatever full is. Otherwise full chooses
		 * between the bare "--" file name and one joined to the parent path.
		 */
		public String getMarkedName(boolean full) {
			String baseName = FileTask.getFileName(name);
			String path = FileTask.getParentPath(name);
			if (baseName.startsWith("--"))
				return name;
			if (!full)
				return "--" + baseName;
			return FileTask.joinPath(path, "--" + baseName);
		}

		public static final int CHANGETYPE_IDENTICAL = 0;
		public static final int CHANGETYPE_LOCAL = 1;
		public static final int CHANGETYPE_REMOTE = 2;
		public static final int CHANGETYPE_CONFLICT = 3;

		/**
		 * Equal size and time mean identical. Otherwise, with detailed and both times non-zero,
		 * the times decide: this.modified 100 against foreign 200 gives CHANGETYPE_LOCAL, and 300
		 * against 200 gives CHANGETYPE_REMOTE. Equal times with different sizes give a conflict.
		 * Without detailed, or when either time is 0, any difference is a conflict.
		 */
		public int compareWith(Entry foreign, boolean detailed) {
			if (foreign.size == size && modified == foreign.modified)
				return CHANGETYPE_IDENTICAL;
			if (detailed && modified != 0 && foreign.modified != 0) {
				if (modified == foreign.modified)
					if (size != foreign.size)
						return CHANGETYPE_CONFLICT;
					else
						return CHANGETYPE_IDENTICAL;
				return modified < foreign.modified ? CHANGETYPE_LOCAL
						: CHANGETYPE_REMOTE;
			}
			return CHANGETYPE_CONFLICT;
		}

		/**
		 * Expects "name;size;modified;type", with type "d" for a folder. A line that does not
		 * split into four fields leaves the entry unchanged, and a non-numeric size or time throws
		 * NumberFormatException.
		 */
		public void parseRecord(String line) {
			String[] data = StringUtil.splitLimited(line, ';',4);
			if (data.length == 4) {
				name = data[0];
				size = Long.parseLong(data[1]);
				modified = Long.parseLong(data[2]);
				directory = data[3].equals("d");
			}
		}

		public String toString() {
			return (remote ? "R ":"L ") + name + " size: " + Long.toString(size) + " changed: " + Long.toString(modified) + " " +getModifiedDate().toString();
		}
	}
}
