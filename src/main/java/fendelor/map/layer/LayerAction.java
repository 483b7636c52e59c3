/*
 * Leaf node that opens a server page: run builds the URL for its endpoint through ServerConfig and
 * opens it on the platform, and getAction returns the node itself. Each instance takes a new id
 * from nextId.
 */
package fendelor.map.layer;

import shared.onyx.file.ServerConfig;
import fendelor.ui.Dialogs;

public class LayerAction extends LayerNode implements Runnable
{
	private ServerConfig.Endpoint key;
	private String title;
	
	
	LayerAction(String label, ServerConfig.Endpoint key, String title)
	{
		super(label, nextId());
		this.key = key;
		this.title = title;
	}
	
	
	@Override
	public String getDescription()
	{
		return this.title;
	}


	@Override
	public void run()
	{
		openUrl(getUrl());
	}
	
	
	protected void openUrl(String url)
	{
		Dialogs.openPlatformUrl(url);
	}
	
	
	public String getUrl()
	{
		return ServerConfig.getInstance().buildUrl(this.key);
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
		return "map_add.svg";
	}


	@Override
	public Runnable getAction()
	{
		return this;
	}
}
