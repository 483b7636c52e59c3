/*
 * Keeps the shared, all-static drawing state for map symbols: cached images, the arrow,
 * navigation, pointer and anchor symbols, pen widths and colors, plus helpers that paint dots,
 * crosses, polygons and rounded lines. applyZoom is the entry point. It registers eight display
 * properties, each followed by accept so its stored value takes effect at once, then creates the
 * shared AffineMatrix and rebuilds the symbols for zoom level 0, 1 or 2 through the matching
 * configure method. Later property changes reach accept, which updates colors, pen width, symbol
 * scale or point scale and rebuilds what depends on them. The point-based symbol classes rotate
 * and move their points through the one static matrix, so they need applyZoom first and cannot
 * draw after release until applyZoom runs again.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.midlet.MIDlet;

import onyx.draw.PathCanvas;
import onyx.draw.ViewTransform;
import onyx.android.AndroidPlatform;
import shared.onyx.lang.StringTable;
import shared.onyx.util.ChoiceValidator;
import shared.onyx.util.ColorKeyCanvas;
import shared.onyx.util.Logger;
import shared.onyx.util.MathUtil;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.TextSink;
import fendelor.apps.common.AppConfig;
import fendelor.store.PropertyManager;
import fendelor.store.AffineMatrix;
import fendelor.geo.HeadingTracker;
import fendelor.ui.AnimatedSprite;
import fendelor.ui.Theme;

/**
 * This class manages graphical symbols drawn on MapViews.
 */
public class MapSymbols implements TextSink {

    /**
     * Rebuilt by each configure method at sizes for the current zoom; release sets them back to
     * null.
     */
    public static ArrowSymbol arrowSymbol;
    public static  NavigationSymbol navigationSymbol;
    public static PointerSymbol pointerSymbol;
    public static AnchorSymbol anchorSymbol;

    /**
     * Single listener object registered with the property manager; created lazily by getInstance
     * and cleared by release.
     */
    private static MapSymbols instance;

    /**
     * Shared transform for every symbol draw, and the guard that lets refreshSymbols rebuild; null
     * before the first applyZoom and after release.
     */
    private static AffineMatrix matrix;

    /**
     * 16, 24 or 32 pixels, set by configureSmall, configureMedium and configureLarge;
     * getScaledSize multiplies it by pointScale.
     */
    private static int baseSize;

    /**
     * Point size multiplier, 0 means don't modify point size.
     */
    private static int pointScale;

    /** Fill color of the direction arrow, set by the "pointer.color" property. */
    public static int pointerColor = 0xffa040;
    /** Outline color of the direction arrow. */
    public static int arrowColor = 0xc8ffa040;

    public static  Image dotImage;
    public static  Image ringImage;

    public static  Image triangleImage;
    public static  Image pinImage;

    /**
     * Pixels per dp, chosen by pointer.size (0.4, 0.7, 1 or 2 dp). Arrow and navigation
     * coordinates are multiplied by it only when they are built, so a change needs a rebuild.
     */
    public static float scale = MIDlet.dpToPx(1);

    /**
     * Current track pen width, picked from the four sizes below by the trk.pen.size choice.
     */
    public static int penSize = 3;

    /**
     * One-element arrays whose only entry accept overwrites with the property's level value.
     */
    public static int trackColor[] = {0xa0f020f0};
    public static int spurColor[] = {0xa0f020f0};
    public static int courseColor[] = {0xa0f020f0};

    /** Outline color for points and the pointer symbol. */
    public static int outlineColor = Theme.highlightColor | 0xa0000000;

    /** Fill color for points. */
    public static int pointColor = Theme.highlightColor | 0xa0000000;

    /**
     * 30 at zoom 0 and 46 at zoom 1 and 2; applyZoom squares it into radiusSquared.
     */
    public static int radius = 0;

    /**
     * Pen widths for the four trk.pen.size choices; each configure method (small, medium, large)
     * overwrites them.
     */
    public static int penSizeSmall = 3, penSizeMedium = 5, penSizeLarge = 7, penSizeHuge = 10;
    /**
     * The configure methods set mode to modeLow, modeMid or modeHigh for zoom 0, 1 or 2.
     */
    public static int modeLow = 1, modeMid = 2, modeHigh = 3;
    public static int mode = modeLow;
    public static int radiusSquared = 0;
    /**
     * Half-length of each arm of the cross drawn by drawScaledBevel: 7, 11 or 15 depending on
     * zoom.
     */
    private static int symbolSize = 11;

    /**
     * Radius of the translucent circle drawn by drawText: 10, 14 or 18 depending on zoom.
     */
    private static int dotRadius = 10;

    private static int haloRadius = 12;

    /**
     * Base stroke width of 3, 5 or 7 depending on zoom; used by the arrow, triangle, pointer lines
     * and the bevel cross.
     */
    public static int lineWidth = 3;

    /** precalculated for common use. */
    public static int halfSize = 1;

    /**
     * Selects the configure method in refreshSymbols: 0 small, 1 medium, 2 large; any other value
     * rebuilds nothing.
     */
    public static int zoomLevel = 0;

    /**
     * Eleven columns by six rows. buildPattern maps 1 to the first color passed and 2 to the
     * second, and 0 stays transparent; used for triangleImage at zoom 0.
     */
    public final static byte pointerPattern[] =
            {
                    0, 0, 0, 0, 2, 2, 2, 0, 0, 0, 0,
                    0, 0, 0, 2, 2, 1, 2, 2, 0, 0, 0,
                    0, 0, 2, 2, 1, 1, 1, 2, 2, 0, 0,
                    0, 2, 2, 1, 1, 1, 1, 1, 2, 2, 0,
                    2, 2, 1, 1, 1, 1, 1, 1, 1, 2, 2,
                    2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2,
            };

    /**
     * Thirteen columns by seven rows using only index 1, so only the first color passed is drawn;
     * used for triangleImage at zoom 1 and 2.
     */
    public final static byte highlightPattern[] =
            {
                    0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0,
                    0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0,
                    0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0,
                    0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0,
                    0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0,
                    1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            };

    /**
     * Where the platform draws round shapes, fills a circle of radius halfSize on (x, y) in
     * pointColor. Otherwise it stamps the prebuilt dotImage with its top-left corner halfSize up
     * and left of the point, so the dot is centered either way.
     */
    public static void drawDot(Graphics cg, int x, int y) {
        cg.setColor(pointColor);
        int size = halfSize;

        if (AndroidPlatform.instance.isRoundSupported()) {
            ViewTransform.translateTo(cg, x, y);
            cg.fillArc(x - size, y - size, size * 2, size * 2, 0, 360);
            ViewTransform.endTransform(cg);
        }
        else {
            // Antialiasing is switched on only around the image draw and switched off again
            // afterwards.
            ViewTransform.setAntiAlias(cg, true);
            // 20 = top-left anchor
            cg.drawImage(dotImage, x - size, y - size, 20);
            ViewTransform.setAntiAlias(cg, false);
        }
    }

    /**
     * Images are passed to recycleLater() before their references are dropped. Clearing instance makes the
     * next applyZoom create a new MapSymbols and register again. Clearing matrix makes the draw
     * methods unusable until then.
     */
    public static void release() {
        // Dropping the matrix first also makes refreshSymbols skip any rebuild until applyZoom
        // creates a new one.
        matrix = null;
        if (dotImage != null) { dotImage.recycleLater(); }
        if (ringImage != null) { ringImage.recycleLater(); }
        if (triangleImage != null) { triangleImage.recycleLater(); }
        // The navigation symbol owns its own halo image, which is recycled here through the
        // symbol.
        if (navigationSymbol != null) { navigationSymbol.image.recycleLater(); }
        if (pinImage != null) { pinImage.recycleLater(); }

        dotImage = null;
        ringImage = null;
        triangleImage = null;
        arrowSymbol = null;
        navigationSymbol = null;
        pinImage = null;
        pointerSymbol = null;
        anchorSymbol = null;
        instance = null;
    }

    /**
     * Lazily creates the listener; after release, a fresh one is made and registered on the next
     * applyZoom.
     */
    private static MapSymbols getInstance() {
        if (instance == null) {
            instance = new MapSymbols();
        }

        return instance;
    }

    /**
     * Each property is registered with its default and menu item, then accept applies its stored
     * value immediately. This runs on every applyZoom, not only the first.
     */
    private void registerProperties() {
        PropertyManager.getInstance().register("trk.pen.size", AppConfig.getInstance().apiLevel, new MenuItem2(256, 3, 2, StringTable.trackPenSizeTitle,
                StringTable.trackPenSizeHelp, new ChoiceValidator(StringTable.penSizeChoices), this));
        accept("trk.pen.size");
        PropertyManager.getInstance().register("pointer.size", "2", new MenuItem2(258, 3, 2, StringTable.pointerSizeTitle,
                StringTable.pointerSizeHelp, new ChoiceValidator(StringTable.symbolSizeChoices), this));
        accept("pointer.size");
        PropertyManager.getInstance().register("point.size", "0", new MenuItem2(258, 3, 2, StringTable.pointSizeTitle,
                StringTable.pointSizeHelp, new ChoiceValidator(StringTable.symbolSizeChoices), this));
        accept("point.size");
        PropertyManager.getInstance().register("trk.color", "0", new MenuItem2(258, 5, 2, StringTable.trackColorTitle,
                StringTable.trackColorHelp, MenuItem2.NO_VALIDATOR, this));
        accept("trk.color");
        PropertyManager.getInstance().register("spur.color", "3", new MenuItem2(258, 5, 2, StringTable.spurColorTitle,
                StringTable.spurColorHelp, MenuItem2.NO_VALIDATOR, this));
        accept("spur.color");
        PropertyManager.getInstance().register("course.color", "13", new MenuItem2(258, 5, 2, StringTable.courseColorTitle,
                StringTable.courseColorHelp, MenuItem2.NO_VALIDATOR, this));
        accept("course.color");
        PropertyManager.getInstance().register("pointer.color", "5", new MenuItem2(256, 5, 2, StringTable.pointerColorTitle,
                StringTable.pointerColorHelp, MenuItem2.NO_VALIDATOR, this));
        accept("pointer.color");
        PropertyManager.getInstance().register("point.color", "12", new MenuItem2(256, 5, 2, StringTable.pointColorTitle,
                StringTable.pointColorHelp, MenuItem2.NO_VALIDATOR, this));
        accept("point.color");
    }

    /**
     * On the first call, registration happens before the matrix exists, so refreshes triggered
     * from accept build nothing. On later calls they rebuild at the previous zoomLevel, because
     * zoomLevel is only updated below. The final refreshSymbols builds for the new level, and
     * halfSize is then taken from the new dotImage.
     */
    public static void applyZoom(int zoom) {
        getInstance().registerProperties();

        if (matrix == null) {
            matrix = new AffineMatrix();
        }

        radiusSquared = radius * radius;
        zoomLevel = zoom;
        refreshSymbols();
        // Recomputed from the dot image just built, so every draw offset matches this zoom's
        // image.
        halfSize = dotImage.getWidth() / 2;
    }

    /**
     * Does nothing until applyZoom has created the matrix, so property changes received earlier
     * only update fields.
     */
    private static void refreshSymbols() {
        if (matrix != null) {
            switch (zoomLevel) {
                case 0:
                    configureSmall();
                    break;
                case 1:
                    configureMedium();
                    break;
                case 2:
                    configureLarge();
                    break;
            }
        }
    }

    /**
     * Example: baseSize 24 with point.size choice 1 gives pointScale 2 and a 48-pixel image. A
     * pointScale of 0, which holds before point.size has been applied, leaves baseSize as is.
     */
    public static int getScaledSize() {
        return pointScale > 0 ? baseSize * pointScale : baseSize;
    }

    /** Builds an image from a pattern whose entries are 1-based indices into colors, 0 being transparent. */
    private static Image buildPattern(byte[] pattern, int[] colors, int width, int height) {
        // pattern.length must equal width times height, for example 11 times 6 = 66 for
        // pointerPattern. Entries left at 0 give fully transparent pixels because the image is
        // created with alpha.
        int pixel[] = new int[pattern.length];

        for (int idx = 0; idx < pixel.length; idx++) {
            if (pattern[idx] != 0) {
                // Index 2 reads colors[1]; an index beyond colors.length throws.
                pixel[idx] = colors[pattern[idx] - 1];
            }
        }

        return Image.createRGBImage(pixel, width, height, true);
    }

    /**
     * Traced for width 32: bias 4, size 1, high 28 and mid 16. The two rounded segments therefore
     * run from (4, 28) to (16, 4) and from (16, 4) to (28, 28).
     */
    private static Image createPointerImage(int width) {
        int shadowColor = Theme.shadowColors[0];
        int bias = width / 8;
        // Local value that hides the static radius field inside this method.
        int radius = width / 32;
        int high = width - bias;
        int mid = width / 2;

        ColorKeyCanvas image = new ColorKeyCanvas(width, width);
        Graphics cg = image.getGraphics();

        ViewTransform.setAntiAlias(cg, true);
        image.reset();
        // The canvas is cleared to the first shadow color before drawing, and applyColorKeys turns
        // the finished canvas into the returned image.
        image.setClearColor(shadowColor);

        drawRect(cg, bias, high, mid, bias, radius);
        drawRect(cg, mid, bias, high, high, radius);

        ViewTransform.setAntiAlias(cg, true);

        return image.applyColorKeys();
    }

    /**
     * Fills a circle of the full size, then outlines it and a circle one pixel inside, using only
     * the RGB part of fillColor. When clearColor differs from fillColor, the clear color is
     * switched to fillColor before the inner outline; when they match, both outlines use the same
     * settings.
     */
    private static Image createRingImage(int size, int clearColor, int fillColor) {

        ColorKeyCanvas image = new ColorKeyCanvas(size, size);
        ViewTransform.setAntiAlias(image.getGraphics(), true);
        image.reset();
        image.setClearColor(clearColor);
        image.drawStyledFill(0, 0, size - 1, size - 1, 0, 360);

        if (clearColor == fillColor) {
            image.setColor(fillColor & 0xffffff);
            image.drawStyled(0, 0, size - 1, size - 1, 0, 360);
            image.drawStyled(1, 1, size - 3, size - 3, 0, 360);
        }
        else {
            image.setColor(fillColor & 0xffffff);
            image.drawStyled(0, 0, size - 1, size - 1, 0, 360);
            image.setClearColor(fillColor);
            image.drawStyled(1, 1, size - 3, size - 3, 0, 360);
        }

        ViewTransform.setAntiAlias(image.getGraphics(), false);
        return image.applyColorKeys();
    }

    /**
     * A size of 0 or less keeps the previous images, as happens before any configure method has
     * set baseSize.
     */
    private static void updateImages(int size) {
        if (size > 0) {
            // ringImage is built over the shadow color and marks pointer point 0; dotImage uses
            // pointColor throughout and marks the other pointer points and single dots.
            ringImage = createRingImage(size, Theme.shadowColors[0], outlineColor);
            dotImage = createRingImage(size, pointColor, pointColor);
            halfSize = dotImage.getWidth() / 2;
        }
    }

    /**
     * Zoom 0 setup. Images are rebuilt from baseSize 16, and arrow and navigation coordinates are
     * multiplied by scale now; with scale 1 the arrow tip starts at x 30 before ArrowSymbol shifts
     * it.
     */
    private static void configureSmall() {
        baseSize = 16;
        updateImages(getScaledSize());
        triangleImage = buildPattern(pointerPattern, new int [] { 0xfffd7b1c, 0xffffffff}, 11, 6);
        arrowSymbol = new ArrowSymbol(new int [] { (int)(30 * scale), (int)(0 * scale), (int)(-12 * scale), (int)(26 * scale), (int)(-12 * scale), (int)(-26 * scale)});
        pinImage = createPointerImage(32);

        // trk.navigation 0 or 1 builds the navigation symbol and any other value clears it. If
        // reading the property throws, the previous symbol is kept.
        try {
            int navigationMode = PropertyManager.getInstance().getInt("trk.navigation");
            switch (navigationMode) {
                case 0:
                case 1:
                    navigationSymbol = new NavigationSymbol(new int [] { (int)(12 * scale), (int)(0 * scale), (int)(-3 * scale), 0, (int)(-7 * scale), (int)(10 * scale), (int)(-7 * scale),
                            (int)(-10 * scale), 0, 0, }, (int) (15 * scale));
                    break;
                default:
                    navigationSymbol = null;
            }
        }
        catch (Exception ignored) {
        }
        lineWidth = 3;
        symbolSize = 7;

        pointerSymbol = new PointerSymbol();
        anchorSymbol = new AnchorSymbol(144, 25);

        dotRadius = 10;
        haloRadius = 12;
        // New pen widths for this zoom; accept then reselects penSize from them using the stored
        // trk.pen.size choice.
        penSizeSmall = 3;
        penSizeMedium = 5;
        penSizeLarge = 7;
        penSizeHuge = 10;
        getInstance().accept("trk.pen.size");
        radius = 30;
        mode = modeLow;
    }

    /**
     * Zoom 1 setup, with the same steps as configureSmall but baseSize 24, a 64-pixel pin image
     * and larger arrow, navigation, line and pen sizes.
     */
    private static void configureMedium() {
        baseSize = 24;
        updateImages(getScaledSize());
        triangleImage = buildPattern(highlightPattern, new int [] { 0xfffd7b1c, 0xffffffff}, 13, 7);
        arrowSymbol = new ArrowSymbol(new int [] { (int)(36 * scale), 0, (int)(-12 * scale), (int)(33 * scale), (int)(-12 * scale), (int)(-33 * scale)});
        pinImage = createPointerImage(64);

        try {
            int navigationMode = PropertyManager.getInstance().getInt("trk.navigation");
            switch (navigationMode) {
                case 0:
                case 1:
                    navigationSymbol = new NavigationSymbol(new int [] { (int)(16 * scale), 0, (int)(-5 * scale), 0, (int)(-10 * scale), (int)(15 * scale), (int)(-10 * scale),
                            (int)(-15 * scale), 0, 0, }, (int) (22 * scale));
                    break;
                default:
                    navigationSymbol = null;
            }
        }
        catch (Exception ignored) {
        }
        lineWidth = 5;
        symbolSize = 11;

        pointerSymbol = new PointerSymbol();
        anchorSymbol = new AnchorSymbol(144, 25);

        dotRadius = 14;
        haloRadius = 16;
        penSizeSmall = 5;
        penSizeMedium = 7;
        penSizeLarge = 13;
        penSizeHuge = 20;
        getInstance().accept("trk.pen.size");
        radius = 46;
        mode = modeMid;
    }

    /**
     * Zoom 2 setup with baseSize 32 and a 128-pixel pin image. The dot and halo radii are set
     * after accept, which does not read them.
     */
    private static void configureLarge() {
        baseSize = 32;
        updateImages(getScaledSize());
        triangleImage = buildPattern(highlightPattern, new int [] { 0xfffd7b1c, 0xffffffff}, 13, 7);
        arrowSymbol = new ArrowSymbol(new int [] { (int)(54 * scale), 0, (int)(-18 * scale), (int)(50 * scale), (int)(-18 * scale), (int)(-50 * scale)});
        pinImage = createPointerImage(128);

        try {
            int navigationMode = PropertyManager.getInstance().getInt("trk.navigation");
            switch (navigationMode) {
                case 0:
                case 1:
                    navigationSymbol = new NavigationSymbol(new int [] { (int)(24 * scale), 0, (int)(-8 * scale), 0, (int)(-15 * scale), (int)(22 * scale), (int)(-15 * scale),
                            (int)(-22 * scale), 0, 0, }, (int) (33 * scale));
                    break;
                default:
                    navigationSymbol = null;
            }
        }
        catch (Exception ignored) {
        }
        lineWidth = 7;
        symbolSize = 15;
        pointerSymbol = new PointerSymbol();
        anchorSymbol = new AnchorSymbol(144, 25);
        penSizeSmall = 5;
        penSizeMedium = 9;
        penSizeLarge = 14;
        penSizeHuge = 22;
        getInstance().accept("trk.pen.size");
        dotRadius = 18;
        haloRadius = 21;
        radius = 46;
        mode = modeHigh;
    }

    /**
     * Passes both end points and size unchanged to ViewTransform.drawRoundRect.
     */
    public static void drawRect(Graphics cg, int x0, int y0, int x1, int y1, int size) {
        ViewTransform.drawRoundRect(cg, x0, y0, x1, y1, size);
    }

    /**
     * Paints a translucent blue circle of radius dotRadius at (x, y), then restores the caller's
     * color.
     */
    public static void drawText(Graphics cg, int x, int y) {
        int savedView = cg.getColor();
        cg.setColor(0, 0, 255, 100);
        cg.fillCircle(x, y, dotRadius);
        cg.setColor(savedView);
    }

    /** Draws a cross; dpad selects the arm that is highlighted. */
    private static void drawBevel(Graphics cg, int x, int y, int hitSize, int lineWidth, int dpad) {
        cg.setColor(outlineColor);
        // Example: hitSize 11 and lineWidth 5 give offset 2, so the horizontal bar starts at x -
        // 11 and is 23 pixels long and 5 thick; the vertical bar matches it.
        int offset = lineWidth / 2;
        cg.fillRect((float) (x - hitSize), y - offset, hitSize * 2 + 1, lineWidth);
        cg.fillRect((float) (x - offset), y - hitSize, lineWidth, hitSize * 2 + 1);

        cg.setColor(0xfffd7b1c);

        // 1 paints the upper arm, 2 the left, 5 the right and 6 the lower; any other value leaves
        // the cross unhighlighted.
        switch (dpad) {
            case 1:
                cg.fillRect((float) (x - offset), y - hitSize, lineWidth, hitSize - offset);
                break;
            case 2:
                cg.fillRect((float) (x - hitSize), y - offset, hitSize - offset, lineWidth);
                break;
            case 5:
                cg.fillRect((float) (x + offset + 1), y - offset, hitSize - offset + 1, lineWidth);
                break;
            case 6:
                cg.fillRect((float) (x - offset), y + offset + 1, lineWidth, hitSize - offset + 1);
                break;
        }
    }

    /**
     * Divides size and stroke by scale using integer division: symbolSize 11 with scale 2 gives
     * arms of 5, and scale 0 throws ArithmeticException. The mode argument chooses the highlighted
     * arm, not the static mode field.
     */
    public static void drawScaledBevel(Graphics cg, int x, int y, int mode, int scale) {
        drawBevel(cg, x, y, symbolSize / scale, lineWidth / scale, mode);
    }

    /**
     * points holds interleaved x, y pairs and needs at least 2 * pointCount entries. The path is
     * filled in borderColor with the dimension scaled to thickness, then style 0 and scale 1 are
     * restored for later drawing.
     */
    public static void drawPolygon(Graphics cg, int points[], int pointCount, int borderColor, int thickness) {
        PathCanvas path = new PathCanvas();

        path.lineTo(points[0], points[1]);

        for (int idx = 1; idx < pointCount; idx++) {
            path.extendLine(points[idx * 2], points[idx * 2 + 1]);
        }

        path.closePath();

        path.applyStyle(1, cg);
        cg.setColor(borderColor);
        ViewTransform.scaleDimension(cg, thickness);
        path.paintFill(cg);
        path.applyStyle(0, cg);
        ViewTransform.scaleDimension(cg, 1);
    }

    /**
     * Called once per tag from registerProperties and again by the property manager on each
     * change. Any exception is logged rather than thrown, so fields already set before the failure
     * keep their new values.
     */
    @Override
    public void accept(String tag) {
        try {
            if (tag.equals("trk.pen.size")) {
                // Choices outside 0 to 3 leave penSize unchanged. The four sizes depend on the
                // zoom, which is why every configure method calls accept again after changing
                // them.
                switch (PropertyManager.getInstance().getInt(tag)) {
                    case 0:
                        penSize = penSizeSmall;
                        break;
                    case 1:
                        penSize = penSizeMedium;
                        break;
                    case 2:
                        penSize = penSizeLarge;
                        break;
                    case 3:
                        penSize = penSizeHuge;
                        break;
                }
            }
            else if (tag.equals("trk.color")) {
                // getLevel's value is stored as the whole color, alpha included.
                trackColor[0] = PropertyManager.getInstance().getLevel(tag);
            }
            else if (tag.equals("spur.color")) {
                spurColor[0] = PropertyManager.getInstance().getLevel(tag);
            }
            else if (tag.equals("course.color")) {
                courseColor[0] = PropertyManager.getInstance().getLevel(tag);
            }
            else if (tag.equals("pointer.color")) {
                // Only the RGB part is kept; the alpha byte is dropped.
                pointerColor = PropertyManager.getInstance().getLevel(tag) & 0xffffff;
            }
            else if (tag.equals("pointer.size")) {
                // Choices 0 to 3 map to 0.4, 0.7, 1 and 2 dp; other values keep the old scale, but
                // the symbols are rebuilt either way.
                switch (PropertyManager.getInstance().getInt(tag)) {
                    case 0:
                        scale = MIDlet.dpToPx(0.4f);
                        break;
                    case 1:
                        scale = MIDlet.dpToPx(0.7f);
                        break;
                    case 2:
                        scale = MIDlet.dpToPx(1.0f);
                        break;
                    case 3:
                        scale = MIDlet.dpToPx(2.0f);
                        break;
                }

                // Arrow and navigation points take scale in only when built, so they are rebuilt
                // here; before applyZoom this does nothing.
                refreshSymbols();
            }
            else if (tag.equals("point.color")) {
                // The mask caps alpha to the bits of 0xa0, so 0xff123456 becomes 0xa0123456. The
                // rebuild then redraws dotImage in the new color.
                pointColor = PropertyManager.getInstance().getLevel(tag) & 0xa0ffffff;
                refreshSymbols();
            }
            else if (tag.equals("point.size")) {
                // Stored as choice + 1, so choice 0 gives scale 1 and choice 1 doubles the size;
                // only the dot and ring images are rebuilt.
                pointScale = PropertyManager.getInstance().getInt("point.size") + 1;
                updateImages(getScaledSize());
            }
        }
        catch (Exception any) {
            Logger.logErrorWithCause("MapSymbols.propertyChanged", any);
        }
    }

    /**
     * Arrow outline of three points plus a computed notch point, held in arrow space and rotated
     * about the origin on each draw.
     */
    public static class ArrowSymbol {

        private float points[];
        private float transformed[];

        /**
         * pData holds x, y pairs starting with the tip; every x is shifted by the tip's x, and two
         * slots are added for the notch. Traced at zoom 0 with scale 1: 30,0 -12,26 -12,-26
         * becomes 60,0 18,26 18,-26. xSum 96 times 2 over 8 slots gives 24, so the notch sits at
         * (42, 0).
         */
        ArrowSymbol(int pData[]) {
            int offset = pData[0];
            points = new float[pData.length + 2];
            float xSum = 0, ySum = 0;

            for (int idx = 0; idx < pData.length; idx += 2) {
                points[idx + 0] = pData[idx + 0] + offset;
                points[idx + 1] = pData[idx + 1];
                xSum += points[idx + 0];
                ySum += points[idx + 1];
            }

            // the extra point lies halfway between the tip and the average of all points
            float xOffset = xSum * 2 / points.length;
            float yOffset = ySum * 2 / points.length;
            points[points.length - 2] = (xOffset + points[0]) / 2;
            points[points.length - 1] = (yOffset + points[1]) / 2;
            transformed = new float[points.length];
        }

        public int getTipX() {
            return (int) points[0];
        }

        /**
         * Path order is tip, first wing, notch, second wing, so the notch cuts into the back. The
         * arrow is painted in arrowColor with the dimension set to lineWidth times scale (5 at
         * lineWidth 5 and scale 1), then filled again in pointerColor at dimension 2.
         */
        private static void drawArrow(Graphics cg, int x, int y, float path[]) {
            PathCanvas p = new PathCanvas();
            p.lineTo((int) path[0] + x, (int) path[1] + y);
            p.extendLine((int) path[2] + x, (int) path[3] + y);
            p.extendLine((int) path[6] + x, (int) path[7] + y);
            p.extendLine((int) path[4] + x, (int) path[5] + y);
            p.closePath();
            cg.setColor(arrowColor);
            int stroke = (int) (lineWidth * scale);
            p.paintStroke(cg);
            ViewTransform.scaleDimension(cg, stroke);
            p.paintFill(cg);
            cg.setColor(pointerColor);
            ViewTransform.scaleDimension(cg, 2);
            p.paintFill(cg);
        }

        /**
         * Adding 270 maps a caller angle of 90 to 0, where the tip lies along +x. Rotation is
         * about the origin, and drawArrow adds (x, y) afterwards.
         */
        public void draw(Graphics cg, int x, int y, double angle) {
            int savedColor = cg.getColor();
            angle = (angle + 270) % 360;
            matrix.rotateAround((float) Math.toRadians(angle), 0, 0);
            matrix.transform(points, 0, transformed, 0, transformed.length / 2);
            drawArrow(cg, x, y, transformed);
            cg.setColor(savedColor);
        }
    }

    /**
     * Three-point shape shifted along x by xOffset when built and rotated about the origin like
     * ArrowSymbol.
     */
    public static class TriangleSymbol {

        private float points[];
        private float transformed[];

        TriangleSymbol(int xOffset, int x, int y, int x1, int y1, int x2, int y2) {
            points = new float[]{x + xOffset, y, x1 + xOffset, y1, x2 + xOffset, y2};
            transformed = new float[points.length];
        }

        /**
         * Strokes the outline in borderColor, then fills it in fillColor with the dimension set to
         * lineWidth.
         */
        private static void drawTriangle(Graphics cg, int x, int y, float path[], int borderColor, int fillColor) {
            PathCanvas p = new PathCanvas();
            p.lineTo((int) path[0] + x, (int) path[1] + y);
            p.extendLine((int) path[2] + x, (int) path[3] + y);
            p.extendLine((int) path[4] + x, (int) path[5] + y);
            p.closePath();
            cg.setColor(borderColor);
            p.paintStroke(cg);
            cg.setColor(fillColor);
            ViewTransform.scaleDimension(cg, lineWidth);
            p.paintFill(cg);
        }

        /**
         * Uses the same +270 angle shift as ArrowSymbol and restores the caller's color
         * afterwards.
         */
        public void draw(Graphics cg, int x, int y, double angle, int borderColor, int fillColor) {
            int savedView = cg.getColor();
            angle = (angle + 270) % 360;
            matrix.rotateAround((float) Math.toRadians(angle), 0, 0);
            matrix.transform(points, 0, transformed, 0, transformed.length / 2);
            drawTriangle(cg, x, y, transformed, borderColor, fillColor);
            cg.setColor(savedView);
        }
    }

    /**
     * Arrowhead of five points (tip, inner point, two wings and center), plus a translucent halo
     * image of diameter 2 * radius centered on the center point.
     */
    public static class NavigationSymbol {
        private int shape[];
        public Image image;
        private int radius;

        NavigationSymbol(int shape[], int radius) {
            this.shape = shape;
            this.image = createRingImage(radius * 2, 0xa0ffffff, 0x00dddddd);
            this.radius = radius;
        }

        /**
         * Unlike the other symbols, the angle is used as given; the points are moved to (x, y)
         * first and then rotated about that point.
         */
        public void draw(Graphics cg, int x, int y, double angle, boolean proximity, int fillColor) {
            ViewTransform.translateTo(cg, x, y);
            ViewTransform.setAntiAlias(cg, true);
            float points[] = new float[shape.length];
            float transformed[] = new float[shape.length];
            int savedView = cg.getColor();

            for (int idx = 0; idx < shape.length; idx += 2) {
                points[idx + 0] = shape[idx + 0] + x;
                points[idx + 1] = shape[idx + 1] + y;
            }

            matrix.rotateAround((float) Math.toRadians(angle), x, y);
            matrix.transform(points, 0, transformed, 0, shape.length / 2);

            // Only five-point shapes are drawn; any other length draws nothing but still restores
            // the color and transform.
            if (shape.length == 10) {
                int x0 = MathUtil.roundHalfUp(transformed[0]);
                int y0 = MathUtil.roundHalfUp(transformed[1]);
                int x1 = MathUtil.roundHalfUp(transformed[2]);
                int y1 = MathUtil.roundHalfUp(transformed[3]);
                int x2 = MathUtil.roundHalfUp(transformed[4]);
                int y2 = MathUtil.roundHalfUp(transformed[5]);
                int x3 = MathUtil.roundHalfUp(transformed[6]);
                int y3 = MathUtil.roundHalfUp(transformed[7]);
                int x4 = MathUtil.roundHalfUp(transformed[8]);
                int y4 = MathUtil.roundHalfUp(transformed[9]);

                // proximity adds the halo behind the arrowhead, centered on the center point.
                if (proximity) {
                    cg.drawImage(image, x4 - radius, y4 - radius, 20);
                }

                cg.setColor(0x00a0a0a0);
                cg.drawLine(x0, y0, x2, y2);
                cg.drawLine(x0, y0, x3, y3);

                // The front, from tip to inner point to each wing, takes fillColor. The back, from
                // center to inner point to each wing, is grey, with grey edges from tip to wings
                // drawn first.
                cg.setColor(fillColor);
                cg.fillTriangle(x0, y0, x1, y1, x2, y2);
                cg.fillTriangle(x0, y0, x1, y1, x3, y3);

                cg.setColor(0x00a0a0a0);
                cg.fillTriangle(x4, y4, x1, y1, x2, y2);
                cg.fillTriangle(x4, y4, x1, y1, x3, y3);
            }

            cg.setColor(savedView);
            ViewTransform.endTransform(cg);
            ViewTransform.setAntiAlias(cg, false);
        }
    }

    /**
     * Cross of four arm ends at distance 30 on the axes, which is scaled, rotated and moved on
     * each draw.
     */
    public static class PointerSymbol {

        private int shape[] = new int[]{30, 0, -30, 0, 0, 30, 0, -30};

        /**
         * size is taken in tenths, so size 20 gives scale 2 and puts the arm ends 60 pixels out.
         * The angle gets the same +270 shift as ArrowSymbol, turning 0 into 270.
         */
        public void draw(Graphics cg, int x, int y, int size, int angle) {
            angle = (angle + 270) % 360;

            float points[] = new float[shape.length];
            float transformed[] = new float[shape.length];
            float scale = size * 0.10f;

            for (int idx = 0; idx < shape.length; idx += 2) {
                points[idx + 0] = shape[idx + 0];
                points[idx + 1] = shape[idx + 1];
            }

            int savedView = cg.getColor();

            // Scale, rotation and translation run as three separate transform passes that swap
            // between the two arrays, so transformed ends up with the final points.
            matrix.setScale(scale, scale);
            matrix.transform(points, 0, transformed, 0, shape.length / 2);

            matrix.rotateAround((float) Math.toRadians(angle), 0, 0);
            matrix.transform(transformed, 0, points, 0, shape.length / 2);

            matrix.setTranslation(x, y);
            matrix.transform(points, 0, transformed, 0, shape.length / 2);

            cg.setColor(outlineColor);

            int x0 = MathUtil.roundHalfUp(transformed[0]);
            int y0 = MathUtil.roundHalfUp(transformed[1]);
            int x1 = MathUtil.roundHalfUp(transformed[2]);
            int y1 = MathUtil.roundHalfUp(transformed[3]);
            int x2 = MathUtil.roundHalfUp(transformed[4]);
            int y2 = MathUtil.roundHalfUp(transformed[5]);
            int x3 = MathUtil.roundHalfUp(transformed[6]);
            int y3 = MathUtil.roundHalfUp(transformed[7]);

            // Lines join opposite arm ends. Point 0 gets the ring image and the other three get
            // the dot image, each offset by halfSize to center it.
            drawRect(cg, x0, y0, x1, y1, lineWidth);
            drawRect(cg, x2, y2, x3, y3, lineWidth);

            cg.drawImage(ringImage, x0 - halfSize, y0 - halfSize, 20);
            cg.drawImage(dotImage, x1 - halfSize, y1 - halfSize, 20);
            cg.drawImage(dotImage, x2 - halfSize, y2 - halfSize, 20);
            cg.drawImage(dotImage, x3 - halfSize, y3 - halfSize, 20);
            cg.setColor(savedView);
        }
    }

    /**
     * Non-looping sprite that animates pointerSymbol by growing, turning and shrinking it, and
     * applies a map anchor when it resets.
     */
    public static class AnchorSymbol extends AnimatedSprite {

        boolean rotating;
        MapView3 anchor;
        int anchorId;
        int radius = 0, heading = 0, headingStep = 0, radiusStep = 0;

        public AnchorSymbol(int size, int delay) {
            super(0, 0, size, size, delay);
            looping = false;
        }

        /**
         * Draws the pointer at MapView3's half height and half width with radius as its size, then
         * steps the state by frames remaining. With rotating false, more than 25 remaining grows
         * radius, 8 to 25 turns heading, and 7 or fewer shrinks. With rotating true, turning
         * narrows to 8 to 16 and growth runs above 16.
         */
        @Override
        public void drawFrame(Graphics cg) {
            super.drawFrame(cg);
            pointerSymbol.draw(cg, MapView3.halfHeight, MapView3.halfWidth, radius, heading % 360);

            int remaining = remaining();

            // rotate in the middle of the animation, grow at the start and shrink at the end
            if ((remaining > 7) && ((remaining <= 16) || (remaining <= 25 && !rotating))) {
                heading += headingStep;
            }
            else if (remaining > 7) {
                radius += radiusStep;
            }
            else {
                radius -= radiusStep;
            }
        }

        /**
         * Keeps the action from AnimatedSprite.resetState and sets the heading offset to anchorId.
         * It then asks the anchor view to apply itself, logs any failure instead of throwing, and
         * returns the kept action.
         */
        @Override
        public Runnable resetState() {
            Runnable action = super.resetState();
            HeadingTracker.setOffset(anchorId);

            try {
                anchor.applyAnchor();
            }
            catch (Exception any) {
                Logger.reportError("Set MapAnchor Error", any);
            }

            return action;
        }
    }
}
