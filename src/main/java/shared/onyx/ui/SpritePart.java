/*
 * Wraps one PathCanvas path for AnimatedSprite, recording the offset it was placed at, a box
 * around the points it was given and a count of path calls. AnimatedSprite reads the count to
 * decide when to split, and overlaps turns the box into a shifted, scaled circle for culling.
 */
package shared.onyx.ui;

import javax.microedition.ui.Graphics;

import onyx.draw.PathCanvas;
import shared.onyx.geometry.BoundingBox;

public class SpritePart {

    private static int lastId = -1;
    private static int[] colors = {
        0xFF0000,
        0x00FF00,
        0x0000FF,
        0xFFFF00,
        0X00FFFF
    };

    /**
     * moveTo, setOffset and growTo each add one, whether or not the point widened the bounds.
     */
    private int moveCount;
    private float offsetX;
    private float offsetY;
    private boolean highlighted;
    private int color;
    private BoundingBox bounds = new BoundingBox();
    private PathCanvas painter;

    public SpritePart(boolean startVisible) {
        painter = new PathCanvas(startVisible);
    }

    public void paint(Graphics canvas, float x, float y) {
        drawBounds(canvas, x, y);
        painter.drawAt(canvas, x, y);
    }

    public void paintLayer(int layer, Graphics canvas) {
        painter.applyStyle(layer, canvas);
    }

    public boolean isAnimating() {
        return painter.isAtOrigin();
    }

    public boolean hasLineSegment() {
        return painter.hasLineSegment();
    }

    public void moveTo(float x, float y) {
        painter.lineTo(x, y);
        bounds.addPoint(x, y);
        moveCount++;
    }

    public void setOffset(float x, float y, boolean moveToStart) {
        offsetX = x;
        offsetY = y;
        painter.moveTo(x, y);
        // Without moveToStart the pen moves to the offset but the point stays out of the bounds.
        if (moveToStart) {
            bounds.addPoint(x, y);
        }

        moveCount++;
    }

    public void growTo(float x, float y) {
        painter.extendLine(x, y);
        bounds.addPoint(x, y);
        moveCount++;
    }

    public boolean isComplete() {
        return painter.isSoftware();
    }

    public int getMoveCount() {
        return moveCount;
    }

    public boolean overlaps(float x, float y, BoundingBox bounds, float scale) {
        float dx = x - offsetX;
        float dy = y - offsetY;
        // Painting at (x,y) shifts the bounds by the difference from the stored offset: offset
        // (10,10), paint at (15,10), scale 1 moves the center by 5 in x.
        return this.bounds.transform(scale, dx, dy).intersects(bounds);
    }

    private void drawBounds(Graphics canvas, float offsetX, float offsetY) {
        // The circle uses the same shift as overlaps but no scale, and truncates center and radius
        // to ints.
        if (highlighted) {
            canvas.setColor(color);
            canvas.drawCircle((int) bounds.getCenter().x + (int) (offsetX - this.offsetX),
                    (int) bounds.getCenter().y + (int) (offsetY - this.offsetY), (int) bounds.getRadius());
        }
    }

    public String toString() {
        return painter.toString();
    }

}
