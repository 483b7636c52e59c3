package shared.onyx.file;

/**
 * Fallback of PackLoader for local files that are missing: it may fetch them from the server.
 */
public interface StorageApi {

	/**
	 * False while fetching is not possible at all; PackLoader then does not try.
	 */
	public boolean isReady();

	/**
	 * Whether the content for the local url may be fetched and kept as a local copy.
	 *
	 * @param altUrl the remote address given by the caller, may be null
	 */
	public boolean copyFile(String url, String altUrl);

	/**
	 * Fetches the content for the local url and stores it there.
	 *
	 * @param status if set, receives the HTTP status when the server refuses the content
	 * @return the content, or null when the server had none
	 */
	public byte[] fetch(String url, String altUrl, int flags, IntHolder status);

	/**
	 * True when the server is already known to have no content for the url.
	 */
	public boolean exists(String url);
}
