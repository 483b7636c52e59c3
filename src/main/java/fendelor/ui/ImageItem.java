/*
 * Image button for a bar: the constructor loads a normal and a pressed icon, styled by the large
 * flag, and fails when the normal one is missing. The layout calls pressAt to set the draw origin
 * and dragAt to set the hit box, and draw picks the pressed or normal image and pads it to the
 * minimum size. Press and release drive a hold timer shared by all items, which sets holdFired and
 * calls onHold through DisplayManager.runOnUi after a second; onRelease reports whether a hold
 * fired. Pressed-state changes can be vetoed by the optional gate.
 */
package fendelor.ui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;

import shared.onyx.microedition.lcdui.ScreenCanvas;
import shared.onyx.util.Background;
import shared.onyx.util.ImageSpec;
import fendelor.store.IconLoader;
import fendelor.store.Region2;

public class ImageItem implements ViewHost {
    /**
     * Static, so one timer serves every item; starting a hold on any item cancels the pending hold
     * of whichever item started it before.
     */
    private static Timer holdTimer;
    private int x;
    private int y;
    private boolean pressedState;
    private boolean holdFired;
    private int minWidth;
    private int minHeight;
    /**
     * Optional listener consulted by setPressed and reset by onRelease; while null, pressed-state
     * changes go through unchecked.
     */
    private HostListener gate;
    private Region2 bounds = null;
    private int id;
    private boolean visible;
    private boolean selectable;
    private Object data;
    private Image image;
    private Image pressedImage;

    public ImageItem(int id, String imageName, String pressedImageName, boolean selectable, Object data, boolean large) throws Exception {
        ImageSpec spec;
        Background background;
        Background pressedBackground;
        this.id = id;
        this.visible = true;
        this.selectable = selectable;
        this.data = data;
        // large selects the marker icon spec with the plain white and green backgrounds; otherwise
        // the big icon spec with the small backgrounds is used.
        if (large) {
            spec = IconLoader.displayConfig.markerIcon;
            background = Background.WHITE;
            pressedBackground = Background.GREEN;
        } else {
            spec = IconLoader.displayConfig.bigIcon;
            background = Background.WHITE_SMALL_2;
            pressedBackground = Background.GREY_SMALL_GREEN;
        }

        this.image = IconLoader.loadIconStyled(spec, background, imageName);
        // Only the normal image is required; the pressed image may still come back null, which
        // draw tolerates by falling back.
        if (this.image == null) {
            throw new Exception("Image not found \"" + imageName + "\"!");
        } else {
            if (pressedImageName != null) {
                this.pressedImage = IconLoader.loadIconStyled(spec, pressedBackground, pressedImageName);
            } else {
                // Without a separate pressed name, the same icon is loaded again on the pressed
                // background.
                this.pressedImage = IconLoader.loadIconStyled(spec, pressedBackground, imageName);
            }

        }
    }

    @Override
    public void draw(boolean selected, Graphics graphics, ScreenCanvas canvas, int dx, int dy) {
        if (this.visible) {
            Image current = null;
            if (this.isPressed()) {
                current = this.pressedImage;
            } else {
                current = this.image;
            }

            if (current == null) {
                current = this.image;
            }

            // When minWidth exceeds current.getWidth(), the image is offset by half the difference. For
            // example, minWidth 48 and d() 40 give 4. Otherwise the fixed offsets 9 and 0 apply.
            int left = this.minWidth > current.getWidth() ? (this.minWidth - current.getWidth()) / 2 : 9;
            int top = this.minHeight > current.getHeight() ? (this.minHeight - current.getHeight()) / 2 : 0;
            graphics.drawImage(current, left + this.x, top + this.y, 20);
        }

    }

    @Override
    public Object getData() {
        return this.data;
    }

    public void setSize(int width, int height) {
        this.minWidth = width;
        this.minHeight = height;
    }

    @Override
    public boolean isReady() {
        return this.visible;
    }

    @Override
    public boolean isVisible() {
        return this.selectable;
    }

    @Override
    public void pressAt(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void dragAt(int left, int top, int right, int bottom) {
        // A new Region2 is built only when the box actually changes, so repeated layouts with the
        // same box keep the old object.
        if (this.bounds != null && this.bounds.left == left && this.bounds.top == top && this.bounds.right == right && this.bounds.bottom == bottom) {
        } else {
            this.bounds = new Region2(left, top, right, bottom);
        }

    }

    @Override
    public boolean hitTest(int x, int y) {
        // Before any dragAt there are no bounds, so nothing is hit.
        return this.bounds != null && this.bounds.contains(x, y);
    }

    @Override
    public int getState() {
        int width = this.image != null ? this.image.getWidth() : 0;
        return width < this.minWidth ? this.minWidth : width;
    }

    @Override
    public int getCount() {
        // Height is worked out the same way, from the image height and minHeight.
        int height = this.image != null ? this.image.getHeight() : 0;
        return height < this.minHeight ? this.minHeight : height;
    }

    // fires onHold on the UI thread after the item has been held for a second
    protected void startHoldTimer() {
        // Cancelling the earlier timer first means only the latest press can schedule a hold.
        if (holdTimer != null) {
            holdTimer.cancel();
        }

        // A cancelled java.util.Timer cannot schedule again, so a fresh one is made for every
        // press.
        holdTimer = new Timer();
        holdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                DisplayManager.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ImageItem.this.holdFired = true;
                        ImageItem.this.onHold();
                    }
                });
            }
        }, 1000L);
    }

    private void cancelHoldTimer() {
        if (holdTimer != null) {
            holdTimer.cancel();
            holdTimer = null;
        }

    }

    public boolean setPressed(boolean pressed, boolean notify) {
        // With notify set and a gate present, the gate can refuse; the state then stays as it was
        // and false is returned.
        if (notify && this.gate != null && !this.gate.handleEvent(this, pressed)) {
            return false;
        } else {
            this.pressedState = pressed;
            return true;
        }
    }

    public boolean isPressed() {
        return this.pressedState;
    }

    @Override
    public void onPress(int x, int y) {
        // Cleared on each press so a hold fired during an earlier press does not count for this
        // one.
        this.holdFired = false;
    }

    @Override
    public boolean onRelease(int x, int y) {
        // Stops the pending timer, so no new hold is scheduled after the release.
        this.cancelHoldTimer();
        // A tap without a hold, inside the bounds, on an item that cannot hold resets the gate and
        // reports not handled; otherwise the result is whether a hold fired.
        if (!this.holdFired && this.hitTest(x, y) && !this.canHold() && this.gate != null) {
            this.gate.reset();
            return false;
        } else {
            return this.holdFired;
        }
    }

    @Override
    public boolean isActive() {
        return false;
    }

    public void onHold() {
    }

    /**
     * With the default true, the tap branch in onRelease only runs for subclasses that return
     * false here.
     */
    public boolean canHold() {
        return true;
    }
}
