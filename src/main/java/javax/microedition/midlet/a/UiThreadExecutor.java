/*
 * Runs each submitted task on the held activity's UI thread through runOnUiThread, serving as a
 * TaskExecutor.
 */
package javax.microedition.midlet.a;

import android.app.Activity;

import shared.onyx.exec.TaskExecutor;

public class UiThreadExecutor extends ActivityHolder implements TaskExecutor {
	public UiThreadExecutor( final Activity activity) {
		super(activity);
	}

	@Override
	public void execute( final Runnable runnable) {
		a().runOnUiThread(runnable);
	}
}
