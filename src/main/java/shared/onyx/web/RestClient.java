package shared.onyx.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import shared.onyx.serial.ArrayNode;
import shared.onyx.serial.JsonObject;
import shared.onyx.serial.ObjectSerializer;
import shared.onyx.util.Producer;

/**
 * Calls a JSON web service: every request is a POST to the URL the producer gives (read anew for
 * each request) plus the client's path. A QueryParams request goes into the query string; any
 * other request object is written by ObjectSerializer as the JSON body. The reply is read back as
 * objects of the client's type. A status other than 200 throws a DownloadIOException that carries
 * the reply body, whose "message" field is the text shown to the user.
 */
public class RestClient<T> {
	private Producer urlSource;
	private Class<T> type;
	private boolean writeTypes;
	private String path;

	/**
	 * A client whose JSON names the Java type of each object ("@type").
	 */
	public RestClient(Producer urlSource, Class<T> type) {
		this(urlSource, type, true);
	}

	/**
	 * @param writeTypes whether the JSON written names the Java type of each object
	 */
	public RestClient(Producer urlSource, Class<T> type, boolean writeTypes) {
		this.urlSource = urlSource;
		this.type = type;
		this.writeTypes = writeTypes;
	}

	/**
	 * A client of the same service for a path below this client's URL.
	 */
	public RestClient<T> forPath(String subPath) {
		RestClient<T> client = new RestClient<T>(urlSource, type, writeTypes);
		client.path = path == null ? subPath : path + "/" + subPath;
		return client;
	}

	/**
	 * Sends the request and reads the reply as one object; an empty reply gives null.
	 */
	@SuppressWarnings("unchecked")
	public T queryOne(Object request) throws Exception {
		String reply = post(request);
		if (reply.trim().length() == 0) return null;
		return (T) newSerializer().deserialize(new JsonObject(reply), type);
	}

	/**
	 * Sends the request and reads the reply as a JSON array of objects; an empty reply gives an
	 * empty list.
	 */
	@SuppressWarnings("unchecked")
	public Collection<T> queryList(Object request) throws Exception {
		String reply = post(request);
		ArrayList<T> result = new ArrayList<T>();
		if (reply.trim().length() == 0) return result;
		ObjectSerializer serializer = newSerializer();
		ArrayNode items = new ArrayNode(reply);
		for (int i = 0; i < items.size(); i++) {
			result.add((T) serializer.deserialize(items.getObject(i), type));
		}
		return result;
	}

	private ObjectSerializer newSerializer() {
		return new ObjectSerializer(writeTypes);
	}

	private String getUrl() {
		String url = String.valueOf(urlSource.produce());
		if (path == null) return url;
		return url.endsWith("/") ? url + path : url + "/" + path;
	}

	private String post(Object request) throws Exception {
		String url = getUrl();
		byte[] body = null;
		if (request instanceof QueryParams) {
			url = ((QueryParams) request).appendTo(url);
		} else if (request != null) {
			body = newSerializer().serialize(request).toString().getBytes("UTF-8");
		}

		HttpConnection connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE, true);
		try {
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Accept", "application/json");
			if (body != null) connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = connection.openOutputStream();
			if (body != null) out.write(body);
			out.close();

			int code = connection.getResponseCode();
			String reply = readReply(connection, code == 200);
			if (code != 200) {
				throw new DownloadIOException("HTTP response code: " + code, reply);
			}
			return reply;
		} finally {
			connection.close();
		}
	}

	/**
	 * The reply as UTF-8 text. An error reply that cannot be read gives an empty text, so the
	 * status still reaches the caller.
	 */
	private static String readReply(HttpConnection connection, boolean success) throws IOException {
		try {
			InputStream in = connection.openInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, n);
				}
				return new String(bytes.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException | RuntimeException e) {
			if (success) throw e;
			return "";
		}
	}
}
