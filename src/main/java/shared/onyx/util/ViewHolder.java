package shared.onyx.util;

import shared.onyx.microedition.lcdui.TextItem;

public class ViewHolder
{
	private Rewindable parent;
	private javax.microedition.a.o view;
	private String title;
	
	public ViewHolder(String title, Rewindable parent)
	{
		super();
		this.title = title;
		this.parent = parent;
	}

	public Rewindable getParent()
	{
		return parent;
	}

	/**
	 * Created on the first call and reused afterward, so title is only read then.
	 */
	public javax.microedition.a.o getView()
	{
		if(this.view==null)
			this.view = new TextItem(title, 8, 3);

		return view;
	}

}
