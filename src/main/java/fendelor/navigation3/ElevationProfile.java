/*
 * Builds and paints an altitude-over-distance chart for a Track, with grid lines, axis labels, a
 * filled profile curve and an optional position marker. The constructor chooses the chart width,
 * picks rounded step sizes for both axes and turns the track into an array of pixel points
 * relative to the origin. updateLabels and setPosition or setMarker fill the texts and marker that
 * draw shows. Only then is draw called. Within draw, the grid, curve, x labels and marker are
 * shifted by scrollOffset, while the y labels, the column behind them and the frame stay fixed.
 */
package fendelor.navigation3;

import javax.microedition.ui.Graphics;

import onyx.draw.PathCanvas;
import onyx.draw.ViewTransform;
import shared.onyx.microedition.lcdui.GraphicsContext;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.DynamicArray;
import fendelor.ui.DisplayManager;

public class ElevationProfile {

	/**
	 * Horizontal pixel shift applied in draw to the scrolling content; the y-label column and
	 * frame ignore it.
	 */
	public int scrollOffset = 0;
	public int textColor = 0x505050;
	public int pathColor = 255;
		
	private TrackPoint firstPoint;
	private PathCanvas pathShape;
	private String label;
	
	private float xScale;
	private int yStep;
	/**
	 * Interleaved x,y pixel pairs relative to originX/originY, built once in the constructor and
	 * reused by each draw.
	 */
	private int[] points;
	private int pointCount = 0;
	
	/**
	 * width is the full chart width, possibly wider than the visible pane when the chart scrolls.
	 */
	public int width, originY, originX, height;
	private int yBase;

	private int xDivisions = 6, yDivisions = 5;
	private int xStepUnits;
	
	/**
	 * Position values set by setPosition and texts set by updateLabels, used only for the marker
	 * key in draw. markerX is 0 when no marker is drawn.
	 */
	private int duration; private String durationText; private int ascent; private String ascentText; private int distance; private String distanceText; private int distanceTextWidth; private int markerX;

	private int leftPadding, fontHeight;
	private int bottomPadding;
	/**
	 * The visible pane width. When it is smaller than the chart's right edge, labels and frame are
	 * limited to it.
	 */
	private int chartWidth;

	public ElevationProfile (Track track, int originX, int originY, int paneWidth, int paneHeight, int visibleWidth, String label) {
		DynamicArray<TrackPoint> trkPoints = track.getPoints2();
		this.firstPoint = trkPoints.get(0);
		
		this.label = label;
		
		// Passing paneWidth -1 with a visible width makes the chart scroll. Tracks over 50000 get
		// three visible widths and three times the x divisions, others two. For example,
		// visibleWidth 240 and distance 30000 give width 480, xDivisions 12 and chartWidth 240.
		if (visibleWidth > 0 && paneWidth == -1) {
			if (track.viewState.distance > 50000f) {
				width = 3*visibleWidth;
				xDivisions *= 3;
			}
			else {
				width = 2*visibleWidth;
				xDivisions *= 2;
			}
			paneWidth = visibleWidth;
		}
		else {
			width = paneWidth;
		}
		// Store drawing and style attributes
		chartWidth = paneWidth;
		this.originY = originY; this.originX = originX;
		// With paneHeight -1 the height is half the pane width, e.g. 120 for 240.
		height = (paneHeight == -1) ? paneWidth/2 : paneHeight;
		
		leftPadding = DisplayManager.fontSmallPlain.stringWidth("0000") + 3;
		fontHeight = DisplayManager.fontSmallPlain.getHeight();
		// The label row sits at the top, above the plot, and only exists when a label is given.
		bottomPadding = label == null ? 0 : fontHeight;
		
		// Compute translation
		float baseAlt = track.firstPoint.getAltitude();
		float altRange = track.anchorPoint.getAltitude() - baseAlt;
		// The altitude span is floored at 50 so flat tracks still get a readable y scale.
		if (altRange < 50f) altRange = 50f;
		
		// X-axis step candidates in metres: halving from 40000 down to 25, with 1250 replaced by 2000 and 125 by 200
		xStepUnits = 25;
		// Picks the largest step whose division count, floor(distance/step)+1, reaches xDivisions.
		// That count becomes the division count. With distance 30000 and 12 divisions, 5000 gives
		// 7 and 2500 gives 13, so the step is 2500 with 13 divisions. If none fits, the step stays
		// 25.
		for (int stepVal = 40000; stepVal >= 25; stepVal /= 2) {
			if (stepVal == 1250) stepVal = 2000;
			if (stepVal == 125) stepVal = 200;
			int divisionCount = (int)(track.viewState.distance/stepVal) + 1;
			if (divisionCount >= xDivisions) {
				xStepUnits = stepVal;
				xDivisions = divisionCount;
				break;
			}
		}
		// Pixels per distance unit, spreading xDivisions*xStepUnits across the width after the
		// label column.
		xScale = (width - leftPadding)/(float)(xDivisions*xStepUnits);
		
		// Y-axis step candidates in metres: halving from 400 down to 1, with 12 replaced by 20
		yStep = 0;
		// Takes the first step giving at least yDivisions intervals, then adds two spare
		// divisions. An altitude span of 50 gives step 10 and 7 divisions. Because the span is at
		// least 50, step 10 always fits, so yStep never stays 0 and the divisions below are safe.
		for (int stepVal = 400; stepVal >= 1; stepVal /= 2) {
			if (stepVal == 12) stepVal = 20;
			int divisionCount = (int)altRange/stepVal;
			if (divisionCount >= yDivisions) {
				yStep = stepVal;
				yDivisions = divisionCount + 2;
				break;
			}
		}
		float yScale = (height - bottomPadding)/(float)(yStep*yDivisions);
		// Rounds the base altitude down to a step multiple so gridlines fall on round values, e.g.
		// 437 with step 10 gives 430 for both yBase and baseAlt.
		yBase = (int)(baseAlt/yStep)*yStep;
		baseAlt -= baseAlt%yStep;

		// Compute curve points
		int trackCount = track.history.size();
		
		int baseY = height;
		// When history is present, each packed Integer is used. The low 18 bits times 4 give the x
		// distance and the bits above 18 give the altitude.
		if (trackCount > 0) {
			points = new int[trackCount * 2];

			for (int ptIdx = 0, arIdx = 0; ptIdx < trackCount; ptIdx++, arIdx += 2) {
				int histEntry = ((Integer)track.history.get(ptIdx)).intValue();
				points[arIdx] = (int)(((histEntry&0x3FFFF)*4)*xScale) + leftPadding;
				// y grows downward, so higher altitudes go up from the bottom edge at height.
				points[arIdx + 1] = baseY - (int)(((histEntry >> 18) - baseAlt)*yScale);
				pointCount += 2;
			}
		}
		else {
			// Without history, x is the running sum of distanceMeters between consecutive track
			// points, starting from the first point.
			trackCount = trkPoints.size();
			TrackPoint last = firstPoint;
			points = new int[trackCount*2];

			float currentDistance = 0;
			for (int ptIdx = 0, arIdx = 0; ptIdx < trackCount; ptIdx++, arIdx += 2) {
				TrackPoint pt = trkPoints.get(ptIdx);
	
				currentDistance += (float)pt.distanceMeters(last);
	
				points[arIdx] = (int)(currentDistance*xScale) + leftPadding;
				points[arIdx + 1] = baseY - (int)((pt.getAltitude() - baseAlt)*yScale);
				pointCount += 2;
				last = pt;
			}
		}
	}

	/**
	 * Builds the suffix texts shown after the marker's values. Each is null when its total is not
	 * positive, or for the duration when it is 60 seconds or less, and draw then omits that line.
	 */
	public void updateLabels (Track track) {
		int distanceVal = (int)track.viewState.distance;
		int ascentVal = (int)track.viewState.ascent;
		int pointCount = track.getPointCount();
		int seconds = 0;
		if (pointCount > 0) {
			// The duration is the gap between the first and last point timestamps, in whole
			// seconds.
			seconds = (int)((track.getPoint(pointCount - 1).getTimeMillis() - track.getPoint(0).getTimeMillis()) / 1000L);
		}
		
		distanceText = (distanceVal > 0) ? " von " + formatKm(distanceVal)  + "km" : null;
		durationText = (seconds > 60) ? " von " + formatDuration(seconds, true) : null;
		ascentText = (ascentVal > 0) ? " von "+ascentVal+"m" : null;
		
		if (distanceText != null) {
			distanceTextWidth = DisplayManager.fontSmallPlain.stringWidth(distanceText);
		}
	}

	/**
	 * Keeps a marker only when advance lies strictly between 0 and the axis span,
	 * xDivisions*xStepUnits. Otherwise markerX is 0 and draw skips the marker.
	 */
	public void setMarker (float advance) {
		if ( (xDivisions*xStepUnits > advance) && (advance > 0f))
			markerX = (int)(advance*xScale);
		else
			markerX = 0;
	}

	/**
	 * loc goes to both the marker position and the distance text, height to the ascent line and
	 * seconds to the duration line.
	 */
	public void setPosition (int loc, int height, int seconds) {
		setMarker((float)loc);
		this.distance = loc;
		this.duration = seconds;
		this.ascent = height;
	}
	
	public void draw(Graphics g) {
		int tickHeight = (height - bottomPadding)/yDivisions;
		// A zero tick height would divide by zero in the y-label step further down, so nothing is
		// drawn.
		if (tickHeight == 0) return;

		// b2 is the bottom edge, a2 the right edge, aKey the left plot edge after the label column
		// and bKey the top plot edge below the label row.
		int b2 = originY + height, a2 = originX + width, aKey = originX + leftPadding, bKey = originY + bottomPadding;

		g.setFont(DisplayManager.fontSmallPlain);
		
		// Draw labels
		g.setColor(pathColor);
		// When the chart is wider than the visible pane, "km" and the label sit at the visible
		// right edge so they stay on screen.
		if (bottomPadding > 0) {
			// y axis: altitude
			g.drawString(" m", originX + 1, originY, 20);
			// x axis: distance
			if (chartWidth < a2) {
				g.drawString("km", originX + chartWidth, originY, 24);
				if (label != null) g.drawString(label, (originX + chartWidth)/2, originY, 17);
			}
			else {
				g.drawString("km", a2, originY, 24);
				if (label != null) g.drawString(label, a2/2, originY, 17);
			}
		}
		
		// Draw horizontal lines
		g.setColor(0xD0D0D0);
		// Horizontal lines are drawn before translation, so they do not scroll, and are cut at the
		// visible width when the chart scrolls.
		int yPos = bKey, lBound = aKey, rBound = (bottomPadding > 0) && (chartWidth < a2) ? originX + chartWidth : a2;
		for (int i = 0; i < yDivisions; i++) {
			g.drawLine(lBound, yPos, rBound, yPos);
			yPos += tickHeight;
		}
		
		// Store a reference to the clipping before applying a clipping update on the track scrolling
		int pClip = g.getClipX(), qClip = g.getClipY(),
			rClip = g.getClipWidth(), sClip = g.getClipHeight();
		
		GraphicsContext gp = null;
		if (g instanceof GraphicsContext) gp = (GraphicsContext)g;
		
		if (gp != null) gp.save();
		
		// Everything up to the matching translate back is shifted left by scrollOffset.
		g.translate(-scrollOffset, 0);
		// Draw vertical lines
		int tickWidth = (width - leftPadding)/xDivisions;
		g.setColor(0xD0D0D0);
		for (int i = aKey; i < a2; i += tickWidth) {
			g.drawLine(i, bKey, i, b2);
		}
		
		// Draw history curve
		g.setColor(pathColor); 
		// The PathCanvas is created once and reset on later draws.
		if (pathShape == null)
			pathShape = new PathCanvas();
		else
			pathShape.reset();
		pathShape.moveTo(points[0] + originX, points[1] + originY);
		for (int i = 0; i < points.length - 1; i += 2) {
			pathShape.extendLine(points[i] + originX, points[i + 1] + originY);
		}
		// The fill is painted between scaleDimension(g, 5) and scaleDimension(g, 1), so the later
		// text is drawn with the setting back at 1.
		ViewTransform.scaleDimension(g, 5);
		pathShape.applyStyle(1, g);
		pathShape.paintFill(g); 
		pathShape.applyStyle(0, g);
		ViewTransform.scaleDimension(g, 1);
		
    	g.translate(scrollOffset, 0);
		// The state is restored and saved again so the label block starts from the pre-curve state
		// and can be restored once more at the end.
		if (gp != null) { 
			gp.restore();
			gp.save();
		}

		// Draw x axis labels, adjust skip for small size
		g.translate(-scrollOffset, 0);
		// Ticks per label needed so labels don't overlap: 0 labels every tick, 1 every second
		// tick, larger values only the two ends. For example, leftPadding 30 and tickWidth 20 give
		// 34/20 = 1.
		int xDivStep = (leftPadding + 4)/tickWidth;
		g.setColor(textColor);
		switch (xDivStep) {
			case 0: {
				float curValue = 0.0f;
				for (int i = aKey; i < a2; i += tickWidth*1) {
					// The label is curValue/1000, e.g. 2500 becomes "2.5".
					g.drawString(""+(curValue/1000f), i, b2 + 3, 20);

					curValue += xStepUnits*1;
				}
				break;
			}
			case 1: {
				float curValue = 0.0f;
				for (int i = aKey; i < a2; i += tickWidth*2) {
					g.drawString(""+(curValue/1000f), i, b2 + 3, 20);

					curValue += xStepUnits*2;
				}
				break;
			}
			default: {
				g.drawString("0", aKey, b2 + 3, 20);
				g.drawString(""+((xStepUnits*xDivisions)/1000f), 
							 originX + leftPadding + xDivisions*tickWidth, b2 + 3, 20);
				break;
			}
		}
		if (markerX > 0) {
			int xMark = aKey + markerX;
			
			// Draw position marker
			g.setColor(0xFF0000);
			// The marker is a vertical line at xMark spanning the plot height.
			ViewTransform.drawRoundRect(g, xMark, bKey, aKey + markerX, b2, 2);
			
			// Draw position key
			if (distanceText != null) {
		 		int fontHeight = DisplayManager.fontSmallPlain.getHeight();
		 		int anchor;
				int lHint;
				// The key goes right of the marker unless its distance text would pass the chart
				// width, in which case it is placed on the left.
				if (width - xMark - distanceTextWidth < 0) {
					lHint = -2;
					anchor = 8;
				}
				else {
					lHint = 2;
					anchor = 4;
				}
				
	            // Up to four stacked lines above the bottom, one fontHeight apart: heading,
	            // distance, ascent and duration. Null texts leave their line empty.
	            g.drawString("Position", xMark + lHint, b2 - fontHeight*4, anchor|0x40);
	            g.drawString(formatKm(distance)  + distanceText, xMark + lHint, b2 - fontHeight*3, anchor|0x40);
		        if (ascentText != null) {
		            g.drawString(ascent+ascentText, xMark + lHint, b2 - fontHeight*2, anchor|0x40);
		        }
		        if (durationText != null) {
		            g.drawString(formatDuration(duration, false) + durationText, xMark + lHint, b2 - fontHeight*1, anchor|0x40);
		        }
			} 
			else {
	            g.drawString("POS.", xMark + 1, b2 - 2, 68);
			}
		}
		g.translate(scrollOffset, 0);
		g.setClip(pClip, qClip, rClip, sClip);
		if (gp != null) { 
			gp.restore();
		}

		// Prepare scrolling background for labels
		g.setColor(-1);
		// This covers the column left of aKey so curve and grid shifted under it by scrolling are
		// hidden before the fixed y labels are drawn.
		g.fillRect(0.0F, bKey, aKey, b2);

		// Draw y axis labels, reduce skip for small size
		int yDivStep = (fontHeight + 4)/tickHeight;
		g.setColor(textColor);
		switch (yDivStep) {
		case 0: {
			int curValue = yStep*yDivisions; 
			yPos = bKey;
			while (yPos < b2) {
				g.drawString(""+(yBase+curValue), originX + 1, yPos, 20);
				yPos += tickHeight*1;
				curValue -= yStep*1;
			}
			break;
		}
		case 1: {
			int curValue = yStep*yDivisions; 
			yPos = bKey;
			while (yPos < b2) {
				g.drawString(""+(yBase+curValue), originX + 1, yPos, 20);
				yPos += tickHeight*2;
				curValue -= yStep*2;
			}
			break;
		}
		case 2: {
			int curValue = yStep*yDivisions/2; 
			yPos = bKey + ((height - bottomPadding)/2);
			g.drawString(""+(yBase+curValue), originX + 1, yPos, 20);
			g.drawString(""+((yStep*yDivisions)+yBase), originX + 1, bKey, 20);
			g.drawString("" + yBase, originX + 1, b2, 20);
			break;
		}
		default: {
			g.drawString(""+((yStep*yDivisions)+yBase), originX + 1, bKey, 20);
			g.drawString("" + yBase, originX + 1, b2, 20);
			break;
		}
		}
		
		// Draw frame around canvas
		g.setColor(0xD0D0D0);

		// Draws the bottom axis and the left axis line, with the bottom axis stopping at the
		// visible width when the chart scrolls.
		if ((bottomPadding > 0) && (chartWidth < a2)) {
			ViewTransform.drawRoundRect(g, aKey, b2, originX+chartWidth, b2, 3);
			ViewTransform.drawRoundRect(g, aKey, bKey, aKey, b2, 3);
		}
		else {
			ViewTransform.drawRoundRect(g, aKey, b2, a2, b2, 3);
			ViewTransform.drawRoundRect(g, aKey, bKey, aKey, b2, 3);
		}
	}
	private String formatKm(int meters) {
	    // Integer division drops the last metre digit before scaling, so 12345 gives "12.34".
	    return String.valueOf(meters/10 / 100.0);
	}
	/**
	 * Seconds are dropped. 3725 gives "01h02", and 300 gives "05min" with inclMin or "05" without.
	 * Hours and minutes are zero-padded below 10.
	 */
	private String formatDuration(int totalSeconds, boolean inclMin) {
		
		int iTime = totalSeconds;
		int hours = iTime/3600;
		int minutes = (iTime - hours*3600)/60;
	        
	    StringBuffer timeStr = new StringBuffer();
	    if (hours > 0) {
	        if (hours < 10)
	        	timeStr.append('0');
	        timeStr.append(String.valueOf(hours)); timeStr.append("h");
	        if (minutes < 10)
	        	timeStr.append('0');
	    	timeStr.append(String.valueOf(minutes)); 
	    }
	    else {
	        if (minutes < 10)
	        	timeStr.append('0');
	    	timeStr.append(String.valueOf(minutes));
	        if (inclMin) timeStr.append("min");
	    }
	    return timeStr.toString();
	}	
}
