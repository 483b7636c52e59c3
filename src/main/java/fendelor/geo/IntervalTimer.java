/*
 * Abstract polling timer whose subclass acts in onTick; the caller must call checkDue again and
 * again. After start, the first checkDue call at or past the interval restarts the period from
 * that moment and fires onTick. A lastTick of 0 means stopped, and the shared timeScale divides
 * every interval set afterwards.
 */
package fendelor.geo;

/**
 * Callback. checkDue() muss regelmaessig (kleinste Zeiteinheit) aufgerufen werden.
 */
public abstract class IntervalTimer {

	public static int timeScale = 1;

	private int intervalMs;
	private long lastTick;
	private String label;

	public IntervalTimer(int seconds) {
		this.setIntervalSeconds(seconds);
	}

	public void setIntervalSeconds(int seconds) {
		// Example: 10 seconds with timeScale 5 gives 2000 ms; intervals set earlier are not
		// recomputed when timeScale changes.
		if (timeScale == 1)
			this.intervalMs = seconds * 1000;
		else
			this.intervalMs = seconds * 1000 / timeScale;
	}

	public void setLabel(String text) {
		this.label = text;
	}
	
	public boolean isRunning() {
		return this.lastTick != 0;
	}

	public void stop() {
		this.lastTick = 0;
	}

	public void start() {
		this.lastTick = System.currentTimeMillis();
	}

	public boolean checkDue() {
		if (this.lastTick != 0) {
			if (System.currentTimeMillis() - this.lastTick >= this.intervalMs) {
				// Restarting before onTick makes the next period count from now, so periods missed
				// between polls are not caught up.
				this.start();
				this.onTick();
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return this.label == null ? super.toString() : this.label;
	}
	
	abstract protected void onTick();
}
