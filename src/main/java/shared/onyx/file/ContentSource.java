package shared.onyx.file;

import java.io.InputStream;

/**
 * Descriptive data of a package or download: name, type, embedded data (an image), size and
 * part count. PkHeader is the one read from a .pk2 header.
 */
public interface ContentSource {

	public String getName();

	public String getType();

	/**
	 * The embedded data, or null. Callers decode it as an image.
	 */
	public byte[] getData();

	/**
	 * Size of the whole content in bytes.
	 */
	public long getSize();

	/**
	 * HttpDownload takes it as the number of parts of the content.
	 */
	public long getModified();

	/**
	 * Reads the description from the start of the given stream.
	 *
	 * @return false when the stream holds no valid description
	 */
	public boolean readFrom(InputStream in);
}
