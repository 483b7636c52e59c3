/*
 * Holds six points that are set once at construction and read through getters; empty() builds all
 * six at 0,0, which is the default DevicePlatform.getBounds returns.
 */
package shared.onyx.device;

import shared.onyx.geometry.Point;

public class HexagonPoints {

    private Point pointA;
    private Point pointB;
    private Point pointC;
    private Point pointD;
    private Point pointE;
    private Point pointF;

    public HexagonPoints(Point pointA, Point pointB, Point pointC, Point pointD, Point pointE, Point pointF) {
        this.pointA = pointA;
        this.pointB = pointB;
        this.pointC = pointC;
        this.pointD = pointD;
        this.pointE = pointE;
        this.pointF = pointF;
    }

    /**
     * Each call builds six separate Point objects, so no two results share a point.
     */
    public static HexagonPoints empty() {
        return new HexagonPoints(new Point(0.0, 0.0), new Point(0.0, 0.0), new Point(0.0, 0.0), new Point(0.0, 0.0), new Point(0.0, 0.0), new Point(0.0, 0.0));
    }

    public Point getPointA() {
        return pointA;
    }

    public Point getPointB() {
        return pointB;
    }

    public Point getPointC() {
        return pointC;
    }

    public Point getPointD() {
        return pointD;
    }

    public Point getPointE() {
        return pointE;
    }
}
