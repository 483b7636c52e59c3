/*
 * Base for the gradient shaders: here createShader gives null and applyLocalMatrix does nothing,
 * so subclasses override both. The constants alias Android tile modes.
 */
package onyx.draw;

import android.graphics.Shader;

public class ShaderBase {
	public static final Shader.TileMode CLAMP_MODE = Shader.TileMode.CLAMP;
	public static final Shader.TileMode MIRROR_MODE = Shader.TileMode.MIRROR;
	public static final Shader.TileMode REPEAT_MODE = Shader.TileMode.REPEAT;

	private Shader defaultShader;

	public ShaderBase() {
		defaultShader = new Shader();
	}

	public Shader createShader() {
		return null;
	}

	public void applyLocalMatrix( final MatrixWrapper wrapper) {
	}
}
