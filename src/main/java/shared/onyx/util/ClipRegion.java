/*
 * Receives a clip rectangle given by origin, width and height as floats.
 */
package shared.onyx.util;

public interface ClipRegion {
  void setClip(float x, float y, float width, float height);
}
