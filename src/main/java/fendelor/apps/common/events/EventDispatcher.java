/*
 * Keeps a set of listeners, each paired with an optional executor id, and fans every dispatched
 * key and data out to them. A listener without an executor runs at once on the thread that calls
 * dispatch. A listener with an executor is queued through TaskExecutor under that id. Entries are
 * matched only by the listener's own equals and hashCode, so the executor plays no part in adding
 * or removing.
 */
package fendelor.apps.common.events;

import java.util.HashSet;
import java.util.Set;

import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;

import fendelor.apps.common.Dispatcher;
import fendelor.apps.common.Key;

public class EventDispatcher implements EventRegistry {
	private Set<Callback> listeners = new HashSet<Callback>();

	@Override
	public void addListener(Dispatcher listener) {
		addListener(listener, null);
	}

	@Override
	public void addListener(Dispatcher listener, ExecutorId handler) {
		// If an equal listener is already registered, HashSet.add leaves the old entry in place,
		// so the earlier executor choice stays.
		listeners.add(new Callback(listener, handler));
	}

	@Override
	public void removeListener(Dispatcher listener) {
		// A null handler in the probe still finds the entry, because Callback equality compares
		// listeners only.
		listeners.remove(new Callback(listener, null));
	}

	@Override
	public void dispatch(final Key key, final Object data) {
		for (Callback callback: listeners) {
			final Dispatcher listener = callback.listener;
			if (callback.handler == null)
				invokeListener(key, data, listener);
			else
				TaskExecutor.execute(new Runnable() {
					@Override
					public void run() {
						invokeListener(key, data, listener);
					}
				}, callback.handler);
		}
	}

	private void invokeListener(Key key, Object data, Dispatcher listener) {
		// Any exception is logged and dropped, so on the caller-thread path one failing listener
		// does not stop the rest.
		try {
			listener.onEvent(key, data);
		}
		catch (Exception e) {
			Logger.logError("application event listener failed '" + listener + "' " + key + "/" + data);
		}
	}

	/**
	 * Entry whose hashCode and equals come from the listener alone, so one listener maps to at
	 * most one entry.
	 */
	private static class Callback {
		private Dispatcher listener;
		private ExecutorId handler; // can be null to invoke listener on caller thread

		public Callback(Dispatcher listener, ExecutorId handler) {
			this.listener = listener;
			this.handler = handler;
		}

		@Override
		public int hashCode() {
			return listener.hashCode();
		}

		@Override
		public boolean equals(Object object) {
			if (object instanceof Callback) {
				Callback other = (Callback) object;
				return listener.equals(other.listener);
			}
			else
				return false;
		}

		@Override
		public String toString() {
			return "Callback" + listener + "/" + handler;
		}
	}

	@Override
	public void clear() {
		listeners.clear();
	}
}
