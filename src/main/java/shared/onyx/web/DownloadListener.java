/*
 * Callbacks a Downloadable sends to observers: progress values, status messages with an ok flag,
 * content info, completion and stop.
 */
package shared.onyx.web;

import shared.onyx.file.ContentSource;

public interface DownloadListener {

	void onProgress(int status, Downloadable dw);

	void onMessage(String msg,boolean ok, Downloadable dw,boolean important);

	void onInfo(ContentSource fileinfo);

	void onFinished(Downloadable dw);

	void onStopped(Downloadable dw);

}
