/*
 * Builds download entries from an index file under the storage root's locationdb directory.
 * Entries are numbered item0, item1 and so on, each giving a name, description, server path, local
 * path and length. URLs are joined onto the server's locationdb directory and local paths onto the
 * app setting.
 */
package fendelor.plugin.download;

import java.io.ByteArrayInputStream;

import shared.onyx.util.DynamicArray;
import shared.onyx.util.PropertyMap;
import shared.onyx.file.FileTask;
import shared.onyx.file.ServerConfig;
import shared.onyx.file.Storage;

import fendelor.apps.common.AppContext;

public class IndexDownloadSource 
	implements DownloadSource
{
	private String title;
	
	public IndexDownloadSource(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public DownloadItem[] getItems()
	{
		String appPath; 
		PropertyMap props;
		try
		{
			appPath = AppContext.getApp().readSetting("app");
			String indexFile = FileTask.joinPath(
				FileTask.joinPath(Storage.getInstance().getRootDir(), "locationdb"), 
				"index2.mf");
			byte[] data = Storage.getInstance().readFile(indexFile);

			props = new PropertyMap();
			props.load(new ByteArrayInputStream(data));
		}
		catch (Exception ex) 
		{
			ex.printStackTrace();
			// A missing or unreadable index yields null, which the list form reports as an error.
			return null;
		}
		
		final String locationDir = ServerConfig.getNetUrl() + "/locationdb";
		
		DynamicArray array = new DynamicArray();
		if (props.size() > 0)
		{
			boolean cont = false;
			int i = 0;
			// Reads until the first index with an empty name; entries rejected by
			// staysInsideAppDir are skipped without ending the loop.
			do
			{
				cont = true;
				String prefix = "item"+i;
				String name = props.getOrEmpty(prefix+".name");
				String description = props.getOrEmpty(prefix+".desc");
				String httpPath = props.getOrEmpty(prefix+".url");
				String filePath = props.getOrEmpty(prefix+".path");
				long size = props.getLong(prefix+".length");
				
				final String url = FileTask.joinPath(locationDir, httpPath);
				final String path = FileTask.joinPath(appPath, filePath);
				
				if (name.length() > 0)
				{
					if (staysInsideAppDir(filePath))
					{
						array.append(new FileDownloadItem(name, description, url, path, size));
					}
				}
				else
				{
					cont = false;
				}
				i++;
				
			}	while (cont);
			
			DownloadItem[] items = new DownloadItem[array.size()];
			array.copyTo(items);
			return items;
		}
		
		// An empty index also yields null rather than an empty array.
		return null;
	}
	
	/**
	 * After turning backslashes into slashes, rejects absolute paths, any colon, and any segment
	 * exactly equal to two dots: maps/a.db passes, maps/../x fails at its second segment, and ..x
	 * passes.
	 */
	private static boolean staysInsideAppDir(String relPath)
	{
		String s = relPath.replace('\\', '/');
		if (s.startsWith("/") || s.indexOf(':') >= 0)
		{
			return false;
		}
		int start = 0;
		// Looping while start is at most the length also checks a trailing empty segment; an empty
		// path passes.
		while (start <= s.length())
		{
			int end = s.indexOf('/', start);
			if (end < 0)
			{
				end = s.length();
			}
			if (s.substring(start, end).equals(".."))
			{
				return false;
			}
			start = end + 1;
		}
		return true;
	}
}
