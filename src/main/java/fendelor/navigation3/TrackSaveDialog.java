/*
 * A list overlay offering three candidate track names built from the first geocoder label and the
 * default track name. On select, the picked name is made unique against the tracks folder and
 * handed to the abstract onNameChosen, then the screen shown before is restored. show4 must run
 * first, since it records that screen.
 */
package fendelor.navigation3;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.file.FileTask;
import shared.onyx.lang.StringTable;
import shared.onyx.lang.StringTableFix;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.service.Labeled;
import shared.onyx.track.TrackUtil;
import shared.onyx.util.Background;
import shared.onyx.util.Logger;
import fendelor.store.IconLoader;
import fendelor.ui.DisplayManager;

abstract class TrackSaveDialog extends ItemContainer implements CommandListener {
    /**
     * Set by show4; restoreScreen returns to it.
     */
    private Displayable previousScreen;

    /**
     * Reads only list[0], so list needs at least one label; offers the label, the default name
     * plus the label, and the default name, in that order.
     */
    public TrackSaveDialog(Labeled[] list) {
        super(StringTable.hd, 1);
        setVisualisation(Visualisation.transparentOverlay);
        setCommandListener(this);
        addItem(sanitizeName(list[0].getLabel()), StringTable.hf);
        addItem(TrackUtil.defaultName() + " " + sanitizeName(list[0].getLabel()), StringTable.hg);
        addItem(TrackUtil.defaultName(), StringTable.he);
    }

    private void addItem(String name, String longTitle) {
        addItem2(new ListItem(name,
                IconLoader.loadIconStyled(IconLoader.IconLocation.LIST, Background.WHITE, "track.svg"),
                longTitle));
    }

    @Override
    public void commandAction(Command command, Displayable displayable) {
        // Any command closes the dialog; only SELECT applies the picked name, and a throw from
        // naming or onNameChosen is reported before the screen is restored.
        if (command == SELECT_COMMAND) {
            try {
                onNameChosen(uniqueTrackName(getString(getSelectedIndex())));
            } catch (Exception e) {
                Logger.reportError(StringTable.tp, e);
            }
        }
        restoreScreen();
    }

    private static String sanitizeName(String name) {
        // Two passes, because removed characters can leave a space before a comma that the first
        // pass kept: "Main 5, Town" becomes "Main , Town" after one pass and "Main, Town" after
        // the second.
        return stripUnsafeChars(stripUnsafeChars(name));
    }

    /**
     * Drops digits, '-', '/' and every character that is neither a German
     * letter nor printable ASCII, and removes superfluous spaces and commas.
     */
    private static String stripUnsafeChars(String string) {
        StringBuffer buffer = new StringBuffer();
        int length = string.length();
        // Start values that match no omit rule, so a leading comma or space is kept.
        char previous = 'Z';
        char next = 'Z';

        for (int i = 0; i < length; i++) {
            char current = string.charAt(i);
            if ((('0' <= current) && (current <= '9')) || (current == '-') || (current == '/')) {
                // omitting digits and separators
                continue;
            } else if (!StringTableFix.isGermanLetter(current) && !(current < 127 && current >= 32)) {
                // omitting unsafe chars
                continue;
            }
            // cross check if we just created too much whitespace
            if (i + 1 < length) {
                // Lookahead reads the raw string, so a character skipped later still counts as
                // next.
                next = string.charAt(i + 1);
            }
            if ((current == ' ') && (next == ',')) {
                // omit
            } else if ((current == ' ') && (next == ' ')) {
                // omit
            } else if ((current == ',') && (previous == ',')) {
                // omit
            } else {
                buffer.append(current);
                previous = current;
            }
        }
        return buffer.toString();
    }

    /**
     * Tries prefix, then prefix(1) up to prefix(9999) against the tracks path; if all are
     * taken, prefix(9999) is returned without checking it.
     */
    private static String uniqueTrackName(String prefix) {
        String dir = TrackPaths.getTracksPath();
        String username = prefix;
        // Example: with Town.trk and Town(1).trk present, the loop returns Town(2).
        for (int i = 0; i < 9999; i++) {
            if (!FileTask.existsNonNull(FileTask.joinPath(dir, username + ".trk"))) {
                break;
            }
            username = prefix + "(" + (i + 1) + ")";
        }
        return username;
    }

    protected abstract void onNameChosen(String name);

    /**
     * Must run before any command arrives, since commandAction ends with restoreScreen.
     */
    public void show4() {
        previousScreen = DisplayManager.getHost().getCurrentScreen();
        DisplayManager.getHost().navigateTo(this);
    }

    public void restoreScreen() {
        DisplayManager.getHost().navigateTo(previousScreen);
    }
}
