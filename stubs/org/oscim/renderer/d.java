package org.oscim.renderer;

import org.oscim.backend.GL;

/**
 * Stand-in for the vector map renderer (not the real library): builds GL shader programs.
 */
public final class d {
    private static final int GL_VERTEX_SHADER = 35633;
    private static final int GL_FRAGMENT_SHADER = 35632;
    private static final int GL_COMPILE_STATUS = 35713;
    private static final int GL_LINK_STATUS = 35714;

    private d() {
    }

    /** Compiles and links a program; 0 when a shader does not compile or the program not link. */
    public static int a(String vertexSource, String fragmentSource) {
        GL gl = h.i_2;
        int vertexShader = loadShader(gl, GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(gl, GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            gl.deleteShader(vertexShader);
            return 0;
        }
        int program = gl.createProgram();
        if (program == 0) {
            return 0;
        }
        gl.attachShader(program, vertexShader);
        gl.attachShader(program, fragmentShader);
        gl.linkProgram(program);
        if (gl.getProgramiv(program, GL_LINK_STATUS) == 0) {
            gl.deleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(GL gl, int type, String source) {
        int shader = gl.createShader(type);
        if (shader == 0) {
            return 0;
        }
        gl.shaderSource(shader, source);
        gl.compileShader(shader);
        if (gl.getShaderiv(shader, GL_COMPILE_STATUS) == 0) {
            gl.deleteShader(shader);
            return 0;
        }
        return shader;
    }
}
