package shared.onyx.file;

/**
 * Content was made for another version of the app. The tile loaders catch it and relaunch the
 * app full screen. Unchecked, because it leaves loadInto, which declares nothing.
 */
public class VersionMismatchException extends RuntimeException {

	public VersionMismatchException(String message) {
		super(message);
	}
}
