/*
 * Stores a closed polygon as an array of at least three vertices plus its bounds, and tests point
 * containment with an even-odd crossing count.
 */
package shared.onyx.geometry;

import shared.onyx.geo.BoundingBox;
import shared.onyx.util.DynamicArray;

public class Polygon {

    private final BoundingBox box = BoundingBox.empty();
    private final Point[] vertices;

    public Polygon(DynamicArray<Point> points) {
        vertices = points.toArray(new Point[points.size()]);
        // The count is checked after copying, so fewer than three points throws a
        // RuntimeException.
        checkVertexCount();

        for (Point vertex : points) {
            box.extendTo(vertex.x, vertex.y);
        }
    }

    public Point[] getVertices() {
        return vertices;
    }

    /**
     * Even-odd ray casting test, after a quick bounds check.
     */
    public boolean contains(Point point) {
        if (box.containsPoint(point.x, point.y)) {
            int i, j;
            boolean result = false;
            for (i = 0, j = vertices.length - 1; i < vertices.length; j = i++) {
                // An edge counts only if it straddles the point's horizontal line, which also
                // keeps the denominator nonzero, and its crossing lies right of the point; j
                // trails i, so the last vertex connects back to the first.
                if ((vertices[i].y > point.y) != (vertices[j].y > point.y)
                        && point.x < (vertices[j].x - vertices[i].x) * (point.y - vertices[i].y) / (vertices[j].y - vertices[i].y) + vertices[i].x) {
                    result = !result;
                }
            }

            return result;
        }

        return false;
    }

    private void checkVertexCount() {
        if (vertices.length < 3) {
            throw new RuntimeException("Polygon must have at least 3 points");
        }
    }
}
