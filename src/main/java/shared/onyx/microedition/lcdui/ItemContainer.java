/*
 * A ListScreen that adds thin wrappers for appending ListItems and setting the visualisation, and
 * turns menu handling and query changes into no-ops.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.ListScreen;

public class ItemContainer extends ListScreen
{
	public ItemContainer(String label, int items)
	{
		super(label, items);
	}

	public int addItem2(ListItem item)
	{
		return appendItem(item);
	}

	/**
	 * True only when a widget exists and its visible mode is 2.
	 */
	public boolean closeAndNotify()
	{
		Widget widget = getWidget();
		if (widget != null)
		{
			return widget.getVisibleMode() == 2;
		}
		return false;
	}

	public void setVisualisation(Visualisation mode)
	{
		setVisualisationMode(mode);
	}

	@Override
	public boolean handleMenu()
	{
		return false;
	}

	@Override
	public void onQueryChanged(String label)
	{
	}
}
