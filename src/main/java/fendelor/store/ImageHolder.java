package fendelor.store;

import javax.microedition.ui.ah;

/**
 * Wraps one bitmap so each image variant is its own slot; the bitmap may be null.
 */
public class ImageHolder {
    ah bitmap;
}
