/*
 * Static helpers that produce images. decode turns encoded bytes into an Image, and createBlank
 * gives a white canvas of the given size. createMapImage draws a light grey framed placeholder
 * with a map icon centered on it. The map icon is loaded on the first createMapImage call and then
 * kept in static fields for every later call.
 */
package shared.onyx.util;

import java.io.IOException;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;

import onyx.platform.AppInitializer;
import shared.onyx.lang.StringTable;

public class ImageFactory {
  
  public static byte[] jpegSignature = new byte[] {
    (byte) 255, (byte) 216, (byte) 255, (byte) 224
  };

  private static int defaultScale = 2;

  /**
   * Null input throws IOException, and exceptions from Image.a are rethrown. Other throwables are
   * only reported, and null is returned.
   */
  public static Image decode(byte[] in) throws Exception {
    Image image = null;
    if (in == null) {
      throw new IOException(StringTable.se);
    }
    try {
      // Decodes the whole array, from offset 0 over in.length bytes.
      image = Image.createImage(in, 0, in.length);
    } catch (Throwable t) {
      if (t instanceof Exception) {
        throw (Exception) t;
      }
      Logger.reportError(StringTable.sd, t);
    }
    return image;
  }

  public static Image createBlank(int width, int height) {
    Image image = ColorKeyCanvas.createImage(width, height, false);
    Graphics g = image.getGraphics();
    g.setColor(0xFFFFFF);
    g.fillRect(0.0F, 0.0F, width, height);
    return image;
  }

  private static Image mapIcon;

  private static int mapIconOffset;

  public static Image createMapImage(int width, int height) {
    Image image = ColorKeyCanvas.createImage(width, height, false);
    Graphics g = image.getGraphics();
    g.setColor(0xFFDDDDDD);
    g.fillRect(0.0F, 0.0F, width, height);
    g.setColor(0xFF);
    g.drawRect(0.0F, 0.0F, width, height);
    // The icon is taken from the platform at bigIcon size on the white background, and its
    // half-width is stored alongside it.
    if (ImageFactory.mapIcon == null) {
      ImageFactory.mapIcon = AppInitializer.getApp().newImage(
          AppInitializer.getApp().getSizes().bigIcon, Background.WHITE, "map.svg");
      // With a 40-pixel-wide icon on a 200x100 image, the icon is drawn at (80, 30).
      ImageFactory.mapIconOffset = ImageFactory.mapIcon.getWidth() / 2;
    }
    // Each coordinate is the image center minus half of mapIcon.getWidth().
    g.drawImage(ImageFactory.mapIcon, width / 2 - ImageFactory.mapIconOffset, 
        height / 2 - ImageFactory.mapIconOffset, 20);
    return image;
  }

}
