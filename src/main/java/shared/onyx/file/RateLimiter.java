package shared.onyx.file;

/**
 * Enable event processing at a given frequency.
 */
public class RateLimiter {

	private long interval;
	private long lastTime;

	public RateLimiter(long interval) {
		this.interval = interval;
	}
	
	/**
	 * 
	 * @param time in milliseconds
	 * @return true if at least the interval has passed since the last accepted time
	 */
	public boolean isDue(long time) {
		// lastTime starts at 0, so the first call passes once time is at least interval.
		if ((time - lastTime) < interval) return false;
		lastTime = time;
		return true;
	}
}
