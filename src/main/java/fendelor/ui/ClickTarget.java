/*
 * Drawable pointer target taking press, hover and release positions, which can be disabled.
 */
package fendelor.ui;

import javax.microedition.ui.Graphics;

public interface ClickTarget {
  boolean draw(Graphics g);

  void onHover(int x, int y);

  boolean onPress(int x, int y);

  boolean onRelease(int x, int y);

  void setEnabled(boolean enabled);

  boolean getEnabled();
}
