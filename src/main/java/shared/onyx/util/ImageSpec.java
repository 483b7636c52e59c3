/*
 * Describes an image request: size, box mode, an optional name, label, offset and scale rule. The
 * with-methods and the static clearScale helpers return changed copies made by copy, so the
 * receiver stays as it was.
 */
package shared.onyx.util;

public class ImageSpec {

  public int width;
  
  public int height;
  
  public BoxMode fit;
  
  private String name;
  
  private String label;
  
  private Point offset;

  private ScaleRule scale;
  
  public ImageSpec(int size, int size2, BoxMode box) {
    this(size, size2, box, null);
  }
  
  public ImageSpec(int size, int size2, BoxMode box, ScaleRule scale) {
    // Odd sizes are rounded up to even, so 25 becomes 26 while 24 stays; a negative odd size such
    // as -3 gives -4, since % keeps the sign.
    this.width = size + size % 2;
    this.height = size2 + size2 % 2;
    this.fit = box;
    this.scale = scale;
  }
  
  /**
   * Without a scale rule the result is 0, not the width.
   */
  public int scaledWidth() {
    if (scale != null) {
      return scale.scale(width);
    } else {
      return 0;
    }
  }
  
  public ImageSpec withScale(ScaleRule scale) {
    ImageSpec copy = copy();
    copy.scale = scale;
    return copy;
  }
  
  /**
   * Both clear helpers return null for null and otherwise a copy; this one drops a rule whose
   * enabled flag is false and keeps an enabled one.
   */
  public static ImageSpec clearScaleUnlessEnabled(ImageSpec spec) {
    if (spec == null) {
      return spec;
    }
    ImageSpec copy = spec.copy();
    if (spec.scale != null) {
      if (! spec.scale.enabled) {
        copy.scale = null;
      }
    }
    return copy;
  }
  
  /**
   * The opposite of the helper above: it drops an enabled rule and keeps a disabled one.
   */
  public static ImageSpec clearScaleIfEnabled(ImageSpec spec) {
    if (spec == null) {
      return spec;
    }
    ImageSpec copy = spec.copy();
    if (spec.scale != null) {
      if (spec.scale.enabled) {
        copy.scale = null;
      }
    }
    return copy;
  }
  
  /**
   * Sets the size as given, skipping the even rounding; any later with-call rounds it, because
   * copy goes through the constructor.
   */
  public ImageSpec withSize(int width, int height) {
    ImageSpec copy = copy();
    copy.width = width;
    copy.height = height;
    return copy;
  }
  
  public ImageSpec withName(String name) {
    ImageSpec copy = copy();
    copy.name = name;
    return copy;
  }
  
  public ImageSpec withLabel(String label) {
    ImageSpec copy = copy();
    copy.label = label;
    return copy;
  }

  /**
   * Carries width, height, fit, scale, name and label but not offset, so a copy of a halved spec
   * has a null offset.
   */
  private ImageSpec copy() {
    ImageSpec copy = new ImageSpec(width, height, fit, scale);
    copy.label = label;
    copy.name = name;
    return copy;
  }

  public enum BoxMode {
    Box,
    
    NoBox,

    NoBoxCenter,

    NoBoxScaleFill;
  }
  
  /**
   * Gives a half-size spec with no box or scale, offset down by half the original height: a 100x60
   * spec gives 50x30 at (0, 30). Name and label are not carried over.
   */
  public ImageSpec halved() {
    ImageSpec halved = new ImageSpec(width / 2, height / 2, BoxMode.NoBox, null);
    halved.offset = new Point(0, height / 2);
    return halved;
  }

  public String getName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public Point getOffset() {
    return offset;
  }
  
  public String toString() {
    return StringUtil.joinUnderscore(new Object[] {width, height, fit, name, scale, name, label});
  }

  public static class Point {
    
    private int x;
    private int y;
    
    public Point(int x, int y) {
      this.x = x;
      this.y = y;
    }
    
    public int getX() {
      return x;
    }
    
    public int getY() {
      return y;
    }
    
    public String toString() {
      return StringUtil.joinUnderscore(new Object[] {x, y});
    }
  }
  
  public static class ScaleRule {

    private boolean relative;
    private int amount;
    private boolean enabled;

    public ScaleRule(boolean enabled, boolean relative, int amount) {
      this.relative = relative;
      this.amount = amount;
      this.enabled = enabled;
    }

    /**
     * Relative rules treat amount as a percent, with integer division truncating, so 150 at 50
     * gives 75; absolute rules return amount whatever the input.
     */
    public int scale(int value) {
      if (relative) {
        return value * amount / 100;
      } else {
        return amount;
      }
    }

    public String toString() {
      return StringUtil.joinUnderscore(new Object[] {relative, amount, enabled});
    }
  }
  
}
