package javax.microedition.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import onyx.draw.MatrixWrapper;
import onyx.draw.PathCanvas;
import onyx.draw.ShaderBase;
import onyx.draw.ShapePath;
import shared.onyx.parse.Bounds;
import shared.onyx.marker.ElevationMarker;
import shared.onyx.microedition.lcdui.GraphicsContext;

/**
 * Graphics implementation drawing on an Android Canvas.
 * <p/>
 * Anchor flags used by the text and image methods: 1 horizontal center, 2 vertical center,
 * 8 right, 0x10 top, 0x20 bottom; an anchor of 0 is treated as 20.
 */
public class Graphics implements ElevationMarker, GraphicsContext {
	/**
	 * Set only through setCanvas; every drawing method needs it non-null.
	 */
	public Canvas canvas;
	public Font font;
    public Paint paint = new Paint();
    public int offsetX, offsetY;
    public Rect savedClip = new Rect();
    /**
     * While they share one object, translate and setClip also change the saved clip.
     */
    public Rect clipRect = savedClip;  // current clip; shares the saved rectangle until a canvas is set
    public int height;
    public int width;
    private ShaderBase shader = new ShaderBase();
    private Rect srcRect = new Rect(0, 0, 0, 0);
    private Rect dstRect = new Rect(0, 0, 0, 0);
    private Rect textBounds;
    static final Rect scratchRect1 = new Rect();
    static final Rect scratchRect2 = new Rect();
    static int instanceCount;

	public Graphics() {
	}

    public Graphics(Canvas a, int w, int h) {
        setCanvas(a);
        setFont(Font.getDefault());
        this.width = w;
        this.height = h;
        paint.setDither(true);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * A null canvas leaves the current canvas, clip and offsets unchanged.
     */
    public void setCanvas(Canvas a) {
        if (a != null) {
            this.canvas = a;
            // Pushes the canvas state so a later restore cannot pop past the state this class
            // started from.
            a.save();
            clipRect = a.getClipBounds();
            // A new canvas starts untranslated, so the accumulated offsets start again from zero.
            offsetX = 0;
            offsetY = 0;
        }
    }

    public void translate(int x, int y) {
        offsetX += x;
        offsetY += y;
        canvas.translate(x, y);
        // The clip is kept in translated coordinates, so it shifts opposite to the origin:
        // translate(10, 5) turns a clip left of 20 into 10 and a top of 8 into 3.
        clipRect.left -= x;
        clipRect.right -= x;
        clipRect.top -= y;
        clipRect.bottom -= y;
    }

    /**
     * Return the current translation X value.
     *
     * @returns x as the current x value.
     */
    public int getTranslateX() {
        return offsetX;
    }

    /**
     * Return the current translation Y value.
     *
     * @returns y as the current y value.
     */
    public int getTranslateY() {
        return offsetY;
    }

    /**
     * Specify the r,g,b color components used to paint text and graphics, with full alpha.
     *
     * @param r is the red color component.
     * @param g is the green color component.
     * @param b is the blue component.
     */
    public void setColor(int r, int g, int b) {
        setColor(r, g, b, 0xff);
    }

    /**
     * Specify the argb color components used to paint text and graphics. The r, g and b input
     * must be in the range 0 - 255.
     *
     * @param r is the red color component.
     * @param g is the green color component.
     * @param b is the blue component.
     * @param a is the alpha component;
     */
    @Override
    public void setColor(int r, int g, int b, int a) {
        // Only r, g and b are range-checked; the alpha is passed on as given.
        if ((r < 0) || (r > 255) || (g < 0) || (g > 255) || (b < 0) || (b > 255)) {
            throw new IllegalArgumentException("Value out of range");
        } else {
            this.paint.setARGB(a, r, g, b);
        }
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font e) {
        if (e == null) {
            e = Font.getDefault();
        }
        this.font = e;
    }

    public int getClipHeight() {
        return clipRect.bottom - clipRect.top;
    }

    public int getClipWidth() {
        return clipRect.right - clipRect.left;
    }

    public int getClipX() {
        return clipRect.left;
    }

    public int getClipY() {
        return clipRect.top;
    }

    public int getColor() {
        return paint.getColor();
    }

    /**
     * Width and height become right and bottom: setClip(10, 20, 30, 40) gives right 40 and bottom
     * 60, in translated coordinates.
     */
    public void setClip(int x, int y, int width, int height) {
        clipRect.left = x;
        clipRect.top = y;
        clipRect.right = width + x;
        clipRect.bottom = height + y;
        // REPLACE discards any earlier clip, including one narrowed before a save.
        canvas.clipRect(clipRect, Region.Op.REPLACE);
    }

    @Override
    public void drawPath(PathCanvas path) {
        // The paint is left in STROKE style afterwards.
        paint.setStyle(Paint.Style.STROKE);
        boolean draw = path.isDirty();
        for (ShapePath p : path.getPaths()) {
            if (draw) {
                p.drawOn(canvas, paint);
            } else {
                canvas.drawPath(p.getPath(), paint);
            }
        }
    }

    public void fillPath(PathCanvas path) {
        // The paint is left in FILL style afterwards.
        paint.setStyle(Paint.Style.FILL);
        for (ShapePath p : path.getPaths()) {
            canvas.drawPath(p.getPath(), paint);
        }
    }

    public void b(int x, int y) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }


    public void drawLine(int x1, int y1, int x2, int y2, int width) {
        // The previous stroke width is restored, so other strokes keep their width.
        float w = paint.getStrokeWidth();

        paint.setStrokeWidth(width);
        canvas.drawLine(x1, y1, x2, y2, paint);
        paint.setStrokeWidth(w);
    }

    /**
     * Sets the stroke width and returns the previous one.
     */
    @Override
    public float setStrokeWidth(float newWidth) {
        float w = paint.getStrokeWidth();

        paint.setStrokeWidth(newWidth);
        return w;
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int stopAngle) {
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        // Angles are negated because Android measures them clockwise; the oval spans width + 1 by
        // height + 1 pixels, so a width of 10 reaches x + 11.
        canvas.drawArc(new RectF(x, y, x + width + 1, y + height + 1), -startAngle, -stopAngle, false, paint);
        paint.setStyle(oldStyle);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int stopAngle) {
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawArc(new RectF(x, y, x + width + 1, y + height + 1), -startAngle, -stopAngle, true, paint);
        paint.setStyle(oldStyle);
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        Paint.Style oldStyle = paint.getStyle();
        // Anti-aliasing is switched off afterwards, whatever it was before.
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Android takes corner radii, so the arc sizes are halved with integer division: an
        // arcWidth of 7 gives a radius of 3.
        canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2, arcHeight / 2, paint);
        paint.setAntiAlias(false);
        paint.setStyle(oldStyle);
    }

    public void setColor(int color) {
        // In Android Graphics, we expect alpha0-7,r0-7,g0-7,b0-7, so
        // we normalize the alpha color here so that in case, the alpha
        // component isn't set, we have full-alpha (255) for the paint
        // color.

        if ((color & 0xff000000) != 0) {
            paint.setColor(color);
        } else {
            // An alpha byte of zero becomes opaque: 0x123456 is drawn as 0xFF123456.
            color |= 0xff000000;
            paint.setColor(color);
        }
    }

    /**
     * Set the alpha for the Paint to value passed in.
     *
     * @param a is the alpha value
     */
    @Override
    public void setAlpha(int a) {
        paint.setAlpha(a);
    }

    public void fillTriangle(int sx, int sy, int mx, int my, int ex, int ey) {
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        Path p = new Path();
        p.moveTo(sx, sy);
        p.lineTo(mx, my);
        p.lineTo(ex, ey);
        canvas.drawPath(p, paint);
        paint.setStyle(oldStyle);
    }

    public void fillRect(float x, float y, float width, float height) {
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(x, y, width + x, height + y), paint);
        paint.setStyle(oldStyle);
    }

    public void drawRect(float x, float y, float width, float height) {
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(new RectF(x, y, width + x, height + y), paint);
        paint.setStyle(oldStyle);
    }

    /**
     * Draws a string with the default font, rotated about the anchor point.
     *
     * @param str is the text to draw.
     * @param textSize is the text size used for drawing.
     * @param x is the x coordinate of the anchor point.
     * @param y is the y coordinate of the anchor point.
     * @param degrees is the rotation angle.
     * @param anchor are the anchor flags.
     */
    @Override
    public void drawRotatedString(String str, int textSize, int x, int y, int degrees, int anchor) {
        // The default font is shared, so its size is put back after drawing; its color stays set
        // to the paint color.
        final Font f = Font.getDefault();
        float previousSize = f.getTextSize();
        int rotX = 0;
        int rotY = 0;

        f.setColor(paint.getColor());
        f.setTextSize(textSize);
        if(anchor == 0)
            anchor = 20;

        // Top anchors lower the baseline by the ascent; bottom anchors raise it by the descent.
        if ((anchor & 0x10) != 0) {
            rotY = 0 - f.getFontMetricsInt().ascent;
        } else if ((anchor & 0x20) != 0) {
            rotY = 0 - f.getFontMetricsInt().descent;
        }

        if ((anchor & 1) != 0) {
            rotX = (int) (0 - f.measureText(str) / 2.0f);
        } else if ((anchor & 8) != 0) {
            rotX = (int) (0 - f.measureText(str));
        }

        Matrix matrix = new Matrix();
        // Translating and then pre-rotating turns the text about the anchor point itself.
        matrix.setTranslate(x, y);
        matrix.preRotate(degrees);

        // The canvas state is saved so the rotation does not affect later drawing.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawText(str, rotX, rotY, f);
        canvas.restore();
        f.setTextSize(previousSize);
    }

    /**
     * Draws a string, keeping the previous position from {@code positions} on each axis
     * unless the new one differs by at least deltaX or deltaY.
     *
     * @return true if {@code positions} was updated.
     */
    public boolean drawStringTracked(String message, int x, int y, int anchor, int positions[], int deltaX, int deltaY, Rect bounds) {
        // positions needs at least two entries, x then y. An anchor of 0 applies no adjustment
        // here, and every set flag is applied.
        boolean moved = false;
        if (bounds == null) {
            if (textBounds == null) {
                textBounds = new Rect();
            }
            // With no bounds given, the text is measured with the current font into one reused
            // rectangle.
            font.getTextBounds(message, 0, message.length(), textBounds);
            bounds = textBounds;
        }

        if ((anchor & 0x10) != 0) {
            // bounds.top is negative above the baseline, so the text moves down to start at y.
            y -= bounds.top;
        }
        if ((anchor & 2) != 0) {
            y -= bounds.top / 2;
        }
        if ((anchor & 8) != 0) {
            x -= bounds.right - bounds.left;
        }
        if ((anchor & 1) != 0) {
            x -= (bounds.right + bounds.left) / 2;
        }
        // Each axis is updated on its own: with positions[0] at 100, a new x of 103 and deltaX 5,
        // the text stays at x 100.
        if (positions != null) {
            int dx = positions[0] - x;
            if (dx < 0) {
                dx *= -1;
            }
            int dy = positions[1] - y;
            if (dy < 0) {
                dy *= -1;
            }
            if (dx >= deltaX) {
                positions[0] = x;
                moved = true;
            } else {
                x = positions[0];
            }
            if (dy >= deltaY) {
                positions[1] = y;
                moved = true;
            } else {
                y = positions[1];
            }
        }
        font.setColor(paint.getColor());
        canvas.drawText(message, x, y, font);
        return moved;
    }

    public void drawString(String message, int x, int y, int anchor) {
        if (anchor == 0) {
            anchor = 20;
        }

        // An anchor of 0 is treated as 20.
        if ((anchor & 0x10) != 0) {
            y -= font.getFontMetricsInt().ascent;
        } else if ((anchor & 0x20) != 0) {
            y -= font.getFontMetricsInt().descent;
        } else {
            // Neither top nor bottom centers between ascent and descent: an ascent of -12 and a
            // descent of 4 move y down by 4.
            y -= font.getFontMetricsInt().ascent / 2 + font.getFontMetricsInt().descent / 2;
        }

        if ((anchor & 1) != 0) {
            x = (int) (x - font.measureText(message) / 2.0f);
        } else if ((anchor & 8) != 0) {
            x = (int) (x - font.measureText(message));
        }
        font.setColor(paint.getColor());
        canvas.drawText(message, x, y, font);
    }

    /**
     * Draws the specified image to the given destination rectangle, stretching or shrinking
     * the image data as required to fit the destination size. The current transformation is applied to
     * the destination coordinates.
     * @param image3d is the Image to be drawn.
     * @param left is the destination left.
     * @param top is the destination top.
     * @param right is the destination right.
     * @param bottom is the destination bottom.
     * @param filter whether the bitmap is filtered while scaling.
     */
    @Override
    public void drawScaledImage(Image image3d, int left, int top, int right, int bottom, boolean filter) {
        // image3d must not be null; drawing a recycled bitmap throws in Android, so it is skipped.
        if (image3d.bitmap.isRecycled()) {
            return;
        }

        if (filter) {
            paint.setFilterBitmap(true);
        }

        final int BITMAP_WIDTH = image3d.getWidth();
        final int BITMAP_HEIGHT = image3d.getHeight();
        srcRect.set(0, 0, BITMAP_WIDTH, BITMAP_HEIGHT);

        dstRect.set(left, top, right, bottom);
        canvas.drawBitmap(image3d.bitmap, srcRect, dstRect, paint);

        // Filtering is switched off afterwards even if it was on before the call.
        if (filter) {
            paint.setFilterBitmap(false);
        }
    }

    /**
     * Draws the specified image at the given point, rotated about the point offset
     * by half the image size.
     * @param image3d is the Image to be drawn.
     * @param pointX is the x coordinate point.
     * @param pointY is the y coordinate point.
     * @param angle is the rotation angle
     */
    @Override
    public void drawRotatedImage(Image image3d, int pointX, int pointY, int angle) {
        if (image3d.bitmap.isRecycled()) {
            return;
        }

        // Rotates about the image center: a 40 by 20 image at (100, 50) turns about (120, 60).
        drawRotatedImage(image3d, pointX, pointY, pointX + image3d.getWidth() / 2, pointY + image3d.getHeight() / 2, angle);
    }

    public void drawRotatedImage(Image image3d, int x, int y, int pivotX, int pivotY, int degrees) {
        Paint paint3d = null;
        if ((image3d == null) || image3d.bitmap.isRecycled()) {
            return;
        }
        // The paint is passed only for a partial alpha; at alpha 0 or 255 the bitmap is drawn with
        // no paint, so neither its alpha nor its filter setting applies.
        int alpha = this.paint.getAlpha();
        if (alpha != 0 && alpha != 255) {
            paint3d = this.paint;
        }
        if (degrees != 0) {
            canvas.rotate(degrees, pivotX, pivotY);
            canvas.drawBitmap(image3d.bitmap, x, y, paint3d);  // canvas coordinates are relative to this canvas top and left.
            // Rotating back undoes the turn without popping the canvas state.
            canvas.rotate(-degrees, pivotX, pivotY);
        } else {
            canvas.drawBitmap(image3d.bitmap, x, y, paint3d);
        }
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        if ((img == null) || img.bitmap.isRecycled()) {
            return;
        }
        if (anchor == 0) {
            anchor = 20;
        }
        // Right takes precedence over horizontal center, and bottom over vertical center; left and
        // top need no shift.
        if ((anchor & 8) != 0) {
            x -= img.getWidth();            // anchor right
        } else if ((anchor & 1) != 0) {
            x -= img.getWidth() / 2;            // anchor horizontal center
        }

        if ((anchor & 0x20) != 0) {
            y -= img.getHeight();            // anchor bottom
        } else if ((anchor & 2) != 0) {
            y -= img.getHeight() / 2;        // anchor vertical center
        }
        Paint paint3d = null;
        int alpha = paint.getAlpha();
        if (alpha != 0 && alpha != 255) {
            paint3d = paint;
        }
        canvas.drawBitmap(img.bitmap, x, y, paint3d);
    }


    /**
     * Checks whether a corner of the rectangle lies inside the canvas bounds.
     *
     * @param x left of rectangle
     * @param y top of rectangle
     * @param h height of rectangle
     * @param w width of rectangle
     * @return true if a corner of the rectangle lies
     * within the bounds of the canvas
     */
    public boolean intersects(int x, int y, int h, int w) {
        // Note that height comes before width. Only the four corners are tested against the full
        // width and height with exclusive upper bounds, so a rectangle covering the whole area
        // with all corners outside gives false.
        int right = w + x;
        int bottom = h + y;
        return ((x >= 0 && y >= 0 && x < this.width && y < this.height) ||
                (right >= 0 && bottom >= 0 && right < this.width && bottom < this.height) ||
                (x >= 0 && bottom >= 0 && x < this.width && bottom < this.height) ||
                (right >= 0 && y >= 0 && right < this.width && y < this.height)
        );
    }

    /**
     * Draws an array of ARGB pixels.
     *
     * @param colors the pixel data
     * @param offset index of the first pixel
     * @param stride number of pixels between rows
     * @param x
     * @param y
     * @param width
     * @param height
     * @param processAlpha whether the alpha channel is used
     */
    public void drawRGB(int[] colors, int offset, int stride, int x, int y,
                           int width, int height, boolean processAlpha) {

        // A null array throws even when width or height is zero.
        if (colors == null) {
            throw new NullPointerException();
        }

        // An empty area returns before the bounds checks, so any offset and stride pass.
        if (width == 0 || height == 0) {
            return;
        }

        int arrayLength = colors.length;

        // First check that the height and width, and that the data arrays, are valid
        if (width < 0 || height < 0 || offset < 0 || offset >= arrayLength ||
                (stride < 0 && (offset + (height - 1) * stride < 0)) ||
                (stride >= 0 && (offset + (height - 1) * stride + width - 1) >=
                        arrayLength)) {
            throw new ArrayIndexOutOfBoundsException();
        }

        canvas.drawBitmap(colors, offset, stride, x, y, width, height, processAlpha, paint);
    }


    /**
     * Scales the canvas about its center.
     *
     * @param zoom scale factor.
     */
    @Override
    public void zoom(float zoom) {
        // Scales about the center of the logical size, with integer halves: a width of 481 gives
        // 240.
        int w = this.width / 2;
        int h = this.height / 2;

        canvas.scale(zoom, zoom, w, h);  // Android has this canvas.scale method.
    }

    public void scaleAbout(float sx, float sy, float px, float py) {
        canvas.scale(sx, sy, px, py);  // Android has this canvas.scale method.
    }


    /**
     * Rotates the canvas about its center.
     *
     * @param angle
     */
    @Override
    public void rotate(float angle) {
        // Rotates about the center of the logical size, with integer halves.
        int w = this.width / 2;
        int h = this.height / 2;
        canvas.rotate(angle, w, h);  // Android has this canvas.rotate method.
    }


    /**
     * Saves the clip and the canvas state.
     */
    @Override
    public void save() {
        // Only one clip is kept, so after nested saves each restore brings back the clip from the
        // most recent save.
        savedClip.set(clipRect);
        canvas.save();
    }

    /**
     * Restores the clip and the canvas state.
     */
    @Override
    public void restore() {
        clipRect.set(savedClip);
        canvas.restore();
    }


    /**
     * This method sets the bitmap filtering property.
     * <p/>
     * android.graphics.Paint.setFilterBitmap() sets the paint's filter to TRUE or FALSE, which controls whether
     * bitmaps are filtered when scaled. Filtering makes scaled bitmaps look better at the cost of extra processing.
     * If the filter flag is set to TRUE then when scaling a bitmap (via a canvas transformation or drawScaledBitmap)
     * the scaling algorithm will use bi-linear interpolation to determine the color. This will make the output look
     * better when the source is being upscaled.
     * <p/>
     * If the filter flag is set to FALSE then nearest-neighbor interpolation will be used. This is faster,
     * though it can sometimes result in aliased results.
     *
     * @param check filtering property.
     */
    @Override
    public void setFilterBitmap(boolean check) {
        paint.setFilterBitmap(check);
    }

    /**
     * Concatenates the given matrix with the current canvas matrix.
     *
     * @param m
     */
    public void concatTransform(MatrixWrapper m) {
        canvas.concat(m.getMatrix());
    }

    /**
     * This method returns the current matrix.
     *
     * @return m the current matrix.
     */
    @Override
    public MatrixWrapper getTransform() {
        MatrixWrapper m = new MatrixWrapper(canvas.getMatrix());

        return m;
    }

    /**
     * Replaces the current canvas matrix.
     *
     * @param m
     */
    @Override
    public void setTransform(MatrixWrapper m) {
        // Replaces any translation too, while offsetX, offsetY and the clip rectangle keep their
        // values.
        canvas.setMatrix(m.getMatrix());
    }

    public void drawCircle(int x, int y, int radius) {
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(oldStyle);
    }

    public void fillCircle(int x, int y, int radius) {
        Paint.Style oldStyle = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, radius, paint);
        paint.setStyle(oldStyle);
    }

    public void drawOval(Bounds b) {
        Paint.Style oldStyle = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.STROKE);
        // The oval spans the bounds width and height from its x and y.
        RectF oval = new RectF(b.x, b.y, b.x + b.width, b.y + b.height);
        canvas.drawOval(oval, this.paint);
        this.paint.setStyle(oldStyle);
    }

    public void fillOval(Bounds b) {
        Paint.Style oldStyle = this.paint.getStyle();
        this.paint.setStyle(Paint.Style.FILL);
        // The oval spans the bounds width and height from its x and y.
        RectF oval = new RectF(b.x, b.y, b.x + b.width, b.y + b.height);
        canvas.drawOval(oval, this.paint);
        this.paint.setStyle(oldStyle);
    }

    public float getScaleFactor() {
        // Always 1: this class applies no scaling of its own.
        return 1.0f;
    }

    public void setStrokeCap(int cap_type) {
        // Any value other than 4 or 6 gives a square cap.
        switch (cap_type) {
            case 4:
                paint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case 6:
                paint.setStrokeCap(Paint.Cap.BUTT);
                break;
            default:
                paint.setStrokeCap(Paint.Cap.SQUARE);
                break;
        }
    }

    public void setAntiAlias(boolean antiAlias) {
        paint.setAntiAlias(antiAlias);
    }

    public void setFillShader(ShaderBase shader) {
        if (shader != null) {
            // If the shader yields none, the current paint shader is kept, but the style still
            // switches to FILL.
            if (shader.createShader() != null) {
                paint.setShader(shader.createShader());
            }
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setShader(null);
        }
    }

    public void setStrokeJoin(int join_type) {
        // Any value other than 7 or 8 gives a bevel join.
        switch (join_type) {
            case 7:
                paint.setStrokeJoin(Paint.Join.MITER);
                break;
            case 8:
                paint.setStrokeJoin(Paint.Join.ROUND);
                break;
            default:
                paint.setStrokeJoin(Paint.Join.BEVEL);
                break;
        }
    }

    @Override
    public boolean isAndroidCanvas() {
        return true;
    }

    public void reset() {
    }
}
