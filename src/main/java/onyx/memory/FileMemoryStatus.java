package onyx.memory;

import java.io.File;

import javax.microedition.io.file.f;

public class FileMemoryStatus implements MemoryStatusSource {

	@Override
	public long getFreeSpace2(String uri) {
		return new File(f.a(uri)).getFreeSpace();
	}

	@Override
	public long getTotalSpace2(String uri) {
		return new File(f.a(uri)).getTotalSpace();
	}

}
