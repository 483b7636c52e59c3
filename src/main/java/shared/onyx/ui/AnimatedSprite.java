/*
 * Builds a path-drawn sprite from a growing list of SpritePart segments, where only the newest
 * part receives moves. moveTo, setPosition and extendTo forward to that part and mirror the pen
 * position; extendTo may first split off a new part so a single part does not keep growing.
 * Painting walks every part and skips those whose bounds circle misses the sprite's fixed box.
 */
package shared.onyx.ui;

import javax.microedition.ui.Graphics;

import shared.onyx.geometry.BoundingBox;
import shared.onyx.geometry.Point;
import shared.onyx.util.DynamicArray;

public class AnimatedSprite {

    private DynamicArray<SpritePart> parts;
    private SpritePart current;
    private Point origin;
    private Point position;
    private BoundingBox bounds;
    private boolean looping;

    public AnimatedSprite(int width, int height, boolean looping) {
        // Fixed at 0,0 to width,height; this is the culling target for every part.
        bounds = new BoundingBox().extend(0, 0, width, height);
        this.looping = looping;
        reset();
    }

    public void paint(Graphics canvas) {
        paintAt(canvas, origin != null ? (float) origin.x : 0, origin != null ? (float) origin.y : 0);
    }

    public void paintAt(Graphics canvas, float x, float y) {
        for (SpritePart part : parts) {
            // Parts whose shifted bounds miss the sprite bounds are skipped. canvas.getScaleFactor() is passed
            // as the scale.
            if (part.overlaps(x, y, bounds, canvas.getScaleFactor())) {
                part.paint(canvas, x, y);
            }
        }
    }

    public void paintLayer(int layer, Graphics canvas) {
        for (SpritePart part : parts) {
            part.paintLayer(layer, canvas);
        }
    }

    public void reset() {
        origin = null;
        parts = new DynamicArray<>();
        addPart();
        position = new Point();
    }

    public boolean isFinished() {
        // True while the part made by reset is still the only one and its painter reports being at
        // the origin.
        return parts.size() == 1 && current.isAnimating();
    }

    public boolean hasLineSegment() {
        for (SpritePart part : parts) {
            if (part.hasLineSegment()) {
                return true;
            }
        }
        return false;
    }

    public Point getPosition() {
        // A copy, so callers cannot move the pen through the returned point.
        return position.copy();
    }

    public void moveTo(float x, float y) {
        current.moveTo(x, y);
        position.x = x;
        position.y = y;
    }

    public void setPosition(float x, float y) {
        origin = new Point(x, y);
        current.setOffset(x, y, true);
        position.x = x;
        position.y = y;
    }

    public void extendTo(float x, float y) {
        splitIfNeeded(x, y);
        current.growTo(x, y);
        position.x = x;
        position.y = y;
    }

    /**
     * Starts a new part once the current one is complete and has many moves.
     */
    private void splitIfNeeded(float x, float y) {
        // The old part is closed at the new point, then the new part starts at the previous pen
        // position, so the growTo in extendTo continues the path unbroken: pen (5,5) and
        // extendTo(6,6) give the new part lineTo(5,5) then growTo(6,6).
        if (current.isComplete() && current.getMoveCount() >= 2000) {
            current.moveTo(x, y);
            addPart();
            current.moveTo((float) position.x, (float) position.y);
        }
    }

    private void addPart() {
        SpritePart part = new SpritePart(looping);
        parts.add(part);
        if (origin != null) {
            // false keeps the origin out of the new part's bounds, unlike setPosition.
            part.setOffset((float) origin.x, (float) origin.y, false);
        }

        current = part;
    }

    public String toString() {
        return current.toString();
    }
}
