/*
 * Decides on each GPS fix which navigation point of interest to announce, keeping at most one
 * NavPoiMarker panel on screen. onPoisLoaded supplies the POIs; onUpdate passes each valid
 * position to checkNavPois, which finds the closest triggered POI, falls back to the current one
 * while it stays in range, and then updates, replaces or hides the marker. The marker field is
 * changed on the fix thread, while every show, hide and distance update is posted to the UI thread
 * through DisplayManager.runOnUi.
 */
package fendelor.navigation.poi;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.FixListener;
import shared.onyx.geo.GpsFix;
import shared.onyx.geo.Track;
import shared.onyx.nav.NavSource;
import shared.onyx.navigation.OverspeedResult;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;

import fendelor.apps.common.AppContext;
import app.poi.PoiLoadListener;
import fendelor.ui.DisplayManager;

public class NavPoiChecker implements FixListener, PoiLoadListener {
  /**
   * Null until the first onPoisLoaded; while it is null, each fix hides any marker on screen.
   */
  private DynamicArray<Poi> pois;
  private NavPoiMarker marker;

  @Override
  public void onPoisLoaded(PoiCollection poiCol) {
    pois = poiCol.getPois();
  }

  @Override
  public void onUpdate(Track track, GpsFix fix) {
    if (fix != null) {
      Coordinate gpsPos = fix.getPosition();
      if (gpsPos.isValid()) {
        checkNavPois(gpsPos, pois);
      }
    }
  }

  private void checkNavPois(final Coordinate pos, DynamicArray<Poi> pois) {
    try {
      if (pois == null) {
        if (marker != null) {
          final NavPoiMarker m = marker;
          marker = null;
          DisplayManager.runOnUi(new Runnable() {
            @Override
            public void run() {
              m.hide();
            }
          });
        }

        return;
      }

      // POI of the marker on screen, whose range and distance the scan below records.
      NavSource oldNavPoi = marker != null ? marker.getPoi() : null;

      NavSource closestPoi = null;
      double dist = Double.MAX_VALUE;
      double oldDist = Double.MAX_VALUE;
      boolean inRange = false;

      for (Poi poi : pois) {
        NavSource p = poi.getDetails();
        if (p != null) {
          OverspeedResult nfo = p.lookup(pos);
          if (nfo != null) {
            // Only triggered POIs compete for closest; the marker's POI is still measured in the
            // else branch when it is not triggered or is farther than the best so far.
            if (nfo.isTriggered() && nfo.getDistance() < dist) {
              closestPoi = p;
              dist = nfo.getDistance();
            } else if (p.equals(oldNavPoi)) {
              inRange = nfo.isInRange();
              oldDist = nfo.getDistance();
            }
          }
        }
      }

      // keep the current marker while its POI is still in range
      if (closestPoi == null && inRange) {
        closestPoi = oldNavPoi;
        dist = oldDist;
      }

      // If the winner is the POI already shown, only its distance changes; otherwise the old
      // marker is cleared and hidden before a new one may be created.
      if (marker != null) {
        final NavPoiMarker m = marker;
        if (closestPoi != null && closestPoi.equals(marker.getPoi())) {
          final double d = dist;
          DisplayManager.runOnUi(new Runnable() {
            @Override
            public void run() {
              m.updateDistance(d);
            }
          });

          return; // no change
        } else {
          marker = null;
          DisplayManager.runOnUi(new Runnable() {
            @Override
            public void run() {
              m.hide();
            }
          });
        }
      }

      if (closestPoi != null) {
        final NavSource toShow = closestPoi;
        // The point's sound plays only when a new marker is created, not on later distance
        // updates.
        if (toShow.getPoint().getHandler() != null) {
          toShow.getPoint().getHandler().play();
        }

        marker = new NavPoiMarker(toShow);
        final NavPoiMarker m = marker;
        final double curDist = dist;

        DisplayManager.runOnUi(new Runnable() {
          @Override
          public void run() {
            AppContext.getApp().bringToFront();
            m.show();
            // Reads the field at run time, so this is skipped if a later fix has already cleared
            // or replaced the marker.
            if (marker == m) {
              m.updateDistance(curDist);
            }
          }
        });
      }
    } catch(Exception e) {
      // Errors from the scan are logged here and not thrown back to the caller of onUpdate.
      Logger.logErrorWithCause("checkNavPois " + e.getMessage(), e);
    }
  }
  
  @Override
  public int getSize2() {
    return 5;
  }
}
