/*
 * Lists a DownloadSource's entries as check boxes and downloads the ticked ones. On each
 * presentation, loadItems fetches the entries in a background task and builds one row per entry,
 * recording each row's ChoiceGroup in selectItems. Entries already present get a locked, ticked
 * box and a delete button. The download command starts one task and one DownloadProgressForm per
 * ticked entry, and the tasks share a counter for the completion notice.
 */
package fendelor.plugin.download;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.Item;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import java.util.Hashtable;

import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.file.Progress;
import shared.onyx.file.TransferStats;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ConfirmItem;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.RowCell;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;

import app.poi.PoiManager;
import fendelor.apps.common.AppContext;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

public class DownloadListForm 
	extends FormWidget
	implements CommandListener
{
	/**
	 * Starts the downloads of all ticked entries; the back command only dismisses.
	 */
	private static final Command closeCommand = new Command(StringTable.download, 1, 2);
	
	private DownloadItem[] items;
	private DownloadSource source;
	/**
	 * Maps each DownloadItem to its ChoiceGroup so selection can be read by item; cleared on every
	 * reload.
	 */
	private final Hashtable selectItems = new Hashtable();
	
	public DownloadListForm(DownloadSource source)
	{
		super(source.getTitle(), Visualisation.none);
		
		setTicker(null);
		this.source = source;
		
		addCommand(closeCommand);
		addCommand(DisplayManager.backCommand);
		setCommandListener(this);
	}
	
	public void present(PresentCallback s1)
    {
        super.present(s1);
        // Reloading on every presentation makes entries downloaded or deleted meanwhile show their
        // current state.
        loadItems();
    }
	

	private void loadItems()
	{
		setTicker(new Ticker(StringTable.download+"..."));
		deleteAll();
		selectItems.clear();
		
		TaskExecutor.execute2(new Task()
		{
			public void execute()
			{
				// Runs inside the task's execute, away from the UI; finish then builds the rows
				// from the result.
				items = source.getItems();
			}
			
			public void finish()
			{
				setTicker(null);
				
				if (items == null)
				{
					Logger.reportError("Error no getDownloadableItems found!", failure);
					return;
				}
				
				// One row per item; the download command finds each row by its item.
				for (int i=0; i<items.length; i++)
				{
					DownloadListForm.this.append(createItemRow(items[i]));
				}
			}
		});
	}
	
	private String formatSize(long size)
	{
		// Decimal units, truncated to two places: 2,345,678 bytes gives 234 hundredths of a
		// megabyte, printed 2.34MB. Thresholds are strict, so exactly 1,000,000 bytes prints
		// 1000.0KB.
		if (size > 1000000000)
		{
			return String.valueOf((int)(size/1000000000.0*100.0)/100.0) + "GB";
		}
		if (size > 1000000)
		{
			return String.valueOf((int)(size/1000000.0*100.0)/100.0) + "MB";
		}
		return String.valueOf((int)(size/1000.0*100.0)/100.0) + "KB";
	}
	
	private Item createItemRow(final DownloadItem item)
	{
		ChoiceGroup selectItem = new ChoiceGroup("", 2, new String[] { item.getDescription() + " (" + formatSize(item.getSize()) + ")"}, null);
		selectItems.put(item, selectItem);
		// Present entries are shown ticked and locked; their only action is the confirmed delete,
		// whose callback rebuilds the whole list.
		if (item.isDownloaded())
		{
			selectItem.setSelectedIndex(0, true);
			selectItem.setEnabled(false);
			
			ConfirmItem deleteItem = new ConfirmItem("X", StringUtil.fillPlaceholders(StringTable.confirmDelete, new String[] { item.getName() }))
			{
				@Override protected void onConfirm()
				{
					PoiManager.getInstance().deleteStorageFile(item.getPath(), new Runnable() {
						public void run()
						{
							loadItems();
						}});
				}
			};
			deleteItem.setBackgroundColor(0xFFFF0800);
			
			return new ButtonRow(new RowCell[] { new RowCell(selectItem, 200), new RowCell(deleteItem, 1) });
		}
		return selectItem;
	}
	
	/**
	 * Called from the download's progress callback whenever stats report running; by default it
	 * queues the app's refresh task on the UI thread.
	 */
	protected void onItemOpen(DownloadItem item)
	{
	    DisplayManager.runOnUi(AppContext.createRefreshTask());
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		try
		{
			if (command == DisplayManager.backCommand)
			{
				dismiss();
			}
			else if (command == closeCommand)
			{
				setTicker(null);
				
				// First pass counts ticked rows; when none are ticked the form closes without
				// downloading.
				int count = 0;
				for (int i=0; i<size(); i++)
				{
					count += ((ChoiceGroup)selectItems.get(items[i])).isSelected(0) ? 1 : 0;
				}
				// counter[0] counts tasks finished without failure and counter[1] is the total; an
				// array lets the anonymous tasks update it.
				final int[] counter = { 0, count };
				
				if (count == 0)
				{
					dismiss();
					return;
				}
				
				for (int i=0; i<size(); i++)
				{
					ChoiceGroup selectItem = (ChoiceGroup)selectItems.get(items[i]);
					if (selectItem.isSelected(0))
					{
						// There is one row per item, so i runs over items too.
						final DownloadItem item = items[i];
						final String name = item.getName();
						
						// With several entries ticked, the ticker ends up naming the last one
						// started.
						setTicker(null);
						setTicker(new Ticker(StringTable.download + ": " + name));
						
						final DownloadProgressForm progressForm = new DownloadProgressForm(StringTable.download + ": " + name, item);
						progressForm.present((PresentCallback) null);
						
						TaskExecutor.execute2(new Task()
						{
							public void execute() throws Exception
							{
								item.download(new Progress()
								{
									public boolean update(int percent, final TransferStats stats)
									{
										progressForm.onProgress(percent, stats);
										if (stats != null && stats.running)
										{
										    onItemOpen(item);											
										}
										return false;
									}
								});
							}
							
							// Every finishing task closes both forms. A failure is reported and
							// never counted, so after any failure the notice cannot appear;
							// otherwise it shows once the count reaches the total, unless this
							// entry's download was cancelled.
							public void finish()
							{
								setTicker(null);
								progressForm.dismiss();
								DownloadListForm.this.dismiss();
								if (failure != null)
								{
									Logger.reportError(StringTable.downloadFailed, failure);
								}
								else if (++counter[0] == counter[1] && !progressForm.isFinished())
								{
									Dialogs.showNotice(StringTable.notice, StringTable.downloadFinished);
								}
							}
						});
					}
				}
			}
		}
		catch (Exception ex)
		{
			Logger.reportError(StringTable.downloadFailed, ex);
		}
	}
}
