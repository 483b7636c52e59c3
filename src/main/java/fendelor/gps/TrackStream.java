/*
 * Reads a file from a connection as a looping, throttled stream. When the end is reached it closes
 * and reopens the same URL and keeps reading, so a recorded file replays without end. Ranged reads
 * return at most 160 bytes and pause 300 ms each time. Names ending in "trk" are read once and end
 * normally.
 */
package fendelor.gps;

import java.io.IOException;
import java.io.InputStream;

import shared.onyx.file.DelegatingInputStream;
import shared.onyx.langjava.StringTable;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;

/**
 * Reads a file through a connection and opens it again when its end is
 * reached, unless the name ends in "trk".
 */

class TrackStream extends DelegatingInputStream {

	javax.microedition.io.file.FileConnection connection = null;
	InputStream stream = null;
	String url;
	/**
	 * Cleared in the constructor for names ending in "trk", which makes every read method pass end
	 * of data through.
	 */
	boolean reconnect = true;

	TrackStream(String url) throws IOException {
		reconnect = !url.endsWith("trk");
		this.setSource(openUrl(url));
	}

	private InputStream openUrl(String url) throws IOException {
		// The old stream and connection are closed before reopening, so repeated replays hold only
		// one connection.
		if (stream != null) {
			stream.close();
		}
		if (connection != null) {
			this.connection.close();
		}
		this.connection = (javax.microedition.io.file.FileConnection) javax.microedition.io.Connector.open(url, 1);

		// A missing file closes the connection and throws with the URL filled into the not-found
		// text.
		if (!connection.exists()) {
			this.connection.close();
			throw new IOException(StringUtil.fillPlaceholders(
					StringTable.fileNotFound, new String[] { url }));
		}
		stream = connection.openInputStream();
		this.url = url;
		return stream;
	}

	@Override
	public int read() throws IOException {
		int r = super.read();
		// A negative result means end of data: the file is reopened and read once more from its
		// first byte. An empty file still returns -1.
		if (r < 0 && reconnect) {
			this.setSource(openUrl(url));
			return super.read();
		} else {
			return r;
		}
	}

	@Override
	public int read(byte[] b) throws IOException {
		int size = super.read(b);
		if (size < 0 && reconnect) {
			this.setSource(openUrl(url));
			return super.read(b);
		} else {
			return size;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Data goes through a fresh 160-byte buffer, so a request for 1000 bytes gets at most 160,
		// copied into b at off.
		int chunk = 160;
		byte[] buffer = new byte[chunk];
		if (len > chunk) {
			len = chunk;
		}
		int size = super.read(buffer, 0, len);
		if (size > 0) {
			System.arraycopy(buffer, 0, b, off, size);
		}
		try {
			Thread.sleep(300);// slows reading down
		} catch (Exception e) {
		}

		// After a reopen the capped length is read again, so the caller gets data from the file's
		// start in the same call.
		if (size < 0 && reconnect) {
			this.setSource(openUrl(url));
			size = super.read(buffer, 0, len);
			if (size > 0) {
				System.arraycopy(buffer, 0, b, off, size);
			}
		}
		return size;
	}

	@Override
	public void close() {
		try {
			// Any failure while closing is logged rather than thrown.
			source.close();
			connection.close();
		} catch (Exception e) {
			Logger.logError("close failed!\nError: " + e);
		}
	}
}
