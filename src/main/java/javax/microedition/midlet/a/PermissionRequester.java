package javax.microedition.midlet.a;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionRequester extends ActivityHolder {
	private HashMap<Integer, android.support.v4.d.c<Boolean>> a = new HashMap<Integer, android.support.v4.d.c<Boolean>>();
	private AtomicInteger b = new AtomicInteger();

	private String[] c = new String[0];

	public PermissionRequester( final Activity activity) {
		super(activity);
	}

	/**
	 * Asks for the permission, unless it is held already, and hands whether it is granted to the
	 * callback (registered under a new request code until the answer comes).
	 */
	public void a(final String permission, final android.support.v4.d.c<Boolean> callback) {
		if(android.support.v4.app.a_2.b(a(), permission) == PackageManager.PERMISSION_GRANTED) {
			callback.a(true);
			return;
		}
		int requestCode = b.incrementAndGet();
		a.put(requestCode, callback);
		a().requestPermissions(new String[] { permission }, requestCode);
	}

	/**
	 * Fires the callback registered under requestCode once and then removes it, so results for
	 * unknown or already handled codes are ignored.
	 */
	public void a( final int requestCode, final String[] permissions, final int[] grantResults) {
		android.support.v4.d.c<Boolean> callback = a.get(requestCode);
		if(callback != null) {
			a.remove(requestCode);

			callback.a(a(grantResults));
		}
	}

	/**
	 * Null results and an empty array count as denied. The loop stops at the
	 * first denial.
	 */
	private boolean a( final int[] grantResults) {
		if(grantResults == null) {
			return false;
		}

		boolean granted = grantResults.length > 0;
		for(int loop = 0; granted && loop < grantResults.length; loop++) {
			granted &= (grantResults[loop] == PackageManager.PERMISSION_GRANTED);
		}

		return granted;
	}
}
