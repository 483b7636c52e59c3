package fendelor.apps.common;

/**
 * The application events posted through AppContext.postEvent, as the keys Dispatcher listeners
 * compare with.
 */
public final class AppEvent {

	/** A track was started, the data is the track. */
	public static final Key EVENT_START = Dispatcher.EVENT_START;

	private AppEvent() {
	}
}
