/*
 * Starts an HTTP download for an apemap URL into a folder chosen by the file extension, shows a
 * progress dialog on the UI thread, and takes the download's events as their listener. When the
 * host starts with '@', the rest of the host is handled as a new URL instead. When a .pk2 download
 * finishes, onFinish runs an AtlasDownload synchronously that reports to this same listener.
 * onFinished then opens pk2 and mbtiles files as maps, and hands any other file back to the
 * forwarder stored on the download. The dialog and download fields are shared by the calling
 * thread, UI-thread runnables and download callbacks.
 */
package fendelor.apps.navBrowser;

import javax.microedition.ui.Image;
import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.ProgressDialogView;

import shared.onyx.file.ContentSource;
import shared.onyx.file.FileTask;
import shared.onyx.m.pack.PkHeader;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ProgressDisplay;
import shared.onyx.util.Logger;
import shared.onyx.util.Preconditions;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.AtlasDownload;
import shared.onyx.web.DownloadListener;
import shared.onyx.web.Downloadable;
import shared.onyx.web.HttpDownload;
import shared.onyx.web.ParsedUrl;

import fendelor.apps.common.AppContext;
import fendelor.license.NodeRegistry;

/**
 * Handles every apemap URL. The buy, addmapkey and similar URLs also match here. One download is
 * held in the field: the last one started, or the one that is finishing.
 */
public class DownloadUrlHandler implements DownloadListener, UrlHandler {
	/**
	 * Set only on the UI thread by handle and cleared by hideProgress, so every UI update first
	 * checks it for null.
	 */
	private ProgressDisplay progressDialog;
	/**
	 * isPk2Download and isMapFile read this field's URL, not the Downloadable passed to the
	 * callbacks.
	 */
	private HttpDownload download;
	private NodeRegistry licenseManager;

	public DownloadUrlHandler(NodeRegistry licenseManager) {
		this.licenseManager = licenseManager;
		Preconditions.requireNonNull(this.licenseManager, "licenseManager must not be null!");
	}

	@Override
	public boolean matches(final ParsedUrl url) {
		if (url.getScheme().equals("apemap"))
			return true;
		else
			return false;
	}

	@Override
	public void handle(final UrlForwarder forwarder, final ParsedUrl url, ValueCallback<String> errorHandler)
			throws Exception
	{
		// A forwarded '@' URL ends the call here, so no download or dialog is created for it.
		if (forwardUnpack(forwarder, url, errorHandler)) return;
		final String name = url.getPath();
		final String extension = FileTask.getExtension(name);
		// Throws for an unsupported extension before any download object or dialog exists.
		String folder = folderFor(extension);
		final HttpDownload current = new HttpDownload(url, folder) {
			@Override
			protected boolean validate(ParsedUrl url, ContentSource content) {
				// A refused download is reported to the license manager with a fixed message and
				// DOWNLOAD_LICENSE, and false is returned to HttpDownload.
				if (!allowDownload(url, content)) {
					licenseManager.link(StringTable.downloadNotAllowed, NodeRegistry.DOWNLOAD_LICENSE);
					return false;
				}
				else return true;
			}
			@Override
			protected void onFinish() {
				// Points the field back at this download, because a later handle call may have
				// replaced it; runDownload and onFinished read it.
				download = this;
				runDownload();
			}
		};
		download = current;
		// The forwarder rides along as the tag so onFinished can route a non-map file back through
		// it.
		current.setTag(forwarder);
		if (extension.equals(".pk2"))
			current.setFileInfo(new PkHeader());

		// Kept in a local because inside the anonymous Runnable `this` would be the Runnable, not
		// the handler.
		final DownloadUrlHandler handler = this;
		DisplayController.getInstance((MIDlet) null).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Passes true because this already runs on the UI thread; any earlier dialog is
				// dismissed before the new one replaces it.
				hideProgress(true);

				progressDialog = createProgressDialog(url, current);
    	    	// The listener is added before start, so no early progress or info events are
    	    	// missed.
    	    	current.addListener(handler);
    	        current.start();
    	     }
    	});
	}

	// post-processes a finished pk2 download
	private void runDownload() {
		final String headline;
		try {
			// Only a .pk2 download, judged from the field's URL path, gets the atlas step. Any
			// exception here is only logged.
			if (!isPk2Download())
				return;
			headline = StringTable.preparingMap;

			DisplayController.getInstance((MIDlet) null).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty progress format drops the MB unit set when the dialog was made.
					progressDialog.setProgressFormat("");
					progressDialog.setMessage(headline);
				}
			});
			AtlasDownload downloader = new AtlasDownload(download.getFileName());
			downloader.addListener(this);
			// Synchronous, so the atlas step finishes on the thread that called onFinish before
			// runDownload returns.
			downloader.setSynchronous(true);
			downloader.start();
		}
		catch (Exception e) {
			Logger.logErrorWithCause("Download elevations " + e.getMessage(), e);
		}
	}

	protected ProgressDisplay createProgressDialog(final ParsedUrl url, final Downloadable downloadable)
	{
		// The cancel button is offered only for resumable downloads and forwards cancellation to
		// the Downloadable.
		ProgressDisplay area = new ProgressDialogView("Downloading", url.getFileName(), downloadable.isResumable()) {
			@Override
			protected void onCancelled() {
				downloadable.cancel();
			}
		};
		area.show();
		area.setProgressFormat("MB");
		return area;
	}

	private boolean allowDownload(ParsedUrl url, ContentSource content) {
		// A .pk2 file name, checked without regard to case, from a host outside the two listed
		// domains needs licenseManager.isReady. Every other download is allowed.
		if (url.getFileName().toLowerCase().endsWith(".pk2") && !isTrustedHost(url))
			return licenseManager.isReady();

		return true;
	}

	private boolean isTrustedHost(ParsedUrl url) {
		String host = url.getHost();
		if (host == null)
			return false;
		host = host.toLowerCase();
		// Drops any port, so "Tiles.MapVendor.example:443" is compared as
		// "tiles.mapvendor.example".
		int port = host.indexOf(':');
		if (port >= 0)
			host = host.substring(0, port);

		if (isDomainOrSubdomain(host, "mapvendor.example"))
			return true;

		if (isDomainOrSubdomain(host, "appmaker.example"))
			return true;

		return false;
	}

	private static boolean isDomainOrSubdomain(String host, String domain) {
		// Requires a dot before the suffix, so "a.mapvendor.example" matches and
		// "xmapvendor.example" does not.
		return host.equals(domain) || host.endsWith("." + domain);
	}

	private boolean forwardUnpack(UrlForwarder forwarder, ParsedUrl url, ValueCallback<String> errorHandler) {
		String host = url.getHost();
		// For a host such as "@" plus a URL, the part after '@' is parsed and passed to the
		// forwarder. If that fails, it logs and returns false, so the normal download goes ahead.
		if (host.startsWith("@")) {
			try {
				forwarder.handle(forwarder, new ParsedUrl(host.substring(1)), errorHandler);
				return true;
			}
			catch (Exception e) {
				Logger.logErrorWithCause("requestUnpackAndForward " + url + " failed!", e);
				return false;
			}
		}
		return false;
	}

	/**
	 * With sync true the dismissal runs on the current thread; otherwise it is posted to the UI
	 * thread. Since the field is nulled, a second call does nothing.
	 */
	private void hideProgress(boolean sync) {
		Runnable r = new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		};
		if (sync)
			r.run();
		else
			DisplayController.getInstance((MIDlet) null).runOnUiThread(r);
	}

	private void updateProgress(final String message, final Image image, final String label) {
		DisplayController.getInstance((MIDlet) null).runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					if (image != null)
						progressDialog.setImage(image);
					// Null or empty strings leave the dialog's current text as it is; only
					// non-empty values replace it.
					if (message != null && message.length() > 0)
						progressDialog.setMessage(message);
					if (label != null && label.length() > 0)
						progressDialog.setLinkText(label);
				}
			}
		});
	}

	@Override
	public void onProgress(final int progress, final Downloadable downloadable) {
		DisplayController.getInstance((MIDlet) null).runOnUiThread(new Runnable() {
			public void run() {
				// Progress that arrives after the dialog has been dismissed is dropped.
				if (progressDialog != null)
					progressDialog.setProgress(progress, downloadable.getSize());
			}
		});
	}

	@Override
	public void onFinished(Downloadable downloadable) {
		// The dialog is hidden before the null check, so a null Downloadable still closes it.
		hideProgress(false);
		if (downloadable == null)
			return;

		if (downloadable.getUrl() != null)
			downloadable.getUrl().release();

		// For example, a finished .zip goes back through its forwarder as a new ParsedUrl of the
		// local file name, with no error callback; a .mbtiles file is opened as a map.
		if (isMapFile())
			showMessage(FileTask.getFileName(downloadable.getFileName()));
		else {
			UrlForwarder sender = (UrlForwarder) downloadable.getTag();
			try {
				sender.handle(sender, new ParsedUrl(downloadable.getFileName()), null);
			}
			catch (Exception e) {
				Logger.reportError(e.getMessage(), e);
			}
		}
	}

	protected void showMessage(String fileName) {
		DownloadedMapOpener.openMap(null, fileName);
	}

	@Override
	public void onInfo(ContentSource content) {
		String message = content.getName();
		String label = content.getType();
		byte[] data = content.getData();
		// The image is decoded only when the content carries bytes; otherwise only the message and
		// label may change.
		Image image = data != null ? Image.createImage(data, 0, data.length, false) : null;
		updateProgress(message, image, label);
	}

	@Override
	public void onMessage(String message, boolean inProgress, Downloadable downloadable, boolean showDetails) {
		// An in-progress message updates the dialog. Any other message closes it and is logged as
		// a hint only when showDetails is set.
		if (inProgress)
			updateProgress(message, null, null);
		else {
			hideProgress(false);
			if (showDetails)
				Logger.logHint("Download failed! " + message);
		}
	}

	@Override
	public void onStopped(Downloadable downloadable) {
		hideProgress(false);
	}

	/**
	 * Extensions include the dot and are compared case-sensitively: .trk goes to tracks, .pk2 and
	 * .mbtiles to maps, and .apemap, .zip and .map to temp. Anything else throws.
	 */
	private String folderFor(String extension) throws Exception {
		if (extension.equals(".trk"))
			return AppContext.getApp().readSetting("tracks");
		else if (extension.equals(".pk2") || extension.equals(".mbtiles"))
			return AppContext.getApp().readSetting("maps");
		else if (extension.equals(".apemap") ||
				extension.equals(".zip") ||
				extension.equals(".map"))
			return AppContext.getApp().readSetting("temp");
		else
			throw new Exception("Unsupported file type '" + extension + "'!");
	}

	private boolean isPk2Download() {
		return ".pk2".equals(FileTask.getExtension(download.getUrl().getPath()));
	}

	private boolean isMapFile() {
		if (download != null) {
			String extension = FileTask.getExtension(download.getUrl().getPath());
			return extension.equals(".pk2") || extension.equals(".mbtiles");
		}
		else
			return false;
	}
}
