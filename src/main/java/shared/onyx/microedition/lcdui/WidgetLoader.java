/*
 * Drives a progress display from any thread by queuing each operation on the UI thread through
 * DisplayController. load creates the display, setRunning shows or dismisses it, and setPosition
 * updates its progress. Calls made while no display exists are skipped.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;
import onyx.microedition.lcdui.ProgressDialogView;

public class WidgetLoader
{
	private ProgressDisplay target;

	public void load(final String head, final String message, final String format)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				target = createTarget(head, message, format);
			}
		});
	}

	public void setRunning(final boolean flag)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (target != null)
				{
					if (flag)
					{
						target.show();
					}
					else
					{
						target.dismiss();
					}
				}
			}
		});
	}

	public void setPosition(final int value, final int goal)
	{
		// target is read on the calling thread before queuing, so a setPosition issued before
		// load's runnable has run sees null and is dropped. setRunning reads target inside its
		// runnable instead.
		final ProgressDisplay mTarget = target;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mTarget != null)
				{
					mTarget.setProgress(value, goal);
				}
			}
		});
	}

	protected void runOnUiThread(Runnable action)
	{
		final DisplayController display = DisplayController.getInstance((MIDlet) null);
		display.runOnUiThread(action);
	}

	/**
	 * Subclasses may override this to supply another ProgressDisplay; it runs inside the runnable
	 * queued by load.
	 */
	protected ProgressDisplay createTarget(String head, String message, String format)
	{
		ProgressDisplay target = new ProgressDialogView(head, message, false)
		{
		};
		target.setProgressFormat(format);
		return target;
	}
}
