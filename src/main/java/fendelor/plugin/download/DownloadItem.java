/*
 * One downloadable file with its metadata, local path, presence flag, download and cancel.
 */
package fendelor.plugin.download;

import shared.onyx.file.Progress;

public interface DownloadItem
{
	void download(Progress progress) throws Exception;	
	void cancel();
	String getName();
	String getDescription();
	long getSize();
	
	boolean isDownloaded();
	String getPath();
}
