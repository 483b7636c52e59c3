package shared.onyx.file;

/**
 * Definitions of server urls, paths and used protocol.
 */
public final class ServerConfig {

	public static class Endpoint {
		private String path;
		private String query;
		private boolean https;
		private int port;
		public Endpoint(String path, boolean https) {
			this.path = path;
			this.https = https;
		}		
		public String getPath() {
			return path;
		}		
		public boolean isHttps() {
			return https;
		}
		public int getPort() {
			return port;
		}
		
		/**
		 * Changes and returns this shared endpoint. The query is appended verbatim after the
		 * joined path.
		 */
		public Endpoint withIphoneSkin() {
			query = "?useskin=iphone";
			return this;
		}
		
		/**
		 * Port 0, the default, means no port is written into the URL.
		 */
		public Endpoint withPort(int port) {
			this.port = port;
			return this;
		}
	}

	/**
	 * These endpoints are shared static instances, so withPort and withIphoneSkin change them for
	 * every caller.
	 */
	public static Endpoint net = new Endpoint("net", false);
	public static Endpoint tour = new Endpoint("mapsvc2/api/tour/", false);
	public static Endpoint touren = new Endpoint("touren/packet", false);
	public static Endpoint getLicense = new Endpoint("mapsvc/GetLicense", true);
	public static Endpoint createWebLicense = new Endpoint("mapsvc/CreateWebLicense", true);
	public static Endpoint serviceRoot = new Endpoint("mapsvc", false);
	public static Endpoint license = new Endpoint("mapsvc2/api/license", true);
	public static Endpoint pois = new Endpoint("mapsvc2/pois", false);
	public static Endpoint demoTrackSearch = new Endpoint("mapsvc/DemoTrackSearch2.jsp", false);
	public static Endpoint route = new Endpoint("route?", false).withPort(9555);
	public static Endpoint authenticate = new Endpoint("mapsvc2/authenticate", true);
	// root of the account file sync service; FileSync appends "/synchronize?op=..."
	public static Endpoint apemap = new Endpoint("apemap", true);
	public static Endpoint onlineMaps = new Endpoint("downloads/onlinemaps", true);
	public static Endpoint externalMaps = new Endpoint("wiki/index.php/Externe_Karten", true).withIphoneSkin();
	public static Endpoint mapPackages = new Endpoint("wiki/index.php/Karten_Pakete", true).withIphoneSkin();
	public static Endpoint vectorMaps = new Endpoint("wiki/index.php/Vektor_Karten", true).withIphoneSkin();

	private static ServerConfig instance;

	public static ServerConfig getInstance() {
		if (instance == null) instance = new ServerConfig();
		return instance;
	}

	private String baseUrl = "http://lic.mapservice.example";
	// when set, endpoints marked https stay on http
	private boolean httpsAllowed;
	private boolean stripPathPrefix;

	public String buildUrl(Endpoint def) {
		// Example: route has port 9555, so ":9555" is appended to baseUrl before "route?" is
		// joined.
		// The setting server.url (a system property such as http://127.0.0.1:<port>) points every
		// endpoint at a plain http server in place of baseUrl.
		String url = System.getProperty("server.url");
		String port = (def.getPort() > 0) ? ":" + def.getPort() : "";
		String ret = FileTask.joinPath((url != null ? url : baseUrl) + port, def.getPath());
		// Removes every "mapsvc2/" in the URL, for example "mapsvc2/pois" becomes "pois".
		if (stripPathPrefix) ret = ret.replace("mapsvc2/", "");
		// Every "http:" in the URL becomes "https:", including the one in baseUrl.
		if (!httpsAllowed && url == null && def.isHttps()) ret = ret.replace("http:", "https:");
		if (def.query != null)
			ret += def.query;
		return ret;
	}
	
	public static String getNetUrl() {
		return ServerConfig.getInstance().buildUrl(net);
	}

}
