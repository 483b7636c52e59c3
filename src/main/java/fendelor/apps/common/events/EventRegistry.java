/*
 * Contract for registering Dispatcher listeners, with an optional executor id, and sending a key
 * and data to them.
 */
package fendelor.apps.common.events;

import shared.onyx.util.ExecutorId;

import fendelor.apps.common.Dispatcher;
import fendelor.apps.common.Key;

public interface EventRegistry {
	void addListener(Dispatcher listener);
	void addListener(Dispatcher listener, ExecutorId executor);
	void removeListener(Dispatcher listener);
	void dispatch(Key key, Object data);
	void clear();
}
