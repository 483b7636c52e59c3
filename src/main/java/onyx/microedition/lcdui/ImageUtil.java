package onyx.microedition.lcdui;

import javax.microedition.ui.Image;

/**
 * Image helpers for the OpenGL map.
 */
public class ImageUtil {

	/**
	 * Makes the image ready to be uploaded as a texture: builds its halved copies down to 1x1,
	 * the mip levels in image.c.
	 */
	public static void prepareTexture(Image image) {
		image.buildScaledLevels();
	}
}
