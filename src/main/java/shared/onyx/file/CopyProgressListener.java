package shared.onyx.file;

/**
 * Progress of FileTask.copyStreamWithProgress.
 */
public interface CopyProgressListener {

	/**
	 * Called after each chunk is written.
	 *
	 * @param read bytes of this chunk
	 * @param total bytes copied so far
	 * @return true to cancel the copy
	 */
	public boolean onProgress(int read, long total);
}
