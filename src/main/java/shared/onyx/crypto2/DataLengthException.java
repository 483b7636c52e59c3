/*
 * Unchecked exception that RsaCoreEngine throws when an input block is too large.
 */
package shared.onyx.crypto2;

public class DataLengthException extends RuntimeException {
	public DataLengthException() {
	}

	public DataLengthException(String s) {
		super(s);
	}
}
