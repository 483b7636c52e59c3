/*
 * Takes ZIP URLs, unpacks the archive into the "temp" folder through ArchiveJob while a progress
 * dialog runs, and forwards the unpacked ".map" entry as a new URL. The forwarder then chooses a
 * handler for that file, so this class only unpacks. Without a requester it matches nothing.
 * Errors, including a ZIP with no ".map" entry, are logged.
 */
package fendelor.apps.navBrowser;

import shared.onyx.file.FileList;
import shared.onyx.file.Progress;
import shared.onyx.file.TransferStats;
import shared.onyx.microedition.lcdui.WidgetLoader;
import shared.onyx.service.Requester;
import shared.onyx.util.ArchiveJob;
import shared.onyx.util.Logger;
import shared.onyx.util.Producer;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;
import fendelor.apps.common.AppHost;

public class ZipMapHandler implements UrlHandler {
    private AppHost host;
    private Requester requester;

    /**
     * Raised for an archive with no ".map" entry; its message lists the archive's files.
     */
    public static class MissingMapException extends Exception {
        public MissingMapException(String message) {
            super(message);
        }
    }

    public ZipMapHandler(AppHost host, Requester req) {
        this.host = host;
        this.requester = req;
    }

    @Override
    public boolean matches(ParsedUrl url) {
        // A null requester turns this handler off, so the router's later handlers can take the
        // URL.
        if (this.requester == null) return false;
        return url.isZip();
    }

    /**
     * Protected so a subclass can supply a different progress widget.
     */
    protected WidgetLoader createProgressDialog() {
        return new WidgetLoader();
    }

    @Override
    public void handle(final UrlForwarder forwarder, final ParsedUrl url, final ValueCallback<String> callback) {
        final WidgetLoader loader = createProgressDialog();
        try {
            String zipFile = url.getUrl();
            String tmpPath = this.host.readSetting("temp");
            loader.load("Unzip", url.getFileName(), "");
            loader.setRunning(true);
            new ArchiveJob(this.requester, tmpPath, zipFile) {
                @Override
                protected void process(String unpackFolder, Producer<FileList> p) throws Exception {
                    // Runs after unpacking; p.produce() yields the list of unpacked files.
                    ZipMapHandler.this.openMapFromZip(forwarder, unpackFolder, p.produce(), callback);
                }
            }.withProgress(new Progress() {
                @Override
                public boolean onProgress(int kb, TransferStats s) {
                    // Each report sets the position to the kb value, against a maximum of 100.
                    loader.setPosition(kb, 100);
                    return false;
                }
            }).perform();
        } catch (Exception e) {
            Logger.logErrorWithCause("#fileReceived", e);
        } finally {
            // Stops the progress widget whether unpacking succeeded or failed.
            loader.setRunning(false);
        }
    }

    private void openMapFromZip(UrlForwarder forwarder, String unpackFolder, FileList files, ValueCallback<String> callback) throws Exception {
        FileList.Entry mapFile = files.findBySuffix(".map");
        if (mapFile == null) {
            throw new MissingMapException("No supported file found within ZIP. Expected *.map! '" + files + "'");
        }
        // Sends the inner file back through the forwarder rather than to a fixed handler, so it is
        // routed like any other URL.
        forwarder.handle(forwarder, new ParsedUrl(mapFile.url), callback);
    }
}
