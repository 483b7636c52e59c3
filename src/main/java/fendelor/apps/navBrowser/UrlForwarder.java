/*
 * URL sink that receives itself as the forwarder argument, so a handler can pass a derived URL
 * back through it.
 */
package fendelor.apps.navBrowser;

import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;

public interface UrlForwarder {
	void handle(UrlForwarder forwarder, ParsedUrl url, ValueCallback<String> errorHandler) throws Exception;	
}
