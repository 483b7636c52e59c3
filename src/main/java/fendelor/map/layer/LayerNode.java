/*
 * Node of the map layer tree that wraps either an atlas, whose nickname and extra info give label
 * and description, or a plain labelled group with children. Subclasses override the action hooks,
 * which return false or null here.
 */
package fendelor.map.layer;

import shared.onyx.lang.StringTable;
import shared.onyx.util.DynamicArray;

import fendelor.map.atlas.MapDescriptor2;

public class LayerNode
{
	/**
	 * Shared across all nodes; nextId adds one before returning, so the first id handed out is
	 * 1001.
	 */
	private static int idCounter = 1_000;
	
	public int index = -1;
	public DynamicArray<LayerNode> children = new DynamicArray<>();
	public String label;
	public MapDescriptor2 source;
	
	
	LayerNode(String label, int idx)
	{
		this.index = idx;
		this.label = label;
	}
	
	
	LayerNode(final MapDescriptor2 source, final int idx)
	{
		this.index = idx;
		this.source = source;
		this.label = source.getSourceUrl();
	}
	
	
	public String getLabel()
	{
		return this.source == null ? this.label : this.source.getFormattedNickname(true);
	}
	
	
	public String getDescription()
	{
		return this.source == null ? StringTable.groupDescription : this.source.getExtraInfo(true);
	}
	
	
	/**
	 * A group with no children and no atlas counts as empty.
	 */
	public boolean isEmpty()
	{
		return this.source == null && this.children.size() == 0;
	}
	
	
	/**
	 * True if this node's atlas supports legacy or any descendant's does, searched depth-first and
	 * stopping at the first hit.
	 */
	public boolean hasPendingDownload()
	{
		if (this.source != null && this.source.supportsLegacy()) 
		{
			return true;
		}
		if (this.children != null)
		{
			for (LayerNode n : this.children)
			{
				if (n.hasPendingDownload())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	
	@Override
	public String toString()
	{
		String so = this.label;
		// A leading "Ö" becomes "O" in the string form, e.g. "Österreich" gives "Osterreich".
		if (so.startsWith("Ö"))
		{
			so = "O" + so.substring(1);
		}
		return so;
	}
	
	
	protected static int nextId()
	{
		idCounter += 1;
		return idCounter;
	}


	public boolean isActionItem()
	{
		return false;
	}


	public String getIconName()
	{
		return null;
	}


	public Runnable getAction()
	{
		return null;
	}
}
