package fendelor.scale;

import javax.microedition.ui.Graphics;

/**
 * A series of the scale bar, providing the information needed for layout
 * and rendering.
 */
abstract public class ScaleDivision {
    public String title;
    public int titleWidth;
    public int valueWidth;

    /** The color used. */
    public int color;

    /**
     * Index 0 holds the current step and tick value. commitStep copies it to index 1.
     */
    private double[] ticks=new double[2];
    /** The step of the divisions. */
    private double[] divisions=new double[2];
    private double minSpan,span,value;

    /** The vertical offset for the series. */
    protected int baseline;

    protected ScaleBar owner;

    /** Default constructor, needs setting of range to be useful. */
    public ScaleDivision() {
    }

    /**
     * Creates a new division.
     */
    public ScaleDivision(double minv,double maxv,double used,double ms) {
        this.minSpan=ms;
        setRange(minv,maxv);
        setValue(used);
    }

    /** Updates the range, which is at least the minimal span. */
    public void setRange(double minv,double maxv) {
        // span is max(maxv-minv, minSpan). With the default constructor minSpan is 0, so span
        // never drops below 0.
        maxv-=minv;
        if(maxv<minSpan) {
            this.span=minSpan;
        } else {
            this.span=maxv;
        }
    }

    public double getStep() {
        double d=divisions[0];
        // Any step whose integer part is 0 is reported as 1, so 0.5 becomes 1. Larger steps are
        // returned unchanged, fractions included.
        return ((int)d)==0?1:d;
    }

    public void setValue(double div) {
        this.value=div;
    }

    public double getValue() {
        return value;
    }

    public int getBaseline() {
        return baseline;
    }

    /** Computes properties needed in rendering. */
    public void computeStep(int pixelsPerUnit) {
        // Example: span 730 and pixelsPerUnit 5 give step niceStep(146) = 200 and tick value
        // 100/(5*200)*730 = 73, the percentage of 5 rows of 200 that the span fills.
        divisions[0]=niceStep(span/pixelsPerUnit);
        ticks[0]=(100.0/(pixelsPerUnit*divisions[0]))*span;
    }

    public double getTickError() {
        return ticks[0];
    }

    /** Stores the current rendering properties. */
    public void commitStep() {
        divisions[1]=divisions[0];
        ticks[1]=ticks[0];
    }

    /** The abstract layout hook. */
    abstract public void layoutPoints(int max, int skip, int dy);

    /** The abstract rendering hook. */
    abstract public void drawSeries(Graphics g);

    /**
     * Returns the value rounded up to a general "nice" value,
     * i.e. a value that is easy to read: a multiple of a power of ten.
     */
    public static double niceStep(double v) {
        // For positive v the result is strictly above v: 146 gives 200, 200 gives 300, and 7 gives
        // 10 because factor becomes 5. For v of 0 or below, factor is 0 or NaN and 1 is returned.
        double p=Math.floor(Math.log10(v));
        double factor=Math.pow(10,p);
        if (factor==1 && v>5) factor=5;
        for (int i=1;i<=10;i++)
            if (v<i*factor) return i*factor;
        return 1;
    }

    @Override
    public String toString() {
        return "Div = "+span+" "+getStep();
    }
}
