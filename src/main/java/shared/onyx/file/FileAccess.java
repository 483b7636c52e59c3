package shared.onyx.file;

import java.util.Hashtable;

import shared.onyx.util.StringUtil;

/**
 * The StorageApi of the app: a missing local file is fetched from the caller's remote address,
 * or, for files of the local net folder, from the same place under the server's net root, and
 * kept as a local copy.
 */
public class FileAccess implements StorageApi {

	private static FileAccess instance;

	public static FileAccess getInstance() {
		if (instance == null) instance = new FileAccess();
		return instance;
	}

	/**
	 * Local urls the server had no content for.
	 */
	private Hashtable<String, Boolean> refused = new Hashtable<String, Boolean>();

	/**
	 * Fetching stops while the shared HttpFetcher cancel flag is raised.
	 */
	@Override
	public boolean isReady() {
		return !HttpFetcher.cancelled;
	}

	@Override
	public boolean copyFile(String url, String altUrl) {
		return remoteFor(url, altUrl) != null;
	}

	@Override
	public byte[] fetch(String url, String altUrl, int flags, IntHolder status) {
		String remote = remoteFor(url, altUrl);
		if (remote == null) return null;
		try {
			byte[] content = HttpFetcher.fetch(remote, true);
			Downloader.store(url, content);
			refused.remove(url);
			return content;
		} catch (HttpStatusException hse) {
			refused.put(url, Boolean.TRUE);
			if (status != null) status.value = hse.getStatus();
			return null;
		} catch (Throwable t) {
			throw FileAccess.<RuntimeException>rethrow(t);
		}
	}

	@Override
	public boolean exists(String url) {
		return refused.containsKey(url);
	}

	/**
	 * An http(s) altUrl is taken as it is. Otherwise a url inside the local net folder maps to
	 * the same relative path under the server's net root. Anything else has no remote source.
	 */
	private String remoteFor(String url, String altUrl) {
		if (altUrl != null && altUrl.startsWith("http")) return altUrl;
		if (altUrl != null || url == null) return null;
		String netDir = StringUtil.ensureTrailingSlash(Storage.getInstance().getRootDir());
		if (!url.startsWith(netDir)) return null;
		return FileTask.joinPath(ServerConfig.getNetUrl(), url.substring(netDir.length()));
	}

	// rethrows the exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
