package org.oscim.renderer;

import android.util.Log;

/**
 * Stand-in for the vector map renderer (not the real library): GL helpers (error check, texture
 * names).
 */
public final class f {
    private f() {
    }

    /** Logs each pending GL error, naming the operation. */
    public static void a(String operation) {
        int error;
        while ((error = h.i_2.getError()) != 0) {
            Log.e("GL", operation + ": glError " + error);
        }
    }

    /** n new texture names. */
    public static int[] c(int n) {
        int[] textures = new int[n];
        h.i_2.genTextures(n, textures, 0);
        return textures;
    }
}
