/*
 * Base for series built from the track's visible points: a subclass supplies computeDistances with
 * one value per point, and the constructor uses the largest value as the series range and the
 * track's view distance as its value. layoutPoints maps each point to screen coordinates, x from
 * the point's distance and the bar's step product, y from the value and the step times
 * pixelsPerUnit, and drawSeries strokes them as one path. layoutPoints reads owner, so it needs
 * the series added to a ScaleBar first.
 */
package fendelor.scale;

import javax.microedition.ui.Graphics;

import onyx.draw.PathCanvas;
import onyx.draw.ViewTransform;

import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.DynamicArray;

/**
 * A scale series that shows some property along the track. The values are
 * computed separately for every track point.
 */
public abstract class
        ScalePath
        extends ScaleDivision {

    /** Readonly hook variables. */
    protected int[] coords;
    /**
     * One value per visible point; coords holds an x and y pair for each.
     */
    protected float[] distances;
    protected Track track;
    private PathCanvas path;

    public ScalePath(Track track, String title) {
        this.setValue(track.viewState.distance);
        this.track=track;
        distances=computeDistances(track.getVisiblePoints());
        float maxv=0;
        for (int i=0;i<distances.length;i++)
            if (maxv < distances[i]) maxv=distances[i];
        setRange(0,maxv);
        coords = new int[distances.length*2];
        this.title=title;
    }

    @Override
    public void layoutPoints(int max, int skip, int dy) {
        double min = getStep();
        // Example: skip 200, step 10 and pixelsPerUnit 5 give 4, so a value of 25 lands at
        // 200-100+dy.
        float hspan=(float)skip/(float)(min*owner.pixelsPerUnit);
        float vspan=(float)max/(float)(owner.stepIndex*owner.stepValue);

        DynamicArray<TrackPoint> points=track.getVisiblePoints();
        // Rebuilt when the visible point count changed, keeping both arrays in step with the
        // points.
        if (points.size()!=distances.length) {
            distances=computeDistances(points);
            coords = new int[distances.length*2];
        }
        for(int i=0,c=0;i<distances.length;i++) {
            float length=distances[i];
            TrackPoint p=points.get(i);
            // A null point keeps its previous coordinates.
            if (p!=null) {
                coords[c]=(int) ((p.distance)*vspan);
                coords[c+1]=skip-(int) (length*hspan)+dy;
            }
            c=c+2;
        }
    }

    /** The rendering hook. */
    @Override
    public void drawSeries(Graphics g) {
        g.setColor(color);
        if (path==null) path = new PathCanvas();
        else path.reset();
        // Nothing is drawn without at least one visible point.
        if (coords.length==0) return;
        path.moveTo(coords[0], coords[1]);
        // The loop starts at the first pair, so the first segment runs from the start point to
        // itself.
        for (int i=0;i<coords.length-1;i=i+2)
            path.extendLine(coords[i],coords[i+1]);

        // The scaling is set to 2 only for the stroke and put back to 1 afterwards.
        ViewTransform.scaleDimension(g,2);
        path.applyStyle(1,g);

        path.paintStroke(g);
        path.applyStyle(0,g);
        ViewTransform.scaleDimension(g,1);
    }

    public abstract float[] computeDistances(DynamicArray<TrackPoint> points);
}
