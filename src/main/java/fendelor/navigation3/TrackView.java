/*
 * Draws a track's elevation profile on a canvas. setTrack only stores a pending track; paint
 * adopts it or reacts to a size change by rebuilding the profile layer, then draws that layer.
 * setPos moves the profile's marker to a position's distance and time along the track.
 */
package fendelor.navigation3;

import javax.microedition.ui.Graphics;

import shared.onyx.geo.Coordinate;
import shared.onyx.track.Track;
import shared.onyx.track.TrackStats;
import fendelor.ui.DisplayManager;

public class TrackView extends javax.microedition.ui.CanvasView {
  private Graphics graphicsContext2;
  
  private int layerHeight;
  private int layerWidth;
  
  private Track track;
  /**
   * Set by setTrack and cleared once paint adopts it.
   */
  private Track pendingTrack;
  private ElevationProfile trackLayer;

  
  public TrackView() {
    this.graphicsContext2 = null;
  }

  public Track getTrack() {
    return track;
  }

  /**
   * updateLayer reads track, not pendingTrack, so a new track takes effect at the next paint.
   */
  public void setTrack(Track aTrack) {
    pendingTrack = aTrack;
    if (layerWidth > 0 && layerHeight > 0) {
        updateLayer(layerWidth, layerHeight);
    }    
  }
  
  @Override
  protected void paint(Graphics graphics) {
      int myWidth = getWidth();
      int myHeight = getHeight();
      boolean mySizeChanged = (myWidth != layerWidth) || (myHeight != layerHeight);
      layerWidth = myWidth;
      layerHeight = myHeight;
      graphics.setColor(16777215);
      graphics.fillRect(0.0F, 0.0F, layerWidth, layerHeight);
      // The layer is rebuilt only when the size changed or a different track is waiting, not on
      // every paint.
      if (mySizeChanged || (pendingTrack != null && pendingTrack != track)) {
          if (pendingTrack != null && pendingTrack != track) {
              track = pendingTrack;
          } else if (track == null && pendingTrack != null) {
              track = pendingTrack;
          }
          updateLayer(layerWidth, layerHeight);
          pendingTrack = null;
      }
      if (trackLayer != null) {
          // Empty hook called before each draw.
          onLayoutChanged();
          trackLayer.draw(graphics);
      }
  }
  

  @Override
  public void hideDialog() {
  }

  public void onLayoutChanged() {
  }

  /**
   * Tracks without points, altitude data or anchors keep the previous layer. Width or height 0
   * falls back to the view's current size.
   */
  public void updateLayer(int aWidth, int aHeight) {
	// The profile is built only for tracks with points, altitude data and anchors; otherwise the
	// previous layer stays.
	if (track != null && track.getPointCount() > 0 && track.hasAltitudeData() && track.hasAnchors()) {
		layerWidth = aWidth == 0 ? getWidth() : aWidth;
		layerHeight = aHeight == 0 ? getHeight() : aHeight;
		// A strip one small-font line high is left below the profile.
		trackLayer = new ElevationProfile(track, 0, 0, layerWidth, layerHeight - DisplayManager.fontSmallPlain.getHeight(), 0, null);
		trackLayer.updateLabels(track);
	}
  }

  public void setPos(Coordinate aPosition) {
	if (trackLayer != null && track != null) {
		if (aPosition != null) {
		    // Element 0 is the distance and element 1 the time along the track. A position that
		    // cannot be matched resets the marker to 0.
		    int[] myDistTimeSpeed = track.viewState.getDistanceAndTimeAt(aPosition);
		    if (myDistTimeSpeed != null) {
		    	trackLayer.setPosition(myDistTimeSpeed[0], TrackStats.getDistanceUpTo(track.state.trackPoints, myDistTimeSpeed[0]), myDistTimeSpeed[1]);
		    } else {
		    	trackLayer.setMarker(0.0f);
		    }
		} else {
	    	trackLayer.setMarker(0.0f);
		}
	}
  }

  @Override
  public void showAsDialog() {
  }



}
