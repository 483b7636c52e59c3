/*
 * Sends the search settings as XML in an HTTP POST to the tour server's search URL and turns the
 * line-based reply into tours owned by this source. A response code other than 200 becomes an
 * IOException carrying the server's error body from readError. Every failure is logged with the
 * URL and rethrown, and the finally block closes the input stream, output stream and connection in
 * that order. belongsTo also claims tours with no payload, so unowned tours are downloaded through
 * this source.
 */
package fendelor.tour.search;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import shared.onyx.file.FileTask;
import shared.onyx.file.ServerConfig;
import shared.onyx.tour.Tour;
import shared.onyx.util.Logger;
import fendelor.tours.search.TourSearchSettings;
import fendelor.tracks.TourDownloader;

/**
 * Accesses the tour server.
 */
public class RemoteSearchSource implements SearchSource {

	public SearchResult search(TourSearchSettings settings) throws IOException {
		String url = ServerConfig.getInstance().buildUrl(ServerConfig.demoTrackSearch);

		HttpConnection conn = null;
		OutputStream os = null;
		InputStream stream = null;

		try {
			// open an URL connection.
			conn = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("TRACKS", "search");
			
			// make an output stream based on the connection
			os = conn.openOutputStream();
			
			// write our xml-data and flush stream
			os.write(settings.toXml().getBytes("UTF-8"));
			os.flush();
	
			// send the data and read the response code. This may block!
			int code = conn.getResponseCode();
			// Only exactly 200 counts as success; codes such as 204 or 302 also throw.
			if (code != 200) {
				throw new IOException("HTTP response code: " + code + "\n" + this.readError(conn));
			}
	
			// read response from stream. 
			stream = conn.openInputStream();
			
			
			// The parser tags each tour with this instance, which is what belongsTo checks.
			TourListParser parser = new TourListParser(this);
			parser.parse(stream);
			return new SearchResult(settings, parser.getTours());
		}
		catch (ClassCastException e) {
			// The cast fails when the configured URL yields a connection that is not HTTP.
			throw new IllegalArgumentException("Not an HTTP URL");
		}
		catch (Exception e) {
			Logger.logErrorWithCause("ER  URL: " + url, e);
			// The IOException built for a bad response code also passes through here, so it is
			// logged before it leaves.
			throw e;
		}
		finally {
			if (stream != null) {
				stream.close();
			}
			if (os != null) {
				os.close();
			}
			if (conn != null) {
				conn.close();
			}
		}
	}


	public TourDownloader getTour(Tour source) throws IOException {
		TourDownloader result = new TourDownloader(source);
		// A failed download gives null instead of an exception.
		if (result.download()) {
			return result;
		}
		return null;
	}
	
	/**
	 * Reads the whole response body into memory and decodes it with the platform default charset.
	 * Any failure gives an empty string, so the error message can still be built.
	 */
	private String readError(HttpConnection connection) {
		InputStream reader = null;
		try {
			reader = connection.openInputStream();
			ByteArrayOutputStream builder = new ByteArrayOutputStream();
			FileTask.copyStream(reader, builder);
			return new String(builder.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean belongsTo(Tour obj) {
		
		if (obj == null)
			return false;
		
		return obj.payload == this || obj.payload == null; // tours without owner count as remote
	}	

}
