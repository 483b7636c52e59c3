/*
 * Keeps a title and a parent Callback and creates its view on first request.
 */
package shared.onyx.util;

import shared.onyx.microedition.lcdui.TextItem;

public class ViewHolder
{
	private Callback parent;
	private javax.microedition.ui.Command view;
	private String title;
	
	public ViewHolder(String title, Callback parent)
	{
		super();
		this.title = title;
		this.parent = parent;
	}

	public Callback getParent()
	{
		return parent;
	}

	public javax.microedition.ui.Command getView()
	{
		// Built once as a TextItem from the title and then cached, so later calls return the same
		// object.
		if(this.view==null)
			this.view = new TextItem(title, 8, 3);

		return view;
	}

}
