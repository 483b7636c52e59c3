/*
 * Group node for adding maps: it holds LayerAction children for external maps and map packages,
 * plus one for vector maps when the platform reports extra maps. It has index -1, is never empty,
 * counts as an action item and returns no action itself, so its children do the work.
 */
package fendelor.map.layer;

import shared.onyx.file.ServerConfig;
import shared.onyx.lang.StringTable;
import onyx.android.AndroidPlatform;

public class AddMapsNode extends LayerNode
{
	AddMapsNode()
	{
		super(StringTable.addMapsLabel, -1);
		this.children.add(new LayerAction(StringTable.externalMapsLabel, ServerConfig.externalMaps, StringTable.externalMapsDescription));
		this.children.add(new LayerAction(StringTable.mapPackagesLabel, ServerConfig.mapPackages, StringTable.mapPackagesDescription));
		if (shouldShowExtra())
		{
			this.children.add(new LayerAction(StringTable.vectorMapsLabel, ServerConfig.vectorMaps, StringTable.vectorMapsDescription));
		}
	}


	protected boolean shouldShowExtra()
	{
		return AndroidPlatform.instance.hasExtraMaps();
	}
	
	
	@Override
	public String getDescription()
	{
		return "Weitere Karten hinzufügen";
	}
	
	
	@Override
	public boolean isEmpty()
	{
		return false;
	}


	@Override
	public boolean isActionItem()
	{
		return true;
	}


	@Override
	public String getIconName()
	{
		return "add.svg";
	}


	@Override
	public Runnable getAction()
	{
		return null;
	}
}
