/*
 * A link-styled, underlined text item that passes its caption to the MIDlet's platformRequest when
 * activated by ListScreen.SELECT_COMMAND.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Item;
import javax.microedition.ui.ListScreen;
import javax.microedition.ui.Command;
import onyx.platform.AppInitializer;

public class ClickItem extends ActivatableItem
{
	private String caption;

	public ClickItem(String text)
	{
		super(text);
		c(0);
		setLinkStyle();
		setUnderlined();
	}

	/**
	 * Returns this, so it can be chained after construction; while caption is null, activation
	 * does nothing.
	 */
	public ClickItem setCaption(String caption)
	{
		this.caption = caption;
		return this;
	}

	@Override
	public void setText2(String text)
	{
		setText(text);
	}

	@Override
	public void commandAction(Command target, Item ref)
	{
		if (target == ListScreen.SELECT_COMMAND)
		{
			onActivate();
		}
	}

	@Override
	protected void onActivate()
	{
		if (caption != null)
		{
			AppInitializer.getApp().getMidlet().platformRequest(caption);
		}
	}
}
