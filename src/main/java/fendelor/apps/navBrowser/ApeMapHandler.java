/*
 * Imports a ".apemap" file URL by copying it into a per-map folder under a configured maps
 * location, then opening it. The target root depends on the file itself: it is read into a
 * MapInfo, and when that reports a net folder the "net/512x512/maps" setting is used, otherwise
 * "maps". Unless the URL is forced, the copied file is handed to DownloadedMapOpener. Failures are
 * only logged.
 */
package fendelor.apps.navBrowser;

import java.io.InputStream;
import java.io.OutputStream;

import shared.onyx.file.FileTask;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;
import fendelor.apps.common.AppContext;
import app.map3.MapInfo;

public class ApeMapHandler implements UrlHandler {
    @Override
    public boolean matches(ParsedUrl url) {
        // Both the scheme and the suffix must match; endsWith is case-sensitive, so a name ending
        // in ".APEMAP" is not taken.
        return url.getScheme().equals("file") && url.getFileName().endsWith(".apemap");
    }

    @Override
    public void handle(UrlForwarder forwarder, ParsedUrl url, ValueCallback<String> callback) {
        String fileUrl = url.getUrl();
        if (fileUrl == null) return;
        try {
            String mapDir = resolveMapFolder(url);
            // The copy goes into a subfolder inside the resolved root, named by
            // FileTask.getBaseName of the source, so each map gets its own directory.
            String mapFolder = FileTask.joinPath(mapDir, FileTask.getBaseName(fileUrl));
            FileTask.createDirectories(mapFolder);
            String targetFile = StringUtil.joinPath(mapFolder, FileTask.getFileName(fileUrl));
            FileTask.copyFileContent(fileUrl, targetFile);
            // A forced URL only imports the file and leaves the displayed map as it is.
            if (!url.isForced()) {
                openDownloadedMap(targetFile);
            }
        } catch (Exception e) {
            Logger.logErrorWithCause("#omapFile received '" + url + "'!", e);
        }
    }

    /**
     * Protected so a subclass can change how the copied file is opened.
     */
    protected void openDownloadedMap(String path) {
        DownloadedMapOpener.openMap(null, path);
    }

    private String resolveMapFolder(ParsedUrl url) {
        if (isNetFolder(url)) {
            return AppContext.getApp().readSetting("net/512x512/maps");
        }
        return AppContext.getApp().readSetting("maps");
    }

    /**
     * Opens and parses the source file just to read its folder flag; any read or parse failure
     * counts as false, which sends the map to the regular "maps" folder.
     */
    private boolean isNetFolder(ParsedUrl url) {
        try {
            final String mapPath = url.getUrl();
            final MapInfo mapInfo = new MapInfo();
            new FileTask(mapPath) {
                @Override
                protected void process(InputStream openStream, OutputStream outputStream, Object msg) {
                    mapInfo.load(openStream, mapPath);
                }
            }.execute();
            return mapInfo.isNetFolder();
        } catch (Exception e) {
            Logger.logErrorWithCause("isNetFolder " + url, e);
            return false;
        }
    }
}
