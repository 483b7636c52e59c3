package org.oscim.renderer;

/**
 * Stand-in for the vector map renderer (not the real library): a 4x4 float matrix in OpenGL's
 * column-major order. The set methods overwrite the whole matrix; "lhs" multiplies from the left
 * (this = m * this), "rhs" from the right (this = this * m).
 */
public class GLMatrix {
    public final float[] val = new float[16];
    private final float[] tmp = new float[16];

    public GLMatrix() {
        a();
    }

    /** Sets the identity. */
    public void a() {
        java.util.Arrays.fill(val, 0);
        val[0] = val[5] = val[10] = val[15] = 1;
    }

    /** Sets a translation by x, y, z. */
    public void a(float x, float y, float z) {
        a();
        val[12] = x;
        val[13] = y;
        val[14] = z;
    }

    /** Sets a rotation by angle degrees about the axis x, y, z. */
    public void a(float angle, float x, float y, float z) {
        a();
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        if (length == 0) {
            return;
        }
        x /= length;
        y /= length;
        z /= length;
        double rad = Math.toRadians(angle);
        float s = (float) Math.sin(rad);
        float c = (float) Math.cos(rad);
        float nc = 1 - c;
        val[0] = x * x * nc + c;
        val[1] = y * x * nc + z * s;
        val[2] = x * z * nc - y * s;
        val[4] = x * y * nc - z * s;
        val[5] = y * y * nc + c;
        val[6] = y * z * nc + x * s;
        val[8] = x * z * nc + y * s;
        val[9] = y * z * nc - x * s;
        val[10] = z * z * nc + c;
    }

    /** Sets a scale by x, y, z. */
    public void b(float x, float y, float z) {
        a();
        val[0] = x;
        val[5] = y;
        val[10] = z;
    }

    /** Copies m. */
    public void a(GLMatrix m) {
        System.arraycopy(m.val, 0, val, 0, 16);
    }

    /** this = lhs * rhs. */
    public void a(GLMatrix lhs, GLMatrix rhs) {
        multiply(lhs.val, rhs.val, tmp);
        System.arraycopy(tmp, 0, val, 0, 16);
    }

    /** this = this * m. */
    public void b(GLMatrix m) {
        multiply(val, m.val, tmp);
        System.arraycopy(tmp, 0, val, 0, 16);
    }

    /** this = m * this. */
    public void c(GLMatrix m) {
        multiply(m.val, val, tmp);
        System.arraycopy(tmp, 0, val, 0, 16);
    }

    /** this = transpose of m. */
    public void d(GLMatrix m) {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                tmp[col * 4 + row] = m.val[row * 4 + col];
            }
        }
        System.arraycopy(tmp, 0, val, 0, 16);
    }

    /** Hands the matrix to the GL uniform at location. */
    public void a(int location) {
        h.i_2.uniformMatrix4fv(location, 1, false, val, 0);
    }

    private static void multiply(float[] lhs, float[] rhs, float[] out) {
        for (int col = 0; col < 4; col++) {
            for (int row = 0; row < 4; row++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += lhs[k * 4 + row] * rhs[col * 4 + k];
                }
                out[col * 4 + row] = sum;
            }
        }
    }
}
