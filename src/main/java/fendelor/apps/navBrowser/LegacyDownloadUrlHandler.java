/*
 * Handles apemap URLs whose file name is legacyDownload. On the UI thread it asks the app for
 * permission, passing the name query parameter and the URL's cache entry. Failures are logged and
 * reported as the quoted URL plus the error text.
 */
package fendelor.apps.navBrowser;

import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import shared.onyx.util.Logger;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;

import fendelor.apps.common.AppHost;

public final class LegacyDownloadUrlHandler implements UrlHandler {
	private AppHost app;

	public LegacyDownloadUrlHandler(AppHost app) {
		this.app = app;
	}

	@Override
	public boolean matches(final ParsedUrl url) {
		if (url.getScheme().equals("apemap")) {
			String host = url.getFileName();
			if (host.equalsIgnoreCase("legacyDownload"))
				return true;
		}
		return false;
	}

	@Override
	public void handle(UrlForwarder forwarder, final ParsedUrl url, final ValueCallback<String> errorHandler) {
		DisplayController.getInstance((MIDlet) null).runOnUiThread(new Runnable() {
			public void run() {
				try {
					app.requestPermission(url.getQuery().getParameter("name"), url.getCacheEntry());
				}
				catch (Exception e) {
					Logger.logErrorWithCause("ApemapUrlHandlerLegacyDownloads " + e.getMessage(), e);
					if (errorHandler != null) errorHandler.accept("\"" + url.getUrl() + "\" / " + errorText(e));
				}
			}
		});
	}

	/**
	 * Falls back to toString when an exception has no message.
	 */
	private static String errorText(Exception ex) {
		if (ex.getMessage() != null)
			return ex.getMessage();
		else
			return ex.toString();
	}
}
