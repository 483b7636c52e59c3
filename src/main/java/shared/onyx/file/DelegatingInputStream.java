package shared.onyx.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes every call on to a source stream that subclasses may replace while reading.
 */
public class DelegatingInputStream extends InputStream {

	protected InputStream source;

	public DelegatingInputStream() {
	}

	public DelegatingInputStream(InputStream source) {
		this.source = source;
	}

	/**
	 * Later reads go to the new stream. The previous one is not closed here.
	 */
	public void setSource(InputStream source) {
		this.source = source;
	}

	@Override
	public int read() throws IOException {
		return source.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		return source.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return source.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return source.skip(n);
	}

	@Override
	public int available() throws IOException {
		return source.available();
	}

	@Override
	public void close() throws IOException {
		source.close();
	}
}
