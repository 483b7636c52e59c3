/*
 * Hosts add position-fix handlers and add or remove interval timers through this.
 */
package fendelor.apps.common;

import fendelor.geo.IntervalTimer;
import shared.onyx.geo.FixListener;

/**
 * Register and unregister for events
 */
public interface ListenerRegistry {

	void addHandler(FixListener listener);

	void register(IntervalTimer listener);

	void unregister(IntervalTimer listener);
}
