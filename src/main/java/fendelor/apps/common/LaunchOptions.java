/*
 * Builder-style launch settings: each setter returns this so calls chain, and the host reads them
 * back through the getters.
 */
package fendelor.apps.common;

import fendelor.map.atlas.MapDescriptor2;

public class LaunchOptions {

	private boolean fullscreen;

	private boolean sound;

	private boolean showTitle;

	private String title;

	private String url;

	private boolean debug;

	private MapDescriptor2 map;

	public boolean isFullscreen() {
		return fullscreen;
	}

	public LaunchOptions setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		return this;
	}

	public boolean isSound() {
		return sound;
	}

	public LaunchOptions setSound(boolean sound) {
		this.sound = sound;
		return this;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public LaunchOptions setUrl(String url) {
		this.url = url;
		return this;
	}

	public LaunchOptions setTitleInfo(boolean showTitle, String title) {
		// setMap must come earlier in the chain: new LaunchOptions().setTitleInfo(true, t) throws,
		// while setMap(m).setTitleInfo(true, t) works.
		checkMap();
		this.showTitle = showTitle;
		this.title = title;
		return this;
	}

	public boolean isDebug() {
		return debug;
	}

	public LaunchOptions setDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public MapDescriptor2 getMap() {
		return map;
	}

	public LaunchOptions setMap(MapDescriptor2 map) {
		this.map = map;
		return this;
	}

	/**
	 * Only setTitleInfo calls this; the other setters accept any order.
	 */
	private void checkMap() {
		if (map == null) {
			throw new RuntimeException("setMap must be called before!");
		}
	}
}
