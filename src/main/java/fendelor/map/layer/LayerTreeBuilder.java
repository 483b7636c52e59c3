/*
 * Builds the top-level layer list from the atlases: an atlas whose nickname MapGroupStore assigns
 * to a group becomes a child of that group's node, and all others are top-level nodes.
 * translateNames maps nicknames to group names, and indexNodes turns those into one shared node
 * per group. The result is AddMapsNode first, then ungrouped atlases, then groups, each part
 * sorted ignoring case.
 */
package fendelor.map.layer;

import java.util.Enumeration;
import java.util.Hashtable;

import shared.onyx.util.DynamicArray;

import app.map3.MapGroupStore;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor2;

public final class LayerTreeBuilder 
{
	public static DynamicArray<LayerNode> build(final MapGroupStore groups, final MapDescriptor2[] atlases)
	{
		DynamicArray<LayerNode> groupNodes = new DynamicArray<>();
		// Group node ids start after atlases.length, so they cannot clash with atlas indexes.
		final Hashtable<String, LayerNode> translation = indexNodes(translateNames(atlases, groups), atlases.length, groupNodes);
		final DynamicArray<LayerNode> nodes = new DynamicArray<>();
		DynamicArray<LayerNode> gnodes = new DynamicArray<>();
		for (int i = 0; i < atlases.length; i++)
		{
			if (!(atlases[i] instanceof MapAtlas))
			{
				continue;
			}
			MapAtlas a = (MapAtlas) atlases[i];
			LayerNode gn = translation.get(a.getFormattedNickname(false));
			// A downloadable atlas with no group goes under "Vektor", which translateNames always
			// maps.
			if (gn == null && a.isDownloadable())
			{
				gn = translation.get("Vektor");
			}
			if (gn == null)
			{
				nodes.append(new LayerNode(a, i));
			}
			else
			{
				gn.children.append(new LayerNode(a, i));
			}
		}
		// Children are sorted inside each group before the groups themselves are sorted and put
		// after the ungrouped atlases.
		for (LayerNode gn : groupNodes)
		{
			gn.children.sortIgnoreCase();
			gnodes.append(gn);
		}
		nodes.sortIgnoreCase();
		gnodes.sortIgnoreCase();
		nodes.addAll(gnodes);
		nodes.insert(new AddMapsNode(), 0);
		return nodes;
	}
	
	
	/**
	 * Creates one node per distinct group name, numbered from i+1 upward, and maps each nickname
	 * to its group's node; e.g. three atlases and groups "A" and "B" give group ids 4 and 5, in
	 * Hashtable enumeration order. Each group node is also appended to addTo.
	 */
	private static Hashtable<String, LayerNode> indexNodes(final Hashtable<String, String> translateNames, int i, final DynamicArray<LayerNode> addTo)
	{
		final Hashtable<String, LayerNode> nodes = new Hashtable<>();
		final Hashtable<String, LayerNode> names = new Hashtable<>();
		if (translateNames != null)
		{
			Enumeration<String> en = translateNames.keys();
			while (en.hasMoreElements())
			{
				String rak = en.nextElement();
				String ank = translateNames.get(rak);
				LayerNode gn = names.get(ank);
				if (gn == null)
				{
					i += 1;
					gn = new LayerNode(ank, i);
					names.put(ank, gn);
				}
				nodes.put(rak, gn);
			}
		}
		if (addTo != null)
		{
			Enumeration en = names.keys();
			while (en.hasMoreElements())
			{
				addTo.append(names.get(en.nextElement()));
			}
		}
		return nodes;
	}


	private static Hashtable<String, String> translateNames(final MapDescriptor2[] atlases, final MapGroupStore groups)
	{
		Hashtable<String, String> names = new Hashtable<>();
		for (MapDescriptor2 md : atlases)
		{
			if (md instanceof MapAtlas)
			{
				MapAtlas ma = (MapAtlas) md;
				String ank = ma.getFormattedNickname(false);
				final String gn = groups.getGroupOf(ank, ma.isOverlay());
				if (gn != null)
				{
					names.put(ank, gn);
				}
			}
		}
		// "Vektor" maps to itself so the fallback lookup in build always finds a node.
		names.put("Vektor", "Vektor");
		return names;
	}
}
