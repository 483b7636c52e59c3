package shared.onyx.file;

/**
 * One registered map, named by its url.
 */
public class MapEntry {

	private String url;

	public MapEntry(String url) {
		this.url = url;
	}

	public static MapEntry[] fromList(String[] urls) {
		MapEntry[] entries = new MapEntry[urls.length];
		for (int i = 0; i < urls.length; i++) {
			entries[i] = new MapEntry(urls[i]);
		}
		return entries;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * True for a file on this device, false for one on a server.
	 */
	public boolean isLocal() {
		return url.startsWith("file:") || url.startsWith("/");
	}
}
