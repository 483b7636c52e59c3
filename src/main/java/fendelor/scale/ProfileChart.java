/*
 * Lays out and paints a track's altitude profile as a chart with gridlines, axis labels and an
 * optional position marker. The constructor fixes the size, picks round distance and altitude
 * steps, and converts each point to pixel coordinates. It takes them from the packed history
 * entries when there are any, otherwise from the track points. drawChart paints onto any Graphics
 * at originX/originY with horizontal scroll scrollX, and createImage renders the same drawing into
 * an image of its own.
 */
package fendelor.scale;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;

import onyx.draw.PathCanvas;
import onyx.draw.ViewTransform;

import shared.onyx.microedition.lcdui.GraphicsContext;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.DynamicArray;

import fendelor.ui.DisplayManager;

public class ProfileChart{
    /**
     * x,y pairs per point, relative to the origin, with x already offset by leftPadding.
     */
    private int[] pointCoords;
    private int pointCount;
    private TrackPoint pathData;
    /**
     * Horizontal offset for gridlines, path, x labels and marker; the y labels are drawn
     * unscrolled.
     */
    public int scrollX;
	
    public int originX;   
    public int originY; 
    public int chartWidth;
    public int chartHeight;
    public int textColor = 0x505050;
    public int pathColor = 0x0000ff;
    /** Opacity of the profile path: half through on the map, 255 for an image of its own. */
    public int alpha = 128;
    /**
     * Starts as the minimum number of vertical gridlines; the constructor replaces it with the
     * count actually used.
     */
    private int xDivisions = 6;
    private int yDivisions = 5;
    private float xScale; 

    /**
     * Altitude of the bottom gridline, a multiple of yStep.
     */
    private int yBase;
    private int yStep;

    private int leftPadding;       
    private int bottomPadding;      
    private int markerX;
    private int labelWidth;
    private int fontHeight;    
    private String caption;
    private PathCanvas pathShape;    
    
    private String positionLabel;
    private String unitSuffix;
    private int unitSuffixOffset;
    private String positionSuffix;
    private int positionDecimals;
    private int positionKm;
    
	/**
	 * Distance per vertical gridline; labels divide it by 1000 for km.
	 */
	private int xStepUnits;
    private int totalDistance;
    
    /*
     * Compute the layout and point coordinates of the profile chart
     */
    public ProfileChart(Track track, int xOrigin, int yOrigin, int width, int height, int smallSize, String title) {
    	
		DynamicArray<TrackPoint> points = track.getPoints2();
		this.pathData=points.get(0);
		caption = title;
		
		// determine the size of the image
		if(smallSize > 0 && width==-1){
			// widen the chart, more for long tracks
			if(track.viewState.distance>50000) 
			{
				// Past 50000 distance units the chart is three times smallSize wide with three
				// times the gridlines, otherwise twice; totalDistance keeps smallSize, which
				// drawChart uses to shorten the lines.
				chartWidth=smallSize*3;
				xDivisions*=3;		
			}
			else
			{
				chartWidth=smallSize*2;
				xDivisions*=2;						
			}
			totalDistance=smallSize;
		}
		else
		{
			chartWidth=width;
			totalDistance=width;
		}
		
    	originX=xOrigin; 
    	originY=yOrigin;
		// A height of -1 means half of totalDistance, e.g. width 300 gives height 150.
		chartHeight = (height== -1)? totalDistance / 2 : height;

		// Left margin fits four digits plus 3 pixels for the y labels.
		leftPadding = DisplayManager.fontSmallPlain.stringWidth("0000")+3;

		fontHeight = DisplayManager.fontSmallPlain.getHeight();
		
		// reserve a line for the caption
		bottomPadding = ((title==null) ? 0 : fontHeight);

		float firstPoint = track.firstPoint.getAltitude();
		// Altitude span from the first point to the anchor point; spans under 50 are widened to 50
		// so an altitude step can be found.
		float tracklength = track.anchorPoint.getAltitude() - firstPoint;
		
        // use a minimum altitude range of 50
		if(tracklength<50) {tracklength = 50;}
        
        xStepUnits=0;
		// Tries steps 40000, 20000, 10000, 5000, 2500, 2000, 1000, 500, 250, 200, 100, 50, 25 and
		// keeps the first giving at least xDivisions marks. E.g. distance 12000 with xDivisions 6:
		// 2500 gives 5 marks and 2000 gives 7, so xStepUnits=2000 and xDivisions=7.
		for(int step=40000;step>=25; step >>= 1) {
		   if(step == 125*10) step = 2000;
		   if(step == 125) step = 200;
			int marks = (int)(track.viewState.distance/(float) step) + 1;
			if(marks >= xDivisions) {
		       xStepUnits=step;
		       // we use this as a counter
		       xDivisions=marks;
		       break;
			}
		}

		// Pixels per distance unit across the plot; e.g. width 300 and padding 30 over 7×2000
		// gives 270/14000 ≈ 0.019.
		xScale=(float)(chartWidth-leftPadding)/(xDivisions*xStepUnits);

		yStep = 0;
		// Tries altitude steps 400, 200, 100, 50, 25, 20, 10, 5, 2, 1; the first with at least
		// yDivisions whole steps wins, and two rows are added. E.g. span 300: 100 gives 3 and 50
		// gives 6, so yStep=50 and yDivisions=8.
		for(int step=400;step>=1; step >>= 1) {
			if(step == 12) step = 20;
			int marks=(int)(tracklength/(float) step);
			if(marks >= yDivisions) {
		       yStep=step;
		       // we use this as a counter
		       yDivisions=marks+2;
		       break;
			}
		}
		float unitsPer = ((float)(chartHeight-bottomPadding) / (float)(yStep*yDivisions));

        // Both round the first altitude down to a multiple of yStep, e.g. 437 with step 50 gives
        // 400.
        yBase = ((int)(firstPoint / (float)yStep))*yStep;
        float firstPosition=(firstPoint - (firstPoint%yStep));
		
    	int n = track.history.size();
    	int graphbottom=chartHeight;

        if(n > 0)
        {
        	pointCoords = new int[n * 2];        	
        	int j = 0;
        	for(int i=0; i < n; i++){
        		// Each entry packs distance/4 in the low 18 bits and altitude above them, so x
        		// multiplies the low part back by 4.
        		int point = ((Integer)track.history.get(i)).intValue();
		        pointCoords[j] = (int) (((point & 0x3FFFF) * 4)* xScale) + leftPadding;
		        // y rises from the chart bottom by the altitude above firstPosition.
		        pointCoords[j + 1] = graphbottom - (int) (((point >> 18) - firstPosition) * unitsPer);
		        pointCount+=2;
        		j += 2;
        	}
        }
        else {
        	// no stored profile: derive the distance from the track points
			TrackPoint lastPoint = pathData;
			
        	int pointSize = points.size();
        	pointCoords = new int[pointSize * 2];
        	float distPos = 0.0f; 
        	
        	int j = 0;
        	for(int i=0; i < pointSize; i++){
        		TrackPoint point = points.get(i);
			
        		// Running sum of distances between consecutive points; the first point is measured
        		// against itself.
        		distPos +=(float) point.distanceMeters(lastPoint);

        		pointCoords[j] = (int) (distPos*xScale) + leftPadding;        		        		
		        pointCoords[j + 1] = graphbottom - (int) ((point.getAltitude()-firstPosition) * unitsPer);			        	    		
		        pointCount+=2;
		        lastPoint = point;
        		j += 2;
        	}
		}        
    }
    /*
     * Render the profile chart
     */
    public Image createImage() {
    	// The image is tall enough for the chart plus two caption lines; translating by minus the
    	// origin puts drawChart's origin-based coordinates at 0,0.
    	Image image = Image.createImage(chartWidth, chartHeight+bottomPadding*2);
    	Graphics g = image.getGraphics();
    	g.translate(-originX,-originY);
    	drawChart(g);
    	return image;
    }
    /*
     * Paint the profile chart to a canvas
     */
	public void drawChart(Graphics g) {
        // Height of one horizontal band; when it rounds to zero nothing is painted.
        int yUnit = (chartHeight-bottomPadding) / yDivisions;
        if(yUnit==0) {
        	return;
        }

        int yBottom = originY + chartHeight;
        int xLeft = originX + leftPadding;
        int yTop = originY + bottomPadding;
    	int xRight = originX + chartWidth;
    	int lineEnd = xRight;

    	// paint the caption
        g.setFont(DisplayManager.fontSmallPlain);
	    g.setColor(pathColor);
        // The caption line appears only when a title was given: " m" at the left, "km" at the
        // right end, and the title in between.
        if(bottomPadding>0){
	    	g.drawString(" m", originX+1 , originY, 20);    			    	
        	// When totalDistance falls short of the right edge, the km label and the horizontal
        	// lines end at totalDistance past the origin.
        	if(totalDistance<xRight)
        	{
            	int newEnd = totalDistance + originX;

            	g.drawString("km", newEnd, originY, 24);
        		if(caption!=null) {
            		g.drawString(caption, newEnd/2, originY, 17);    			
        		}
            	lineEnd = newEnd;
        	}
        	else
        	{
	        	g.drawString("km", xRight, originY, 24);        		
        		if(caption!=null) {
        			g.drawString(caption, xRight/2, originY, 17);    			
        		}
        	}
        }
        // paint horizontal graticule lines in light gray
        g.setColor(0xd0d0d0);

        int lineY=yTop;
        for(int i=0; i < yDivisions; i++ ) {
        	g.drawLine(xLeft, lineY, lineEnd, lineY);
        	lineY += yUnit;
        }
        
        // save the clip, then translate graphics context by horizontal scroll position
    	int originalClipX1 = g.getClipX();
    	int originalClipY1 = g.getClipY();
    	int originalClipWidth = g.getClipWidth();
    	int originalClipHeight = g.getClipHeight();

        GraphicsContext mgc = null;
        
        if(g instanceof GraphicsContext) {
        	mgc = (GraphicsContext)g;
        }
        // lock clipping
	   	if(mgc!=null) mgc.save();
	   	
        g.translate(-scrollX, 0);
        
        // paint vertical graticule lines
        int xUnit = (chartWidth-leftPadding) / xDivisions;
	    
        g.setColor(0xd0d0d0);
        for(int x=xLeft; x < xRight; x+= xUnit) {
        	g.drawLine(x, yTop, x, yBottom);
        }


        // paint the profile path
        g.setColor(alpha << 24 | pathColor);
		if(pathShape==null) {
			pathShape=new PathCanvas();
		} else {
			pathShape.reset();
		}

		// build the path from the point coordinates
	    pathShape.moveTo(pointCoords[0] + originX, pointCoords[1] + originY);
	    for (int i = 0; i < pointCoords.length-1; i+=2) {
		    pathShape.extendLine(pointCoords[i] + originX, pointCoords[i+1] + originY);
	    }
	    // The stroke is widened to 5 for the path and reset to 1 so later lines keep normal width.
	    ViewTransform.scaleDimension(g,5);
	    pathShape.applyStyle(1, g);
	    pathShape.paintStroke(g);
	    pathShape.applyStyle(0, g);
	    ViewTransform.scaleDimension(g,1);

	    // Undoes the scroll and resets the context clip before the labels, which are then scrolled
	    // again.
	    g.translate(scrollX, 0);
        if(mgc!=null) {
        	mgc.restore();
        	mgc.save();
        }

        // scroll again for the x-scale labels
        g.translate(-scrollX, 0);

        // x-scale markers
        int step = (leftPadding+4) / xUnit;
        g.setColor(textColor);
   
        switch(step){
        case 0: {
        	float xEnd = 0.0f;
            // label every xUnit from x1
            for(int x=xLeft; x < xRight; x+= xUnit*1) {
            	// Divided by 1000 for km, so xStepUnits 2000 labels 0.0, 2.0, 4.0 and so on.
            	float xElement = xEnd/(float)1000;
            	g.drawString("" + xElement, x, yBottom + 3, 20);
            	xEnd += (float)xStepUnits*1;
        	}
        	break;
        }
        case 1: {
        	float xEnd = 0.0f;
        	// label every second xUnit from x1 
            for(int x=xLeft; x < xRight; x+= xUnit*2) {
            	float xElement = xEnd/(float)1000;
            	g.drawString("" + xElement, x, yBottom + 3, 20);
            	xEnd += (float)xStepUnits*2;
        	}
        	break;
        }    
        default:
        	// label only the start and the end
        	int ty=yBottom + 3;
        	g.drawString("0", xLeft, ty, 20);
        	// The end label is the full span xStepUnits*xDivisions in thousands.
        	float xElement = (float)(xStepUnits * xDivisions)/(float)1000;
        	g.drawString(xElement  + "", originX - leftPadding + xUnit * xDivisions, ty, 20);
        	break;
        }

		// paint position marker
        if(markerX > 0){
        	int x = markerX + xLeft;
            g.setColor(0xff0000);
        	ViewTransform.drawRoundRect(g, x, yTop, x, yBottom, 2);
			if(positionLabel!=null) {
				int lineHeight = DisplayManager.fontSmallPlain.getHeight();
				int Mod;
				int alignment;
				// The label goes left of the line when labelWidth would run past chartWidth,
				// otherwise right of it.
				if(chartWidth - x - labelWidth < 0) {             
					Mod = -2;
		            alignment = 8;
				} else {
					Mod = 2;
		            alignment = 4;
				}
	            int boxVA = alignment | 0x40;

				// up to four lines of text
				g.drawString("Position", x + Mod, yBottom - lineHeight*4, boxVA);

				// Distance through formatKm, followed by positionLabel.
				g.drawString(formatKm(positionKm) + positionLabel, x + Mod, yBottom - lineHeight*3, boxVA);
				
				if(unitSuffix!=null){
					g.drawString(unitSuffixOffset + unitSuffix, x + Mod, yBottom - lineHeight*2, boxVA);					
				}
    			
                if(positionSuffix!=null) {
    				// positionDecimals is shown as hours and minutes.
    				g.drawString(formatTime(positionDecimals, false) + positionSuffix, x + Mod, yBottom - lineHeight*1, boxVA);					
                }    			    			 
            }
			else {
				// draw only the POS flag
				g.drawString("POS.", x + 1, yBottom - 2, 68);
			}
		}
        // undo the scroll translation, restore the clip and unlock clipping
        g.translate(scrollX, 0);
        // Restores the clip saved before scrolling.
        g.setClip(originalClipX1, originalClipY1, originalClipWidth, originalClipHeight);

        if(mgc!=null) mgc.restore();

        // y-scale markers
        
        g.setColor(textColor);
        // The top label is yBase + yStep*yDivisions and drops one yStep per band; e.g. yBase 400,
        // yStep 50 and 8 bands give 800, 750 and so on down.
        int yPos = yStep * yDivisions;

        // Same spacing rule as the x labels, using font height: 0 labels every band, 1 every
        // second, 2 top, middle and bottom, more only top and bottom.
        step = (fontHeight+4) / yUnit;

        switch(step){
        case 0:
        	for(int y=yTop; y < yBottom; y+= yUnit*1 ) {
        		g.drawString("" + (yBase+yPos), 1+originX, y, 20);
        		yPos -= yStep*1;
        	}
        	break;
        case 1:
        	for(int y=yTop; y < yBottom; y+= yUnit*2 ) {
        		g.drawString("" + (yBase+yPos), 1+originX, y, 20);
        		yPos -= yStep*2;
        	}
        	break;
        case 2:
        	g.drawString("" + ((yPos/2)+yBase), 1+originX, yTop + (chartHeight-bottomPadding) / 2, 20);
    		g.drawString("" + (yPos+yBase), 1+originX, yTop, 20);
    		g.drawString("" + yBase, 1+originX, yBottom, 20);
        	break;
        default:
    	    g.drawString("" + (yPos+yBase), 1+originX, yTop, 20);
    	    g.drawString("" + yBase, 1+originX, yBottom, 20);
        	break;
        }

        // Paint main axis lines in light gray
		g.setColor(0xd0d0d0);
        // Axis lines are drawn last, over the path.
        ViewTransform.drawRoundRect(g, xLeft, yBottom, lineEnd, yBottom, 3);
        ViewTransform.drawRoundRect(g, xLeft, yTop, xLeft, yBottom, 3);
    }
	private String formatKm(int distance) {
		// Integer division drops the last digit before the double division, e.g. 12345 gives 1234
		// and then "12.34".
		double formatAltitude = distance/10;
        return String.valueOf(formatAltitude/100);
	}
	private String formatTime(int totalSeconds, boolean appendUnits) {
	    // Seconds are dropped: 3725 gives "01h02", 125 gives "02", plus "min" only without hours
	    // and with appendUnits.
	    int h = totalSeconds / 3600;
	    int m = (totalSeconds - h * 3600) / 60;
	    
        StringBuffer buffer = new StringBuffer();

        if(h > 0) {
        	if(h < 10) {
        		buffer.append('0');
        	}
        	buffer.append(String.valueOf(h));
			buffer.append("h");
            if(m < 10) {
        		buffer.append('0');
        	}
        	buffer.append(String.valueOf(m));
        }
        else
        {
            if(m < 10) {
        		buffer.append('0');
        	}
        	buffer.append(String.valueOf(m));

            if(appendUnits)
            	buffer.append("min");
        }
        return buffer.toString();
    }
}
