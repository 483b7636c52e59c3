/*
 * Shows a status line and a 0–100 gauge for one download and lets the user cancel it.
 */
package fendelor.plugin.download;

import javax.microedition.ui.Form;
import javax.microedition.ui.Gauge;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.file.TransferStats;
import shared.onyx.lang.StringTable;

import fendelor.ui.DisplayManager;

public class DownloadProgressForm
	extends Form
	implements CommandListener
{
	private static final Command cancelCommand = new Command(StringTable.cancel, 3, 2);
	
	/**
	 * Set only on cancel; DownloadListForm reads it to suppress the completion notice.
	 */
	private boolean finished = false;
	private Displayable returnScreen;
	private DownloadItem item;
	private StringItem statusItem;
	private Gauge gauge;
	
	public DownloadProgressForm(String title, DownloadItem item)
	{
		super(title);
		this.item = item;
		
		statusItem = new StringItem(null, "");
		append(statusItem);
		
		gauge = new Gauge(null, false, 100, 0);
		append(gauge);
		
		addCommand(cancelCommand);
		setCommandListener(this);
	}

	public void onProgress(final int progress, final TransferStats stats)
	{
		// Progress arrives from the download callback, so the widgets are updated in a runnable
		// queued on the UI thread; null stats update only the gauge.
		DisplayManager.runOnUi(new Runnable() { public void run() {
			if (stats != null)
			{
				statusItem.setText(stats.describeProgress() + " " + stats.describeSpeed());
			}
			gauge.setValue(progress);
		}});
	}

	public boolean isFinished()
	{
		return finished;
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		try
		{
			if (command == cancelCommand)
			{
				// Cancel stops the item's download and marks the form finished before leaving it.
				if (item != null)
				{
					item.cancel();
					finished = true;
				}
				setTicker(null);
				DisplayManager.getHost().show(returnScreen);
			}
		}
		catch (Exception ex) {}
	}
}
