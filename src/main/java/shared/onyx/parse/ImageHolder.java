/*
 * Pairs an image with two Bounds rectangles: one given at construction and one assigned later
 * through setReader, which starts as null. Bounds is a plain mutable rectangle of float
 * coordinates.
 */
package shared.onyx.parse;

import javax.microedition.ui.Image;

import shared.onyx.util.Logger;

public class ImageHolder {
	private Bounds reader = null;
	private Image image;
	private Bounds scanner;

	ImageHolder(Image image, Bounds scanner) {
		this.image = image;
		this.scanner = scanner;
	}

	void setReader(Bounds reader) {
		this.reader = reader;
	}

	public Image getImage() {
		// A missing image is logged, and null is still returned to the caller.
		if (image == null) {
			Logger.writeLine("image is null");
		}
		return image;
	}

	public static class Bounds {
		public float x;
		public float y;
		public float width;
		public float height;

		Bounds() {
			this.x = 0;
			this.y = 0;
			this.width = 0;
			this.height = 0;
		}

		Bounds(float x, float y, float width, float height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}

		public void set(float x, float y, float width, float height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}
}
