package shared.onyx.file;

import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import shared.onyx.db.DatabaseOpener;
import shared.onyx.m.pack.ArchivePath;
import shared.onyx.m.pack.PkReader;
import shared.onyx.m.tiles.MbtilesLayer;

/** Open resources from PK2 or MBtiles archives,
 * or from local files with a fallback to fetching them through the StorageApi.
 */
public final class PackLoader {

	public static void init(StorageApi targetFs, DatabaseOpener cxt) {
		accessPolicy = targetFs;
		ctx = cxt;
	}

	public static ConnectionStream open(String url, ConnectionStream wrap, int flags) {
		return open(url, wrap, flags, null);
	}

	public static ConnectionStream open(String url, ConnectionStream wrap, int flags, IntHolder status) {
		return open(url, wrap, flags, 0, status);
	}

	/**
	 * Open a resource from a PK2 system file, MBtiles file or local file.
	 *
	 * @param wrap when not null will be reused (reopened) and returned.
	 * @param orring passed on to the remote fetch
	 * @param status if set, 404 is stored when the resource is not available locally and may not be fetched
	 * @return null when unavailable
	 */
	public static ConnectionStream open(String url, ConnectionStream wrap, int flags, int orring, IntHolder status) {
		return open(url, null, wrap, flags, orring, status);
	}

	/**
	 * Open a resource from a PK2 system file, MBtiles file or local file.
	 *
	 * @param wrap when not null will be reused (reopened) and returned.
	 * @return null when unavailable from all sources
	 */
	public static ConnectionStream open(String url, String altUrl, ConnectionStream wrap, int flags, int overring, IntHolder status) {
		ConnectionStream ret = null;
		if (url != null) {
			// the two low bits select the source: 0 local file, 2 archive
			int reftype = flags & 3;
			ArchivePath tap;
			if (reftype == 0) {
				// The instance is created lazily, only for local-file requests.
				if (instance == null) instance = new PackLoader();
				// A network fetch needs flag 0x10 and a StorageApi that is ready or not set.
				boolean online = (accessPolicy == null || accessPolicy.isReady()) && ((flags & 0x10) != 0);
				ret = instance.openRemote(url, altUrl, wrap, overring, online, status);
			} else if (reftype == 2) {
				tap = new ArchivePath(url);
				if (PkReader.isPkArchive(tap)) {
					// Flag 4 marks the resource as vital for the archive readers.
					boolean vital = ((flags & 4) != 0);
					ret = PkReader.readFile(tap, vital, wrap);
				} else if (MbtilesLayer.isMbtiles(tap)) {
					boolean vital = ((flags & 4) != 0);
					ret = MbtilesLayer.loadTile(ctx, tap, vital, wrap);
				} else {
					// Only PK and MBtiles archives are accepted for reftype 2. Reftypes 1 and 3
					// leave ret null.
					throw new RuntimeException("Unsupported PK file type '" + url + "'!");
				}
			}
		}
		// A stream already at its end is closed and reported as unavailable.
		if (ret != null && ret.isEnded()) {
			if (ret != null) ret.close();
			ret = null;
		}
		return ret;
	}

	/** Reads a .pk2 package completely and returns its content source.
	 * 
	 * @return null when the url is no .pk2 package or it could not be opened
	 */
	public static ContentSource loadPackMeta(String url) {
		ConnectionStream ret = null;
		// Flags 10 = 8|2: an archive source (reftype 2) without the vital bit 4 or the online bit
		// 0x10.
		if (url.indexOf(".pk2") != -1)
			ret = open(url, null, 10);
		if (ret != null) {
			// The stream is read to its end and closed before its callback source is returned.
			ret.readAll();
			ret.close();
			return ret.callback;
		} else {
			return null;
		}
	}

	public static void shutdown() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
		// Archive reader caches are cleared even when no instance exists.
		PkReader.clearCache();
		MbtilesLayer.clearCache();
	}

	private ConnectionStream openRemote(String url, String altUrl, ConnectionStream wrap, int orring, boolean reachable, IntHolder status) {
		ConnectionStream ret = null;
		if (wrap == null) wrap = new ConnectionStream();
		wrap.connection = connection;
		FileConnection fc = null;
		try {
			fc = (FileConnection)Connector.open(url, Connector.READ);
			// A local hit is served from the file connection without network access.
			if (FileTask.isPresentOn(url, fc)) { // hit
				wrap.attachConnection(fc);
				fc = null;
				wrap.network = false;
				ret = wrap;
			} else if (reachable) { // load from the network
				// The content is fetched into memory only when copyFile allows it for this url.
				if (accessPolicy != null && accessPolicy.copyFile(url, altUrl)) {
					byte[] content = accessPolicy.fetch(url, altUrl, orring, status);
					if (content != null) {
						wrap.attachBytes(content);
						wrap.network = true;
						ret = wrap;
					}
				}
			} else if (status != null && accessPolicy != null && accessPolicy.exists(url)) {
				status.value = 404;
			}
			if (fc != null) try {fc.close();} catch (Exception ignored) {}
		} catch (Exception cxp) {
			// On failure, both the wrapper and the file connection are closed before the exception
			// is rethrown unchanged.
			if (wrap != null) try {wrap.close();} catch (Exception ignored) {}
			if (fc != null) try {fc.close();} catch (Exception ignored) {}
			throw PackLoader.<RuntimeException>sneakyThrow(cxp);
		}
		return ret;
	}

	public void close() {
		// Fields are nulled after the first close, so repeated calls, including from finalize(),
		// do nothing.
		if (stream != null) {
			try {stream.close();} catch (Exception ignored) {}
			try {if (connection != null) connection.close();} catch (Exception ignored) {}
			stream = null;
			connection = null;
		}
	}

	@Override
	public void finalize() {
		close();
	}

	// rethrows the exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static StorageApi accessPolicy;
	private static DatabaseOpener ctx;

	public static PackLoader instance;
	private FileConnection connection;
	private InputStream stream;
	private static Hashtable cache = new Hashtable();

}
