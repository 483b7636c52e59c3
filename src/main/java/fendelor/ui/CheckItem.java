/*
 * Toggle variant of ImageItem: a press inside its bounds starts the hold timer and flips the
 * pressed state, subject to the gate, and each release asks to clear it again.
 */
package fendelor.ui;

public class CheckItem extends ImageItem {
    public CheckItem(int id, String imageName, String pressedImageName, boolean selectable, Object data, boolean large) throws Exception {
        super(id, imageName, pressedImageName, selectable, data, large);
    }

    @Override
    public void onPress(int x, int y) {
        super.onPress(x, y);
        if (this.hitTest(x, y)) {
            this.startHoldTimer();
            this.setPressed(!this.isPressed(), true);
        }

    }

    @Override
    public boolean onRelease(int x, int y) {
        boolean handled = super.onRelease(x, y);
        this.setPressed(false, true);
        return handled;
    }
}
