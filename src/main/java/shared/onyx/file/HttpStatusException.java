package shared.onyx.file;

/**
 * A server answered a request with a status other than success. Unchecked, so that it passes
 * through the download callbacks; callers that skip single failed files catch it.
 */
public class HttpStatusException extends RuntimeException {

	private int status;
	private String url;

	public HttpStatusException(int status, String url) {
		super("HTTP " + status + " \"" + url + "\"");
		this.status = status;
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}
}
