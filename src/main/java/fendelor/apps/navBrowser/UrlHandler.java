/*
 * Contract for URL handlers: matches decides whether a parsed URL applies, and handle processes
 * it, possibly sending new URLs back through the forwarder.
 */
package fendelor.apps.navBrowser;

import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;

public interface UrlHandler {
	boolean matches(ParsedUrl url);
	void handle(UrlForwarder forwarder, ParsedUrl url, ValueCallback<String> errorHandler) throws Exception;
}
