package shared.onyx.file;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;

import javax.microedition.io.file.FileConnection;

/**
 * Stream limited to length bytes; position counts consumed bytes, and reads stop at length even
 * when the source holds more.
 */
public class ConnectionStream extends InputStream {
	public boolean network;
	public int length = Integer.MAX_VALUE;
	public ContentSource callback;

	protected FileConnection connection;
	protected InputStream input;
	protected DataInput dataInput;
	protected int position;
	protected boolean releaseOnClose;
	protected boolean open;
	protected byte[] buffer;
	OutputStream output = null;

	public Monitor monitor;

	public interface Monitor {
		public void setBusy(boolean busy);

		public boolean isBusy();

		public void refresh();
	}

	/**
	 * Does nothing while already open. Otherwise waits up to five times, 4 s each, for the monitor
	 * to stop being busy, then claims it. If it is still busy after five waits the call fails with
	 * an IOException.
	 */
	public final void acquire(boolean releaseOnClose) {
		try {
			if (!open) {
				synchronized (monitor) {
					// wait at most five times for the monitor to be released
					int timeOut = 5;
					while (monitor.isBusy() && timeOut > 0) {
						timeOut--;
						monitor.wait(4000);
					}
					if (monitor.isBusy())
						throw new IOException("#Stream timeout!");
					monitor.setBusy(true);
				}
				open = true;
				buffer = null;
				this.releaseOnClose = releaseOnClose;
			}
		} catch (Throwable e) {
			// rethrow passes checked exceptions on unchanged without declaring them.
			throw rethrow(e);
		}
	}

	public final void close() {
		if (open) {
			open = false;
			// A stream with an attached buffer or connection closes its source and leaves the
			// monitor alone. Only a stream taken through acquire releases the monitor and wakes
			// one waiter. Errors while closing are ignored.
			if (buffer != null || connection != null) {
				try {
					if (input != null)
						input.close();

				} catch (Exception e) {
				}
				try {
					if (connection != null)
						connection.close();

				} catch (Exception e) {
				}
			} else {
				synchronized (monitor) {
					if (releaseOnClose)
						monitor.refresh();
					if (monitor.isBusy()) {
						monitor.setBusy(false);
						monitor.notify();
					}
				}
			}
		}
	}

	public final void attachConnection(FileConnection connection) {
		// When connection.n() is false nothing is attached and the previous state stays.
		if (connection.exists()) {
			open = true;
			releaseOnClose = true;
			this.connection = connection;
			buffer = null;
			setSource(connection.openDataInputStream(), (int) connection
					.getFileSize());
		}
	}

	public final void attachBytes(byte[] buffer) {
		open = true;
		releaseOnClose = true;
		this.connection = null;
		this.buffer = buffer;
		setSource(new DataInputStream(new ByteArrayInputStream(buffer)),
				buffer.length);
	}

	public void setSource(InputStream stream, int length) {
		input = stream;
		// The cast requires the stream to implement DataInput; attachBytes passes a
		// DataInputStream. position is not reset here.
		dataInput = (DataInput) input;
		this.length = length;
	}

	public boolean isEnded() {
		return input == null || length == -1;
	}

	public int read() throws IOException {
		if (position >= length) {
			return -1;
		}
		int result = input.read();
		if (result == -1)
			return result;
		position++;
		return result;
	}

	/**
	 * Clamps len to the remaining bytes so reads never pass length. Returns -1 once position
	 * reaches length.
	 */
	public int read(byte[] b, int off, int len) {
		try {
			if(position >= length)
				return -1;
			int avail = length - position;
			int result = input.read(b, off, len > avail ? avail : len );
			if (result <= 0)
				return result;
			position += result;
			return result;

		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public int read(byte[] bb) {
		return read(bb, 0, bb.length);
	}
	
	/**
	 * Returns the attached array itself whatever the position. Otherwise reads the remaining
	 * bytes, and if the source ends early the tail stays zero.
	 */
	public byte[] readAll() {
		if (buffer != null)
			return buffer;

		int size = available();
		byte[] result = new byte[size];
		for (int count, index = 0; index < size; index += count) {
			count = read(result, index, size - index);
			if (count < 0)
				break;
		}
		return result;
	}

	public final void mark(int readlimit) {
		input.mark(readlimit);
	}

	public final boolean markSupported() {
		return false;
	}

	public final void reset() throws IOException {
		position = 0;
		input.reset();
	}

	public final int available() {
		return length - position;
	}

	public final long skip(long arg0) throws IOException {
		long result = input.skip(arg0);
		position += (int) result;
		return result;
	}

	/**
	 * Counts the four bytes of the int.
	 */
	public final int readInt() throws IOException {
		position += 4;
		return dataInput.readInt();
	}

	// decodes a length-prefixed modified UTF-8 string
	public final String readUTF() throws IOException {
		// The 2-byte prefix counts encoded bytes, so position moves by uflen + 2. The char array
		// needs at most uflen slots because every char takes at least one byte.
		int uflen = dataInput.readUnsignedShort();
		position += uflen + 2;
		int readSoFar = 0;
		byte[] bs = new byte[uflen];
		char[] cs = new char[uflen];
		dataInput.readFully(bs, 0, uflen);

		int count = 0;
		int clmnThird;
		// Fast path for a leading ASCII run; it stops at the first byte above 127.
		while (count < uflen) {
			clmnThird = bs[count] & 0xff;
			if (clmnThird > 127)
				break;
			count++;
			cs[readSoFar++] = (char) clmnThird;
		}
		while (count < uflen) {
			clmnThird = bs[count] & 0xff;
			int clmnSecond;
			// The top nibble selects the form: 0-7 one byte, 12-13 two bytes, 14 three bytes.
			// Nibbles 8-11 and 15 are rejected.
			switch (clmnThird >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				count++;
				cs[readSoFar++] = (char) clmnThird;
				break;
			case 12:
			case 13:
				count += 2;
				if (count > uflen)
					throw new UTFDataFormatException(
							"malformed input: partial character at end");
				clmnSecond = bs[count - 1];
				if ((clmnSecond & 0xc0) != 128)
					throw new UTFDataFormatException(
							"malformed input around byte " + count);
				// Example: bytes C3 A9 give (0x03 << 6) | 0x29 = 0xE9.
				cs[readSoFar++] = (char) ((clmnThird & 31) << 6 | (clmnSecond & 63));
				break;
			case 14:
				count += 3;
				if (count > uflen)
					throw new UTFDataFormatException(
							"malformed input: partial character at end");
				clmnSecond = bs[count - 2];
				int clmnLast = bs[count - 1];
				if ((clmnSecond & 0xc0) != 128 || (clmnLast & 0xc0) != 128)
					throw new UTFDataFormatException(
							"malformed input around byte " + (count - 1));
				cs[readSoFar++] = (char) ((clmnThird & 15) << 12
						| (clmnSecond & 63) << 6 | (clmnLast & 63) << 0);
				break;
			default:
				throw new UTFDataFormatException("malformed input around byte "
						+ count);
			}
		}
		return new String(cs, 0, readSoFar);
	}
	
	public String toString() {
		return "# net = " + network + " #size = " + length + " Sem = " + monitor; 
	}

	/**
	 * The unchecked cast lets a checked exception escape undeclared. The return type lets callers
	 * write "throw rethrow(e)"; it never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
