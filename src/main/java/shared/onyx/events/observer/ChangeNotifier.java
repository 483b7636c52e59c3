/*
 * Contract for registering and unregistering change listeners for one value type.
 */
package shared.onyx.events.observer;

public interface ChangeNotifier<TChangedValue> {
	public void addListener(ChangeListener<TChangedValue> listener);
	public void removeListener(ChangeListener<TChangedValue> listener);
}
