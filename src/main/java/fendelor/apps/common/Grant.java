/*
 * Three fixed grant states pair granted with a temporary flag; only the temporary one supplies a
 * remaining-time producer.
 */
package fendelor.apps.common;

import shared.onyx.util.Producer;

public class Grant {

	public static Grant GRANTED = new Grant(true, false);
	public static Grant GRANTED_TEMP = new Grant(true, true);
	public static Grant DENIED = new Grant(false, false);
	private boolean granted;
	private boolean temporary;

	private Grant(boolean granted, boolean temporary) {
		this.granted = granted;
		this.temporary = temporary;
	}

	public boolean isGranted() {
		return granted;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public Producer<Long> getRemainingTime() {
		// The producer asks SessionTimer on every produce call, so the value keeps counting down;
		// non-temporary grants get null.
		if (isTemporary()) {
			return new Producer<Long>() {
				@Override
				public Long produce() {
					return remainingMillis();
				}

				Long remainingMillis() {
					return Long.valueOf(SessionTimer.getRemainingMillis());
				}
			};
		}
		return null;
	}

	@Override
	public String toString() {
		// e.g. GRANTED_TEMP prints grantedtmp and DENIED prints not-granted.
		return (granted ? "granted" : "not-granted") + (temporary ? "tmp" : "");
	}
}
