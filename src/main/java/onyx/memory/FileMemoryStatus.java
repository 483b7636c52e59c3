/*
 * Measures, in bytes, the file system holding a URI's path through java.io.File, which reports 0
 * when the path names no partition.
 */
package onyx.memory;

import java.io.File;

import javax.microedition.io.file.UriUtil;

public class FileMemoryStatus implements MemoryStatusSource {

	@Override
	public long getFreeSpace2(String uri) {
		return new File(UriUtil.toAbsolutePath(uri)).getFreeSpace();
	}

	@Override
	public long getTotalSpace2(String uri) {
		return new File(UriUtil.toAbsolutePath(uri)).getTotalSpace();
	}

}
