package org.oscim.a.a;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

/**
 * Stand-in for the vector map renderer (not the real library): an Android bitmap the map draws
 * (AndroidBitmap).
 */
public class a_2 {
    private static final int GL_TEXTURE_2D = 3553;

    public final Bitmap bitmap;

    public a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Loads the bitmap into the bound GL texture; replace only overwrites its pixels. */
    public void a(boolean replace) {
        if (replace) {
            GLUtils.texSubImage2D(GL_TEXTURE_2D, 0, 0, 0, bitmap);
        } else {
            GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        }
    }
}
