/*
 * Holds one image slot, filled through package access and used per orientation by ImageVariants.
 */
package fendelor.store;

import javax.microedition.ui.Image;

public class ImageHolder {
    Image bitmap;
}
