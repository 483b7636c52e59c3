package javax.microedition.midlet;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

import javax.microedition.midlet.a.PermissionRequester;
import javax.microedition.ui.DisplayController;
import javax.microedition.ui.Displayable;

/**
 * The Android activity the port runs in. The app's launcher activity extends it; onCreate makes
 * the running activity the context of the port's statics (a, the dp scale, the bar heights, the
 * size class) and builds its display (DisplayController). Dialog 0 is the displayable b_4 that it shows as a dialog.
 */
public class MIDlet extends Activity {
	/** The running activity, as the context the port's views and services are built with. */
	public static Context a;
	/** The displayable shown as dialog 0, set and cleared by t. */
	public static Displayable b_4;
	/** The display size class t computed (1 is a small screen). */
	public static int e_3;
	/** Height of the status bar in pixels. */
	public static int f_2;
	/** Height of the navigation bar in pixels. */
	public static int g_2;

	private static float density = 1f;
	private static boolean inBackground;
	private static final HashMap<Integer, a_2> resultListeners = new HashMap<Integer, a_2>();

	private final PermissionRequester permissionResults = new PermissionRequester(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a = this;
		// A dialog of an earlier activity went with its window.
		b_4 = null;
		density = getResources().getDisplayMetrics().density;
		f_2 = dimension("status_bar_height");
		g_2 = dimension("navigation_bar_height");
		e_3 = DisplayController.getInstance(this).sizeClass;
	}

	private int dimension(String name) {
		int id = getResources().getIdentifier(name, "dimen", "android");
		return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		inBackground = false;
	}

	@Override
	protected void onPause() {
		inBackground = true;
		super.onPause();
	}

	/**
	 * Dialog 0 is the dialog of the displayable t shows as a dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0 && b_4 != null && b_4.getView() instanceof Dialog) {
			return (Dialog) b_4.getView();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Hands the result to the listener registered for its request code, once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		a_2 listener = resultListeners.remove(requestCode);
		if (listener != null) {
			listener.a(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionResults.a(requestCode, permissions, grantResults);
	}

	/**
	 * Asks the user for the permission (unless it is held) and hands whether it is granted on.
	 */
	public void requestPermission(String permission, android.support.v4.d.c<Boolean> granted) {
		permissionResults.a(permission, granted);
	}

	/**
	 * Registers the listener for the result of the activity started with this request code.
	 */
	public static void setResultListener(int requestCode, a_2 listener) {
		resultListeners.put(requestCode, listener);
	}

	/**
	 * Opens the URL in the app Android finds for it. Like MIDP's platformRequest it returns
	 * whether the MIDlet must exit first, which it never must.
	 */
	public boolean platformRequest(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return false;
	}

	/**
	 * Like MIDP's getAppProperty: the value of the application's manifest meta-data with this
	 * name, or null.
	 */
	public String getAppProperty(String key) {
		try {
			Bundle data = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = data != null ? data.get(key) : null;
			return value != null ? value.toString() : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Runs the task on the UI thread after the work already queued there, such as starting up. */
	public void postOnUiThread(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	/** The rotation of the screen as Surface.ROTATION_0 to ROTATION_270. */
	public int getRotation() {
		return getWindowManager().getDefaultDisplay().getRotation();
	}

	public static Context a() {
		return a;
	}

	public static Context getContext() {
		return a;
	}

	public static MIDlet getInstance() {
		return (MIDlet) a;
	}

	/** Density-independent pixels to pixels, rounded: dpToPx(6) is 9 at density 1.5. */
	public static int dpToPx(int dp) {
		return Math.round(dp * density);
	}

	public static float dpToPx(float dp) {
		return dp * density;
	}

	public static int scale(int dp) {
		return dpToPx(dp);
	}

	private static DisplayMetrics metrics() {
		return a.getResources().getDisplayMetrics();
	}

	/** The screen width in pixels, the distance a sliding animation travels. */
	public static int getSlideDistance() {
		return getWidthPixels();
	}

	/** The screen height in pixels. */
	public static int getHeightPixels() {
		return metrics().heightPixels;
	}

	/** The screen width in pixels. */
	public static int getWidthPixels() {
		return metrics().widthPixels;
	}

	/**
	 * The screen's rotation from its natural orientation in degrees (0, 90, 180 or 270), which a
	 * compass heading measured against the device is corrected by.
	 */
	public static int getRotationDegrees() {
		return DisplayController.instance.display.getRotation() * 90;
	}

	/** 0 in landscape, 1 otherwise. */
	public static int getOrientation() {
		return a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
	}

	/** Whether a network connection is up, so content can be fetched online. */
	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/** Whether the app is being driven by an automated user (a demo run) rather than a person. */
	public static boolean isAutomatedRun() {
		return ActivityManager.isUserAMonkey();
	}

	public static boolean isInBackground() {
		return inBackground;
	}

	/** Gives the touch feedback of a pressed button. */
	public static void hapticFeedback() {
		((Activity) a).getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
	}

	/** Makes a file the app wrote known to the media store, so it shows to other apps. */
	public static void scanMediaFile(String path) {
		MediaScannerConnection.scanFile(a, new String[] { path }, null, null);
	}

	/**
	 * Hides the soft keyboard from the given view's window, or from the focused view's when none
	 * is given.
	 */
	public static void hideKeyboard(View view) {
		Activity activity = (Activity) a;
		View target = view != null ? view : activity.getCurrentFocus();
		if (target == null) {
			target = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
	}
}
