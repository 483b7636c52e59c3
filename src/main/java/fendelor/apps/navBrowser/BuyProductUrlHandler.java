/*
 * Handles apemap URLs whose file name is buy. On the UI thread it turns the id query parameter
 * into a license Node through the NodeRegistry and attaches it. handle returns before that work
 * runs. Failures are logged and, when an error callback is given, reported to it as the quoted URL
 * and the error text.
 */
package fendelor.apps.navBrowser;

import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;
import shared.onyx.util.ByteData;
import shared.onyx.util.Logger;
import shared.onyx.util.Preconditions;
import shared.onyx.util.StringUtil;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;

import fendelor.license.Node;
import fendelor.license.NodeRegistry;

public final class BuyProductUrlHandler implements UrlHandler {
	private NodeRegistry licenseManager;

	public BuyProductUrlHandler(NodeRegistry licenseManager) {
		this.licenseManager = licenseManager;
		// The field is checked only after it is assigned, but a null argument still makes
		// construction fail.
		Preconditions.requireNonNull(this.licenseManager, "licenseManager must not be null!");
	}

	@Override
	public boolean matches(final ParsedUrl url) {
		if (url.getScheme().equals("apemap")) {
			String host = url.getFileName();
			if (host.equalsIgnoreCase("buy"))
				return true;
		}
		return false;
	}

	@Override
	public void handle(UrlForwarder forwarder, final ParsedUrl url, final ValueCallback<String> errorHandler) {
		DisplayController.getInstance((MIDlet) null).runOnUiThread(new Runnable() {
			public void run() {
				try {
					licenseManager.attach(findProduct(url.getQuery().getParameter("id")));
				}
				catch (Exception e) {
					Logger.logErrorWithCause("ApemapUrlHandlerBuyProduct " + e.getMessage(), e);
					if (errorHandler != null) errorHandler.accept("\"" + url.getUrl() + "\" / " + errorText(e));
				}
			}
		});
	}

	private Node findProduct(String id) {
		Node node = lookupProduct(id);
		// The placeholder receives "" + id, so a missing id shows up as the text "null".
		if (node == null)
			throw new RuntimeException(StringUtil.fillPlaceholder(StringTable.productNotFound, "" + id));
		return node;
	}

	private Node lookupProduct(String id) {
		// The id string is wrapped as ByteData, and its raw bytes are handed to the registry
		// parser.
		ByteData data = new ByteData(id);
		Node node = licenseManager.parse(data.data);
		if (node != null) return node;
		else            return null;
	}

	/**
	 * Uses the message when there is one and otherwise toString, so a message-less exception still
	 * gives readable text.
	 */
	private static String errorText(Exception ex) {
		if (ex.getMessage() != null)
			return ex.getMessage();
		else
			return ex.toString();
	}
}
