/*
 * Keeps the activity given at construction for subclasses to reach through a().
 */
package javax.microedition.midlet.a;

import android.app.Activity;

public class ActivityHolder {

	private Activity a;

	protected ActivityHolder( Activity activity) {
		super();

		this.a = activity;
	}

	protected Activity a() {
		return a;
	}
}
