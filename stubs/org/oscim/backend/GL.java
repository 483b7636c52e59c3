package org.oscim.backend;

import java.nio.Buffer;

/**
 * Stand-in for the vector map renderer (not the real library): the OpenGL ES 2 calls the map's
 * layer renderers make. Constant values are those of GLES20.
 */
public interface GL {
    /** glBindBuffer(target, buffer). */
    void b(int target, int buffer);

    /** glVertexAttribPointer. */
    void a(int index, int size, int type, boolean normalized, int stride, Buffer buffer);

    /** glDrawArrays(mode, first, count). */
    void a(int mode, int first, int count);

    /** glGetAttribLocation. */
    int a(int program, String name);

    /** glGetUniformLocation. */
    int b(int program, String name);

    /** glTexParameterf(target, pname, param). */
    void a(int target, int pname, float param);

    void uniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset);

    void useProgram(int program);

    void enable(int capability);

    void disable(int capability);

    void bindTexture(int target, int texture);

    void enableVertexAttribArray(int index);

    void genTextures(int n, int[] textures, int offset);

    int getError();

    int createShader(int type);

    void shaderSource(int shader, String source);

    void compileShader(int shader);

    /** glGetShaderiv; returns the value. */
    int getShaderiv(int shader, int pname);

    void deleteShader(int shader);

    int createProgram();

    void attachShader(int program, int shader);

    void linkProgram(int program);

    /** glGetProgramiv; returns the value. */
    int getProgramiv(int program, int pname);

    void deleteProgram(int program);
}
