package fendelor.scale;

import java.util.ArrayList;

import javax.microedition.ui.Graphics;

import onyx.draw.ViewTransform;

import shared.onyx.lang.StringTable;

import fendelor.ui.DisplayManager;

/**
 * The scale bar groups the series and draws the horizontal scale and labels. It also
 * computes basic layout properties of the scale bar like label widths.
 */
class ScaleBar {

    /** The bar width and height, labels and lines. */
    public int width,height,stepValue,stepIndex,pixelsPerUnit;
    private int minStep,maxStep;

    private ArrayList<ScaleDivision> series=new ArrayList<ScaleDivision>();


    public ScaleBar() {
        setScale(1);
    }

    /** Adds a division axis or data. */
    public void addSeries(ScaleDivision div) {
        if (div!=null) {
            // The horizontal step follows the value of each newly added series. setScale later
            // uses only the first series.
            chooseStep(div.getValue());
            series.add(div);
            chooseDivision();
            // owner must be set before setSize, because layoutPoints reads the owner's step
            // fields.
            div.owner=this;
        }
    }

    public boolean isEmpty() {
        return series.isEmpty();
    }

    public void drawGrid(Graphics g) {
        // Guards the divisions below against zero.
        if (pixelsPerUnit==0 || stepIndex==0) return;
        g.getWidth();
        // stepx is the row spacing and stepy the column spacing. The grid starts one font line
        // below the top.
        int stepx=height/pixelsPerUnit;
        int stepy=width/stepIndex;
        if (stepx==0 || stepy==0) return;

        int r=height;
        int b=width;
        float txtCount=0;
        int lineHeight=DisplayManager.fontSmallPlain.getHeight();

        g.setFont(DisplayManager.fontSmallPlain);

        // Default color is grey
        g.setColor(0xc0c0c0);

        // Draw horizontal lines, the bottom one thicker
        for (int v=r;v>=0;v-=stepx) {
            int y=v+lineHeight;
            g.drawLine(0,y,b,y);
            if (v==r) ViewTransform.drawRoundRect(g,0,y,b,y,3);
            else ViewTransform.drawRoundRect(g,0,y,b,y,1);
        }

        // Draw vertical lines
        for (int x=0;x<b;x+=stepy)
            ViewTransform.drawRoundRect(g,x,lineHeight,x,r+lineHeight,1);

        for (int x=0;x<b;x+=stepy) {
            // Labels are multiples of stepValue divided by 1000 in float, so stepValue 500 gives
            // 0.0, 0.5, 1.0.
            g.drawString(""+(txtCount/1000),x,r+lineHeight+3,20);
            txtCount+=stepValue;
        }

        g.drawString(StringTable.axisUnit,b,r+lineHeight+3,24);

        // Then draw in front
        for (ScaleDivision i:series) i.drawSeries(g);
    }


    public void drawSeriesLabels(Graphics g) {
        g.setFont(DisplayManager.fontSmallPlain);
        if (pixelsPerUnit==0) return;
        int df=height/pixelsPerUnit;
        if (df==0) return;
        int r=height;
        // aboff is about minus half a font height, so each label sits half a line below its row.
        // Font height 13 gives -7.
        int aboff=DisplayManager.fontSmallPlain.getHeight()/2-DisplayManager.fontSmallPlain.getHeight();
        int xm=4;

        // Draw the values of each series next to each other
        for (ScaleDivision i:series) {
            int step=getSeriesStep(i);

            // Rows count down from baseline + step*pixelsPerUnit. Baseline 0, step 20 and 5 rows
            // give the labels 100, 80, 60, 40, 20.
            int numy=i.getBaseline()+step*pixelsPerUnit;

            g.setColor(i.color);
            for (int v=0;v<r;v+=df) {
                int text=numy;
                g.drawString(""+text,xm,v-aboff,20);
                numy-=step;
            }
            // Columns are valueWidth + 6 apart, so layoutSeries must have run first.
            xm=xm+2+i.valueWidth+4;
        }
    }

    public void drawLegend(Graphics g) {
        int x;
        g.setFont(DisplayManager.fontSmallPlain);
        x=4;
        for (ScaleDivision i : series) {
            g.setColor(i.color);
            g.drawString(i.title,x,0,20);
            x=x+i.titleWidth+10;
        }
    }

    public int getSeriesStep(ScaleDivision div) {
       return (int)div.getStep();
    }

    public void setSize(int rawWidth,int rawHeight) {
        int f=DisplayManager.fontSmallPlain.getHeight();
        // Leaves room for the top and bottom text lines plus 4 pixels. A non-positive result keeps
        // the previous height.
        int w=rawHeight - f - f - 4;
        if(w<=0) w=height;
        width=rawWidth;
        height=w;
        for (ScaleDivision i:series) i.layoutPoints(width,height,f);
    }

    /** Updates the label widths and colors and returns the width of the value label columns. */
    public int layoutSeries() {
        int switchWidth=0;
        // Only series with color -1 get a color: 0xFF, 0xFF00, 0xFF0000, 0xFF000000, then 0 once
        // the shift overflows.
        int colors=0xFF;
        for (ScaleDivision d:series) {
            double labelMax=pixelsPerUnit*d.getStep()+d.getBaseline();
            d.titleWidth=DisplayManager.fontSmallPlain.stringWidth(d.title);
            d.valueWidth=DisplayManager.fontSmallPlain.stringWidth(""+((int)labelMax));
            switchWidth += d.valueWidth + 6;
            if (d.color==-1) {
                d.color=colors;
                colors<<=8;
            }
        }

        return switchWidth;
    }

    /**
     * Sets the scale for the horizontal span. The number of steps is chosen
     * between 4 and 7 times the rounded scale.
     */
    public void setScale(double value) {
        // The scale is rounded to the nearest integer, and only a changed value recomputes. A
        // scale of 0.4 gives minStep and maxStep 0, so no count is tried and the step stays as it
        // was.
        int v=(int)(value+0.5);
        if (v != minStep/4) {
            minStep = 4 * v;
            maxStep = 7 * v;

            if(series.size()>0) chooseStep(series.get(0).getValue());
        }
    }

    /**
     * Chooses the number of steps and the nice step value whose product exceeds
     * the value least. Stores the result to stepIndex and stepValue.
     */
    private void chooseStep(double value) {
        double minError=value;
        double nicest=0;
        if (value<=0) return;
        // Counts run from minStep to maxStep-1. Example: value 10000 with counts 4 to 6 gives
        // 4x3000 (overshoot 2000), 5x3000 (5000) and 6x2000 (2000). The strict comparison keeps
        // 4x3000. An overshoot of value or more is never taken, and steps below 1 truncate to 0.
        for (int s=minStep;s<maxStep;s++) {
            nicest=ScaleDivision.niceStep(value/s);
            double diff=s*nicest-value;
            if(minError>diff) {
                stepValue=(int)nicest;
                stepIndex=s;
                minError=diff;
            }
        }
    }


    /** For the current set of series chooses the vertical division. */
    void chooseDivision()  {
        for (int i = 4; i < 7; i++) {
            double e=averageError(i);
            if(e<averageCurrent()) applyDivision();
            else pixelsPerUnit=i;
        }
    }

    private double averageError(int idx) {
        double sum=0;
        for (ScaleDivision d:series) {
            d.computeStep(idx);
            sum+=d.getTickError();
        }

        // Only reached after a series is added, so size is at least 1.
        return sum/series.size();
    }

    private void applyDivision() {
        for (ScaleDivision d:series) d.commitStep();
    }

    private double averageCurrent() {
        double sum=0;
        for (ScaleDivision d:series) sum+=d.getTickError();
        return sum/series.size();
    }
}
