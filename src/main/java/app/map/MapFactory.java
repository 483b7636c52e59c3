/*
 * Builds a map view for a game view by wrapping it in an anonymous MapVtm subclass.
 */
package app.map;

import fendelor.apps.common.GameView;
import app.map3.MapView;
import app.map3.MapVtm;

public class MapFactory {

  public static MapView createMap(GameView server, Runnable repaintCallback) {
    return new MapVtm(server) {
    };
  }
}
