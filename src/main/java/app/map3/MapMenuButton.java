/*
 * Draws a menu icon and reports whether a point hits it. The hit box is computed lazily in draw
 * from the icon size, the optional position and hi. It is reused until onHover marks it dirty.
 * hitTest uses the box from the last draw; before the first draw all edges are 0. The constructor
 * seeds hi from the screen's getTileCount, which MapControlView answers with its height.
 */
package app.map3;

import shared.onyx.geometry.Point;
import shared.onyx.microedition.lcdui.GraphicsContext;
import shared.onyx.ui.Screen;
import shared.onyx.util.Background;
import fendelor.store.IconLoader;
import fendelor.ui.ClickTarget;

public class MapMenuButton implements ClickTarget {
    protected int top, left, bottom, right;
    private boolean visible;
    private javax.microedition.ui.Image icon;
    private Point position;
    private boolean dirty = true;
    private int hi, vi;
    /**
     * Slack added on every side, so small icons stay easy to tap.
     */
    private static int hitMargin = 40;
    private static int iconMargin = 10;

    public MapMenuButton(Screen screen) {
        hi = screen.getTileCount();
        vi = screen.getLevelIndex();
        show();
    }

    // implement ClickTarget interface
    @Override
    public void setEnabled(boolean enabled) {
    	// Enabling and showing share the visible flag; a hidden button neither draws nor counts as
    	// enabled.
    	visible = enabled;
    }

    @Override
    public boolean getEnabled() {
        return visible;
    }

    // public API
    public boolean hitTest(int x, int y) {
    	// All four sides get hitMargin slack; the lower limit is bottom.
    	return x >= left - hitMargin && x <= right + hitMargin && y >= top - hitMargin && y <= bottom + hitMargin;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public void show() {
        this.visible = true;
    }

    // implement ClickTarget interface
    @Override
    public void onHover(int x, int y) {
        // The hovered y becomes the new hi, so the next draw moves the icon's bottom to y + h/3.
        hi = y;
        vi = x;
        dirty = true;
    }

    @Override
    public boolean onPress(int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(int x, int y) {
		return false;
	}

	@Override
    public boolean draw(javax.microedition.ui.Graphics g) {
        if (!this.visible)
            return false;

        if (icon == null) {
            // The icon is loaded once, on first draw, and then reused.
            icon = IconLoader.loadIconStyled(IconLoader.IconLocation.BUNDLED, Background.WHITE_SMALL_2, "menu.svg");
        }
        
        int h = icon.getHeight();
        int w = icon.getWidth();

        if (dirty) {
            dirty = false;

            int x = (position != null) ? (int) position.x : 0;
            int y = (position != null) ? (int) position.y : 0;

            left = x;
            // For a 48x48 icon, position (20,0) and hi 800, the box is left 20, right 68, top 768,
            // bottom 816.
            bottom = hi + h / 3 + y;
            top = bottom - h;
            right = left + w;
        }

		if (g instanceof GraphicsContext) {
			// The image is placed 10 pixels in from the left edge and up from the bottom edge of
			// the box.
			g.drawImage(icon, left + iconMargin, bottom - iconMargin, 36);
		}
		else {
			g.drawImage(icon, left + iconMargin, bottom - iconMargin, 36);
		}
        return true;
    }


}
