/*
 * Tracks an axis-aligned box grown point by point and reduces it lazily to a center and a
 * bounding-circle radius. Any edge change sets radius to -1, which marks both cached values stale
 * until getCenter, getRadius, transform or intersects recomputes them. Overlap tests therefore
 * compare circles, not rectangles.
 */
package shared.onyx.geometry;

public final class BoundingBox {

    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    private double radius;    //cached
    private Point center;    //cached
    private BoundingBox cache;    //transform cache

    public BoundingBox() {
        reset();
    }

    public BoundingBox reset() {
        // Extremes start inverted so the first addPoint sets all four edges; with no points the
        // center is (0,0) and the width overflows, giving an infinite radius.
        minX = Double.MAX_VALUE;
        maxX = -Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
        radius = -1;
        return this;
    }

    public BoundingBox extend(double x1, double y1, double x2, double y2) {
        addPoint(x1, y1);
        addPoint(x2, y2);
        return this;
    }

    public BoundingBox addPoint(double x, double y) {
        if (x < minX) {
            minX = x;
            radius = -1;
        }

        if (x > maxX) {
            maxX = x;
            radius = -1;
        }

        if (y < minY) {
            minY = y;
            radius = -1;
        }

        if (y > maxY) {
            maxY = y;
            radius = -1;
        }
        return this;
    }

    /**
     * Returns a shared cached box holding only the scaled and shifted center and radius.
     */
    public BoundingBox transform(float scale, float dx, float dy) {
        updateCenterAndRadius();

        if (cache == null) {
            cache = new BoundingBox();
        }

        // Every call overwrites and returns this one object, so use the result before the next
        // transform on this box. Example: center (10,20), radius 5, scale 2, dx 1, dy 0 gives
        // center (22,40), radius 10.
        BoundingBox box = cache;
        box.center = new Point(center.x * scale + dx * scale, center.y * scale + dy * scale);
        box.radius = radius * scale;
        return box;
    }

    public boolean intersects(BoundingBox box) {
        box.updateCenterAndRadius();
        updateCenterAndRadius();
        // Comparing squared distance with the squared radius sum avoids a square root; touching
        // circles count as apart.
        double distance = center.distanceSquared(box.center);
        double distanceThreshold = this.radius + box.radius;
        return distance < distanceThreshold * distanceThreshold;
    }

    public Point getCenter() {
        updateCenterAndRadius();
        return center;
    }

    public double getRadius() {
        updateCenterAndRadius();
        return radius;
    }

    private void updateCenterAndRadius() {
        if (radius <= -1) {
            double cx = (maxX + minX) / 2.0;
            double cy = (maxY + minY) / 2.0;
            center = new Point(cx, cy);
            double width = (maxX - minX);
            double height = (maxY - minY);
            // Half the diagonal, so the circle encloses all four corners.
            radius = Math.sqrt(width * width + height * height) / 2;
        }
    }
}
