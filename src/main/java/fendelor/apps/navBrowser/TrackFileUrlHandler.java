/*
 * Matches every URL and treats its text as a local track file. It picks a target name in the
 * tracks folder, giving .txt files a detected .trk or .gpx extension. It turns off map
 * auto-scroll, opens the file named by FileTask.getUniqueFileName as a Track, and shows it.
 * Failures are only logged.
 */
package fendelor.apps.navBrowser;

import java.io.InputStream;
import java.io.OutputStream;

import shared.onyx.file.FileTask;
import shared.onyx.file.LineReader;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;

import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppContext;

public class TrackFileUrlHandler implements UrlHandler {
	@Override
	public void handle(UrlForwarder forwarder, final ParsedUrl url, ValueCallback<String> errorHandler) {
		String fileName = url.getUrl();
		// A URL without text is ignored without any message.
		if (fileName == null)
			return;
		try {
			String tracksFolder = AppContext.getApp().readSetting("tracks");
			String storageFile = StringUtil.joinPath(tracksFolder, FileTask.getFileName(fileName));
			// Only .txt files are renamed by content; any other file keeps its own file name in
			// the tracks folder.
			if (FileTask.getExtension(fileName).equals(".txt")) {
		        String fileBaseName = FileTask.getBaseName(fileName);
		        storageFile = StringUtil.joinPath(tracksFolder, fileBaseName + detectTrackFormat(fileName));
		    }

			// stop auto scrolling
		    AppContext.getApp().getMapController().setAutoScroll(false);

			// begin processing
			fileName = FileTask.getUniqueFileName(fileName, storageFile);

			AppContext.getApp().getScreenController().showScreenWith(
					Track.open(
							ExportOptionsFactory.getInstance().defaultOptions(),
							fileName),
					false,
					AccessMode.ALLOWED);
		}
		catch (Exception e) {
		    Logger.logErrorWithCause("#fileReceived",e);
		}
	}
    
	private static String detectTrackFormat(String fileName) {
	    // A one-element array so the anonymous FileTask can write its answer back; it defaults to
	    // .trk.
	    final String[] result = new String[]{".trk"};
	    new FileTask(fileName) {
            @Override
            protected void process(InputStream source, OutputStream target, Object tag) {
                try {
                    LineReader reader = new LineReader(source);
                    String line = reader.readLine();
                    // Only the first line is read. A first line without "[track]" selects .gpx,
                    // while an empty file, with a null first line, stays .trk.
                    if (line != null && !line.trim().contains("[track]"))
                        result[0] = ".gpx";
                }
                catch (Throwable ex) {
                    // Passes any Throwable through unwrapped, using the same erased-cast trick as
                    // rethrow below.
                    throw rethrow(ex);
                }
            }
	    }.execute();
	    return result[0];
    }

	// rethrows checked exceptions unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
    
	@Override
	public boolean matches(ParsedUrl url) {
		// Accepts every URL, whatever its scheme or extension.
		return true;
	}
}
