/*
 * Forwards each onCell call unchanged, in order, to every listener in the held array, which is
 * kept by reference so later additions also receive calls.
 */
package shared.onyx.airspace.model;

import shared.onyx.marker.ElevationMarker;
import shared.onyx.util.DynamicArray;

public class CompositeListener implements IndexListener
{
	private DynamicArray<IndexListener> listeners;

	public CompositeListener(DynamicArray<IndexListener> listeners)
	{
		this.listeners = listeners;
	}

	@Override
	public void onCell(ElevationMarker marker, int x, int y, int size, boolean draw)
	{
		for (IndexListener listener : listeners)
		{
			listener.onCell(marker,x,y,size,draw);
		}
	}
}
