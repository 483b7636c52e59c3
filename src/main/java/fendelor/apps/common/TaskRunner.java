/*
 * Queues runnables, optionally tied to a POI, and runs pending ones on request.
 */
package fendelor.apps.common;

import shared.onyx.poi.Poi;

public interface TaskRunner {

	void runPending();

	void post(Runnable runnable);

	void postTo(Poi poi, Runnable runnable);
}
