/*
 * Static holder for the running AppHost and the license state: setApp stores the host and clears
 * its command registry, updateFlags turns license checks into SessionTimer unlock flags, and the
 * event and task helpers reach the current host's commands and map controller.
 */
package fendelor.apps.common;

import fendelor.license.LicenseManager;
import fendelor.ui.DisplayManager;

public class AppContext {

	public static AppHost current;

	public static boolean licensed;

	public static void setApp(AppHost host) {
		current = host;
		if (current != null) {

			if (current.getCommands() != null) {
				current.getCommands().clear();
			}
		}
	}

	/**
	 * licensed is only ever switched on, so once LicenseManager reports ready it is not asked
	 * again; flags 16 and 8 are each checked only while unset, since setFlags only ORs bits in.
	 */
	public static void updateFlags(boolean showLicenseMessage) {
		if (!licensed) {
			licensed = LicenseManager.getInstance().isReady();
		}

		if (showLicenseMessage || licensed) {
			SessionTimer.setFlags(7);
		}

		if (!SessionTimer.isFlagSet(16))
			if (LicenseManager.getInstance().isExtraLicensed() || licensed) {
				SessionTimer.setFlags(16);
			}

		if (!SessionTimer.isFlagSet(8))
			if (LicenseManager.getInstance().isFullLicensed()) {
				SessionTimer.setFlags(8);
			}
	}

	public final static void reset() {
	}

	public final static AppHost getApp() {
		return current;
	}

	/**
	 * The controller is read when the task is built, not when it runs, and getApp must be non-null
	 * here or the call throws.
	 */
	public static Runnable createQuitTask() {
		final MapController controller = getApp().getMapController();
		return new Runnable() {
			@Override
			public void run() {
				if (controller != null) {
					controller.tick();
				}
			}
		};
	}

	public static Runnable createRefreshTask() {
		final MapController controller = getApp().getMapController();
		return new Runnable() {
			@Override
			public void run() {
				if (controller != null) {
					controller.setLocked(false);
				}
			}
		};
	}

	/**
	 * Both helpers need a host set by setApp, as current is dereferenced directly.
	 */
	public static void registerListener(Dispatcher d) {
		current.getCommands().addListener(d);
	}

	public static void postEvent(Key key, Object event) {
		current.getCommands().dispatch(key, event);
	}

	public static boolean isEnabled() {
		return DisplayManager.threeDSupported;
	}

	public static boolean isNetAvailable() {
		// With no host set the network counts as available.
		return current == null || current.getEnvProperty("Net") != null;
	}

	public static void clearApp() {
		current = null;
	}
}
