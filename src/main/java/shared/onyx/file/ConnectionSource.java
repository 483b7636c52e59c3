package shared.onyx.file;

import java.io.IOException;
import java.io.InputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Sequential source reading from a file connection's input stream while tracking the position.
 */
public class ConnectionSource implements RandomAccessSource {

	private FileConnection connection;
	private InputStream input;
	/**
	 * Bytes consumed so far. length() returns it, and isOpen() compares it with getLength().
	 */
	private long position;

	public ConnectionSource(String path) throws IOException {
		connection = (FileConnection)Connector.open(path);
		input = connection.openInputStream();
	}
	
	/**
	 * The length of this source in bytes.
	 */
	public long getLength() {
		return connection.getFileSize();
	}
	
	@Override
	public int read(byte[] data, int start, int len) throws IOException {
		int ret = input.read(data, start, len);
		if (ret > 0) {
			position += ret;
		}
		return ret;
	}

	@Override
	public void seek(long file_offset) throws IOException {
		// seek is relative: it skips file_offset bytes forward from the current position. position
		// grows by the requested amount even if skip moves less.
		input.skip(file_offset);
		position += file_offset;
	}

	@Override
	public long length() {
		return position;
	}

	/**
	 * Closes the input stream and the connection.
	 */
	public void close() throws IOException {
		input.close();
		connection.close();
	}

	@Override
	public boolean isOpen() {
		// True once the position reaches the length. BinaryReader uses this as its end-of-file
		// test.
		return position >= getLength();
	}

}
