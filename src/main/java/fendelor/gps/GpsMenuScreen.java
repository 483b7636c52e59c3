/*
 * Builds a GPS menu whose rows depend on whether the GPS is open, and runs open, close and search
 * as background tasks behind a busy row that blocks input. Subclasses supply the device actions,
 * listener attachment and reload. The static current holds the newest instance, and building a new
 * one detaches the previous instance's listener. A restart flag is set before opening, and the
 * next qualifying fix update or the open task's finish turns it into one reload on the UI thread.
 * Fix updates can also rebuild the menu or feed the data screen.
 */
package fendelor.gps;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.geo.FixListener;
import shared.onyx.geo.GpsFix;
import shared.onyx.geo.Track;

import fendelor.apps.common.AppHost;
import fendelor.store.IconLoader;
import fendelor.ui.DisplayManager;

public abstract class GpsMenuScreen extends ItemContainer implements CommandListener, FixListener {
    private static Command exitCommand = DisplayManager.backCommand;
    private static Command menuCommand = new Command(StringTable.selectLabel, 4, 2);
    /**
     * The data screen's hide calls refreshMenu through this field, so it must still point at a
     * screen while that data screen can be hidden.
     */
    private static GpsMenuScreen current = null;
    /**
     * Row positions, -1 while absent; refreshMenu sets them from the values append returns, and
     * commandAction matches the selected index against them.
     */
    private int openGpsIndex = -1;
    private int spareIndex = -1;
    private int closeGpsIndex = -1;
    private int searchIndex = -1;
    private int trackIndex = -1;
    private boolean restartPending = false;
    /**
     * True from showBusy until a task's finish; while set, selections are ignored, refreshMenu
     * does nothing and finishPending defers.
     */
    private boolean busy = false;
    private GpsDataScreen gpsMenu = null;
    protected FixListener gpsListener = null;
    private AppHost app;

    public GpsMenuScreen(AppHost app) {
        super(StringTable.gpsMenuTitle, 3);

        if (current != null) detachListener(current.gpsListener);
        current = this;
        this.app = app;
        addCommand(exitCommand);
        setSelectCommand(menuCommand);
        setCommandListener((CommandListener) this);
        gpsListener = this;
    }

    public static GpsMenuScreen getCurrent() {
        return current;
    }


    public static void clearCurrent() {
        current = null;
    }


    /**
     * refreshMenu(false) runs before busy is set, because once busy is set refreshMenu returns
     * without navigating to the busy row.
     */
    public void showBusy() {
        deleteAll();
        append(StringTable.busyText, IconLoader.loadIcon("hourglass.svg"));
        refreshMenu(false);
        busy = true;
    }


    @Override
    public void commandAction(Command entry, Displayable host) {
        if (entry == menuCommand) {
            if (busy) return;
            final int sel = getSelectedIndex();
            if (sel == openGpsIndex) {
                showBusy();

                // Set before openGps starts so a fix update arriving while opening already finds
                // the flag; the reload it asks for waits for the finish, as the menu is not
                // rebuilt while busy.
                setRestartPending(true);  // Before 'openGps', IMPORTANT!
                // finish clears busy before calling finishPending, which does nothing while busy.
                // If a fix update already consumed the flag, finishPending finds nothing left to
                // do.
                TaskExecutor.execute2(new Task() {
                    @Override
                    public void execute() {
                        try {
                            openGps();
                        } catch (Exception ex) {
                            throw ex;
                        }
                    }

                    @Override
                    public void finish() {
                        busy = false;
                        finishPending();
                        // failure is set when execute threw; the menu may still reload through
                        // finishPending, because the flag was pending.
                        if (failure != null)
                            Logger.reportError(StringTable.openGpsFailed, failure);
                    }
                });
            } else if (sel == closeGpsIndex) {
                showBusy();
                // On success the subclass reload rebuilds the menu; on failure only the error is
                // reported.
                TaskExecutor.execute(new Task() {
                    @Override
                    public void execute() {
                        closeGps();
                    }

                    @Override
                    public void finish() {
                        busy = false;
                        if (failure == null)
                            reload();
                        else
                            Logger.reportError(StringTable.closeGpsFailed, failure);
                    }
                }, ExecutorId.MAP);
            } else if (sel == searchIndex) {
                showBusy();
                TaskExecutor.execute(new Task() {
                    @Override
                    public void execute() {
                        searchGps();
                    }

                    @Override
                    public void finish() {
                        busy = false;
                        // On failure a pending restart is completed instead, so the menu reloads
                        // only if the flag was still set.
                        if (failure == null)
                            reload();
                        else {
                            finishPending();
                            failure.printStackTrace();
                            Logger.reportError(StringTable.searchGpsFailed, failure);
                        }
                    }
                }, ExecutorId.MAP);
            } else if (sel == trackIndex) {
                // The data screen is created once and reused. Its hide stops loading and redraws
                // the current menu without rebuilding rows. Its refresh marks it loading, so
                // onUpdate hands it fixes.
                if (gpsMenu == null)
                    gpsMenu = new GpsDataScreen() {
                        @Override
                        public void hide() {
                            setLoading(false);
                            current.refreshMenu(false);
                        }

                        @Override
                        public void refresh() {
                            setLoading(true);
                            DisplayManager.getHost().navigateTo(this);
                        }
                    };
                gpsMenu.refresh();
            }
        } else {
            // Zurück: the map, with the main menu over it
            DisplayManager.attachCanvas();
            app.showMenu();
        }
    }

    /**
     * With replace, clears the rows and appends either open, or close plus show, depending on
     * isGpsOpen, then search. For example, with GPS closed open is 0 and search is 1; with GPS
     * open close is 0, track 1 and search 2. Either way it navigates to this screen, except while
     * busy.
     */
    private void refreshMenu(boolean replace) {
        if (busy)
            return;
        if (replace) {
            deleteAll();
            openGpsIndex = -1;
            spareIndex = -1;
            closeGpsIndex = -1;
            searchIndex = -1;
            if (!isGpsOpen())
                openGpsIndex = append(StringTable.openGpsLabel, IconLoader.loadIcon("open_gps.svg"));
            else {
                closeGpsIndex = append(StringTable.closeGpsLabel, IconLoader.loadIcon("close_gps.svg"));
                trackIndex = append(StringTable.showGpsLabel, IconLoader.loadIcon("gps.svg"));
            }
            searchIndex = append(StringTable.searchGpsLabel, IconLoader.loadIcon("search_gps.svg"));
        }
        DisplayManager.getHost().navigateTo(this);
    }


    /**
     * The pending flag is cleared and the rows are rebuilt before the listener is registered.
     */
    public void resume() {
        setRestartPending(false);
        refreshMenu(true);
        attachListener(gpsListener);
    }

    /**
     * Runs at most once per pending flag, and not while busy: the reload would find the menu busy
     * and be lost. The reload is posted to the UI thread because this is also reached from the fix
     * listener.
     */
    private void finishPending() {
        if (restartPending && !busy) {
            restartPending = false;
            DisplayManager.runOnUi(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    private void setRestartPending(boolean pending) {
        restartPending = pending;
    }

    @Override
    public void onUpdate(Track t, GpsFix fix) {
        // A null track is ignored. Index 3 closes the track and rebuilds the menu on the UI thread
        // while it or its data screen is shown. Index 1 feeds the fix to the data screen while it
        // is loading. Every other case completes a pending restart.
        if (t != null)
            switch (t.getIndex()) {
                case 3:
                    // The track is closed on the notifying thread; only the menu rebuild is posted
                    // to the UI thread.
                    t.close();
                    DisplayManager.runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            // Rebuilding only while this menu or the data screen is visible keeps
                            // a fix update from navigating to the menu from another screen.
                            if (isShown() || gpsMenu != null && gpsMenu.isShown()) refreshMenu(true);
                        }
                    });
                    break;

                case 2:
                    finishPending();
                    break;

                case 1:
                    if (gpsMenu != null && gpsMenu.isLoading() && fix != null)
                        gpsMenu.setGpsData(fix);
                    else
                        finishPending();
                    break;

                default:
                    finishPending();
                    break;
            }
    }

    public abstract void attachListener(FixListener fix);

    public abstract void detachListener(FixListener fix);

    @Override
    public int getSize2() {
        return 1;
    }

    /**
     * Runs on a background task; anything it throws becomes the task's failure and is reported in
     * finish, as do closeGps and searchGps.
     */
    public abstract void openGps();

    public abstract void closeGps();

    public abstract void searchGps();

    /**
     * Decides which rows refreshMenu builds.
     */
    public abstract boolean isGpsOpen();

    /**
     * Called when close or search succeeds, and from finishPending on the UI thread.
     */
    public abstract void reload();
}
