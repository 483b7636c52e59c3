package shared.onyx.net;

/**
 * Tells web locations from local ones: a map whose location is a web URL has its tiles fetched
 * from that URL, even when the name also looks like a local pack (".pk") or block (".bk") file.
 */
public final class UrlResolver {

	private UrlResolver() {
	}

	/**
	 * Returns the URL to fetch from when location is an http or https URL (scheme in any case),
	 * else null.
	 */
	public static String resolve(String location) {
		if (location == null) return null;
		String lower = location.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) return location;
		return null;
	}
}
