package fendelor.rotation;

import fendelor.store.PropertyManager;

/**
 * Whether the map may turn with the heading: the "map rotation" setting, which can be suspended
 * for a while (for example while the pointer controller is shown) without changing the setting.
 */
public class RotationSettings {
	private static RotationSettings instance = null;
	private boolean enabled = true;

	public static synchronized RotationSettings getInstance() {
		if (instance == null) instance = new RotationSettings();
		return instance;
	}

	/**
	 * True when the setting allows rotation and it is not suspended.
	 */
	public boolean isEnabled() {
		return enabled && PropertyManager.getInstance().getInt("map rotation") != 0;
	}

	/**
	 * false suspends rotation, true lifts the suspension; the stored setting stays as it is.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
