/*
 * Keeps a duplicate-free list of change listeners and notifies them in the order they were added.
 * Each notification works on a copy, so listeners that add or remove themselves during a callback
 * do not change the current pass. A listener that throws is logged, and the remaining listeners
 * are still called.
 */
package shared.onyx.events.observer;

import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;

/**
 * A list of listeners for a specific value change
 */
public class ListenerList<TChangedValue> implements ChangeNotifier<TChangedValue> {

	private DynamicArray<ChangeListener<TChangedValue>> listeners = new DynamicArray<ChangeListener<TChangedValue>>();
	
	@Override
	public void addListener(ChangeListener<TChangedValue> listener)
	{
		// Duplicates are skipped, so a listener added twice is notified only once per change.
		if ( !this.listeners.contains(listener))
			this.listeners.append(listener);
	}
	
	@Override
	public void removeListener(ChangeListener<TChangedValue> listener)
	{
		this.listeners.removeValue(listener);
	}
	
	public void notifyListeners(TChangedValue value)
	{
		try
		{
			// Copying first keeps the loop below stable while callbacks change this.listeners.
			DynamicArray<ChangeListener<TChangedValue>> snapshot = new DynamicArray<ChangeListener<TChangedValue>>();
			for (int j=0;j<this.listeners.size();j++)
				snapshot.append(this.listeners.get(j));
			for (int i=0;i<snapshot.size();i++)
			{
				try
				{
					snapshot.get(i).onChanged(value);
				}
				catch (Exception ex2)
				{
					Logger.logErrorWithCause("notifyAll(1)", ex2);
				}
			}
		}
		catch (Exception ex)
		{
			Logger.logErrorWithCause("notifyAll(2)", ex);
		}
	}
}
