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
		protected void a(Graphics g) {
			g.a(0xFFFF0000);
			g.a(0f, 0f, g.a(), g.b());
		}
	}

	@Test
	public void canvasShownThroughDisplayIsTheContentAndPaints() {
		TestMidlet activity = Robolectric.buildActivity(TestMidlet.class).setup().get();
		assertSame(activity, MIDlet.a());
		DisplayController display = DisplayController.a((MIDlet) null);
		RedCanvas canvas = new RedCanvas();
		display.a(canvas);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(canvas, content.getChildAt(0));
		assertSame(canvas, display.b());
		canvas.layout(0, 0, 40, 30);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(bitmap));
		assertEquals(0xFFFF0000, bitmap.getPixel(20, 15));
	}

	@Test
	public void alertIsDialogZeroUntilACanvasBecomesCurrent() {
		Robolectric.buildActivity(TestMidlet.class).setup();
		DisplayController display = DisplayController.a((MIDlet) null);
		Alert alert = new Alert("Title", "Message", null, AlertType.a);
		display.a((Displayable) alert);
		assertSame(alert, MIDlet.b_4);
		assertTrue(alert.isShown());
		display.a(new RedCanvas());
		assertFalse(alert.isShown());
		assertNull(MIDlet.b_4);
	}

	@Test
	public void screenLightSwitchedOnTwiceIsOffWhenSwitchedOff() {
		Robolectric.buildActivity(TestMidlet.class).setup();
		DisplayController display = DisplayController.a((MIDlet) null);
		display.a(1);
		display.a(1);
		display.a(0);
		assertFalse(display.dimWakeLock.isHeld());
		display.a(2);
		display.a(2);
		display.a(0);
		assertFalse(display.brightWakeLock.isHeld());
	}
}
