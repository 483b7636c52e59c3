/*
 * Draws a map scale bar: a translucent band with optional magnifier icons at its ends, a
 * four-segment ruler of alternating colours, and a distance label. onHover lays the bar out from
 * the view size and calls update. update measures the ground distance across barWidth pixels with
 * the projection, rounds it down to a leading digit times a power of ten, derives the ruler's
 * pixel length and label, and publishes distance per pixel in MapView3.zoomFactor. draw places the
 * bar and hands painting to a CachedSprite whose renderFrame calls paintBar. update clears that
 * sprite so the next draw repaints.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.ui.Font;
import javax.microedition.midlet.MIDlet;
import onyx.draw.ViewTransform;
import shared.onyx.geo.Coordinate;
import shared.onyx.geometry.Point;
import shared.onyx.ui.Screen;
import shared.onyx.util.ColorKeyCanvas;
import shared.onyx.util.Background;
import fendelor.geo.Projection;
import fendelor.store.IconLoader;
import fendelor.ui.CachedSprite;
import fendelor.ui.ClickTarget;
import fendelor.ui.DisplayManager;

public class ScaleBar implements ClickTarget {

    /**
     * Top-left corner of the bar; an originY of 0 makes the next draw compute it.
     */
    protected int originX;
    protected int originY;
    protected int barWidth;
    /**
     * Taller of the first icon and the label font, or the font height when there are no icons.
     */
    protected int lineHeight;
    private Image barImageCache;

    /**
     * Reference coordinate from update; a null refPoint keeps the earlier one.
     */
    private Coordinate font;

    private String labelText;
    private int distanceValue;
    private String unitText;
    /**
     * Pixel length of the ruler that matches distanceValue.
     */
    private int labelWidth;
   
    private boolean visible;
    /**
     * Shorter side of the view; bar width and the fallback ruler length are fractions of it.
     */
    private int scaleLength;
    private int viewHeight;
    private int viewWidth;

    /**
     * Projection and source measured last; with scale and dirty, they let update skip unchanged
     * work.
     */
    private Projection currentMap;
    private Object currentMapRef;
    private float scale;
    private Point offsetInfo;

    /**
     * Font used for the label, picked in onHover.
     */
    private Font lineColorSet;
    private boolean dirty = true;
    /**
     * Caches the bar's pixels; its renderFrame delegates to paintBar.
     */
    CachedSprite redrawTimer;
    {
        redrawTimer = new CachedSprite(false) {
            @Override
            protected void renderFrame(int overlay, int highlight, boolean clearExternal,
                    Graphics canvasGraphics) {
                paintBar(overlay, highlight, canvasGraphics);
            }
        };
    }

    private Image lupeIcon1;
    private Image lupeIcon2;
    
    /**
     * Icons load only when 3D is supported; otherwise they stay null and no icon space is
     * reserved.
     */
    public ScaleBar(Screen owner) {
        lineColorSet = DisplayManager.fontMediumPlain;
        scale = 1;
        if (DisplayManager.threeDSupported) {
            lupeIcon1 = IconLoader.loadIconStyled(IconLoader.IconGroup.MAP, Background.WHITE, "lupe1.svg");
            lupeIcon2 = IconLoader.loadIconStyled(IconLoader.IconGroup.MAP, Background.WHITE, "lupe2.svg");
        }
        // The owner's level index and tile count are passed as view width and height.
        onHover(owner.getLevelIndex(), owner.getTileCount());
    }
    @Override
    public void setEnabled(boolean enabled) {
        visible = enabled;
    }
    @Override
    public boolean getEnabled() {
        return visible;
    }
    public void setOffsetInfo(Point offset) {
        this.offsetInfo = offset;
    }
    @Override
    public void onHover(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        if (this.viewWidth > this.viewHeight) {
            scaleLength = this.viewHeight;
        } else {
            scaleLength = this.viewWidth;
        }
        if (DisplayManager.threeDSupported) {
            originX = (scaleLength / 4) - scaleLength / 5;
        } else {
            originX = (scaleLength / 4) - scaleLength / 6;

        }
        originY = 0;
        // The bar takes 2/5 of scaleLength with icons and 1/3 without; for 600 that is 240 or 200.
        barWidth = DisplayManager.threeDSupported ? ((scaleLength / 5) * 2) : ((scaleLength / 6) * 2);

        lineHeight = 0;
        dirty = true;
        int iconWidth = 0;
        int textWidth = 0;
        if (lupeIcon1 != null) {
            iconWidth = lupeIcon1.getHeight();
            // Italic is picked if it is shorter than the icon and four of its lines fit in the
            // bar; otherwise bold if it is shorter than the icon; otherwise plain.
            if (DisplayManager.fontMediumItalic.getHeight() < iconWidth && DisplayManager.fontMediumItalic.getHeight() * 4 < barWidth)
                lineColorSet = DisplayManager.fontMediumItalic;
            else
                lineColorSet = DisplayManager.fontMediumBold.getHeight() < iconWidth  ? DisplayManager.fontMediumBold : DisplayManager.fontMediumPlain;
            lineHeight = lupeIcon1.getHeight() > lineColorSet.getHeight() ? lupeIcon1.getHeight() : lineColorSet.getHeight();
        } else {
            lineColorSet = DisplayManager.fontMediumBold;
            lineHeight = lineColorSet.getHeight();
        }
        // With icons, the bar widens to hold both icons plus the width of this sample string.
        textWidth = lineColorSet.stringWidth("OOOOo");
        if (DisplayManager.threeDSupported && barWidth < iconWidth * 2 + textWidth) {
            barWidth = iconWidth * 2 + textWidth;
        }
        int off = 0;
        if (offsetInfo != null) {
            off = (int) offsetInfo.x;
        }
        // Centres the bar, shifted by the offset's x; width 480 with bar 200 gives 140.
        originX = viewWidth / 2 - barWidth / 2 + off;
       

        // Re-measures with the stored map and scale; errors are printed and dropped so layout
        // still finishes.
        try {
            update(currentMap, this.scale, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Largest power of ten not above value, and 1 below 10. For 3456.7: n goes 3456, 345, 34, 3, 0
     * while step goes 10, 100, 1000, so 1000 comes back.
     */
    private int roundStep(double value) {
        int n = (int) value;
        int step = 1;
        for (;;) {
            n /= 10;
            if (n < 1) {
                return step;
            }
            step *= 10;
        }
    }

    public void update(Projection map, float scale, Coordinate refPoint) {
        // Cleared first so that even an early return repaints on the next draw.
        redrawTimer.clear();
        if (refPoint != null) {
            font = refPoint;
        }
        if (map == null) {
            map = currentMap;
        }
        if (map == null) {
            return;
        }
        int zoneNumber = map.getZoneNumber();
        // A zone of 1 or more scales by twice the zone number: zone 3 with scale 1 gives 6.
        float zoneScale = (zoneNumber >= 1 ? zoneNumber * 2 : 1) * scale;
        // Skips the work for the same source at the same scale unless a repaint has marked the bar
        // dirty.
        if (currentMap != null && currentMapRef != null && currentMapRef == map.getSource()) {
            if (scale == this.scale && dirty == false)
                return;
        }

        Coordinate pref1 = null;
        Coordinate pref2 = null;
        int pixelLength = barWidth;
        unitText = "m";

        // Without a source, the label shows only the integer zoneScale, or stays empty when that
        // is 0, and there is no ruler.
        if (map.getSource() == null) {
            labelText = (int) zoneScale == 0 ? "" : (int) zoneScale + "";
            barImageCache = null;
            labelWidth = 0;
            return;
        }

        // Measures barWidth pixels from the reference point: leftwards if there is room, otherwise
        // upwards, otherwise downwards.
        if (font != null) {
            pref1 = font;
            int pt[] = map.project(pref1);
            if (pt != null) {
                if (pt[0] > pixelLength) {
                    int x = pt[0] - pixelLength;
                    int y = pt[1];
                    pref2 = map.pointAt(x, y);
                } else if (pt[1] > pixelLength) {
                    int x = pt[0];
                    int y = pt[1] - pixelLength;
                    pref2 = map.pointAt(x, y);
                } else {
                    int x = pt[0];
                    int y = pt[1] + pixelLength;
                    pref2 = map.pointAt(x, y);
                }
            }
        }
        if (pref1 == null || pref2 == null) {
            // Falls back to the top row of the view, from x 0 to barWidth.
            pref1 = map.pointAt(0, 0);
            pref2 = map.pointAt(pixelLength, 0);
        }
       

        double dist = pref1.distanceWithAltitude(pref2);
        MapView3.zoomFactor = (float) dist / pixelLength;

        // Example: 3456.7 over 200 pixels gives 17.28 per pixel, step 1000, value 3000, ruler 3000
        // / 17.28, about 173 pixels.
        int accuracyFactor = roundStep(dist);
        distanceValue = (int) (dist / accuracyFactor) * accuracyFactor;
        labelWidth = (int) ((float) distanceValue / MapView3.zoomFactor);

        distanceValue = (int) ((float) distanceValue / zoneScale);

        // From 1000 on, whole kilometres by integer division; the ruler length is rebuilt from the
        // truncated value, so 3000 with zoneScale 1 gives 3 km and about 173 pixels.
        if (distanceValue >= 1000) {
            distanceValue = distanceValue / 1000;
            labelWidth = (int) (distanceValue * 1000 / MapView3.zoomFactor * zoneScale);
            unitText = "km";
        }

        labelText = distanceValue + unitText;

        barImageCache = null;
        // A ruler under 10 pixels falls back to a quarter of scaleLength.
        if (labelWidth < 10) {
            labelWidth = scaleLength / 4;
        }
        // Stored only after a full measurement, so the early returns keep the previous map for the
        // skip check.
        currentMap = map;
        this.scale = scale;
        currentMapRef = map.getSource();
    }

    // -1 right of the center, 1 left of it, 0 outside the bar area
    public int zoomDirectionAt(int x, int y) {
        int margin = viewWidth / 4;
        if (margin <= x && x <= viewWidth - margin && originY <= y && y <= viewHeight) {
            return x > viewWidth / 2 ? -1 : 1;
        }
        return 0;
    }

    @Override
    public boolean draw(Graphics graphics) {
        if (originY == 0) {
            int off = 0;
            if (offsetInfo != null)
                off = (int) offsetInfo.y;

            // Set by the first draw after a layout: height 800 with lineHeight 24 and no offset
            // gives 765.
            originY = viewHeight - lineHeight - 11 + off;
        }
        int width = barWidth;
        // An even lineHeight gets 1 pixel added and an odd one 6, then 10 more for the ruler below
        // the band.
        int height = lineHeight % 2 == 0 ? lineHeight + 1 : lineHeight + 6;
        height += 10;
        redrawTimer.draw(false, graphics, originX, originY, width, height);
        return true;
    }

    /**
     * Draws relative to overlay and highlight, which act as the x and y offsets inside the sprite.
     */
    private boolean paintBar(int overlay, int highlight, Graphics g) {
        if (currentMap == null)
            return true;
        g.setColor(DisplayManager.backgroundColor);
        g.setFont(lineColorSet);

        // The band height is made odd so that leftOffset, half of it, centres the rounded ends.
        int height = lineHeight % 2 == 0 ? lineHeight + 1 : lineHeight;
        int width = barWidth;
        int leftOffset = height / 2;
       
        // Once initialized, the band is filled directly; before that, a colour-keyed image is
        // built and cached until dirty is set again.
        if (DisplayManager.initialized) {
            ViewTransform.setColor(g, 0xC0E0E0E0);
            g.fillRect((float) (overlay + leftOffset), (float) (highlight + 1), (float) (width - height), (float) (height - 3));
        } else {
            if (barImageCache == null || dirty) {
                dirty = false;
                ColorKeyCanvas graphics = new ColorKeyCanvas(width, height);
                graphics.reset();
                graphics.setClearColor(0xC0E0E0E0);
                graphics.drawRect(0, 0,  width-height, height);
                barImageCache = graphics.applyColorKeys();
            }
        }
        if (barImageCache != null) {
            g.drawImage(barImageCache, leftOffset + overlay, highlight, 20);
        }
        if (DisplayManager.threeDSupported) {
            ViewTransform.setColor(g, 0x00000000);
            g.drawImage(lupeIcon1, overlay + 0, highlight, 20);
            // The second icon sits at the band's right end, width minus height from the left.
            g.drawImage(lupeIcon2, overlay + width - height, highlight, 20);
        }
        
        
        
        // lines
        int i = labelWidth;
        // The ruler starts at the band's bottom, centred, split into four equal parts; a 173 pixel
        // ruler gives parts of 43, so 172 pixels are drawn.
        int y = highlight + height;
        int x = overlay + (width - i) / 2;
        int x2 = i / 4;
        // Segment height is 6 density-independent pixels, apart from the band's lineHeight.
        int lineHeight = MIDlet.dpToPx(6);
        if (x2 > 0) {
            g.setColor(DisplayManager.backgroundColor);
            g.fillRect(x, (float) y, (float) x2, (float) lineHeight);
            g.setColor(0xffffff);
            g.fillRect(x2 + x, (float) y, (float) x2, (float) lineHeight);
            g.setColor(DisplayManager.backgroundColor);
            g.fillRect(x2 * 2 + x, (float) y, (float) x2, (float) lineHeight);
            g.setColor(0xffffff);
            g.fillRect(x2 * 3 + x, (float) y, (float) x2, (float) lineHeight);
        }
        // outer lines
        g.setColor(DisplayManager.backgroundColor);
        g.drawRect((float) x, (float) y, (float) (x2 * 4), (float) lineHeight);

        // label 
        g.drawString(labelText, x + i / 2, y, 33);
        return true;
    }

    /**
     * Presses and releases are never consumed by the bar.
     */
    @Override
    public boolean onPress(int x, int y) {
        return false;
    }
    @Override
    public boolean onRelease(int x, int x2) {
        return false;
    }

}
