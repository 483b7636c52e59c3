/*
 * An activatable item that opens a confirmation alert showing its caption, a large icon, and OK
 * and Cancel commands. Only choosing OK calls the subclass's onConfirm.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import onyx.microedition.lcdui.AlertDisplay;
import onyx.platform.AppInitializer;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Background;

public abstract class ConfirmItem extends ActivatableItem
{
	private String caption;

	public ConfirmItem(String label, String caption)
	{
		super(label);
		this.caption = caption;
	}

	@Override
	protected void onActivate()
	{
		// Fresh commands are built on each activation, and the listener matches confirm by
		// identity; Cancel, or any other command, does nothing.
		final Command cancel = new Command(StringTable.cancel, 3, 2);
		final Command confirm = new Command(StringTable.ok, 4, 1);

		AlertDisplay.getInstance().open(StringTable.confirmTitle, caption,
				AppInitializer.getApp().newImage(AppInitializer.getApp().getSizes().bigIcon, Background.WHITE, "ape.svg"),
				new Command[] { confirm, cancel },
				new CommandListener()
				{
					public void commandAction(Command target, Displayable ref)
					{
						if(target == confirm)
						{
							onConfirm();
						}
					}
				});
	}

	protected abstract void onConfirm();
}
