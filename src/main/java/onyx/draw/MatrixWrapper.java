/*
 * Holds an Android Matrix and applies post-transforms to it, so each new step acts after the
 * earlier ones: translate(10,0) then scale(2,2) maps (0,0) to (20,0).
 */
package onyx.draw;

import android.graphics.Matrix;

public class MatrixWrapper {
	Matrix matrix = null;

	public MatrixWrapper() {
		matrix = new Matrix();
	}

	/**
	 * Shares the other wrapper's Matrix rather than copying it, so later changes show in both.
	 */
	public MatrixWrapper( final MatrixWrapper other) {
		matrix = other.getMatrix();
	}

	public MatrixWrapper( final Matrix matrix) {
		this.matrix = matrix;
	}

	public void setValues( final float[] matrix) {
		this.matrix.setValues(matrix);
	}

	public void translate( final float dx, final float dy) {
		matrix.postTranslate(dx, dy);
	}

	public void scale( final float sx, final float sy) {
		matrix.postScale(sx, sy);
	}

	public void skew( final float xSkew, final float ySkew) {
		matrix.postSkew(xSkew, ySkew);
	}

	public void rotate( final float degrees) {
		matrix.postRotate(degrees);
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void preConcat( final MatrixWrapper other) {
		matrix.preConcat(other.getMatrix());
	}
}
