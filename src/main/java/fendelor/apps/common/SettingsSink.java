package fendelor.apps.common;

/**
 * Receives integer settings by key; obtained from AppHost.getSettings.
 */
public interface SettingsSink {
	void putInt(String key, int value);
}
