/*
 * Describes a screen background as an optional image file name, a fill color string and an accent
 * color string; the static constants are shared presets. The accent stays white unless the
 * three-argument constructor sets it.
 */
package shared.onyx.util;

public class Background {
  
  public static Background WHITE = new Background("background_verlauf.svg", "#FFFFFF");
  public static Background BLUE_WHITE = new Background("background_verlauf.svg", "#053868", "#FFFFFF");
  public static Background GREEN = new Background("background_verlauf.svg", "#00FF00");
  /**
   * This preset has no image, so getImage returns null for it.
   */
  public static Background DARK_BLUE = new Background(null, "#053868");
  
  public static Background WHITE_SMALL = new Background("background_verlauf_small.svg", "#FFFFFF");
  public static Background WHITE_SMALL_2 = new Background("background_verlauf_small.svg", "#FFFFFF");
  
  public static Background GREY = new Background("background_verlauf_grau.svg", "#FFFFFF");
  public static Background GREY_SMALL = new Background("background_verlauf_grau_small.svg", "#FFFFFF");
  
  public static Background GREY_GREEN = new Background("background_verlauf_grau.svg", "#00FF00");
  public static Background GREY_SMALL_GREEN = new Background("background_verlauf_grau_small.svg", "#00FF00");
  
  /**
   * The filename of the background image if one is used.
   */
  private String image;
  
  /**
   * Public and non-final, so a change made through a preset constant is seen by every holder of
   * that preset.
   */
  public String accent = "#FFFFFF";

  private String color;
  
  public Background(String image, String color) {
    this.image = image;
    this.color = color;
  }

  public Background(String image, String color, String accent) {
    this.image = image;
    this.color = color;
    this.accent = accent;
  }

  public String getImage() {
    return image;
  }

  public String getAccent() {
    return accent;
  }

  public String getColor() {
    return color;
  }

  /**
   * Based on identity: two backgrounds with equal fields still print differently.
   */
  public String toString() {
    return "State@" + hashCode();
  }

}
