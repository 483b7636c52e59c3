package fendelor.apps.navBrowser;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (not a test): launches NavBrowser as Android does, lets the main looper run,
 * prints the texts visible on the screen and, with -Dstart.png=FILE, writes a picture of it.
 * With -Dstart.url=URL the app is started by a VIEW intent for that URL, as a link or file opened
 * from another app. See the README for the command.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String url = System.getProperty("start.url");
		String png = System.getProperty("start.png");
		Intent intent = url != null && url.length() > 0 ? new Intent(Intent.ACTION_VIEW, Uri.parse(url))
				: new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, intent).setup().get();
		// The splash posts the rest of the start; background tasks post their results back.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			frame(app);
			Thread.sleep(25);
		}
		List<View> windows = rootViews(app);
		System.out.println("--- visible texts ---");
		for (View root : windows) {
			printTexts(root);
		}
		System.out.println("---------------------");
		if (png != null && png.length() > 0) {
			View decor = app.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.BLACK);
			for (View root : windows) {
				int[] at = new int[2];
				root.getLocationOnScreen(at);
				canvas.save();
				canvas.translate(at[0], at[1]);
				root.draw(canvas);
				canvas.restore();
			}
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen written to " + png);
		}
	}

	/** A link opened while the app runs: the VIEW intent Android hands the running activity. */
	public static void open(NavBrowser app, String url) {
		app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the start's load of the maps folder's atlases has ended: it runs on the default
	 * executor, which runs its tasks one after another, and posts its end to the UI thread.
	 */
	public static void awaitMaps() throws Exception {
		awaitTasks(shared.onyx.util.ExecutorId.DEFAULT);
	}

	/**
	 * Waits until each executor (all of them when none is named) has run the tasks queued on it so
	 * far (it runs them one after another), then runs what they posted to the UI thread.
	 */
	public static void awaitTasks(shared.onyx.util.ExecutorId... executors) throws Exception {
		List<shared.onyx.util.ExecutorId> ids = new ArrayList<shared.onyx.util.ExecutorId>(java.util.Arrays.asList(executors));
		for (java.lang.reflect.Field f : shared.onyx.util.ExecutorId.class.getFields()) {
			if (executors.length == 0 && f.getType() == shared.onyx.util.ExecutorId.class) {
				ids.add((shared.onyx.util.ExecutorId) f.get(null));
			}
		}
		for (shared.onyx.util.ExecutorId executor : ids) {
			final boolean[] after = { false };
			boolean queued = shared.onyx.util.TaskExecutor.execute(new Runnable() {
				@Override
				public void run() {
					after[0] = true;
				}
			}, executor);
			for (int i = 0; queued && i < 500 && !after[0]; i++) {
				Thread.sleep(10);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the window once, as the display does on every frame (the splash goes on from there). */
	static void frame(NavBrowser app) {
		View decor = app.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
	}

	/** The activity's window first, then the windows over it (menus, dialogs). */
	private static List<View> rootViews(NavBrowser app) throws Exception {
		List<View> roots = new ArrayList<View>();
		View decor = app.getWindow().getDecorView();
		roots.add(decor);
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object wm = global.getMethod("getInstance").invoke(null);
		Method names = global.getMethod("getViewRootNames");
		Method view = global.getMethod("getRootView", String.class);
		for (String name : (String[]) names.invoke(wm)) {
			View v = (View) view.invoke(wm, name);
			if (v != null && v != decor && v.isShown()) {
				roots.add(v);
			}
		}
		return roots;
	}

	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence text = ((TextView) v).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println(text);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
