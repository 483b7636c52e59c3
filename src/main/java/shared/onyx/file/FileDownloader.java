package shared.onyx.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Copies one file from an http(s) or local url to a local path, reporting progress. start() runs
 * the whole transfer on the calling thread; isDone() then tells whether it completed.
 */
public class FileDownloader {

	private String url;
	private String path;
	private boolean createPath;
	private boolean resume;
	private volatile boolean cancelled;
	private boolean done;
	private long startTime;
	private long transferred;

	/**
	 * @param createPath create the missing folders of path first
	 */
	public FileDownloader(String url, String path, boolean createPath) {
		this.url = url;
		this.path = path;
		this.createPath = createPath;
	}

	/**
	 * An existing file at path is then taken as the start of the content, and only the rest is
	 * requested (an HTTP range request). A server that sends the whole file again overwrites it.
	 */
	public FileDownloader enableResume() {
		resume = true;
		return this;
	}

	/**
	 * @throws HttpStatusException when the server answers with another status than 200 or 206
	 */
	public void start() throws IOException {
		done = false;
		cancelled = false;
		transferred = 0;
		startTime = System.currentTimeMillis();
		if (createPath) {
			FileTask.createDirectories(FileTask.getParentPath(path));
		}
		if (url.startsWith("http:") || url.startsWith("https:")) {
			long offset = resume ? FileTask.getFileSize(path) : 0;
			HttpConnection conn = (HttpConnection) Connector.open(url, Connector.READ, true);
			InputStream in = null;
			try {
				conn.setRequestMethod("GET");
				if (offset > 0) {
					conn.setRequestProperty("Range", "bytes=" + offset + "-");
				}
				int rc = conn.getResponseCode();
				// 200 is the whole file, also when a range was asked for
				if (rc == 200) {
					offset = 0;
				} else if (rc != 206) {
					throw new HttpStatusException(rc, url);
				}
				long length = conn.getLength();
				in = conn.openInputStream();
				transfer(in, offset, length < 0 ? -1 : offset + length);
			} finally {
				if (in != null) try { in.close(); } catch (Exception e) {}
				try { conn.close(); } catch (Exception e) {}
			}
		} else {
			final long size = FileTask.getFileSize(url);
			new FileTask(url) {
				@Override
				protected void process(InputStream in, OutputStream out, Object argument) {
					transfer(in, 0, size);
				}
			}.execute3();
		}
		if (done) {
			onComplete();
		}
	}

	/**
	 * Writes the stream to path, appending when offset is above 0.
	 *
	 * @param fileSize size of the whole file, -1 when unknown
	 */
	private void transfer(final InputStream in, final long offset, final long fileSize) {
		if (!shouldContinue(offset, fileSize)) {
			return;
		}
		// 515 appends to the file, READ_WRITE replaces it
		new FileTask(path, offset > 0 ? 515 : Connector.READ_WRITE) {
			@Override
			protected void process(InputStream unused, OutputStream out, Object argument) {
				try {
					byte[] buffer = new byte[8192];
					long position = offset;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						position += read;
						transferred += read;
						if (onProgress(fileSize, position) || cancelled) {
							return;
						}
					}
					done = true;
				} catch (IOException ioe) {
					throw FileDownloader.<RuntimeException>rethrow(ioe);
				}
			}
		}.execute3();
	}

	/**
	 * Stops a running transfer after its current chunk.
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * True when the last start() transferred the whole file.
	 */
	public boolean isDone() {
		return done;
	}

	/**
	 * Bytes per second since start().
	 */
	public long getSpeed() {
		long elapsed = System.currentTimeMillis() - startTime;
		return transferred * 1000 / (elapsed > 0 ? elapsed : 1);
	}

	/**
	 * Called after each chunk written.
	 *
	 * @param length size of the whole file, -1 when unknown
	 * @param position bytes of the file present so far
	 * @return true to stop the transfer
	 */
	protected boolean onProgress(long length, long position) {
		return false;
	}

	/**
	 * Called once the size is known, before anything is written.
	 *
	 * @param filePos bytes already present from an earlier transfer
	 * @param fileSize size of the whole file, -1 when unknown
	 * @return false to stop before the transfer
	 */
	protected boolean shouldContinue(long filePos, long fileSize) {
		return true;
	}

	/**
	 * Called when the whole file has been transferred.
	 */
	protected void onComplete() {
	}

	// rethrows the exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
