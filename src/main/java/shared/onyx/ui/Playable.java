/*
 * Declares a runnable that hands out paint and update work as Runnable tasks bound to a Graphics,
 * with a Host, pausing, start and stop control, and state and completion queries.
 */
package shared.onyx.ui;

import javax.microedition.ui.Graphics;

public interface Playable extends Runnable {

    public Runnable createPaintTask(Graphics canvas);

    public void setHost(Host host);

    public void setPaused(boolean paused);

    public boolean isPaused();

    public Runnable createUpdateTask(Graphics canvas);

    public void start();

    public void stop();

    public boolean isRunning();

    public int getState();

    public boolean isDone();
}
