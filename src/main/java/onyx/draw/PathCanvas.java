/*
 * Builds polylines, arcs and rectangles into ShapePath objects that Graphics fills or strokes, and
 * sets line styles on the Graphics paint. Coordinates at or beyond limit in magnitude are dropped.
 * The start point of the last moveTo lets drawAt and drawStrokeAt shift the finished shape to a
 * new position. In software mode the shape is split across several paths, all collected in the
 * paths list.
 */
package onyx.draw;

import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.RectF;
import android.os.Build;

import javax.microedition.ui.Graphics;

import onyx.platform.AppInitializer;

import shared.onyx.geom.Geometry;
import shared.onyx.util.DynamicArray;

public class PathCanvas {
	/**
	 * Rounds corners with radius 10; it is shared by all instances and composed into the arrow and
	 * box effects.
	 */
	private static CornerPathEffect cornerEffect = new CornerPathEffect(10);

	/**
	 * This effect is static while the cached sizes are per instance, so a new PathCanvas rebuilds
	 * the shared effect on its first styled call.
	 */
	private static ComposePathEffect arrowEffect = null;

	private static ComposePathEffect boxEffect = null;

	private ShapePath shapePath;

	private DynamicArray<ShapePath> paths = new DynamicArray<ShapePath>();

	/**
	 * Line width the arrow effect was last built for; -1 forces a build on first use.
	 */
	private int cachedDashSize = -1;

	private int cachedBoxSize = -1;

	private boolean hasLineSegment;

	public int limit = 1000000;

	/**
	 * Set when the current path gets a segment, and cleared when a new path starts or on reset.
	 */
	private boolean dirty;

	private boolean hardwareAccelerated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

	private boolean softwareMode;

	private float startX, startY;

	public PathCanvas() {
		this(false);
	}

	public PathCanvas( final boolean isDirty) {
		// Software mode needs both the requested flag and Android O or later.
		softwareMode = isDirty && hardwareAccelerated;

		startNewPath();
	}

	private void startNewPath() {
		shapePath = new ShapePath();

		// Even-odd filling leaves overlapping regions of one path unfilled.
		shapePath.setFillType(Path.FillType.EVEN_ODD);

		paths.add(shapePath);

		dirty = false;
	}

	/**
	 * Keeps only the current path, now rewound, in the list. The start point, dirty and hasLineSegment
	 * are cleared, but cachedDashSize is kept.
	 */
	public void reset() {
		shapePath.rewind();

		paths.clear();
		paths.add(shapePath);

		startX = startY = 0;

		dirty = hasLineSegment = false;
	}

	public boolean isAtOrigin() {
		return (startX == 0 || startY == 0) ? true : false;
	}

	/**
	 * True once extendLine has added a segment; TrackPathLayer skips a sprite none of whose parts
	 * has one.
	 */
	public boolean hasLineSegment() {
		return hasLineSegment;
	}

	public boolean isSoftware() {
		return hardwareAccelerated ? false : true;
	}

	public void closePath() {
		shapePath.close();
	}

	public DynamicArray<ShapePath> getPaths() {
		return paths;
	}

	// 1: rounded antialiased line, 2: arrow pattern, 3: box pattern, anything else: plain paint
	public void applyStyle( final int styleNum, final Graphics graphics) {
		switch(styleNum) {
		default:
			// Resetting the paint also drops any path effect left by an earlier style.
			graphics.paint.reset();
			graphics.paint.setAntiAlias(false);

			break;
		case 1:
			graphics.paint.setAntiAlias(true);
			graphics.paint.setPathEffect(cornerEffect);

			// Alpha 176 of 255 draws the line about 69% opaque.
			graphics.paint.setAlpha(176);

			graphics.paint.setStrokeJoin(Paint.Join.ROUND);
			graphics.paint.setStrokeCap(Paint.Cap.ROUND);

			break;
		case 2:
			// The arrow effect is rebuilt only when the app's line width changes. The arrow is
			// stamped every two line widths with phase 1 and turned along the path. The composed
			// effect rounds corners first, then stamps along the rounded path.
			if(AppInitializer.getApp().getLineWidth() != cachedDashSize) {
				PathDashPathEffect dashEffect = new PathDashPathEffect(
					buildArrow(),
					AppInitializer.getApp().getLineWidth() * 2,
					1,
					PathDashPathEffect.Style.ROTATE);

				arrowEffect = new ComposePathEffect(dashEffect, cornerEffect);

				cachedDashSize = AppInitializer.getApp().getLineWidth();
			}

			graphics.paint.setPathEffect(arrowEffect);

			break;
		case 3:
			if(AppInitializer.getApp().getLineWidth() != cachedBoxSize) {
				PathDashPathEffect dashEffect = new PathDashPathEffect(
					buildBox(),
					AppInitializer.getApp().getLineWidth() * 2,
					1,
					PathDashPathEffect.Style.ROTATE);

				boxEffect = new ComposePathEffect(dashEffect, cornerEffect);

				cachedBoxSize = AppInitializer.getApp().getLineWidth();
			}

			graphics.paint.setPathEffect(boxEffect);

			break;
		}
	}

	public void paintFill( final Graphics graphics) {
		graphics.fillPath(this);
	}

	public void paintStroke( final Graphics graphics) {
		graphics.drawPath(this);
	}

	public void extendLine( final float x, final float y) {
		if(-limit < x && x < limit &&
			-limit < y && y < limit) {

			shapePath.lineTo(x, y);

			hasLineSegment = true;
			dirty = true;
		}
	}

	public void moveTo( final float x, final float y) {
		if(-limit < x && x < limit &&
			-limit < y && y < limit) {
			startX = x;
			startY = y;

			shapePath.moveTo(x, y);
		}
	}

	/**
	 * With line width 8, half is 4 and the box spans x 0 to 8 and y -4 to 4, an 8 by 8 square.
	 * Integer halving makes width 5 give a 4 by 4 square.
	 */
	private static Path buildBox() {
		Path boxPath = new Path();

		int lineWidth = AppInitializer.getApp().getLineWidth() / 2;

		boxPath.moveTo(0, 0 - lineWidth);
		boxPath.lineTo(lineWidth * 2, 0 - lineWidth);
		boxPath.lineTo(lineWidth * 2, lineWidth);
		boxPath.lineTo(0, lineWidth);
		boxPath.lineTo(0, 0 - lineWidth);

		return boxPath;
	}

	/**
	 * With line width 8 the points are (4,0), (0,-4), (8,-4), (12,0), (8,4) and (0,4). This makes
	 * a 12-long arrow pointing along +x, notched at the back, stamped every 16 pixels.
	 */
	private static Path buildArrow() {
		Path arrowPath = new Path();

		int lineWidth = AppInitializer.getApp().getLineWidth() / 2;

		arrowPath.moveTo(0 + lineWidth, 0);
		arrowPath.lineTo(0, 0 - lineWidth);
		arrowPath.lineTo(lineWidth * 2, 0 - lineWidth);
		arrowPath.lineTo(lineWidth * 3, 0);
		arrowPath.lineTo(lineWidth * 2, 0 + lineWidth);
		arrowPath.lineTo(0, 0 + lineWidth);

		return arrowPath;
	}

	public void lineTo( final float x, final float y) {
		if(-limit < x && x < limit &&
			-limit < y && y < limit) {

			// In software mode, each run of segments gets its own ShapePath in paths.
			if(softwareMode && dirty) {
				startNewPath();
			}

			shapePath.moveTo(x, y);
		}
	}

	public float arcTo( final float x, final float y, final float radius, final float startAngle, float endAngle) {
		if(-limit < x && x < limit &&
			-limit < y && y < limit) {

			// Square bounds of side 2 times radius around (x, y).
			RectF bounds = new RectF();
			bounds.set(x - radius, y - radius, x + radius, y + radius);

			// Angles are negated, so increasing angles turn counterclockwise on screen; start 0
			// and end 90 become arcTo(bounds, 0, -90).
			shapePath.arcTo(bounds, -1 * startAngle, -1 * (endAngle - startAngle));
		}

		// endAngle is returned even when the point was out of range and nothing was added.
		return endAngle;
	}

	public PathCanvas setRadius( final float radius) {
		throw new RuntimeException("Not implemented!");
	}

	public void cubicTo( final float x1, final float y1, final float x2, final float y2, final float x3, final float y3) {
		shapePath.cubicTo(x1, y1, x2, y2, x3, y3);
	}

	public void addRect( final Geometry.Bounds bounds, final boolean isUpdate) {
		// Bounds give x, y, width and height, while RectF takes left, top, right and bottom.
		RectF rect = new RectF(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height);

		shapePath.addRect(rect, Path.Direction.CW);
	}

	public boolean isDirty() {
		return softwareMode;
	}

	public void drawAt( final Graphics graphics, final float x, final float y) {
		// The path is shifted so its last moveTo point lands on (x, y): a start of (10,20) drawn
		// at (50,60) translates by (40,40). save and restore keep the shift off later drawing.
		float deltaX = x - startX;
		float deltaY = y - startY;

		graphics.canvas.save();

		graphics.canvas.translate(deltaX, deltaY);

		graphics.fillPath(this);

		graphics.canvas.restore();
	}

	public void drawStrokeAt( final Graphics graphics, final float x, final float y) {
		// Same shift as drawAt, but the path is stroked instead of filled.
		float deltaX = x - startX;
		float deltaY = y - startY;

		graphics.canvas.save();

		graphics.canvas.translate(deltaX, deltaY);

		graphics.drawPath(this);

		graphics.canvas.restore();
	}
}
