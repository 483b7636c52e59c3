package shared.onyx.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads JSON text from a byte stream, decoded as UTF-8.
 */
public class ByteReader extends InputStreamReader {

	public ByteReader(InputStream in) {
		super(in, StandardCharsets.UTF_8);
	}

	/**
	 * Reads the rest of the stream; a read error is thrown unchecked.
	 */
	public String readText() {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		try {
			int n;
			while ((n = read(buffer)) != -1) {
				text.append(buffer, 0, n);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return text.toString();
	}
}
