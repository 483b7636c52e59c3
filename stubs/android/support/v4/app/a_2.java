package android.support.v4.app;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's ContextCompat (android.support.v4, an AAR-only library
 * part), under the name the code uses. Only the member the code calls.
 */
public class a_2 {

	/** checkSelfPermission: PERMISSION_GRANTED or PERMISSION_DENIED for the permission. */
	public static int b(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
