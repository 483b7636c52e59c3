/*
 * Handles apemap URLs whose file name is addmapkey, ignoring case. It reads the map and key query
 * parameters, looks the map up by name, stores the key on the atlas, and applies launch options
 * that open that map with a title and a link. Every failure is thrown to the caller as a
 * RuntimeException, and the error callback is never called.
 */
package fendelor.apps.navBrowser;

import shared.onyx.lang.StringTable;
import shared.onyx.util.StringUtil;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;

import fendelor.apps.common.AppHost;
import fendelor.apps.common.LaunchOptions;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor2;

public class AddMapKeyUrlHandler implements UrlHandler {
	private AppHost app;

	public AddMapKeyUrlHandler(AppHost app) {
		this.app = app;
	}
    
	@Override
	public boolean matches(final ParsedUrl url) {
		// The scheme check is case-sensitive, while the file-name check ignores case.
		if (url.getScheme().equals("apemap")) {
			String host = url.getFileName();
			if (host.equalsIgnoreCase("addmapkey"))
				return true;
		}
		return false;
	}

	@Override
	public void handle(UrlForwarder forwarder, final ParsedUrl url, ValueCallback<String> errorHandler) {
	    String map = url.getQuery().getParameter("map");
	    String key = url.getQuery().getParameter("key");
	    // The checks run in order: map parameter, key parameter, map lookup, then atlas type. The
	    // first failure stops the handler before any state changes.
	    if (StringUtil.isEmptyOrNull(map))
	    	throw new RuntimeException("'map=xxxx' missing!");
	    if (StringUtil.isEmptyOrNull(key))
	    	throw new RuntimeException("'key=xxxx' missing!");
	    MapDescriptor2 descriptor = lookupMap(map);
	    if (descriptor == null)
	    	throw new RuntimeException("Map not found '" + map + "'");
	    if (!(descriptor instanceof MapAtlas))
	    	throw new RuntimeException("Unexpected result no atlas '" + map + "'");
	    ((MapAtlas) descriptor).setOnlineKey(key);
	    app.applyOptions(new LaunchOptions()
		    .setMap(descriptor)
		    .setTitleInfo(true, StringTable.activateMapKey + "?")
		    .setDebug(true)
		    .setUrl(StringTable.mapKeyLink));
	}

	/**
	 * Protected, so a subclass can swap the name lookup without touching handle.
	 */
	protected MapDescriptor2 lookupMap(String map) {
	    return MapAtlas.findByName(map);
	}
}
