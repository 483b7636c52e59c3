package shared.onyx.file;

import java.io.IOException;

import fendelor.apps.common.AppContext;

/**
 * The local "net" folder, which mirrors the server's net root: files missing there are fetched
 * from the server (through PackLoader and FileAccess) when first read.
 */
public class Storage {

	private static Storage instance;

	public static Storage getInstance() {
		if (instance == null) instance = new Storage();
		return instance;
	}

	/**
	 * The local net folder, the one the elevation model, the place search and the online maps
	 * read (the app's folder setting "net").
	 */
	public String getRootDir() {
		return AppContext.getApp().readSetting("net");
	}

	/**
	 * Reads a file of the net folder, fetching it from the server when it is not there yet.
	 *
	 * @throws IOException when the file is neither local nor available from the server
	 */
	public byte[] readFile(String path) throws IOException {
		ConnectionStream in = PackLoader.open(path, null, 0x10);
		if (in == null) {
			throw new IOException("File not found \"" + path + "\"!");
		}
		try {
			return in.readAll();
		} finally {
			in.close();
		}
	}
}
