package shared.onyx.file;

/**
 * Progress of a download or extraction. Reporters call update; listeners override update or
 * onProgress, which update passes on to.
 */
public abstract class Progress {

	/**
	 * @param percent 0 to 100
	 * @param stats transfer details, may be null
	 * @return true to ask the reporter to stop
	 */
	public boolean update(int percent, TransferStats stats) {
		return onProgress(percent, stats);
	}

	public boolean onProgress(int percent, TransferStats stats) {
		return false;
	}
}
