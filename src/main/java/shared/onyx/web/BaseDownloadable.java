/*
 * Fans events out to listeners for downloads. Subclasses call the notify methods, which forward to
 * every registered listener in the order they were added. finish() sends onFinished only if no
 * failure message was sent earlier.
 */
package shared.onyx.web;

import shared.onyx.file.ContentSource;
import shared.onyx.util.DynamicArray;

public abstract class BaseDownloadable implements Downloadable {

	private DynamicArray<DownloadListener> listeners = new DynamicArray<DownloadListener>();
	/**
	 * Set by any notifyMessage with ok false and never cleared, so a single failure suppresses
	 * onFinished for this object.
	 */
	private boolean failed;

	public void addListener(DownloadListener listener) {
		listeners.add(listener);
	}
	
	protected void notifyMessage(String msg,boolean ok, boolean important) {
		if (!ok)
			failed = true;
		for (DownloadListener listener : listeners) 
			listener.onMessage(msg,ok,this,important);
	}

	protected void notifyProgress(int progress) {
		for (DownloadListener listener : listeners) 
			listener.onProgress(progress, this);
	}
	
	protected void finish() {
		if (!failed){
			onFinish();
			for (DownloadListener listener : listeners) 
				listener.onFinished(this);
		}
	}

	/**
	 * Hook that runs before listeners receive onFinished; it does nothing here.
	 */
	protected void onFinish() {
	}

	protected void notifyStopped() {
		for (DownloadListener listener : listeners) 
			listener.onStopped(this);
	}

	protected void notifyInfo(ContentSource fileinfo) {
		for (DownloadListener listener : listeners) 
			listener.onInfo(fileinfo);
	}

	@Override
	public Object getTag() {
		return null;
	}
}
