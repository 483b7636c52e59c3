package shared.onyx.file;

/**
 * A mutable int, for results passed back through parameters (e.g. the HTTP status of a fetch) and
 * as a lock object.
 */
public class IntHolder {

	public int value;
}
