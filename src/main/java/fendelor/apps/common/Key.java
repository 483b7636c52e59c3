package fendelor.apps.common;

/**
 * Identifies an event passed to a {@link Dispatcher}.
 */
public class Key {
	/**
	 * Keys compare by identity; each instance is a distinct event.
	 */
	public Key() {
	}
}
