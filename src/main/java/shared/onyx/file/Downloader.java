package shared.onyx.file;

/**
 * Fetches single files (map tiles) over HTTP and stores them under a local path.
 */
public class Downloader {

	private static Downloader instance;

	public static Downloader getInstance() {
		if (instance == null) instance = new Downloader();
		return instance;
	}

	/**
	 * Fetches url and writes the content to path, creating missing folders. Nothing is written
	 * when the transfer fails.
	 *
	 * @param flags not used by the transfer itself
	 * @param status if set, receives the HTTP status when the server refuses the file
	 * @return the content
	 * @throws HttpStatusException when the server answers with another status than 200
	 */
	public byte[] download(String path, String url, int flags, IntHolder status) {
		// Without a url (elevation tiles), a file of the local net folder comes from the server's
		// net root, as FileAccess fetches it; null when it has none.
		if (url == null) return FileAccess.getInstance().fetch(path, null, flags, status);
		try {
			byte[] content = HttpFetcher.fetch(url, false);
			store(path, content);
			return content;
		} catch (HttpStatusException hse) {
			if (status != null) status.value = hse.getStatus();
			throw hse;
		} catch (Throwable t) {
			throw Downloader.<RuntimeException>rethrow(t);
		}
	}

	static void store(String path, byte[] content) {
		FileTask.createDirectories(FileTask.getParentPath(path));
		FileTask.writeAllBytes(path, content);
	}

	// rethrows the exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
