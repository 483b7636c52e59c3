package org.oscim.a;

import android.view.View;

/**
 * Stand-in for the vector map renderer (not the real library): the map shown in an Android view
 * (AndroidMap). Frame requests become invalidations of the view, one pending at a time; while
 * paused none are made.
 */
public class b_2 extends org.oscim.f.c {
    private final c_2 view;
    private volatile boolean paused;
    private boolean framePending;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            synchronized (b_2.this) {
                framePending = false;
            }
            view.invalidate();
        }
    };

    public b_2(c_2 view, org.oscim.f.d viewport) {
        super(viewport);
        this.view = view;
    }

    /** The view showing the map. */
    public View a() {
        return view;
    }

    /** Pauses or resumes the map; resuming asks for a frame. */
    public void b(boolean pause) {
        paused = pause;
        if (!pause) {
            d();
        }
    }

    /** Drops a frame that was asked for and not yet made. */
    public void f() {
        view.removeCallbacks(frame);
        synchronized (this) {
            framePending = false;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void a(boolean redraw) {
        if (redraw) {
            d();
        }
    }

    @Override
    public void d() {
        if (paused) {
            return;
        }
        synchronized (this) {
            if (framePending) {
                return;
            }
            framePending = true;
        }
        view.post(frame);
    }
}
