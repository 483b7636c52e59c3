/*
 * Keeps a 20-minute free session across app starts in the PTIME property, plus a set of unlock
 * flags that only grows. startSession reads PTIME and schedules a timer for what is left,
 * saveElapsed adds the time since start to the stored total, and the timer task or recordExpired
 * stores a 'c' mark with the expiry time.
 */
package fendelor.apps.common;

import java.util.Timer;
import java.util.TimerTask;

import shared.onyx.airspace.AirspaceShape;
import fendelor.apps.anchor.AnchorValidator;
import fendelor.license.LicenseManager;
import fendelor.store.PropertyManager;

/**
 * Tracks the free session time and the unlock flags.
 */
public class SessionTimer extends TimerTask {

	public static long startTime;

	public static boolean active;

	private static long remaining;
	private static int flags;

	private static Timer timer;

	public static AnchorValidator limiter = new AnchorValidator(
			LicenseManager.getInstance());

	public static void resetLimiter() {
		limiter.reset();
	}

	/**
	 * Counts down from the remaining time fixed at startSession, e.g. 300000 left and 60000 ms
	 * since start gives 240000; it goes negative once the time is over.
	 */
	public static long getRemainingMillis() {
		return remaining - (System.currentTimeMillis() - startTime);
	}

	public static Grant checkAccess(AirspaceShape list, int maxMoves,
			int restrictedLevel, int idx) {
		return limiter
				.isValid(isTimerRunning(), list, maxMoves, restrictedLevel, idx);
	}

	public static String getLimiterInfo() {
		return limiter.getMessage();
	}

	public static boolean isUnlocked() {
		if (isTimerRunning()) {
			return true;
		}
		return isFlagSet(16);
	}

	public static boolean isAllowedLevel(int idx) {
		// Indexes 2 and above are always allowed; lower ones need flag 8, and a running timer does
		// not help since checkFlag gets flagOnly false.
		return idx >= 2 || checkFlag(8, false);
	}

	public static boolean isFlagSet(int flag) {
		return (flag & flags) != 0;
	}

	public static void setFlags(int flag) {
		// Bits are only added here; stopSession is where they are cleared.
		flags = flags | flag;
	}

	public static void clearStoredTime() {
		try {
			PropertyManager.getInstance().setValue("PTIME", "");
		} catch (Exception e) {
		}
	}

	public static void startSession() {
		active = false;
		startTime = System.currentTimeMillis();

		try {
			String t = PropertyManager.getInstance().getValue("PTIME");
			if (t != null) {
				// A 'p' value holds milliseconds already used: p200000 schedules the remaining
				// 1000000 ms, while 1200000 or more is marked expired at once.
				if (t.startsWith("p")) {
					long diff = Long.parseLong(t.substring(1));
					if (diff < 1200000L) {
						// yes, we have something left
						timer = new Timer();
						remaining = 1200000L - diff;
						timer.schedule(new SessionTimer(), remaining);
						active = true;
					} else {
						// ups, expired
						recordExpired();
					}
					// These returns skip the final saveElapsed, so nothing is written at this
					// start.
					return;
				} else {
					if (t.startsWith("c")) {
						long pause = Long.parseLong(t.substring(1));
						long diff = startTime - pause;
						// A 'c' value holds the expiry time; a fresh 20-minute session starts only
						// after more than 10 hours (36000000 ms), otherwise no timer runs.
						if (diff > 10 * 60 * 60 * 1000) {
							timer = new Timer();
							remaining = 1200000L;
							timer.schedule(new SessionTimer(), 1200000L);
							active = true;
						}
						return;
					}
				}
			}

			// new start
			timer = new Timer();
			remaining = 1200000L;
			timer.schedule(new SessionTimer(), 1200000L);
			active = true;
		} catch (Exception e) {
		}
		saveElapsed();
	}

	private static boolean isTimerRunning() {
		return timer != null;
	}

	private static boolean checkFlag(int flag, boolean flagOnly) {
		if (flagOnly && isTimerRunning()) {
			return true;
		}
		return isFlagSet(flag);
	}

	public static void recordExpired() {
		try {
			active = false;
			PropertyManager.getInstance().setValue("PTIME",
					"c" + System.currentTimeMillis());
		} catch (Exception e) {

		}
	}

	public static void saveElapsed() {
		try {
			if (active) {
				final long diff = System.currentTimeMillis() - startTime;
				String t = PropertyManager.getInstance().getValue("PTIME");
				// Elapsed time is added to the stored 'p' total, e.g. p300000 plus 60000 ms since
				// start gives p360000.
				if (t != null && t.startsWith("p")) {
					long last = Long.parseLong(t.substring(1));
					t = "p" + (diff + last);
				} else {
					t = "p" + diff;
				}
				PropertyManager.getInstance().setValue("PTIME", t);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void run() {
		// The timer cancels itself and clears the static field so isUnlocked and checkAccess see
		// the session as over.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// expired, record in pm
		recordExpired();
	}

	public static void stopSession() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		startTime = 0;
		active = false;
		// Flags set by AppContext.updateFlags are lost until it runs again.
		flags = 0;
	}
}
