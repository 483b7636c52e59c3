package shared.onyx.util;

import javax.microedition.ui.Image;
import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.PropertyStore;
import shared.onyx.service.BackendHost;
import shared.onyx.service.MediaSource;
import shared.onyx.service.RouteListener;

/**
 * Single entry point to app-wide services, image creation, sizes, preferences and device data.
 * Callers reach it through AppInitializer.getApp().
 */
public interface Platform {
  /**
   * Returns an image for the given spec and background.
   */
  Image newImage(ImageSpec spec, Background style, String alternative);
  
  boolean isAllowed(String what, String why);
  
  Sizes getSizes();
  
  PropertyStore getDisplay();
  
  Settings2 getPrefs();
  
  MIDlet getMidlet();
  
  int getScreenSize();
  
  void flush();
  
  MediaSource getLocation();
  
  BackendHost getNetwork();
  
  RouteListener getStorage();
  
  String getAppName();
  
  String getVersion();
  
  String getLocale();

  boolean isDebug();

  String getUserAgent();

  String getDeviceId();

  byte[] getIcon();

  /**
   * The width in pixels of the lines paths are stroked with; dashed path patterns are sized by it.
   */
  int getLineWidth();

  /**
   * Redraws the running app's screen.
   */
  void refresh();

  /**
   * The folder the downloaded elevation data is kept in.
   */
  String getDataPath();

  /**
   * The folder holding the elevation packs (.pk) installed with the maps.
   */
  String getCacheDir();

}
