/*
 * Receivers get one of the shared Key constants, compared by identity, together with a payload
 * object.
 */
package fendelor.apps.common;

/**
 * General command handling
 */
public interface Dispatcher {

	Key EVENT_START = new Key();
	Key EVENT_PAUSE = new Key();
	Key EVENT_RESUME = new Key();
	Key EVENT_SCORE = new Key();
	Key EVENT_LEVEL = new Key();
	Key EVENT_MENU = new Key();
	Key EVENT_EXIT = new Key();
	Key EVENT_NONE = new Key();

	void onEvent(Key event, Object data);

}
