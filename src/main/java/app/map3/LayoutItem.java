/*
 * Computes where up to four images sit inside a view of the given width and height, and writes the
 * result into each item's xPosition and yPosition. arrange first sorts the array's items by kind
 * into four slots. A branch chosen by align then places the kind-0 item, and places the others
 * against its size or against the size of the kind-2 or kind-1 item. The seam is subtracted on one
 * axis, and whether that is x or y depends on whether the view is wider than it is tall. Items are
 * changed in place and nothing is returned.
 */
package app.map3;

import javax.microedition.ui.Image;

public class LayoutItem {

	public int x, y;
	
	/**
	 * arrange reads width and height as the item's size. kind picks the slot the item fills, and
	 * kinds other than 0 to 3 are ignored.
	 */
	public int width, height, kind;

	/**
	 * Written by arrange. An item whose slot the chosen branch does not place keeps its previous
	 * values.
	 */
	public int xPosition, yPosition;

	public Image image;
	
	public int col, row;
	
	@Override
	public String toString() {
		return "Image:" + image + " X:" + x + " Y:" + y + " Width:" + width + " Height:" + height + " XPosition:" + xPosition
		+ " YPosition:" + yPosition + " Col:" + col + " Row:" + row;
	}

	/**
	 * For align 0, 3, 5 and 6 the array must hold a kind-0 item, because its fields are read
	 * without a null check. Any other align leaves every item unchanged. Null entries are skipped,
	 * and when two items share a kind the later one in the array wins.
	 */
	public static void arrange(LayoutItem images[], int width, int height, int seam, int align, boolean excludeWidth) {
		int offset = 0;
		// A square view counts as portrait, since the comparison is strict.
		boolean isLandscape = width > height;
		LayoutItem toolLayer = null;
		LayoutItem noiseLayer = null;
		LayoutItem outsideLayer = null;
		LayoutItem programLayer = null;

		for (int i = 0; i < images.length; i++) {
			LayoutItem t = images[i];
			if (t != null) {
				switch (t.kind) {
				case 0:
					programLayer = t;
					break;
				case 1:
					noiseLayer = t;
					break;
				case 2:
					toolLayer = t;
					break;
				case 3:
					outsideLayer = t;
					break;
				}
			}
		}

		// Example in landscape with seam 4, excludeWidth set and a 100 by 80 kind-0 item: kind 0
		// lands at (0, -4), kind 1 at (100, -4), kind 2 at (0, 76) and kind 3 at (100, 76).
		if (align == 0) {
			// Unless excludeWidth is set, the seam is zeroed here so the items meet edge to edge.
			// The align 3 branch does the same.
			if (!excludeWidth)
				seam = 0;
			if (isLandscape) {
				programLayer.xPosition = 0;
				programLayer.yPosition = -seam;
			} else {
				programLayer.xPosition = -seam;
				programLayer.yPosition = 0;
			}

			if (noiseLayer != null) {
				if (isLandscape) {
					noiseLayer.xPosition = programLayer.width;
					noiseLayer.yPosition = -seam;
				} else {
					noiseLayer.xPosition = programLayer.width - seam;
					noiseLayer.yPosition = 0;
				}
			}

			if (toolLayer != null) {
				if (isLandscape) {
					toolLayer.xPosition = 0;
					toolLayer.yPosition = programLayer.height - seam;
				} else {
					toolLayer.xPosition = -seam;
					toolLayer.yPosition = programLayer.height;
				}
			}

			if (outsideLayer != null) {
				if (isLandscape) {
					outsideLayer.xPosition = programLayer.width;
					outsideLayer.yPosition = programLayer.height - seam;
				} else {
					outsideLayer.xPosition = programLayer.width - seam;
					outsideLayer.yPosition = programLayer.height;
				}
			}
		} else if (align == 3) {
			if (!excludeWidth)
				seam = 0;
			// Example in a 300 by 200 landscape view with seam 4 and a 100 by 80 kind-0 item: kind
			// 0 lands at (200, 124), kind 1 at (0, 124), kind 2 at (200, -4) and kind 3 at (0,
			// -4).
			if (isLandscape) {
				programLayer.xPosition = width - programLayer.width;
				programLayer.yPosition = height - (programLayer.height - seam);
			} else {
				programLayer.xPosition = width - (programLayer.width - seam);
				programLayer.yPosition = height - programLayer.height;
			}

			if (noiseLayer != null) {
				if (isLandscape) {
					noiseLayer.xPosition = 0;
					noiseLayer.yPosition = height - (programLayer.height - seam);
				} else {
					noiseLayer.xPosition = -seam;
					noiseLayer.yPosition = height - programLayer.height;
				}
			}

			if (toolLayer != null) {
				if (isLandscape) {
					toolLayer.xPosition = width - programLayer.width;
					toolLayer.yPosition = -seam;
				} else {
					toolLayer.xPosition = width - (programLayer.width - seam);
					toolLayer.yPosition = 0;
				}
			}

			if (outsideLayer != null) {
				if (isLandscape) {
					outsideLayer.xPosition = 0;
					outsideLayer.yPosition = -seam;
				} else {
					outsideLayer.xPosition = -seam;
					outsideLayer.yPosition = 0;
				}
			}
		} else if (align == 5) {
			// the seam only shifts the images along their row when it is not excluded
			if (!excludeWidth)
				offset = seam;
			// Unlike align 0 and 3, this branch never zeroes the seam; excludeWidth only decides
			// whether the seam is also added as offset. With a kind-2 item present, the kind-0
			// item in landscape starts after the kind-2 item's height along x. The kind-1 and
			// kind-3 items then start at the kind-2 item's width minus the seam along y.
			if (toolLayer != null) {
				if (isLandscape) {
					programLayer.xPosition = toolLayer.height + offset;
					programLayer.yPosition = -seam;
					toolLayer.xPosition = offset;
					toolLayer.yPosition = -seam;
				} else {
					programLayer.xPosition = toolLayer.height - seam;
					programLayer.yPosition = offset;
					toolLayer.xPosition = -seam;
					toolLayer.yPosition = offset;
				}

				if (noiseLayer != null) {
					if (isLandscape) {
						noiseLayer.xPosition = programLayer.xPosition;
						noiseLayer.yPosition = toolLayer.width - seam;
					} else {
						noiseLayer.xPosition = programLayer.xPosition;
						noiseLayer.yPosition = toolLayer.width + offset;
					}
				}

				if (outsideLayer != null) {
					if (isLandscape) {
						outsideLayer.xPosition = offset;
						outsideLayer.yPosition = toolLayer.width - seam;
					} else {
						outsideLayer.xPosition = -seam;
						outsideLayer.yPosition = toolLayer.width + offset;
					}
				}
			} else {
				// Without a kind-2 item only the kind-0 and kind-1 items are placed, with the
				// kind-1 item following the kind-0 item's width along y. A kind-3 item is left
				// untouched.
				if (isLandscape) {
					programLayer.xPosition = offset;
					programLayer.yPosition = -seam;
				} else {
					programLayer.xPosition = -seam;
					programLayer.yPosition = offset;
				}

				if (noiseLayer != null) {
					if (isLandscape) {
						noiseLayer.xPosition = offset;
						noiseLayer.yPosition = programLayer.width - seam;
					} else {
						noiseLayer.xPosition = -seam;
						noiseLayer.yPosition = programLayer.width + offset;
					}
				}
			}
		} else if (align == 6) {
			// the seam only shifts the images along their row when it is not excluded
			if (!excludeWidth)
				offset = seam;
			// With a kind-1 item present, the kind-0 and kind-2 items start after the kind-1
			// item's width along y. The kind-3 item starts after the kind-1 item's height along x,
			// and the kind-2 item after the kind-0 item's height along x.
			if (noiseLayer != null) {
				if (isLandscape) {
					programLayer.xPosition = offset;
					programLayer.yPosition = noiseLayer.width - seam;
					noiseLayer.xPosition = offset;
					noiseLayer.yPosition = -seam;
				} else {
					programLayer.xPosition = -seam;
					programLayer.yPosition = noiseLayer.width + offset;
					noiseLayer.xPosition = -seam;
					noiseLayer.yPosition = offset;
				}

				if (outsideLayer != null) {
					if (isLandscape) {
						outsideLayer.xPosition = noiseLayer.height + offset;
						outsideLayer.yPosition = -seam;
					} else {
						outsideLayer.xPosition = noiseLayer.height - seam;
						outsideLayer.yPosition = offset;
					}
				}

				if (toolLayer != null) {
					if (isLandscape) {
						toolLayer.xPosition = programLayer.height + offset;
						toolLayer.yPosition = noiseLayer.width - seam;
					} else {
						toolLayer.xPosition = programLayer.height - seam;
						toolLayer.yPosition = noiseLayer.width + offset;
					}
				}
			} else {
				// Without a kind-1 item, the kind-2 item follows the kind-0 item's height along x
				// and any kind-3 item is left untouched.
				if (isLandscape) {
					programLayer.xPosition = offset;
					programLayer.yPosition = -seam;
				} else {
					programLayer.xPosition = -seam;
					programLayer.yPosition = offset;
				}

				if (toolLayer != null) {
					if (isLandscape) {
						toolLayer.xPosition = programLayer.height + offset;
						toolLayer.yPosition = -seam;
					} else {
						toolLayer.xPosition = programLayer.height - seam;
						toolLayer.yPosition = offset;
					}
				}
			}
		}

	}
}
