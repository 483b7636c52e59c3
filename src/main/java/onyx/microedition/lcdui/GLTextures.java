package onyx.microedition.lcdui;

import javax.microedition.khronos.opengles.GL10;

/**
 * Texture names for the OpenGL map.
 */
public class GLTextures {

	/**
	 * Creates a texture, binds it to GL_TEXTURE_2D and returns its name. It is filtered through
	 * its mip levels, which ImageUtil.prepareTexture builds and the map uploads one by one.
	 */
	public static int newTexture(GL10 gl) {
		int[] names = new int[1];
		gl.glGenTextures(1, names, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, names[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		return names[0];
	}
}
