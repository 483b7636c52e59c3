/*
 * Keeps a private map from string keys to change listeners for TChangedValue.
 */
package shared.onyx.events.observer;

import java.util.HashMap;

public class ObservableMap<TChangedValue> {

	private HashMap<String, ChangeListener<TChangedValue>> listeners = new HashMap<String, ChangeListener<TChangedValue>>();
	
}
