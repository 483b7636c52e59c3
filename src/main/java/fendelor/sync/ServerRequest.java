/*
 * Sends one HTTP POST per call to a fixed URL and copies every header-table entry into a request
 * property, so FileSync's user and password travel as headers. post returns the reply body as a
 * string, postStream uploads a stream and returns the reply, and postTo streams the reply into a
 * given output stream. Each rejects any status other than 200 and any reply without a positive
 * length. Each closes output, input and connection in finally and ignores close errors.
 */
package fendelor.sync;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

import lombok.SneakyThrows;

import shared.onyx.file.FileTask;

public class ServerRequest {
		/**
		 * The constructor replaces this table with the caller's one, which may be null;
		 * openConnection then sends no extra headers.
		 */
		private Hashtable headers = new Hashtable();
		private String url;

		public ServerRequest(String url, Hashtable headers) {
				this.url = url;
				this.headers = headers;
		}

		/**
		 * Content-Length is set only for a positive length; post and postTo pass 0.
		 */
		private HttpConnection openConnection(int contentLength) throws IOException {
				final HttpConnection connection = (HttpConnection) javax.microedition.io.Connector
						.open(url, 3, true);
				connection.setRequestMethod("POST");
				if (headers != null) {
						Enumeration e = headers.keys();
						while (e.hasMoreElements()) {
								String key = (String) e.nextElement();
								connection.setRequestProperty(key, (String) headers.get(key));
						}
				}
				if (contentLength > 0) {
						connection.setRequestProperty("Content-Length", contentLength + "");
				}
				return connection;
		}

		/**
		 * SneakyThrows lets the checked IOException escape without a throws clause, so
		 * FileTask.process overrides can call this.
		 */
		@SneakyThrows
		public void postTo(String name, OutputStream out) {
				HttpConnection connection = null;
				OutputStream output = null;
				DataInputStream input = null;
				try {
						connection = openConnection(0);
						output = connection.openOutputStream();
						// The body uses the default charset; callers pass "", which sends an empty
						// body.
						output.write(name.getBytes());

						final int responsecode = connection.getResponseCode();
						if (responsecode != 200) {
								throw new IOException("HTTP response code: "
										+ responsecode + " Url: " + url);
						}
						// HttpConnection reports -1 for an unknown length, so a chunked reply
						// without a length is rejected.
						int length = (int) connection.getLength();
						if (length <= 0) {
								throw new IOException(
										"Length not specified! " + length
												+ " Url: " + url);
						}

						input = connection.openDataInputStream();
						FileTask.copyStream(input, out);
				} 
				finally {
					if (output != null) {
						try {
							output.close();
						} 
						catch (Exception e1) {
						}
					}
					if (input != null) {
						try {
							input.close();
						} 
						catch (Exception e1) {
						}
					}
					if (connection != null) {
						try {
							connection.close();
						} 
						catch (Exception ex) {
						}
					}
				}

		}

		public String post(String name) throws IOException {
				OutputStream output = null;
				DataInputStream input = null;
				HttpConnection connection = null;
				try {

						connection = openConnection(0);

						output = connection.openOutputStream();
						output.write(name.getBytes());
						output.flush();

						final int responsecode = connection.getResponseCode();
						if (responsecode != 200) {
								throw new IOException("HTTP response code: "
										+ responsecode);
						}

						int length = (int) connection.getLength();
						if (length <= 0) {
								throw new IOException("Length not specified! "
										+ length);
						}

						input = connection.openDataInputStream();

						// The buffer matches the declared length; readFully fails with
						// EOFException if the body is shorter.
						byte[] result = new byte[length];
						input.readFully(result);
						// Decoded with the platform default charset.
						return new String(result);
				} 
				finally {
					if (output != null) {
						try {
							output.close();
						} 
						catch (Exception e1) {
						}
					}
					if (input != null) {
						try {
							input.close();
						} 
						catch (Exception e1) {
						}
					}
					if (connection != null) {
						try {
							connection.close();
						} 
						catch (Exception ex) {
						}
					}
				}
		}

		@SneakyThrows
		public String postStream(InputStream local, int contentLength) {
				OutputStream out = null;
				DataInputStream http = null;
				HttpConnection connection = null;
				try {
						connection = openConnection(contentLength);
						out = connection.openOutputStream();
						FileTask.copyStream(local, out);
						int responsecode = connection
								.getResponseCode();
						if (responsecode != 200) {
								throw new IOException("HTTP response code: "
										+ responsecode);
						}

						int length = (int) connection
								.getLength();
						if (length <= 0) {
								throw new IOException("Length not specified! "
										+ length);
						}

						http = connection.openDataInputStream();
						byte[] response = new byte[length];
						http.readFully(response);
						return new String(response);
				} 
				finally {
					if (out != null) {
						try {
							out.close();
						} 
						catch (Exception e1) {
						}
					}
					if (http != null) {
						try {
							http.close();
						} 
						catch (Exception e1) {
						}
					}
					if (connection != null) {
						try {
							connection.close();
						} 
						catch (Exception ex) {
						}
					}
				}
		}

}
