package shared.onyx.file;

import java.io.IOException;

/**
 * Byte source read by BinaryReader. Implementations track the bytes consumed.
 */
public interface RandomAccessSource {

	/**
	 * @return the number of bytes read, or -1 at the end
	 */
	public int read(byte[] data, int start, int len) throws IOException;

	/**
	 * Skips offset bytes forward from the current position.
	 */
	public void seek(long offset) throws IOException;

	/**
	 * The current read position, i.e. the bytes consumed so far.
	 */
	public long length();

	/**
	 * True once the whole source has been consumed.
	 */
	public boolean isOpen();
}
