/*
 * Wraps an Android Path and can draw it as straight segments. Each call that changes the path
 * clears cachedPoints, so the segment list that drawOn computes lazily matches the current shape.
 */
package onyx.draw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;

public class ShapePath {
	private Path path;
	private float[] cachedPoints;

	public ShapePath() {
		path = new Path();
	}

	public Path getPath() {
		return path;
	}

	public void setFillType( final Path.FillType fillType) {
		path.setFillType(fillType);
	}

	public void moveTo( final float x, final float y) {
		path.moveTo(x, y);
		cachedPoints = null;
	}

	public void lineTo( final float x, final float y) {
		path.lineTo(x, y);
		cachedPoints = null;
	}

	public void arcTo( final RectF rect, final float startAngle, final float sweepAngle) {
		path.arcTo(rect, startAngle, sweepAngle);
		cachedPoints = null;
	}

	public void cubicTo( final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
		path.cubicTo(x1, y1, x2, y2, x3, y3);
		cachedPoints = null;
	}

	public void addRect( final RectF rect, final Path.Direction direction) {
		path.addRect(rect, direction);
		cachedPoints = null;
	}

	public void computeBounds( final RectF rect, final boolean exact) {
		path.computeBounds(rect, exact);
	}

	public void rewind() {
		path.rewind();
		cachedPoints = null;
	}

	public void close() {
		path.close();
		cachedPoints = null;
	}

	public void drawOn( final Canvas canvas, final Paint paint) {
		try {
			// Path.approximate exists only from API 26, so nothing is drawn on older versions; any
			// failure is printed, not thrown.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				canvas.drawLines(getPoints(), paint);
			}
		}
		catch(Exception e) {
			System.out.println("ER" + e);
		}
	}

	private float[] getPoints() {
		if(cachedPoints == null) {
			cachedPoints = approximatePoints(path);
		}

		return cachedPoints;
	}

	// Turns the (fraction, x, y) triples of Path.approximate into line segments for drawLines
	private static float[] approximatePoints( final Path path) {
		// Tolerance 0.5 keeps each approximated point within half a pixel of the curve. The result
		// holds triples of fraction, x and y.
		float[] points = path.approximate(0.5f);

		int pointCount = (points.length / 3) * 2;
		float[] result = new float[pointCount * 2 - 2];
		int resultIndex = 0;
		// Each neighbouring pair of points becomes one segment (x1, y1, x2, y2), as drawLines
		// expects, so inner points appear twice. Three points give two segments and eight values
		// written.
		for(int loop = 0; loop < points.length - 3; loop += 3) {
			result[resultIndex + 0] = points[loop + 1];
			result[resultIndex + 1] = points[loop + 2];
			result[resultIndex + 2] = points[loop + 4];
			result[resultIndex + 3] = points[loop + 5];
			resultIndex += 4;
		}

		return result;
	}
}
