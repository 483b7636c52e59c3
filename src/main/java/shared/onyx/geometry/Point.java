/*
 * Holds a mutable 2D point with squared-distance helpers, including the squared distance from a
 * point to a segment. Triangle is used by segmentDistanceSquared as a holder whose area field
 * receives the projection parameter.
 */
package shared.onyx.geometry;

public final class Point {

    public double x;
    public double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point() {
        super();
    }

    public static class Triangle {

        public double area;

        Point[] vertices = {
            new Point(),
            new Point(),
            new Point()
        };
    }

    public Point copy() {
        return new Point(x, y);
    }

    public double distanceSquared(Point point) {
        double dx = x - point.x;
        double dy = y - point.y;
        return dx * dx + dy * dy;
    }

    /**
     * Squared distance from v to the segment lineFrom-lineTo; the projection
     * parameter along the segment is stored in triangle.area when given.
     */
    public static double segmentDistanceSquared(Point lineFrom, Point lineTo, Point v, Triangle triangle) {
        double dx = lineTo.x - lineFrom.x;
        double dy = lineTo.y - lineFrom.y;
        // t is the unnormalized dot product: t <= 0 puts the projection at or before lineFrom,
        // which also covers a zero-length segment, and t >= len2 puts it at or past lineTo.
        double t = (v.x - lineFrom.x) * dx + (v.y - lineFrom.y) * dy;

        if (t <= 0) {
            if (triangle != null) {
                triangle.area = 0;
            }

            return v.distanceSquared(lineFrom);
        }

        double len2 = dx * dx + dy * dy;
        if (len2 <= t) {
            if (triangle != null) {
                triangle.area = 1;
            }

            return v.distanceSquared(lineTo);
        }

        // Example: segment (0,0)-(4,0) and v (1,3) give t 4, len2 16, t 0.25, projection (1,0) and
        // result 9.
        t /= len2;
        double px = lineFrom.x + t * dx;
        double py = lineFrom.y + t * dy;
        dx = px - v.x;
        dy = py - v.y;
        if (triangle != null) {
            triangle.area = t;
        }

        return dx * dx + dy * dy;
    }

    public String toString() {
        return "Point2d(" + x + "," + y + ")";
    }
}
