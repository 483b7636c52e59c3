/*
 * Draws a labeled button and turns a press then release inside its bounds into one onActivate call
 * for the subclass. onPress arms the button, draw shifts it while armed, and onRelease fires only
 * when armed, then disarms; while disabled all three return false.
 */
package fendelor.ui;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Font;

public abstract class Button2 implements ClickTarget {
  private boolean pressed;
  private int left;
  private int top;
  private String label;
  private boolean enabled = true;
  private int width;
  private int height;
  public static final Font font = DisplayManager.fontSmallBold;

  protected abstract void onActivate();

  public Button2(String label, int x, int y, int width, int height) {
    this.left = x;
    this.top = y;
    this.width = width;
    this.height = height;
    this.label = label;
  }

  public int getLeft() {
    return left;
  }

  public int getTop() {
    return top;
  }

  public void setLeft(int left) {
    this.left = left;
  }

  public void setTop(int top) {
    this.top = top;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /**
   * Both edges are inclusive, so a button at left 10 with width 20 accepts x from 10 to 30.
   */
  protected boolean contains(int px, int py) {
    return left <= px && px <= left + width && top <= py && py <= top + height;
  }

  public void setPaddedSize(int w, int h, int padding) {
    // The padding is added once, not per side: w 80 with padding 8 gives width 88.
    this.width = w + padding;
    this.height = h + padding;
  }

  public static void drawShadow(Graphics g, int x, int y, int w, int h) {
    // Shadow depth and corner radius scale with height: h 40 gives 5, so the fill is 45 pixels
    // tall.
    int shadow = h / 8;
    g.setColor(0x053868);
    g.fillRoundRect(x, y, w, h + shadow, shadow, shadow);
  }

  public static void drawLabeledButton(Graphics g, int x, int y, int w, int h, String label) {
    Button2.drawShadow(g, x, y, w, h);
    g.setColor(0xFFFFFF);
    g.setFont(Button2.font);
    // Centers the label vertically within the button
    int textOffset = (h - Button2.font.getHeight()) / 2;
    g.drawString(label, x + w / 2, y + textOffset, 17);
  }

  @Override
  public boolean draw(Graphics g) {
    if (!this.enabled) return false;
    if (!this.pressed) {
      Button2.drawLabeledButton(g, this.left, this.top, this.width, this.height, this.label);
    } else {
      // A pressed button is drawn shifted by a few pixels
      Button2.drawLabeledButton(g, this.left + 3, this.top + 3, this.width, this.height, this.label);
    }
    return true;
  }

  @Override
  public boolean onPress(int x, int y) {
    if (!this.enabled) return false;
    if (!this.contains(x, y)) return false;
    onyx.draw.ViewTransform.initialize();
    this.pressed = true;
    return true;
  }

  @Override
  public void onHover(int x, int y) {
  }

  @Override
  public boolean onRelease(int x, int y) {
    boolean result = false;
    // A release while disabled leaves pressed untouched; when enabled, it always disarms, so
    // releasing outside the bounds cancels the click.
    if (this.enabled) {
      if (this.contains(x, y) && this.pressed) {
        onyx.draw.ViewTransform.initialize();
        this.onActivate();
        result = true;
      }
      this.pressed = false;
    }
    return result;
  }

  public boolean onDrag(int x, int y) {
    return false;
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean getEnabled() {
    return this.enabled;
  }
}
