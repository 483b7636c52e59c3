package fendelor.navigation3;

import javax.microedition.ui.Command;

import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Dispatcher;
import fendelor.apps.common.Key;
import fendelor.ui.FileChooser;

public abstract class TrackFileDialog extends FileChooser implements Dispatcher {
    /**
     * ".pk" files are listed next to ".trk" and ".gpx".
     */
    private static final String[] extensions  = new String[] {".trk", ".pk", ".gpx"};
    private static final String[] gpxExtensions = new String[] {".trk", ".gpx"};
    public TrackFileDialog(String path, Command[] additionalCommands) {
        super(StringTable.nk, path, 31, extensions,
            new TrackDetailResolver(), additionalCommands);
    }

    /** The chooser registered for the exit event; the next one shown takes its place. */
    private static TrackFileDialog registered;

    @Override
    public void show() {
        // The chooser registers for the exit event before it is displayed, in place of the one
        // shown before.
        if (registered != null)
            AppContext.getApp().getCommands().removeListener(registered);
        registered = this;
        AppContext.getApp().getCommands().addListener(this);
        super.show();
    }

    /**
     * On the exit event the chooser goes back to the screen shown before it; other events are
     * ignored.
     */
    @Override
    public void onEvent(Key event, Object data) {
        if (event == Dispatcher.EVENT_EXIT) {
            this.onCancel();
        }
    }
}
