/*
 * Builds one Android LinearGradient from the two end points, colors and offsets, which
 * createShader then returns on every call. Past either end, the edge color is extended.
 */
package onyx.draw;

import android.graphics.LinearGradient;
import android.graphics.Shader;

public class LinearShader extends ShaderBase {
	private LinearGradient gradient;

	public LinearShader( final float x0, final float y0, final float x1, final float y1, final int[] colors, final float[] offsets) {
		gradient = new LinearGradient(
			x0,
			y0,
			x1,
			y1,
			colors,
			offsets,
			Shader.TileMode.CLAMP);
	}

	@Override
	public Shader createShader() {
		if(gradient != null) {
			return gradient;
		}
		else {
			return null;
		}
	}

	@Override
	public void applyLocalMatrix( final MatrixWrapper wrapper) {
		gradient.setLocalMatrix(wrapper.getMatrix());
	}
}
