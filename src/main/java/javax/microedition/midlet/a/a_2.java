package javax.microedition.midlet.a;

import android.app.Activity;

import shared.onyx.exec.TaskExecutor;

public class a_2 extends ActivityHolder implements TaskExecutor {
	public a_2( final Activity activity) {
		super(activity);
	}

	@Override
	public void execute( final Runnable runnable) {
		a().runOnUiThread(runnable);
	}
}
