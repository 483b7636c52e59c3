package shared.onyx.events.observer;

public interface ChangeListener<TChangedValue> {
	/**
	 * @param value the value which changed
	 */
	public void onChanged(TChangedValue value);
}
