package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Item;

/**
 * One cell of a row of items (onyx.microedition.lcdui.ButtonRow): the item and its share of the
 * row width. A cell of weight 99 next to one of weight 1 takes almost the whole row.
 */
public class RowCell
{
	public Item item;
	public int weight;
	/** 1 puts the item at the bottom of the row, 2 at the top, anything else centres it. */
	public int alignment;

	public RowCell(Item item, int weight)
	{
		this.item = item;
		this.weight = weight;
	}
}
