package javax.microedition.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayTest {

	/** The app's launcher extends MIDlet like this. */
	public static class TestMidlet extends MIDlet {
	}

	static class RedCanvas extends CanvasView {
		@Override
		protected void paint(Graphics g) {
			g.setColor(0xFFFF0000);
			g.fillRect(0f, 0f, g.getWidth(), g.getHeight());
		}
	}

	@Test
	public void canvasShownThroughDisplayIsTheContentAndPaints() {
		TestMidlet activity = Robolectric.buildActivity(TestMidlet.class).setup().get();
		assertSame(activity, MIDlet.a());
		DisplayController display = DisplayController.getInstance((MIDlet) null);
		RedCanvas canvas = new RedCanvas();
		display.setCurrentDisplayable(canvas);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(canvas, content.getChildAt(0));
		assertSame(canvas, display.getCurrentDisplayable());
		canvas.layout(0, 0, 40, 30);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(bitmap));
		assertEquals(0xFFFF0000, bitmap.getPixel(20, 15));
	}

	@Test
	public void alertIsDialogZeroUntilACanvasBecomesCurrent() {
		Robolectric.buildActivity(TestMidlet.class).setup();
		DisplayController display = DisplayController.getInstance((MIDlet) null);
		Alert alert = new Alert("Title", "Message", null, AlertType.INFO);
		display.setCurrentDisplayable((Displayable) alert);
		assertSame(alert, MIDlet.b_4);
		assertTrue(alert.isShown());
		display.setCurrentDisplayable(new RedCanvas());
		assertFalse(alert.isShown());
		assertNull(MIDlet.b_4);
	}

	@Test
	public void screenLightSwitchedOnTwiceIsOffWhenSwitchedOff() {
		Robolectric.buildActivity(TestMidlet.class).setup();
		DisplayController display = DisplayController.getInstance((MIDlet) null);
		display.setWakeLockMode(1);
		display.setWakeLockMode(1);
		display.setWakeLockMode(0);
		assertFalse(display.dimWakeLock.isHeld());
		display.setWakeLockMode(2);
		display.setWakeLockMode(2);
		display.setWakeLockMode(0);
		assertFalse(display.brightWakeLock.isHeld());
	}
}
