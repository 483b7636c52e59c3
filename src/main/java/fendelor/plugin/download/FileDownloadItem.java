/*
 * A DownloadItem that fetches one URL to a local path through a resumable FileDownloader and
 * reports progress as whole percentages.
 */
package fendelor.plugin.download;

import shared.onyx.file.FileDownloader;
import shared.onyx.file.FileTask;
import shared.onyx.file.Progress;
import shared.onyx.file.TransferStats;

class FileDownloadItem
	implements DownloadItem
{
	private FileDownloader downloader = null;
	private String name;
	private String description;
	private String url;
	private String path;
	private long size;
	/**
	 * Checked once in the constructor and never updated, so only a newly built item reflects a
	 * later download or delete.
	 */
	private boolean available;

	public FileDownloadItem(String name, String description, String url, String path, long size)
	{
		this.name = name;
		this.description = description;
		this.url = url;
		this.path = path;
		this.size = size;
		this.available = FileTask.exists(path);
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public long getSize()
	{
		return size;
	}
	
	public void download(final Progress progress) 
		throws Exception
	{
		// Last reported value in tenths of a percent; it is an array so the anonymous downloader
		// can update it.
		final int[] lastPercent = new int[1];
		
		final TransferStats stats = new TransferStats();
		
		downloader = new FileDownloader(url, path, true) { 
			@Override protected void onComplete()
			{
				progress.update(100, TransferStats.create());
			}
			@Override protected boolean onProgress(long transferred, long total)
			{
				if (progress != null && FileDownloadItem.this.size > 0)
				{
					// Based on total against the declared size: total 250,000 of size 1,000,000
					// gives 250, reported as 25 percent. Updates go out only when this value
					// changes.
					int newPercent = (int)(total * 1000 / FileDownloadItem.this.size);
					if (lastPercent[0] != newPercent)
					{
						stats.progress = newPercent;
						stats.speed = (int)getSpeed() / 1024;
						progress.update(newPercent / 10, stats);
						lastPercent[0] = newPercent;
					}
				}
				return false;
			}
			}.enableResume();
		downloader.start();
	}
	
	public void cancel()
	{
		if (downloader != null)
		{
			downloader.cancel();
		}
	}

	public boolean isDownloaded()
	{
		return available;
	}

	public String getPath()
	{
		return path;
	}
}
