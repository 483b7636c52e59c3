package shared.onyx.file;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Plain HTTP GET requests. The shared cancel flag is raised by the tile and elevation loaders when
 * they stop, and ends any transfer still running.
 */
public class HttpFetcher {

	public static volatile boolean cancelled;

	/**
	 * True when the server answers the url with a success or redirect status. Any failure gives
	 * false.
	 */
	public static boolean urlReachable(String url) {
		HttpConnection conn = null;
		try {
			conn = (HttpConnection) Connector.open(url, Connector.READ, true);
			int rc = conn.getResponseCode();
			return rc >= 200 && rc < 400;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) try { conn.close(); } catch (Exception e) {}
		}
	}

	/**
	 * Reads the whole answer to a GET request.
	 *
	 * @param cancellable whether the shared cancel flag ends the transfer
	 * @throws HttpStatusException when the status is not 200
	 * @throws IOException when the transfer fails or is cancelled
	 */
	public static byte[] fetch(String url, boolean cancellable) throws IOException {
		HttpConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpConnection) Connector.open(url, Connector.READ, true);
			conn.setRequestMethod("GET");
			int rc = conn.getResponseCode();
			if (rc != 200) {
				throw new HttpStatusException(rc, url);
			}
			is = conn.openInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				if (cancellable && cancelled) {
					throw new IOException("Cancelled \"" + url + "\"");
				}
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} finally {
			if (is != null) try { is.close(); } catch (Exception e) {}
			if (conn != null) try { conn.close(); } catch (Exception e) {}
		}
	}
}
