package org.oscim.a;

import java.nio.Buffer;

import android.opengl.GLES20;

import org.oscim.backend.GL;

/**
 * Stand-in for the vector map renderer (not the real library): the GL calls passed to Android's
 * GLES20. They need a current GL context (the GL thread).
 */
public class AndroidGL implements GL {
    @Override
    public void b(int target, int buffer) {
        GLES20.glBindBuffer(target, buffer);
    }

    @Override
    public void a(int index, int size, int type, boolean normalized, int stride, Buffer buffer) {
        GLES20.glVertexAttribPointer(index, size, type, normalized, stride, buffer);
    }

    @Override
    public void a(int mode, int first, int count) {
        GLES20.glDrawArrays(mode, first, count);
    }

    @Override
    public int a(int program, String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    @Override
    public int b(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    @Override
    public void a(int target, int pname, float param) {
        GLES20.glTexParameterf(target, pname, param);
    }

    @Override
    public void uniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    @Override
    public void useProgram(int program) {
        GLES20.glUseProgram(program);
    }

    @Override
    public void enable(int capability) {
        GLES20.glEnable(capability);
    }

    @Override
    public void disable(int capability) {
        GLES20.glDisable(capability);
    }

    @Override
    public void bindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
    }

    @Override
    public void enableVertexAttribArray(int index) {
        GLES20.glEnableVertexAttribArray(index);
    }

    @Override
    public void genTextures(int n, int[] textures, int offset) {
        GLES20.glGenTextures(n, textures, offset);
    }

    @Override
    public int getError() {
        return GLES20.glGetError();
    }

    @Override
    public int createShader(int type) {
        return GLES20.glCreateShader(type);
    }

    @Override
    public void shaderSource(int shader, String source) {
        GLES20.glShaderSource(shader, source);
    }

    @Override
    public void compileShader(int shader) {
        GLES20.glCompileShader(shader);
    }

    @Override
    public int getShaderiv(int shader, int pname) {
        int[] value = new int[1];
        GLES20.glGetShaderiv(shader, pname, value, 0);
        return value[0];
    }

    @Override
    public void deleteShader(int shader) {
        GLES20.glDeleteShader(shader);
    }

    @Override
    public int createProgram() {
        return GLES20.glCreateProgram();
    }

    @Override
    public void attachShader(int program, int shader) {
        GLES20.glAttachShader(program, shader);
    }

    @Override
    public void linkProgram(int program) {
        GLES20.glLinkProgram(program);
    }

    @Override
    public int getProgramiv(int program, int pname) {
        int[] value = new int[1];
        GLES20.glGetProgramiv(program, pname, value, 0);
        return value[0];
    }

    @Override
    public void deleteProgram(int program) {
        GLES20.glDeleteProgram(program);
    }
}
