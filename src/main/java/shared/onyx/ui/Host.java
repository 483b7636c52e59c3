/*
 * Declares what a screen host exposes: init and load state, screen switching, repaint and region
 * invalidation, pause and resume, buffer flushing, screen size and an animation slot.
 */
package shared.onyx.ui;

public interface Host {

    boolean isInitialized();

    boolean isLoaded();

    void showScreen(Object owner, Screen screen);

    void repaint();

    void invalidateRect(int x, int y, int width, int height);

    boolean isActive();

    void pause();

    void resume();

    void flushBuffer();

    int getScreenHeight();

    int getScreenWidth();

    boolean isShown();

    void setAnimation(Object animation);
}
