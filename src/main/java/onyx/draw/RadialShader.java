/*
 * Builds one Android RadialGradient from the center, radius, colors and offsets, which
 * createShader then returns on every call. Past the radius, the edge color is extended.
 */
package onyx.draw;

import android.graphics.RadialGradient;
import android.graphics.Shader;

public class RadialShader extends ShaderBase {
	private RadialGradient shader;

	public RadialShader( final float centerX, final float centerY, final float radius, final int[] colors, final float[] offsets) {
		shader = new RadialGradient(
			centerX,
			centerY,
			radius,
			colors,
			offsets,
			Shader.TileMode.CLAMP);
	}

	@Override
	public Shader createShader() {
		if(shader != null) {
			return shader;
		}
		else {
			return null;
		}
	}

	@Override
	public void applyLocalMatrix( final MatrixWrapper wrapper) {
		shader.setLocalMatrix(wrapper.getMatrix());
	}
}
