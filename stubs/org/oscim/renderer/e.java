package org.oscim.renderer;

/**
 * Stand-in for the vector map renderer (not the real library): GL state switches for the layer
 * renderers.
 */
public final class e {
    private static final int GL_BLEND = 3042;
    private static final int GL_TEXTURE_2D = 3553;

    private e() {
    }

    /** Uses the program. */
    public static void a(int program) {
        h.i_2.useProgram(program);
    }

    /** Turns blending on or off. */
    public static void a(boolean blend) {
        if (blend) {
            h.i_2.enable(GL_BLEND);
        } else {
            h.i_2.disable(GL_BLEND);
        }
    }

    /** Binds a 2D texture. */
    public static void b(int texture) {
        h.i_2.bindTexture(GL_TEXTURE_2D, texture);
    }

    /** Enables the vertex attribute arrays given; -1 stands for none. */
    public static void a(int attributeA, int attributeB) {
        if (attributeA >= 0) {
            h.i_2.enableVertexAttribArray(attributeA);
        }
        if (attributeB >= 0) {
            h.i_2.enableVertexAttribArray(attributeB);
        }
    }
}
