/*
 * Start-up canvas that fills itself white, centers a cached image with an optional caption under
 * it, and on its first paint schedules run, which calls the onLoaded hook. On native displays it
 * also stores the difference between display and canvas height in DisplayManager.heightOffset and
 * posts through the view; otherwise it goes through DisplayManager.runOnUi. restart rearms the
 * flag so the next paint schedules onLoaded again.
 */
package fendelor.ui;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;

import onyx.android.AndroidPlatform;
import shared.onyx.microedition.lcdui.Layoutable;
import app.map3.MapView3;
import fendelor.store.IconLoader;

public class Splash extends javax.microedition.ui.CanvasView implements Runnable {
    private boolean needsLayout = true;
    private String imageName;
    private String caption;

    public Splash(String caption, String imageName) {
        // Only a subclass that also implements Layoutable gets frame layout turned off, since
        // Splash itself does not implement it.
        if (this instanceof Layoutable) {
            this.setFrameLayout(false);
        }

        this.imageName = imageName;
        this.caption = caption;
    }

    @Override
    protected void paint(Graphics graphics) {
        int width = this.getWidth();
        int height = this.getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        // Every paint passes the current canvas size to MapView3.
        MapView3.setViewSize(width, height);
        boolean nativeDisplay = AndroidPlatform.instance.isNativeDisplay();
        Image image = IconLoader.loadImageCached(this.imageName, nativeDisplay);
        graphics.setColor(16777215);
        graphics.fillRect(0.0F, 0.0F, width, height);
        int textY;
        if (image != null) {
            graphics.drawImage(image, centerX, centerY, 3);
            // caption goes below the centered image
            textY = image.getHeight() / 2 + centerY + 38;
        } else {
            textY = 32;
        }

        if (this.caption != null) {
            graphics.setColor(0);
            graphics.drawString(this.caption, centerX, textY, 17);
        }

        if (this.needsLayout) {
            // Cleared before scheduling so later repaints do not queue onLoaded again.
            this.needsLayout = false;
            if (AndroidPlatform.instance.isNativeDisplay()) {
                DisplayManager.heightOffset = this.getDisplayHeight() - height;
                this.postOnUi(this);
            } else {
                DisplayManager.runOnUi((Runnable)this);
            }
        }

    }

    @Override
    public void run() {
        this.onLoaded();
    }

    public void restart() {
        this.needsLayout = true;
        this.postRedraw();
    }

    @Override
    protected void postRedraw() {
        // Native displays repaint the whole view; others use the inherited redraw.
        if (AndroidPlatform.instance.isNativeDisplay()) {
            this.repaintAll();
        } else {
            super.postRedraw();
        }

    }

    @Override
    protected void keyPressed(int keyCode) {
    }

    public void onLoaded() {
    }
}
