/*
 * Shows and hides an overlay from location fix events, taps, key state and two interval timers,
 * and leaves visibility, timer scheduling and the stop hooks to subclasses. onFixEvent works out
 * an activity flag from the event type. applyDelay then either calls setActive at once or arms
 * idleTimer for the seconds left, and that timer's tick calls setActive(true). setActive writes
 * visibility through setVisible and switches HeadingTracker on or off. Taps, releases and key
 * releases restart fadeTimer. The constructor calls scheduleTimer before any subclass constructor
 * body has run.
 */
package app.map3;

import shared.onyx.geo.GpsFix;
import fendelor.apps.common.Variant;
import fendelor.geo.HeadingTracker;
import fendelor.geo.IntervalTimer;

public abstract class ActivityController {

    /**
     * Time in milliseconds of the last tap or release, set by startTimer; setActive(true) and
     * resetTimer set it to zero, so in applyDelay the elapsed time is then huge and a delayed
     * activation happens at once.
     */
    private long lastUpdateTime;

    /**
     * Counts type 5 events; from the second one on, each of them calls resetTimer.
     */
    private int nestLevel;
    /**
     * Type of the last handled event other than 5; -1 after a reset, so the next type 1 event
     * calls fadeOut.
     */
    private int lastType = -1;
    /**
     * Activity last worked out by onFixEvent, kept apart from visibility, which isActive reports.
     */
    private boolean active;

    /**
     * True after setActive(true) until setActive(false); onStop runs only when activation happens
     * while this is false.
     */
    private boolean finished = false;
    private boolean savedState;
    /**
     * -1 for none, otherwise 1 or 0 for whether the view was visible when activity last turned
     * off; 0 makes the next reactivation skip applyDelay.
     */
    private int savedMode = -1;

    /**
     * While true, reactivation uses no delay, otherwise 16 seconds; any setActive call clears it.
     */
    private boolean autoStart = true;

    /**
     * One-shot delayed activation: armed by applyDelay with the seconds left, then it activates
     * and stops.
     */
    private IdleTimer idleTimer = new IdleTimer(16);
    public FadeTimer fadeTimer = new FadeTimer(); 
    

    class IdleTimer extends IntervalTimer {

        public IdleTimer(int seconds) {
            super(seconds);
        }

        @Override
        protected void onTick() {
            setActive(true);
            stop();
        }
    }
    
    

    /**
     * While inactive and shouldHide holds, each tick does nothing until a touch is active, then it
     * activates. In every other case it stops and goes back to a 16 second interval, which undoes
     * the 32 seconds set by startFadeOut.
     */
    class FadeTimer extends IntervalTimer {

        public FadeTimer() {
            super(16);
        }

        @Override
        protected void onTick() {
            if (!isActive() && shouldHide()) {
                if (!isTouchActive()) {
                    return;
                }
                setActive(true);
            }

            this.stop();
            this.setIntervalSeconds(16);
        }

    
    }
    

    public ActivityController() {
        // Only registers the timer; applyDelay is what starts it.
        scheduleTimer(idleTimer);
    }
    public void setFadeDelay(int seconds) {
        setFadeDuration(seconds);
    }
    public void setFadeEnabled(boolean enable) {
        // Enabling registers and starts fadeTimer; disabling only hands it to cancelTimer.
        if (enable) {
            scheduleTimer(fadeTimer);
            fadeTimer.start();
        }
        else {
            cancelTimer(fadeTimer);
        }
    }

	/**
	 * Returns false in both cases, so taps are never consumed here; only a tap on a hidden view
	 * restarts the fade timer.
	 */
	public boolean onTap(int x, int y) {
		if (!isVisible()) {
			startTimer();
		}
		return false;
	}

	public boolean onRelease(int x, int y) {
		startTimer();
		return false;
	}

	public void onShow(Variant show) {
		// Hides whatever the argument holds.
		setActive(false);
	}

	public void onKeyState(boolean condition) {
		if (!condition) {
			// Releasing the key starts the fade timer with the longer 32 second interval.
			startFadeOut();
		}
	}


    public void onVisibilityChanged(boolean visible) {
        if (visible)
            setActive(false);
    }

   public void onFocusChanged(boolean focused) {

    }

 
     /**
      * Worked cases: type 4 with on true sets active to true and, coming from inactive, calls
      * applyDelay(0 or 16, true). Type 3 gives active false and applyDelay(0, false). Type 1
      * without a fix is dropped. Every type other than 1, 4 and 5 counts as inactive.
      */
     public void onFixEvent(int type, boolean on, GpsFix fix) {

        // event types 7, 6 and 2 are ignored, type 1 needs a fix
        switch (type) {
        case 7:
        case 6:
        case 2:
            return;
        case 1:
            if (fix == null) return;
        }
        // This local shadows the field of the same name; the field keeps the previous state for
        // the change check below.
        boolean active = false;
        if (type == 1 || type == 4) {
            active = on;
        }
        // Type 5 only counts and returns, so lastType and activity stay as they were.
        if (type == 5) {
            // a repeated type 5 event resets the timers
            if (nestLevel > 0)
                resetTimer();
            nestLevel++;
            return;
        }
        if (type == 1) {
            // Only the first type 1 event after a different type calls fadeOut.
            if (lastType != type) {
                fadeOut();
            }
        }
        lastType = type;

        if (active != this.active) {
            if (!active)
                savedMode = isVisible() ? 1 : 0;
            this.active = active;
            if (active) {
                // A view that was hidden when it deactivated is not shown again by reactivation.
                if (savedMode != 0) 
                    applyDelay(autoStart ? 0 : 16, active);
                savedMode = -1;
            }
        }

        // Each inactive event asks for an immediate hide again, even when nothing changed.
        if (!active)
            applyDelay(0, active);

        if (fix != null)
            setEnabledFlag(!(fix != null && fix.getMode() == 131072));
    }

    private void setActive(boolean active) {
        // Activation is ignored while isRunning reports true. Activating clears lastUpdateTime,
        // and any call clears autoStart.
        if (active && isRunning()) return;
        if (active) 
            lastUpdateTime = 0;
        autoStart = false;
        if (active && !finished)
            onStop();
        finished = active;
        setVisible(active);
        HeadingTracker.enable(active);
    }
    public void setActiveTemporarily(boolean active) {
        // Same as setActive, but autoStart keeps its value.
        boolean autoStart = this.autoStart;
        setActive(active);
        this.autoStart = autoStart;
    }

    public boolean isActive() {
        return isVisible();
    }
 
    public void onPause() {
    }

    private void startTimer() {
        // Stopping idleTimer drops a pending delayed activation before the fade countdown
        // restarts.
        lastUpdateTime = System.currentTimeMillis();
        idleTimer.stop();
        fadeTimer.start();
    }

    private void resetTimer() {
        lastUpdateTime = 0;
        savedMode = -1;
        fadeTimer.start(); 
        active = false;
        autoStart = true;
        lastType = -1;
    }

    private void startFadeOut() {
        fadeTimer.setIntervalSeconds(32);
        fadeTimer.start();
    }

    /**
     * In seconds, for example: delay 16 with the last tap 5000 ms ago gives 16000 - 5000 = 11000,
     * then 11000 / 1000 + 1 = 12, so idleTimer fires in 12 seconds. A timer that is already
     * running is left alone. Zero delay or deactivation applies at once.
     */
    private void applyDelay(int delay, boolean active) {
        if (!active) {
            if (isVisible()) {
                savedState = wasActive();
            }
        } else {
            setTimerRunning(wasActive());
        }
        // Nothing to do when visibility already matches the request.
        if (isVisible() == active) return;
        delay *= 1000;
        if (active && delay > 0) {
            long elapsed = System.currentTimeMillis() - lastUpdateTime;
            if (elapsed > delay) {
                setActive(active);
            } else {
                delay = (int) (delay - elapsed) / 1000 + 1;
                if (!idleTimer.isRunning()) {
                   idleTimer.stop();
                   idleTimer.setIntervalSeconds(delay);
                   idleTimer.start();
                }
            }
        } else {
            setActive(active);
        }
    }

    /**
     * Subclass hooks: the visibility state, the timer plumbing and the stop and fade callbacks.
     */
    protected abstract void setFadeDuration(int seconds);
    protected abstract void scheduleTimer(IntervalTimer timer);
    protected abstract void setVisible(boolean visible);
    protected abstract boolean isVisible();
    protected abstract void cancelTimer(IntervalTimer timer);
    protected abstract void setEnabledFlag(boolean enabled);
    protected abstract boolean isRunning();
    protected abstract void fadeOut();
    protected abstract void setTimerRunning(boolean state);
    protected abstract boolean wasActive();
    protected abstract boolean shouldHide();
    protected abstract boolean isTouchActive();
    protected abstract void onStop();

}
