/*
 * Profile series for a scale view that turns a track's altitude against distance into pixel points
 * and strokes them as a blue path. layoutPoints must run before drawSeries, which draws whatever
 * coordinates are stored. Scale factors come from the owner's step fields and the inherited step.
 */
package fendelor.scale;

import javax.microedition.ui.Graphics;

import onyx.draw.PathCanvas;
import onyx.draw.ViewTransform;

import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;

public class ProfileGraph extends ScaleDivision {	
    private Track profileData;
    private int pointCoords[];    
    private PathCanvas pathShape;
	
    /**
     * ScaleDivision gets the altitudes of firstPoint and anchorPoint and viewState.length.
     * pointCoords is sized for the history entries present now, two ints per entry; with no
     * history, for the track's points.
     */
    public ProfileGraph(Track track) {
    	// The base class gets the first and anchor altitudes, the distance and 80.0.
    	super(track.firstPoint.getAltitude(), track.anchorPoint.getAltitude(), track.viewState.distance, 80.0);
    	
        profileData = track;
    	pointCoords = new int[(track.history.size() > 0 ? track.history.size() : track.getVisiblePoints().size()) * 2];
    	title = StringTable.profile;
    	color = 0x0000ff;
    }
    @Override
    public void layoutPoints(int distance, int height, int startY) {
    	// The point count stays at the size fixed in the constructor.
    	int count = pointCoords.length / 2;
    	float distPos = profileData.firstPoint.getAltitude();
        // Pixels per altitude unit and per distance unit, taken from the owner's step settings.
        float unitsPerVert = (float) height / (float) (getStep() * owner.pixelsPerUnit);
        float unitsPerHorz = (float) distance / (float) (owner.stepIndex * owner.stepValue);   
        // Remainder of the first altitude over the step; e.g. 437 with step 50 gives 37 and
        // baseline 400, lifting every point by 37 units' worth of pixels.
        float delta = (int) distPos % (int) getStep();        
        float startPos = delta * unitsPerVert;
        baseline = (int) (((int) (distPos / getStep()))*getStep());
        int m=0;
        for (int i=0; i<count; i++) {        	

        	// without history, each point packed alike from its running metres and its altitude
        	TrackPoint p = profileData.history.size() > 0 ? null : profileData.getVisiblePoints().get(i);
        	// Without history, packs altitude<<18 | distance/4 so one decoding serves both
        	// sources.
        	int point = p == null ? ((Integer)profileData.history.get(i)).intValue() : (int) p.getAltitude() << 18 | p.distance / 4;
            pointCoords[m] = (int) (((point & 0x3FFFF) * 4)* unitsPerHorz);
            pointCoords[m + 1] = height - (int) (((point >> 18) - distPos) * unitsPerVert) - (int) startPos + startY;
            m += 2;
        }
    }
    @Override
    public int getBaseline() {
    	// Computed lazily when layoutPoints has not set it; a true baseline of 0 is simply
    	// recomputed each call with the same result.
    	if (baseline == 0) {
	        float startPos = profileData.firstPoint.getAltitude();
	        baseline = (int) (((int) (startPos / getStep()))*getStep());
    	}
    	return baseline;
    }
    @Override
    public void drawSeries(Graphics g) {
		g.setColor(color);

		if(pathShape==null) {
			pathShape=new PathCanvas();
		} else {
			pathShape.reset();
		}

		// An empty array draws nothing; otherwise the path is stroked at width 2 and the width
		// reset to 1.
		if(pointCoords!=null && pointCoords.length>0) {
			pathShape.moveTo(pointCoords[0], pointCoords[1]);
		    for (int i = 0; i < pointCoords.length-1; i+=2) {
		    	pathShape.extendLine(pointCoords[i], pointCoords[i+1]);
		    }
		
		    // paint path
		    ViewTransform.scaleDimension(g,2);
		    pathShape.applyStyle(1,g);
		    pathShape.paintStroke(g);
		    pathShape.applyStyle(0,g);
		    ViewTransform.scaleDimension(g,1);		

		}
    }    
}
