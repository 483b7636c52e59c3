package app.map;

import app.map3.MapServer;
import app.map3.MapView;
import app.map3.MapVtm;

public class MapFactory {

  /**
   * Returns an anonymous MapVtm subclass bound to the given server.
   */
  public static MapView createMap(MapServer server, Runnable repaintCallback) {
    return new MapVtm(server) {
    };
  }
}
