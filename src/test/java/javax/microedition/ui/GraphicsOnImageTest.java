package javax.microedition.ui;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsOnImageTest {

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	@Test
	public void fillDrawnThroughGraphicsIsReadBackFromTheImage() {
		Image image = Image.createImage(20, 20, true);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFFFF);
		g.fillRect(0f, 0f, 20, 20);
		g.setColor(0xFF0000FF);
		g.fillRect(2f, 3f, 4, 5);
		assertEquals(0xFF0000FF, pixel(image, 2, 3));
		assertEquals(0xFF0000FF, pixel(image, 5, 7));
		assertEquals(0xFFFFFFFF, pixel(image, 6, 7));
		assertEquals(0xFFFFFFFF, pixel(image, 5, 8));
	}

	@Test
	public void clipIsInTranslatedCoordinates() {
		Image image = Image.createImage(20, 20, true);
		Graphics g = image.getGraphics();
		g.setColor(0xFFFFFFFF);
		g.fillRect(0f, 0f, 20, 20);
		g.translate(5, 5);
		g.setClip(0, 0, 10, 10);
		g.setColor(0xFFFF0000);
		g.fillRect(-5f, -5f, 30, 30);
		assertEquals(0xFFFFFFFF, pixel(image, 4, 4));
		assertEquals(0xFFFF0000, pixel(image, 5, 5));
		assertEquals(0xFFFF0000, pixel(image, 14, 14));
		assertEquals(0xFFFFFFFF, pixel(image, 15, 15));
	}
}
