/*
 * Builds a ScaleBar from up to three track series picked by the graph settings and paints it into
 * three CanvasView layers: the left one draws the value labels of each series, the main one the
 * grid, the series and the marker of the selected position, and the right one the legend. The main
 * layer's paint does the relayout; when its size differs from the cached size it resizes the bar,
 * rebuilds the total texts and repaints the left layer. updateFromPosition stores the values at a
 * coordinate, and drawInfo turns the stored distance into the marker's x position.
 */
package fendelor.scale;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.CanvasView;
import javax.microedition.midlet.MIDlet;

import onyx.draw.ViewTransform;

import shared.onyx.geo.Coordinate;
import shared.onyx.track.Track;
import shared.onyx.track.TrackStats;

import fendelor.ui.DisplayManager;

/**
 * Overlay that shows the track graphs with their scale, axis labels and legend,
 * together with the values at the selected position.
 */
public class ScaleOverlay {

    /** The overlay layers. */
    private CanvasView mainLayer,leftLayer,rightLayer;

    /** The scale layout of the graphs. */
    private ScaleBar bar;

    /** The values at the selected position and the width of the distance label. */
    private int rangeValue,labelX,durationValue,labelWidth;
    /**
     * Total texts built by updateLabels; each stays null when its total is too small, and drawInfo
     * then skips it.
     */
    private String distanceText,heightText,durationText;

    /** The distance of the selected position. */
    private float scaleLimit;
    /**
     * Size seen by the last main layer paint, compared on every paint to detect a resize.
     */
    private int viewWidth,viewHeight;

    /**
     * Set only when settings are given; a new overlay configured with null settings keeps them
     * false, so no values are drawn next to the marker.
     */
    private boolean showDistance,showHeight,showDuration;

    private Track track;

    /**
     * Each layer is created and added to the bar only when its check in configure passes.
     */
    private SpeedLayer distanceOverlay=null;
    private ElevationLayer trackOverlay=null;
    private ProfileGraph elevationOverlay = null;

    /**
     * Creates the scale overlay and its layers. The layout
     * depends on the graph settings.
     */
    public ScaleOverlay(Track solve, GraphOptionsForm settings) {
        // Must be set before configure, which reads the track.
        this.track = solve;

        // On this first call the layers are still null, so the repaint step in configure does
        // nothing.
        configure(settings);
        createLayers();
    }

    /**
     * Configures the scale bars based on the data of the track.
     * The configuration depends on the graph settings.
     */
    public void configure(GraphOptionsForm settings) {
        // Zeroing the cached size makes the next main layer paint call setSize and updateLabels
        // for the new bar.
        viewWidth=0;
        viewHeight=0;
        bar = new ScaleBar();
        Track solve = this.track;

        // Add the graphs enabled in the settings
        if (solve.viewState.getSpeed(true)>1 && (settings==null || settings.speedGraphCheck.isChecked())) {
            // The order of addSeries fixes the order of label columns and legend entries, and
            // ScaleBar.setScale re-chooses the step from the first series only.
            distanceOverlay=new SpeedLayer(solve);
            bar.addSeries(distanceOverlay);
        }

        if (solve.viewState.getHeartRate(true)>0 && (settings==null ||settings.altitudeGraphCheck.isChecked())) {
            trackOverlay=new ElevationLayer(solve);
            bar.addSeries(trackOverlay);
        }


        // This graph is gated only by the settings, with no check on the track data.
        if (settings==null || settings.lastGraphCheck.isChecked()) {
            elevationOverlay=new ProfileGraph(solve);
            bar.addSeries(elevationOverlay);
        }
        if (settings!=null) {
            showHeight = settings.gradeGraphCheck.isChecked();
            showDuration = (settings.slopeGraphCheck.isChecked());
            showDistance = settings.bearingGraphCheck.isChecked();
        }

        hideLayers();
    }

    private void hideLayers() {
        // Layers are null during the constructor's call to configure.
        if (mainLayer!=null) mainLayer.repaintAll();
        if (leftLayer!=null) leftLayer.repaintAll();
        if (rightLayer!=null) rightLayer.repaintAll();
    }

    /** Sets the horizontal scale of the graphs. */
    public void setScale(double scale) {
        bar.setScale(scale);
    }


    public CanvasView getLeftLayer() {
        return leftLayer;
    }

    public CanvasView getRightLayer() {
        return rightLayer;
    }

    public CanvasView getMainLayer() {
        return mainLayer;
    }

    public int getBarSpan() {
        // layoutSeries also recomputes title and value widths, which drawSeriesLabels and
        // drawLegend use for spacing.
        return bar.layoutSeries()+ MIDlet.dpToPx(4);
    }

    public int getLineHeight() {
        return DisplayManager.fontSmallPlain.getHeight();
    }

    public void updateFromPosition(Coordinate at) {

        // With no track history nothing changes; a null coordinate or an unknown position sets the
        // limit to 0, which hides the marker.
        if (track!=null && track.history!=null) {
            if (at!=null) {

                // As used below, the first entry is the distance and the second the duration.
                int[] info=track.viewState.getDistanceAndTimeAt(at);
                if (info!=null) {
                    setValues(info[0],TrackStats.getDistanceUpTo(track.state.trackPoints,info[0]),info[1]);
                } else {
                    setLimit(0);
                }
            } else {
                setLimit(0);
            }
        }
    }


    private void createLayers() {
        leftLayer=new CanvasView() {
            @Override
            public void paint(Graphics g) {
                fillLayer(this, g, 0xFFFFFF);
                if (!bar.isEmpty()) bar.drawSeriesLabels(g);
            }
        };
        mainLayer=new CanvasView() {
            @Override
            public void paint(Graphics g) {
                fillLayer(this, g, 0xFFFFFF);
                int w = g.getWidth();
                int h = g.getHeight();

                // Relayout when the layer size changes
                if(w != viewWidth || h != viewHeight) {
                    // Caching the size first lets later paints at the same size skip the relayout.
                    viewWidth = w;
                    viewHeight = h;

                    if (!bar.isEmpty()) {
                        bar.setSize(w,h);
                        updateLabels(track);
                        // The left layer's labels depend on the height set by setSize, so it is
                        // repainted.
                        if (leftLayer!=null) leftLayer.repaintAll();
                    }
                }

                if (!bar.isEmpty()) bar.drawGrid(g);
                drawInfo(g);
            }
        };

        rightLayer=new CanvasView() {
            @Override
            public void paint(Graphics g) {
                fillLayer(this, g, 0xFFFFFF);
                if (!bar.isEmpty()) bar.drawLegend(g);
            }
        };
    }

    /**
     * Draws the marker of the selected position and the values
     * at that position.
     */
    private void drawInfo(Graphics g) {
        // Positive only while a selected distance lies inside the span of the scale.
        int p=computeBarLength();
        if (p>0) {
            int f= DisplayManager.fontSmallPlain.getHeight();
            int ic=MIDlet.dpToPx(4);

            g.setColor(0xFF0000);
            // The marker line stops one font height above the bottom, leaving the axis label row
            // free.
            ViewTransform.drawRoundRect(g,p,0,p,g.getHeight()-f,2);
            g.fillTriangle(p-ic,0, p,ic,p+ic,0);

            // Put the labels left of the marker when they do not fit on the right
            int left=ic;
            // For example, with the marker at 200, labelWidth 60 and width 260, 200+90 exceeds
            // 260, so the labels move to the left and the anchor switches from 20 to 24.
            if ((p+labelWidth*1.5f)>g.getWidth()) left=-ic;
            int ali;
            if (left>0) ali=20;
            else ali=24;

            // The duration and height values are also shown only when a total distance text
            // exists.
            if (distanceText!=null) {
                if (showDistance) {
                    g.drawString(formatKm(rangeValue)+distanceText,p+left,0,ali);

                }

                if (showDuration && durationText!=null) {
                    g.drawString(formatDuration(durationValue,false)+durationText,p+left,f,ali);   }

                if(showHeight && heightText!=null) {
                    g.drawString(labelX+heightText,p+left,f*2,ali);
                }
            }
        }
    }

    /** Update the values for the current track. */
    private void updateLabels(Track solve) {
        // The duration runs from the first to the last point's timestamp, in whole seconds;
        // 5400000 ms gives 5400.
        int distance=(int)solve.viewState.distance;
        int ascent=(int)solve.viewState.ascent;
        int duration = 0;
        int s=solve.getPointCount();

        if (s>0) {
            duration=(int)((solve.getPoint(s-1).getTimeMillis()-solve.getPoint(0).getTimeMillis())/1000L);
        }

        distanceText=distance>0?" von "+formatKm(distance)+"km":null;
        durationText=duration>60?" von "+formatDuration(duration,true):null;
        heightText=ascent>0?" von "+ascent+"m":null;

        if (distanceText!=null) {
            // Only the total part is measured, not the value placed before it.
            labelWidth=DisplayManager.fontSmallPlain.stringWidth(distanceText);
        }
    }

    private void setLimit(float limit) {
        this.scaleLimit=limit;
    }

    private int computeBarLength() {
        // Example: stepIndex 5 and stepValue 2000 give 10000; a limit of 2500 on a 400 wide view
        // puts the marker at 2500*(400/10000)=100.
        float base=bar.stepIndex*bar.stepValue;
        if(base>scaleLimit && scaleLimit>0) {
            return (int)(scaleLimit*(viewWidth/base));
        } else {
            return 0;
        }
    }


    /** Sets the values shown at the selected position. */
    private void setValues(int distance,int distanceLabel,int duration) {
        setLimit(distance);
        this.rangeValue = distance;
        this.durationValue = duration;
        labelX=distanceLabel;
    }

    /**
     * Converts the value in mts to km string.
     */
    private String formatKm(int mts) {
        // The integer division drops the last digit before dividing by 100.0, so 12345 becomes
        // 1234 and then 12.34.
        final int FACTOR = 10;
        double d=(mts/FACTOR)/(100.0*FACTOR/FACTOR);
        return String.valueOf(d);
    }

    private String formatDuration(int time, boolean unit) {

        // Seconds are dropped: 5400 gives hours 1 and minutes 30, shown as 01h30; 3000 gives 50,
        // shown as 50min when the unit is asked for.
        int hours=time/3600;
        int minutes=(time-hours*3600)/60;
        StringBuffer buffer=new StringBuffer();

        if(hours>0) {
            if(hours<10) buffer.append('0');
            buffer.append(String.valueOf(hours));
            buffer.append("h");
            if(minutes<10) buffer.append('0');
            buffer.append(String.valueOf(minutes));
        } else {
            if(minutes<10) buffer.append('0');
            buffer.append(String.valueOf(minutes));
            if(unit) buffer.append("min");
        }

        return buffer.toString();
    }

    /**
     * Each paint starts by filling the whole layer, so nothing from an earlier paint remains.
     */
    private void fillLayer(CanvasView target, Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0.0F,0.0F,target.getWidth(),target.getHeight());
    }
}
