/*
 * Supplies a title and the downloadable entries for a download list.
 */
package fendelor.plugin.download;

public interface DownloadSource
{
	DownloadItem[] getItems();
	String getTitle();
}
