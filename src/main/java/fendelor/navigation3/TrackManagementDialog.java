/*
 * Drives the track screens around the track menu: opening, exporting, syncing, importing and
 * naming track files, the waypoint dialog, and registration of the track-recording settings. Each
 * request method stores an action code in pendingAction and calls onCommand with actionCommand at
 * once. onCommand takes that code, lets the interceptor claim it, and otherwise branches on it.
 * Opening runs Track.open on a background task; a map layer list follows, and a second task
 * positions the map and passes the track to the subclass through onTrackLoaded.
 */
package fendelor.navigation3;

import javax.microedition.ui.Command;
import javax.microedition.ui.Displayable;

import shared.onyx.file.FileTask;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.poi.Anchor;
import shared.onyx.poi.Poi;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackUtil;
import shared.onyx.util.ChoiceValidator;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.IntRangeValidator;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.util.TextSink;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.CommandQueue;
import fendelor.apps.common.MapController;
import fendelor.apps.common.Variant;
import app.map3.MapListScreen;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperationRegistry;
import fendelor.trackmenu.TrackRef;
import fendelor.store.PropertyManager;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.ui.WaitDialog;

/**
 * Handles all Menus and screens regarding tracks, but not the actual track menu!
 */
public abstract class TrackManagementDialog {
    /**
     * The back command; onCommand answers it by calling dismiss.
     */
    private static final Command closeCommand = DisplayManager.backCommand;
    /**
     * Internal trigger: the request methods pass it to onCommand themselves, which then acts on
     * pendingAction.
     */
    private static final Command actionCommand = new Command(StringTable.r, 4, 2);
    /**
     * Extra command on each file in the chooser; it opens the track menu for that file instead of
     * loading it.
     */
    private static final Command selectCommand = MenuCommand.TRACK_INFO_ALT.createIcon();
    private static int instanceCounter = 0;
    /**
     * Guards initFilters so settings register once; set only after every registration succeeded,
     * cleared by resetFilters.
     */
    private static boolean initialized = false;
    /**
     * Read only by the request methods: while false they call onHidden before dispatching.
     */
    private boolean started;
    private boolean pending;
    /**
     * Action codes compared in onCommand; all are distinct and at least 1, so -1 in pendingAction
     * can mean no action.
     */
    private int actionLoad = 1;
    private int actionCreate = 2;
    private int actionOpen = 3;
    private int actionImport = 4;
    private int actionExport = 5;
    private int actionCopy = 6;
    private int actionMetadata = 7;
    private int actionSync = 8;
    private int actionAutoName = 9;
    /**
     * When true, onCommand ignores actionCommand and leaves pendingAction untouched; each request
     * method clears it first.
     */
    private boolean ignoreEvents = false;
    /**
     * Action waiting to be handled, or -1; takePendingAction consumes it.
     */
    private int pendingAction = -1;
    /**
     * May be null; when set it gets first say on each action through dispatchResult.
     */
    private CommandQueue interceptor;
    /**
     * Same object as this, used from the anonymous classes below, where a bare this names the
     * inner object.
     */
    private final TrackManagementDialog self;

    public TrackManagementDialog(CommandQueue interceptor, AppHost parent) {
        self = this;
        this.interceptor = interceptor;
    }

    public void dismiss() {
        // Puts the map canvas back on the display; several branches call it to leave the track
        // screens.
        DisplayManager.attachCanvas();
    }

    public static void resetFilters() {
        // The next initFilters call registers the settings again.
        initialized = false;
    }

    /**
     * Runs the open flow at once: a file chooser on the tracks folder, then the picked file is
     * opened and placed on a chosen map layer.
     */
    public void requestOpen() {
        pending = true;
        ignoreEvents = false;
        if (!started) {
            onHidden();
        }
        // Must be set before the onCommand call, which reads and clears it through
        // takePendingAction.
        pendingAction = actionOpen;
        onCommand(actionCommand, this);
    }

    /**
     * Same flow as requestOpen, but the file is opened with export options and no layer list
     * follows a successful open.
     */
    public void requestExport() {
        pending = true;
        ignoreEvents = false;
        if (!started) {
            onHidden();
        }
        pendingAction = actionExport;
        onCommand(actionCommand, this);
    }

    /**
     * Opens the track with the default track name through openNamed; unlike the other two requests
     * it does not set pending.
     */
    public void requestSync() {
        ignoreEvents = false;
        if (!started) {
            onHidden();
        }
        pendingAction = actionSync;
        onCommand(actionCommand, this);
    }

    /**
     * Returns the stored action and resets it to -1, so each request is acted on once; returns -1
     * when none is stored.
     */
    public int takePendingAction() {
        int result;
        if (pendingAction >= 0) {
            result = pendingAction;
            pendingAction = -1;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Called for the import action, just before dismiss.
     */
    public abstract void execute();

    /**
     * Handles actionCommand by branching on the pending action and closeCommand by dismissing;
     * other commands are ignored. With no stored action the choice is -1, which matches no branch,
     * though the interceptor still sees it.
     */
    public void onCommand(Command displayable, Object source) {
        if (displayable == actionCommand) {
            if (ignoreEvents) {
                return;
            }
            int choice = takePendingAction();
            // The interceptor sees the choice first; a true result means it handled the action and
            // nothing else runs.
            if ((interceptor != null) && interceptor.dispatchResult(choice)) {
                return;
            }
            if (choice == actionSync) {
                try {
                    String tracksPath = TrackPaths.getTracksPath();
                    // The path is the tracks folder joined with the default name plus .trk; a
                    // failure here or in openNamed is reported, not thrown.
                    String syncFullPath = FileTask.joinPath(tracksPath, TrackUtil.defaultName() + ".trk");
                    self.openNamed(syncFullPath);
                } catch (Exception e) {
                    Logger.reportError(StringTable.rR, e);
                }
            } else if ((choice == actionOpen) || (choice == actionExport)) {
                String path;
                try {
                    // Without a tracks folder the chooser cannot start, so the failure is logged
                    // and the action dropped.
                    path = TrackPaths.getTracksPath();
                } catch (Exception outher) {
                    Logger.logHint("#getTracksDir failed! " + outher);
                    return;
                }
                // The chooser captures choice, so one class serves both open and export.
                TrackFileDialog handler = new TrackFileDialog(path, new Command[] {selectCommand}) {
                    @Override
                    public void onFileSelected(String file) {
                        // A picked file is opened without marking the track for a pending reset.
                        openTrack(file, false);
                    }

                    public void openTrack(final String file, final boolean settingdefaulttrack) {
                        // Export passes the flag pair (true, false) to createOptions, open passes
                        // (false, true).
                        final boolean export = (choice == actionExport);
                        TaskExecutor.execute2(new Task() {
                            Track track;

                            @Override
                            public void execute() {
                                boolean packed;
                                String realName = file;
                                // A .pk entry is read through tour.trk under that path, and the
                                // track is flagged as packed.
                                if (file.endsWith(".pk")) {
                                    packed = true;
                                    realName = file + "/tour.trk";
                                } else {
                                    packed = false;
                                }
                                track = Track.open(
                                    ExportOptionsFactory.getInstance().createOptions(export, (!export)), realName);
                                track.packed = packed;
                                track.setPendingReset(settingdefaulttrack);
                            }

                            @Override
                            public void finish() {
                                // failure is set when execute threw. For export, success ends here
                                // with nothing further shown.
                                if (failure == null) {
                                    if (choice == actionOpen) {
                                        // The track screens close before the layer list is built.
                                        self.dismiss();
                                        // Layer list: picking a layer positions, hands over and
                                        // activates the track; a null descriptor means the user
                                        // backed out.
                                        final MapListScreen screen = new MapListScreen() {
                                            @Override
                                            public void onLayerChosen(final int flavor, final MapDescriptor2 descriptor) {
                                                try {
                                                    if (descriptor != null) {
                                                        // onResume runs on the calling thread before the
                                                        // background load task starts.
                                                        self.onResume();
                                                        TaskExecutor.execute2(new Task() {
                                                            @Override
                                                            public void execute() throws Exception {
                                                                DisplayManager.setTickerText(true, StringTable.aR);
                                                                // The reference point is the layer's anchor when it
                                                                // has one, otherwise the track's first point.
                                                                Coordinate point = (descriptor.anchor == null) ? track.getPoint(0) : descriptor.anchor;
                                                                // Only a TrackPoint can become the marker, so a
                                                                // plain anchor coordinate leaves the marker
                                                                // unchanged.
                                                                if (point instanceof TrackPoint) {
                                                                    track.markerPoint = ((TrackPoint) point);
                                                                }
                                                                // An atlas first selects which of its maps covers
                                                                // the point.
                                                                if (descriptor instanceof MapAtlas) {
                                                                    ((MapAtlas) descriptor).selectCurrentMapAt(point);
                                                                }
                                                                // handleResult runs only when the chosen layer
                                                                // differs from the current one; the track is loaded
                                                                // and activated either way.
                                                                if (currentTrack() != descriptor) {
                                                                    self.handleResult(descriptor, point);
                                                                }
                                                                // The subclass gets the track before
                                                                // TrackUtil.activate runs on it.
                                                                self.onTrackLoaded(track);
                                                                TrackUtil.activate(track, false);
                                                            }

                                                            @Override
                                                            public void finish() {
                                                                // The ticker switched on in execute is cleared
                                                                // whether or not loading failed.
                                                                DisplayManager.setTickerText(false, StringTable.aR);
                                                                if (failure != null) {
                                                                    failure.printStackTrace();
                                                                    Logger.reportError(StringTable.rT, failure);
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        // Backing out returns to the map canvas without
                                                        // loading anything.
                                                        cancelSelection();
                                                    }
                                                } catch (Exception e) {
                                                    Logger.reportError(StringTable.rT, e);
                                                }
                                            }

                                            public void cancelSelection() {
                                                DisplayManager.attachCanvas();
                                            }
                                        };
                                        // Fills the layer list off the UI thread; choices are
                                        // built in finish only if that worked.
                                        TaskExecutor.execute2(new Task() {
                                            @Override
                                            public void execute() {
                                                DynamicArray points = track.getPoints2();
                                                // When getPoints2 is empty, the first point of
                                                // getPoints, if any, is added so the selection gets
                                                // a point whenever the track has one.
                                                if (points.size() == 0) {
                                                    DynamicArray fallback = track.getPoints();
                                                    if ((fallback != null) && (fallback.size() > 0)) {
                                                        points.add(fallback.first());
                                                    }
                                                }
                                                // The current layer is passed along with the points.
                                                screen.setSelection(points, currentTrack());
                                            }

                                            @Override
                                            public void finish() {
                                                if (failure == null) {
                                                    screen.buildChoices();
                                                } else {
                                                    failure.printStackTrace();
                                                    Logger.reportError(StringTable.rT, failure);
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    Logger.reportError(StringTable.rR, failure);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        // Cancel, and the exit event routed here by TrackFileDialog, go back to
                        // the map canvas.
                        DisplayManager.attachCanvas();
                    }

                    @Override
                    public void onFileCommand(Command cmd, String file) {
                        // Only selectCommand is handled: it opens the track menu for the file,
                        // wrapped in a TrackRef.
                        if (cmd == selectCommand) {
                            TrackOperationRegistry.launch(AppContext.getApp(), TrackMenuType.OpenTrackMenu, new TrackRef(file));
                        }
                    }
                };
                handler.show();
            } else if (choice == actionImport) {
                // The subclass runs the import, then the track screens close.
                execute();
                self.dismiss();
            } else if (choice == actionCopy) {
                // Opens the waypoint dialog at the map's top point; this object is dismissed when
                // it ends.
                showDialog(self, null);
            } else if (choice == actionMetadata) {
                TaskExecutor.execute2(new Task() {
                    WaitDialog dialog = new WaitDialog();

                    @Override
                    public void execute() {
                        dialog.close();
                    }

                    @Override
                    public void finish() {
                        if (failure == null) {
                            dialog.show(2, false, StringTable.dk);
                        } else {
                            Logger.reportError(StringTable.rW, failure);
                        }
                    }
                });
            } else if (choice == actionAutoName) {
                // openNamed gets null here, where sync passes a full path.
                openNamed(null);
                self.dismiss();
            }
        } else if (displayable == closeCommand) {
            dismiss();
        }
    }

    public abstract void openNamed(String filename);

    /**
     * Called from a background task after layer selection and before activation; a throw is
     * reported by that task's finish.
     */
    public abstract void onTrackLoaded(Track track) throws Exception;

    public static void showTrackMenu() {
        // With no dialog, both back and OK return to the screen shown before the waypoint view.
        showDialog(null, null);
    }

    public static void showDialog(TrackManagementDialog dialog, Runnable callback) {
        // The new waypoint starts at the map controller's top point with an empty name.
        Coordinate target = AppContext.getApp().getMapController().getTopPoint();
        // Recorded before the view is shown so back and OK can return to it.
        Displayable previous = DisplayManager.getHost().getCurrentScreen();
        String title = StringTable.mk;
        Poi poi = new Poi("", 0, new Anchor(target));
        showTrackDialog(title, poi, dialog, callback, previous);
    }

    public static void showDialogFor(TrackManagementDialog dialog, Runnable callback, Poi poi) {
        Displayable previous = DisplayManager.getHost().getCurrentScreen();
        // The title depends on whether the waypoint is hidden.
        String title = poi.isHidden() ? StringTable.mm : StringTable.ml;
        showTrackDialog(title, poi, dialog, callback, previous);
    }

    /**
     * Back leaves the view; OK with a valid config leaves it, posts the new waypoint with callback
     * to the task runner, and may add it to the map.
     */
    private static void showTrackDialog(String title, Poi poi, final TrackManagementDialog dialog, final Runnable callback, final Displayable previous) {
        new WaypointView(title, poi) {
            @Override
            public void commandAction(Command command, Displayable displayable) {
                if (command == BACK_COMMAND) {
                    if (dialog != null) {
                        dialog.dismiss();
                    } else {
                        DisplayManager.getHost().navigateTo(previous);
                    }
                } else if (command == OK_COMMAND) {
                    // A null config logs a hint and keeps the view open.
                    Poi created = getConfig();
                    if (created == null) {
                        Logger.logHint(StringTable.tu);
                        return;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    } else {
                        DisplayManager.getHost().navigateTo(previous);
                    }
                    // The map only moves to the new point when a controller exists and is not
                    // tracking.
                    AppContext.getApp().getTaskRunner().postTo(created, callback);
                    MapController controller = AppContext.getApp().getMapController();
                    if ((controller != null) && (!controller.isTracking())) {
                        controller.addItem(Variant.POI, created.getAnchor().getPoint());
                    }
                }
            }
        }.showOnDisplay();
    }

    /**
     * Registers the track settings once; an exception logs a hint and leaves initialized false, so
     * a later call tries again.
     */
    public static void initFilters() {
        if (initialized) {
            return;
        }
        try {
            // Range 10 to 100000, shared by record interval meters and auto track length.
            IntRangeValidator dv = new IntRangeValidator(10, 100000, false);
            PropertyManager.getInstance().register("use filter", "false",
                new MenuItem2(2, 2, 10, StringTable.fc, StringTable.fd));
            PropertyManager.getInstance().register("new track at start", "false",
                new MenuItem2(2, 2, 2, StringTable.fe, StringTable.ff));
            PropertyManager.getInstance().register("record intervall meters", "20",
                new MenuItem2(2, 3, 2, StringTable.eJ,
                    StringTable.eK, dv));
            PropertyManager.getInstance().register("auto track length", "50",
                new MenuItem2(2, 3, 10, StringTable.eN,
                    StringTable.eO, dv));
            PropertyManager.getInstance().register("auto track mode", "1",
                new MenuItem2(2, 3, 42, StringTable.eP,
                    StringTable.eQ, new ChoiceValidator(StringTable.eR)));
            PropertyManager.getInstance().register("trk.error_speed", "100",
                new MenuItem2(2, 3, 2, StringTable.errorSpeedTitle, StringTable.errorSpeedInfo));
            // Runs when the use ape dir setting is accepted: copies the tracks tree between the
            // primary and alternate tracks paths on a background task, then shows the target
            // folder.
            TextSink apeDirSink = new TextSink() {
                @Override
                public void accept(String text) {
                    int newValue = PropertyManager.getInstance().getInt(text);
                    // Worked case: value 1 copies from the alternate path to the primary one;
                    // value 0 copies from the primary path to the alternate one.
                    String srcDir = (newValue == 1) ? AppContext.getApp().getAlternatePath("tracks") : AppContext.getApp().getPath("tracks");
                    final String targetDir = (newValue == 0) ? AppContext.getApp().getAlternatePath("tracks") : AppContext.getApp().getPath("tracks");
                    final String dirName = targetDir;
                    TaskExecutor.execute2(new Task() {
                        @Override
                        public void execute() {
                            FileTask.copyTree(srcDir, dirName, null, null);
                        }

                        @Override
                        public void finish() {
                            if (failure == null) {
                                // The message names targetDir, the folder copied to.
                                Dialogs.showMessage(StringTable.fb, "" + dirName);
                            } else {
                                Logger.reportError(StringTable.ry, failure);
                            }
                        }
                    });
                }
            };
            PropertyManager.getInstance().register("use ape dir", "0",
                new MenuItem2(2, 3, 10, StringTable.eY,
                    StringTable.eZ, new ChoiceValidator(StringTable.fa), apeDirSink));
            // Reached only when every registration above succeeded.
            initialized = true;
        } catch (Exception e) {
            Logger.logHint(StringTable.rX + e);
        }
    }

    /**
     * Hook with no default behaviour; called when a map layer is chosen, before the track load
     * task starts.
     */
    public void onResume() {}

    /**
     * Hook with no default behaviour; the request methods call it while started is false.
     */
    public void onHidden() {}

    @Override
    public String toString() {
        return "TrackManagementDialog(" + super.toString() + ")";
    }

    /**
     * Called only when the chosen layer is not currentTrack(), with the layer and reference point;
     * the boolean result is not used here.
     */
    public abstract boolean handleResult(MapDescriptor2 descriptor, Coordinate point);

    /**
     * Compared by reference with the chosen layer and handed to the layer list as its current
     * selection.
     */
    public abstract MapDescriptor2 currentTrack();
}
