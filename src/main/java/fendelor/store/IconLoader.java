/*
 * Loads, renders and caches icon images for the UI. Names not starting with '/' are opened as
 * bundled resources and others as files, both through openStream. SVG files are parsed or styled
 * via SvgImage, using colors from a Background, and other files are decoded as bitmaps. Styled
 * icons go through loadStyledIcon, which for boxed specs draws the SVG centered on a background
 * image, and results are kept in a static table keyed by resource, spec and background. POI
 * markers combine a marker image with a smaller per-name icon, held per name in ImageVariants. All
 * sizes come from the static displayConfig layout, which reset rebuilds together with the POI
 * table.
 */
package fendelor.store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.ui.Font;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.Connector;
import javax.microedition.midlet.MIDlet;
import onyx.android.AndroidPlatform;
import onyx.resource.Resources;
import shared.onyx.microedition.lcdui.Recyclable;
import shared.onyx.svg.SvgImage;
import shared.onyx.util.Background;
import shared.onyx.util.ColorKeyCanvas;
import shared.onyx.util.ImageSpec;
import shared.onyx.util.Logger;
import shared.onyx.util.Sizes;

public class IconLoader {
    /**
     * Shared image cache. Styled icons use cacheKey strings, loadImageFull uses the bare path, and
     * gray copies use the path plus '_g'; reset does not clear it.
     */
    private static Hashtable bitmapCache = new Hashtable();
    /**
     * Layout that supplies every ImageSpec used here. The Location enums read it on each call, so
     * replacing it in reset affects later loads, and cache keys include the spec's string form.
     */
    public static Sizes displayConfig = AndroidPlatform.instance.createLayout();
    public static Class ownerClass = (new IconLoader()).getClass();

    /**
     * Per-name POI icon variants, created lazily by loadPoiIcon and discarded by reset.
     */
    private static Hashtable<String, ImageVariants> iconsByName = new Hashtable<>();

    public static Image loadIcon(String name) {
        return loadIconState(name, false);
    }

    /**
     * Cached under the scaled bigIcon spec, so it is kept apart from loadIcon's entries whenever
     * the two specs' string forms differ.
     */
    public static Image loadSmallIcon(String name) {
        return loadIconStyled(
                displayConfig.bigIcon.withScale(new ImageSpec.ScaleRule(true, true, 10)),
                Background.WHITE, name);
    }

    /**
     * Disabled icons are styled on the GREEN background and enabled ones on WHITE. This lookup and
     * the one inside loadStyledIcon use the same key.
     */
    public static Image loadIconState(String name, boolean disabled) {
        Background bg = disabled ? Background.GREEN : Background.WHITE;
        Image bitmap = getCached(displayConfig.bigIcon, bg, name);

        if (bitmap == null) {
            bitmap = loadIconStyled(displayConfig.bigIcon, bg, name);
            putCached(displayConfig.bigIcon, bg, name, bitmap);
        }

        return bitmap;
    }

    public static Image loadImage(String name) {
        return loadImageFull(name, true, true, false, false);
    }

    /**
     * Both POI entry points synchronize on the class because they change iconsByName and the image
     * holders inside it.
     */
    public static synchronized Image loadPoi(String baseName, boolean isPickpoint) {
        return loadPoiIcon(baseName, isPickpoint, false);
    }

    public static synchronized Image loadPoiIcon(String baseName, boolean isPickpoint, boolean disabled) {
        // A null name gets the plain marker with no overlay, loaded through the shared cache.
        if (baseName == null)
            return buildPoiIcon(null, isPickpoint, disabled);

        // The first request for a name creates its ImageVariants entry; later calls reuse it, so
        // rendered variants persist per name until reset.
        ImageVariants pair = iconsByName.get(baseName);
        if (pair == null) {
            pair = new ImageVariants(baseName);
            iconsByName.put(baseName, pair);
        }

        return buildPoiIcon(pair, isPickpoint, disabled);
    }

    public static Image loadImageCached(String name, boolean useCache) {
        return loadImageFull(name, useCache, true, false, false);
    }

    /**
     * The format is chosen by the key's extension, ignoring case. A '.svg' key is rasterized at
     * the spec's width and height; anything else is decoded as an ARGB bitmap. The stream is not
     * closed here; callers close it.
     */
    public static Image parseIcon(InputStream input, String key, ImageSpec spec) {
        if (key.toLowerCase().endsWith(".svg")) {
            return SvgImage.parse(
                    input,
                    spec.width,
                    spec.height,
                    spec.scaledWidth(),
                    key
            ).toImage();
        } else {
            return Image.decodeStreamArgb(input);
        }
    }

    /**
     * Returns null when the resource is missing or opening or parsing throws, and logs the
     * exception message. An opened stream is closed whether or not parsing succeeds.
     */
    private static Image openIcon(String imagePath, ImageSpec spec) {
        try {
            InputStream stream = openStream(imagePath, true);

            if (stream != null) {
                try {
                    return parseIcon(stream, imagePath, spec);
                } finally {
                    try {
                        stream.close();
                    } catch (IOException ex2) {

                    }
                }
            }
        } catch (Exception ex) {
            Logger.writeLine(ex.getMessage());
        }

        return null;
    }

    /**
     * Tries at most three font sizes, starting at 15 dp and shrinking by 2 dp, until both the line
     * height and the label width fit in the area minus 1 dp of padding per side. Example: if 15 dp
     * and 13 dp are too wide but 11 dp fits, the 11 dp font is returned; if none fits, null is
     * returned and the caller draws no label.
     */
    private static Font fitTextLabel(Graphics canvas, int width, int height, String label) {
        int fontSize = MIDlet.dpToPx(15);
        int shrinkStep = MIDlet.dpToPx(2);
        int padding = MIDlet.dpToPx(1) * 2;
        int targetWidth = width - padding;
        int targetHeight = height - padding;
        int attempts = 3;

        while (attempts-- > 0) {
            Font paint = Font.createWithSize(fontSize);
            int lineHeight = paint.getHeight();
            int textWidth = paint.stringWidth(label);

            if (lineHeight <= targetHeight && textWidth <= targetWidth) {
                return paint;
            }
            fontSize -= shrinkStep;
        }
        return null;
    }

    /**
     * Only names ending in '.svg' are rendered. Other names, a missing stream or any exception
     * give null, which loadStyledIcon treats as a cue to load the plain image instead. fill and
     * background are '#'-prefixed hex strings turned into ints by parseColor.
     */
    private static Image renderSvgIcon(String icon, String fill, String background, ImageSpec spec) {
        if (icon != null && icon.toLowerCase().endsWith(".svg")) {
            InputStream inputStream = null;
            try {
                inputStream = openStream(icon, true);

                if (inputStream != null) {
                    int fillValue = parseColor(fill);
                    int bgValue = parseColor(background);
                    SvgImage.FillMode fillMode = SvgImage.FillMode.Default;

                    // BoxMode NoBoxCenter and NoBoxScaleFill map to the matching SvgImage fill
                    // modes; every other mode uses Default.
                    if (spec.fit == ImageSpec.BoxMode.NoBoxCenter)
                        fillMode = SvgImage.FillMode.Center;
                    else if (spec.fit == ImageSpec.BoxMode.NoBoxScaleFill)
                        fillMode = SvgImage.FillMode.ScaleFill;

                    // A named spec produces a captioned tile: the SVG is scaled into the top 75%
                    // of the area and the name is written in white below it. Example with a
                    // 100x100 spec: the SVG is 75x75, drawn at x=12, y=0, and the caption must fit
                    // in a 100x25 strip.
                    if (spec.getName() != null) {
                        Image background1 = Image.createImage(spec.width, spec.height, true);
                        int contentWidth = (int)(spec.width * 0.75F);
                        int contentHeight = (int)(spec.height * 0.75F);
                        Image result = SvgImage.parseStyled(inputStream, contentWidth, contentHeight, fillValue, bgValue, fillMode, spec.scaledWidth(), icon).toImage();
                        Graphics canvas = background1.getGraphics();

                        canvas.drawImage(result, (spec.width - contentWidth) / 2, 0, 20);
                        canvas.setColor(255, 255, 255, 255);
                        Font font = fitTextLabel(canvas, spec.width, spec.height - contentHeight, spec.getName());
                        if (font != null) {
                            int lineHeight = font.getHeight();

                            canvas.setFont(font);
                            // Centers the text line in the strip below the SVG. For a 25-pixel
                            // strip and a 15-pixel font, topOffset is 5, and the y passed to
                            // drawString is 100 - 15 - 5 = 80.
                            int topOffset = (spec.height - contentHeight - lineHeight) / 2;
                            canvas.drawString(spec.getName(), spec.width / 2, spec.height - lineHeight - topOffset, 17);
                        }

                        return background1;
                    } else {
                        Image result = SvgImage.parseStyled(
                                inputStream,
                                spec.width,
                                spec.height,
                                fillValue,
                                bgValue,
                                fillMode,
                                spec.scaledWidth(),
                                icon
                        ).toImage();

                        // A label spec adds a second SVG. The label file is rendered recursively
                        // at the halved spec with empty color strings, which parseColor turns into
                        // 0, and is drawn at that spec's offset over the full-size icon.
                        if (spec.getLabel() != null) {
                            ImageSpec smallSpec = spec.halved();
                            Image output = Image.createImage(spec.width, spec.height, true);
                            Graphics canvas = output.getGraphics();

                            canvas.drawImage(result, 0, 0, 20);
                            Image overlay = renderSvgIcon(spec.getLabel(), "", "", smallSpec);
                            canvas.drawImage(overlay, smallSpec.getOffset().getX(), smallSpec.getOffset().getY(), 20);
                            return output;
                        } else {
                            return result;
                        }
                    }
                }
            } catch (Exception ex) {

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex2) {

                    }
                }
            }
        }

        return null;
    }

    /**
     * Parses the hex digits after a leading '#'; a string without '#' or with invalid hex yields
     * 0. Example: '#FF0000' gives 16711680.
     */
    public static int parseColor(String color) {
        if (!color.startsWith("#")) {
            return 0;
        } else {
            try {
                return Integer.parseInt(color.substring(1), 16);
            } catch (NumberFormatException ex) {
                return 0;
            }
        }
    }

    /**
     * The resource name, then the spec's and the background's string forms, are concatenated with
     * no separators. Two requests share an entry exactly when this combined string matches.
     */
    private static String cacheKey(ImageSpec spec, Background bg, String resource) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(resource);
        keyBuilder.append(spec);
        keyBuilder.append(bg);
        return keyBuilder.toString();
    }

    private static Image getCached(ImageSpec spec, Background bg, String name) {
        String key = cacheKey(spec, bg, name);
        return (Image)bitmapCache.get(key);
    }

    private static void putCached(ImageSpec spec, Background bg, String name, Image holder) {
        String key = cacheKey(spec, bg, name);
        // Null results are not stored, so a failed load is tried again on the next request.
        if (holder != null)
            bitmapCache.put(key, holder);
    }

    public static Image loadIconStyled(ImageSpec spec, Background bg, String icon) {
        return loadStyledIcon(spec, bg, icon, true);
    }

    /**
     * useCache=false is used for POI parts. buildPoiIcon draws onto the returned marker image, so
     * a cached copy would be altered.
     */
    private static Image loadStyledIcon(ImageSpec spec, Background bg, String icon, boolean useCache) {
        // A null background is treated as WHITE, and WHITE is also what goes into the cache key.
        if (bg == null) {
            bg = Background.WHITE;
        }

        Image bitmap = null;
        if (useCache) {
            bitmap = getCached(spec, bg, icon);
        }

        if (bitmap == null) {
            Image backdrop;

            // Box mode layers two images: the background's own image file, and the icon rendered
            // with the background's accent as fill and its color as background. Each uses a spec
            // variant from ImageSpec's scale-clearing helpers.
            if (spec.fit == ImageSpec.BoxMode.Box) {
                backdrop = openIcon(bg.getImage(), ImageSpec.clearScaleIfEnabled(spec)); // background image
                Image svg = renderSvgIcon(icon, bg.getAccent(), bg.getColor(), ImageSpec.clearScaleUnlessEnabled(spec)); // icon drawn centered on the background

                // If the icon is not an SVG or failed to render, loadImage loads the raw file, or
                // the dummy, through its path cache. If the SVG rendered but the backdrop could
                // not be opened, bitmap stays null.
                if (svg == null) {
                    bitmap = loadImage(icon);
                } else if (backdrop != null) {
                    // Centers the SVG on the backdrop; for example, a 96-wide backdrop and a
                    // 64-wide SVG give left = 16. Drawing changes the backdrop image, which
                    // becomes the result, and the SVG is queued for recycling.
                    int left = (int)(((float)backdrop.getWidth() - (float)svg.getWidth()) / 2.0f);
                    int top = (int)(((float)backdrop.getHeight() - (float)svg.getHeight()) / 2.0f);
                    backdrop.getGraphics().drawImage(svg, left, top, 20);
                    svg.recycleLater();
                    bitmap = backdrop;
                }
            } else {
                // Non-box modes return the rendered SVG directly, or null for names that are not
                // SVG.
                bitmap = renderSvgIcon(icon, bg.getAccent(), bg.getColor(), spec);
            }

            if (useCache) {
                putCached(spec, bg, icon, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Loads an image by path, using its own path-keyed cache entries. asGray looks up and stores
     * under path + '_g', and stripFile is passed to openStream as its second argument. allowDummy
     * substitutes the styled 'dummy.svg' icon when nothing can be opened, but only while caching
     * is on; with caching off, a missing path simply yields null.
     */
    public static Image loadImageFull(
            String path,
            boolean useCache,
            boolean allowDummy,
            boolean asGray,
            boolean stripFile
    ) {
        Image bitmap = asGray ? (Image)bitmapCache.get(path + "_g") : (Image)bitmapCache.get(path);

        if (bitmap == null) {
            InputStream input = null;

            try {
                input = openStream(path, stripFile);
                if (input != null) {
                    // The image is decoded with the bigIconCenter spec whatever the caller. In the
                    // gray case the color image is also cached, under the bare path.
                    bitmap = parseIcon(input, path, displayConfig.bigIconCenter);
                    if (useCache)
                        bitmapCache.put(path, bitmap);
                } else if (useCache) {
                    // A missing dummy must not ask for the dummy again (endless recursion).
                    if (allowDummy && !path.equals("dummy.svg")) {
                        // The placeholder is cached under the requested path, so later requests
                        // for that path get it without reopening the file.
                        bitmap = loadIconStyled(displayConfig.bigIcon, Background.WHITE, "dummy.svg");
                        if (bitmap != null)
                            bitmapCache.put(path, bitmap);
                    }
                    else {
                        return null;
                    }
                }
            }
            catch (Exception ex) {
                // Open or parse failures are logged, and bitmap keeps the value it had before the
                // failure.
                Logger.logErrorWithCause("#Icon not found! \"" + path + "\"!", ex);
            }
            finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ex2) {

                    }
                }
            }

            // Gray conversion starts from the color image. For a Recyclable bitmap, the result of
            // its a() is used when not null; otherwise a new image of the same size is drawn
            // through ColorKeyCanvas.
            if (asGray && (bitmap != null)) {
                Image cachedGray = null;
                if (bitmap instanceof Recyclable) {
                    cachedGray = ((Recyclable)bitmap).a();
                }

                if (cachedGray == null) {
                    cachedGray = Image.createImage(bitmap.getWidth(), bitmap.getHeight());
                    ColorKeyCanvas.drawImage(cachedGray.getGraphics(), bitmap, 0, 0, 20);
                }
                // The color image is recycled only when no cache entry holds it, so cached color
                // images stay usable.
                if (!bitmapCache.containsValue(bitmap))
                    bitmap.recycleLater();

                if (useCache) {
                    bitmapCache.put(path + "_g", cachedGray);
                }
                bitmap = cachedGray;
            }
        }


        return bitmap;
    }

    /**
     * Reads the whole stream into memory in 512-byte chunks, or returns null when openStream finds
     * nothing. asInternal is passed as openStream's second argument.
     */
    public static byte[] readBytes(String imagePath, boolean asInternal) throws IOException {
        InputStream input = openStream(imagePath, asInternal);
        if (input != null) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();

            int bufSize = 512;
            byte[] buffer = new byte[bufSize];
            int bytesReadCount;

            while ((bytesReadCount = input.read(buffer)) >= 0) {
                output.write(buffer, 0, bytesReadCount);
            }

            input.close();
            return output.toByteArray();
        }

        return null;
    }

    /**
     * Only a path whose first character is '/' is opened as a file connection, and it yields null
     * when the file doesn't exist. Every other name, even one containing '/' later on, goes to the
     * resource loader together with preferScaled.
     */
    public static InputStream openStream(String iconUrl, boolean preferScaled) throws IOException {
        if (iconUrl.indexOf('/') != 0) {
            return Resources.openScaledResource(iconUrl, preferScaled);
        }

        FileConnection con = (FileConnection)Connector.open(iconUrl, 1);
        if (con.exists())
            return con.openInputStream();

        return null;
    }

    /**
     * Atlas maps always use 'atlas.svg'; other maps use 'map.svg' or 'map_open.svg'. Disabled maps
     * get the GREY background, and hasLabel adds the 'newovl.svg' overlay through the label spec
     * that renderSvgIcon draws.
     */
    public static Image loadMapIcon(boolean isAtlas, boolean isEnabled, boolean isOpen, boolean hasLabel) {
        ImageSpec spec = displayConfig.bigIcon;
        if (hasLabel)
            spec = spec.withLabel("newovl.svg");

        if (isAtlas) {
            if (isEnabled)
                return loadIconStyled(spec, Background.WHITE, "atlas.svg");
            else
                return loadIconStyled(spec, Background.GREY, "atlas.svg");
        }
        else {
            Background bg = isEnabled ? Background.WHITE : Background.GREY;
            return isOpen
                    ? loadIconStyled(spec, bg, "map_open.svg")
                    : loadIconStyled(spec, bg, "map.svg");
        }
    }

    /**
     * Builds the marker resource name from the flags; for example, a disabled pickpoint uses
     * 'poi_selected_disabled.svg'. With variants, the composite is stored in the holder chosen by
     * select, so each flag combination is built once per name.
     */
    private static Image buildPoiIcon(ImageVariants variants, boolean isPickpoint, boolean isDisabled) {
        String baseName = isPickpoint ? "poi_selected" : "poi";
        String key = isDisabled ? baseName + "_disabled" : baseName;
        String resourceName = key + ".svg";

        if (variants != null) {
            ImageHolder holder = variants.select(isPickpoint, isDisabled);

            if (holder.bitmap != null)
                return holder.bitmap;

            if (variants.name != null) {
                // Both parts are loaded uncached because the small name icon, on BLUE_WHITE, is
                // painted directly onto the marker image.
                Image bottomIcon = loadStyledIcon(displayConfig.marker, Background.WHITE, resourceName, false);
                Image topIcon = loadStyledIcon(displayConfig.smallIcon, Background.BLUE_WHITE, variants.name, false);

                if ((bottomIcon != null) && (topIcon != null)) {
                    Graphics canvas = bottomIcon.getGraphics();
                    // The same margin is used for x and y, so the name icon is centered
                    // horizontally and sits that far from the top. A 48-wide marker and a 32-wide
                    // icon give 8. If the marker failed, null is stored and the next call rebuilds
                    // it.
                    int margin = (bottomIcon.getWidth() - topIcon.getWidth()) / 2;
                    canvas.drawImage(topIcon, margin, margin, 20);
                }

                holder.bitmap = bottomIcon;
                return bottomIcon;
            }
        }

        // Reached for null variants or a variants entry without a name; returns the cached plain
        // marker.
        return loadIconStyled(displayConfig.marker, Background.WHITE, resourceName);
    }

    /**
     * A place in the app where icons are shown; each one takes its size from the current
     * displayConfig, so a reset layout applies at once.
     */
    public interface Location {
        ImageSpec spec();
    }

    /**
     * DIALOG and CONTROLS share markerIcon, while DEFAULT, LIST and BUTTONS fall through to
     * bigIcon.
     */
    public enum IconLocation implements Location {
        DEFAULT, DIALOG, LIST, POI, STATISTICS, BUNDLED, CONTROLS, BUTTONS;

        @Override
        public ImageSpec spec() {
            switch (this) {
                case DIALOG:
                case CONTROLS:
                    return displayConfig.markerIcon;
                case POI:
                    return displayConfig.marker;
                case STATISTICS:
                    return displayConfig.bigIconCenter;
                case BUNDLED:
                    return displayConfig.ratingStar;
                default:
                    return displayConfig.bigIcon;
            }
        }

        /**
         * scaled and imageFor give the same result: the current spec, looked up again on each
         * call, with the rule applied.
         */
        public ImageSpec scaled(ImageSpec.ScaleRule rule) {
            return spec().withScale(rule);
        }

        public ImageSpec imageFor(ImageSpec.ScaleRule rule) {
            return scaled(rule);
        }
    }

    public enum Kind implements Location {
        HEADER;

        @Override
        public ImageSpec spec() {
            return displayConfig.header;
        }
    }

    public enum IconGroup implements Location {
        MAP;

        @Override
        public ImageSpec spec() {
            return displayConfig.bigIcon;
        }
    }

    /**
     * These five Location overloads behave the same: each resolves the location's current spec and
     * delegates to the spec-based loadIconStyled.
     */
    public static Image loadIconStyled(Location location, Background bg, String icon) {
        return loadIconStyled(location.spec(), bg, icon);
    }

    public static Image loadIcon(Location location, Background bg, String icon) {
        return loadIconStyled(location.spec(), bg, icon);
    }

    public static Image loadLocatedIcon(Location location, Background bg, String icon) {
        return loadIconStyled(location.spec(), bg, icon);
    }

    public static Image loadIconAt(Location location, Background bg, String icon) {
        return loadIconStyled(location.spec(), bg, icon);
    }

    public static Image loadStyledIcon(Location location, Background bg, String icon) {
        return loadIconStyled(location.spec(), bg, icon);
    }

    /**
     * Replaces the POI variant table and rebuilds the layout; bitmapCache is not cleared here.
     */
    public static void reset() {
        iconsByName = new Hashtable();
        IconLoader.displayConfig = AndroidPlatform.instance.createLayout();
    }
}
