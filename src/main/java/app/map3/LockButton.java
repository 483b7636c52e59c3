/*
 * Provides a tappable lock icon that changes the screen orientation setting each time it is
 * toggled. The initial lock state comes from whether the activity is in reverse landscape. draw
 * shows lock.svg or unlocked.svg and fixes the button bounds on its first visible paint, and
 * contains tests taps against those bounds. Subclasses decide when toggleLock runs.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.OrientationController;

import shared.onyx.microedition.lcdui.GraphicsContext;
import shared.onyx.ui.Screen;
import shared.onyx.util.Background;

import fendelor.apps.common.AppContext;
import fendelor.store.IconLoader;
import fendelor.ui.ClickTarget;

public abstract class LockButton implements ClickTarget
{
    private boolean visible;
    protected int buttonX;
    protected int buttonY;
    protected int buttonWidth;
    protected int buttonHeight;
    private boolean firstPaint = Boolean.TRUE;
    private boolean locked;

    private Thread worker;
    private long lastToggle;

    public LockButton(Screen host)
    {
        // Reverse landscape starts unlocked; any other orientation starts locked.
        if (OrientationController.INSTANCE.isReverseLandscape(AppContext.getApp().getMidlet()))
        {
           locked = false;
        }
        else
        {
           locked = true;
        }

      worker = null;
      visible = false;

    }
    
    @Override
    public void setEnabled(boolean enable)
    {
      visible = enable;
    }
    
    @Override
    public boolean getEnabled()
    {
        return visible;
    }

    public boolean contains(int x, int y)
    {
    // Grows the hit box by 3 dp on each side; before the first visible draw the bounds are all
    // zero.
    return buttonX - MIDlet.dpToPx(3) <= x && x <= buttonX + buttonWidth + MIDlet.dpToPx(3) &&
           buttonY - MIDlet.dpToPx(3) <= y && y <= buttonY + buttonHeight + MIDlet.dpToPx(3);
    }
            
    public void toggleLock()
    {
        lastToggle = System.currentTimeMillis();

        // Unlocking passes orientation 2; locking passes 1 on larger screens or 0 on small ones.
        // The toggle time goes to lastToggle first.
        if (locked)
        {
           OrientationController.INSTANCE.setOrientation(AppContext.getApp().getMidlet(),
                  2);
           locked = false;
        }
        else
        {
            OrientationController.INSTANCE.setOrientation(AppContext.getApp().getMidlet(),
                       !OrientationController.INSTANCE.isSmallScreen() ? 1 : 0);
            locked = true;
            
        }
    }

    @Override
    public void onHover(int u, int v)
    {
    }

    @Override
    public boolean onPress(int x, int y)
    {
        return false;
    }

    @Override
    public boolean onRelease(int x, int y)
    {
        return false;
    }

    @Override
    public boolean draw(Graphics uic)
    {
        // A hidden button paints nothing and reports false.
        if (!visible)
        {
            return false;
        }
        String resName = locked ? "lock.svg" : "unlocked.svg";
        Image iconThr = IconLoader.loadIconStyled(IconLoader.displayConfig.bigIcon, Background.WHITE, resName);

        // Bounds are taken once, from the first drawn icon at 25 dp, 75 dp; later icon size
        // changes neither move nor resize them.
        if (firstPaint)
        {
            firstPaint = false;
                  int height = iconThr.getHeight();
                  int width = iconThr.getWidth();
                  buttonX = MIDlet.dpToPx(25);
                  buttonY = MIDlet.dpToPx(75);
                  buttonWidth = width;
                  buttonHeight = height;
        }
        if (uic instanceof GraphicsContext)
        {
            uic.drawImage(iconThr,buttonX,buttonY,20);
        }
        else
        {
            uic.drawImage(iconThr,buttonX,buttonY,20);
        }
        return true;
    }
}
