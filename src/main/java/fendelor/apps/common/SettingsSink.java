package fendelor.apps.common;

/**
 * Receives integer settings by key; obtained from AppHost.getSettings.
 */
public interface SettingsSink {
	void putInt(String key, int value);

	/** The tour track whose pages are shown, or null when the sink holds none. */
	shared.onyx.track.Track getTourConfig();
}
