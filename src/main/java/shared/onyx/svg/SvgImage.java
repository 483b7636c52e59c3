package shared.onyx.svg;

import android.graphics.Canvas;
import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import java.io.InputStream;
import javax.microedition.ui.Image;

/**
 * An SVG icon rendered (by androidsvg) into an image of the asked size. A fill colour other than 0
 * paints every shape in that colour, a background other than 0 fills the image first; colours are
 * 0xRRGGBB. A scaled width other than 0 draws the icon that wide, centred in the image.
 */
public class SvgImage {

  public enum FillMode {
    /** Fits inside the image, keeping the aspect ratio. */
    Default,
    /** Keeps the document's own size, centred. */
    Center,
    /** Stretches to the whole image. */
    ScaleFill
  }

  private final Image image;

  private SvgImage(Image image) {
    this.image = image;
  }

  public static SvgImage parse(InputStream input, int width, int height, int scaledWidth, String name) {
    return parseStyled(input, width, height, 0, 0, FillMode.Default, scaledWidth, name);
  }

  public static SvgImage parseStyled(InputStream input, int width, int height, int fill, int background,
      FillMode mode, int scaledWidth, String name) {
    SVG svg;
    try {
      svg = SVG.getFromInputStream(input);
    } catch (SVGParseException e) {
      throw new IllegalArgumentException("SVG " + name + ": " + e.getMessage(), e);
    }
    Image image = Image.createImage(width, height, true);
    Canvas canvas = new Canvas(image.bitmap);
    if (background != 0) {
      canvas.drawColor(0xff000000 | background);
    }
    RenderOptions options = RenderOptions.create();
    if (fill != 0) {
      options.css(String.format("* { fill: #%06x; }", fill & 0xffffff));
    }
    int boxWidth = scaledWidth > 0 ? Math.min(scaledWidth, width) : width;
    int boxHeight = scaledWidth > 0 ? height * boxWidth / width : height;
    float left = (width - boxWidth) / 2f, top = (height - boxHeight) / 2f;
    if (mode == FillMode.Center) {
      float docWidth = svg.getDocumentWidth() > 0 ? svg.getDocumentWidth() : boxWidth;
      float docHeight = svg.getDocumentHeight() > 0 ? svg.getDocumentHeight() : boxHeight;
      options.viewPort((width - docWidth) / 2f, (height - docHeight) / 2f, docWidth, docHeight);
    } else {
      options.viewPort(left, top, boxWidth, boxHeight);
      options.preserveAspectRatio(mode == FillMode.ScaleFill ? PreserveAspectRatio.STRETCH : PreserveAspectRatio.LETTERBOX);
    }
    svg.renderToCanvas(canvas, options);
    return new SvgImage(image);
  }

  public Image toImage() {
    return image;
  }
}
