/*
 * On Android, takes a .map file named by the URL and moves it into its own subfolder of the maps
 * setting. If that folder has no atlas.mf, it writes one describing the map, then opens the atlas
 * source with the import title and message. Every failure is only logged, and the error callback
 * is never used.
 */
package fendelor.apps.navBrowser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import onyx.android.AndroidPlatform;

import shared.onyx.net.ConnectionListener;
import shared.onyx.file.FileTask;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;

import fendelor.apps.common.AppHost;

public class MapFileUrlHandler implements UrlHandler {
	private AppHost mapStore;
	private ConnectionListener atlasSource;

	public MapFileUrlHandler(AppHost mapStore, ConnectionListener atlasSource) {
		this.mapStore = mapStore;
		this.atlasSource = atlasSource;
	}

	@Override
	public boolean matches(ParsedUrl url) {
		// Off Android this handler never matches, whatever the URL.
		if (AndroidPlatform.instance.isAndroid() == false)
			return false;
        return ".map".equals(url.getExtension());
	}

	@Override
	public void handle(UrlForwarder forwarder, ParsedUrl url, ValueCallback<String> errorHandler) {
        try {
        	final String fileName = url.getUrl();
        	// A path that already contains "navbr/maps" is rejected, so a file already inside the
        	// maps tree is not moved again.
        	if (fileName.contains("navbr/maps"))
        		throw new Exception("File already within map folder '" + fileName + "'");

            String mapsFolder = mapStore.readSetting("maps");
            // The subfolder is named by FileTask.getBaseName of the incoming path, and the file
            // keeps its own file name inside it.
            String mapFolder = FileTask.joinPath(mapsFolder, FileTask.getBaseName(fileName));
            FileTask.createDirectory(mapFolder);

            String targetFileName = FileTask.joinPath(mapFolder, FileTask.getFileName(fileName));
            // The move happens before the atlas file is written, so the size and name below come
            // from the moved file.
            FileTask.renameFile(fileName, targetFileName);
            String atlasFileName = FileTask.joinPath(mapFolder, "atlas.mf");

            // An existing atlas.mf is left unchanged.
            if (FileTask.exists(atlasFileName) == false)
            	writeAtlasFile(atlasFileName, targetFileName);

            atlasSource.open(StringTable.mapImportTitle, StringTable.mapImportMessage, null, null, null);
        }
        catch (Exception ex) {
        	Logger.logErrorWithCause("#mapFileReceived", ex);
        }
    }

	private void writeAtlasFile(String atlasFileName, final String targetFileName) {
		// Whole megabytes, rounded down: 5,500,000 bytes gives 5, and anything under 1,048,576
		// bytes gives 0.
		final long mapSizeMB = FileTask.getFileSize(targetFileName) / 1024L / 1024L;
		final String mapFileName = FileTask.getFileName(targetFileName);
		FileTask task = new FileTask(atlasFileName, 3) {
			protected void process(InputStream src, OutputStream dst, Object tag) {
                PrintStream proxy = new PrintStream(dst);
                // Both the description and the nickname use the display name; MapName and mapName0
                // use the file name without its extension.
                String titel = mapDisplayName(mapFileName);
                proxy.println("Version=9");
                proxy.println("MapInfo=free_vt");
                proxy.println("DisableDemoMode=true");
                proxy.println("Is3dAllowed=false");
                proxy.println("MapDescription=Vektorkarte " + titel);
                proxy.println("MapRelatedName=");
                proxy.println("MapNickName=" + titel);
                proxy.println("mapSizeMB=" + mapSizeMB);
                proxy.println("MapName=" + FileTask.removeExtension(mapFileName));
                proxy.println("mapType0=1:1");
                proxy.println("mapName0=" + FileTask.removeExtension(mapFileName));
            }
        };
        task.execute();
	}

	private static String mapDisplayName(String fileName) {
		String baseName = fileName;
		// A leading "vt" in any case is cut off first, so "VTAlps.map" is passed to
		// removeExtension as "Alps.map".
		if (fileName.toLowerCase().startsWith("vt"))
			baseName = fileName.substring(2);
		return FileTask.removeExtension(baseName);
	}
}
