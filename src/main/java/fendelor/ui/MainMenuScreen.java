/*
 * Builds the main menu as a list of icon items and acts on a selection by comparing the selected
 * index with indices recorded as each item was added. The constructor adds some items only when
 * statistics are shown or loading is enabled, so the index field of an absent item stays -1. A
 * static CommandQueue shared by all instances gets the first chance at each selection, and when it
 * already exists, it can replay queued calls into the menu during construction. The back and
 * "don't ask" commands lead to openHome; in hidden mode a "hidden" property is stored first.
 */
package fendelor.ui;

import java.io.InputStream;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.android.AndroidPlatform;
import onyx.resource.Resources;
import shared.onyx.file.LineReader;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuContainer;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.util.Background;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;
import fendelor.apps.common.CommandQueue;
import fendelor.apps.navBrowser.NavInfoWriter;
import fendelor.license.LicenseMessages;
import fendelor.store.AboutScreen;
import fendelor.store.AppInfo;
import fendelor.store.DeviceInfo;
import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;

/*
 * Encapsulates the main menu.
 *
 */

public class MainMenuScreen extends ItemContainer implements CommandListener {

	/**
	 * Static and shared by all menu instances; it stays null until getNavigator creates it, and
	 * resetNavigator drops it. The constructor and commandAction only use it when it is non-null.
	 */
	private static CommandQueue navigator;
    public static MenuContainer getNavigator() {
        if (navigator == null) 
            navigator = new CommandQueue();
        return navigator;
    }
    public static void resetNavigator() {
        navigator = null;
    }

    /**
     * The same object as Dialogs.cmdRetry; commandAction compares commands by identity.
     */
    private static final Command infoCommand = Dialogs.cmdRetry;
    private static final Command dontAskCommand = new Command("Nicht mehr Fragen", 2, 2);

    /**
     * Each index is -1 until its item is added, and stays -1 when the item is left out.
     */
    private int marketIndex = -1;
    private int docIndex = -1;
    private int sendIndex = -1;
    private int loadTrackIndex = -1;
    private int apeIndex = -1;
    private int loadIndex = -1;
    private int readmeIndex = -1;
    private int extraIndex = -1;


    private boolean showStatistics;
    private boolean hiddenMode;

    /**
     * Creates the main menu instance.
     *
     */

    public MainMenuScreen(boolean showStatistics, boolean hiddenMode) {
        super(StringTable.mainMenuTitle, 3);
        this.setVisualisation(Visualisation.none);
        this.showStatistics = showStatistics;
        this.hiddenMode = hiddenMode;

        DeviceInfo.getInstance().zoomLevel++;

        // Hidden mode offers the info and "don't ask" commands instead of the back command.
        if (hiddenMode) {
            this.addCommand(infoCommand);
            this.addCommand(dontAskCommand);
        } else {
            this.addCommand(DisplayManager.backCommand);
        }

        if (this.showStatistics) {
            // addItem2 returns the item's position, so with statistics shown market is 0,
            // documentation 1 and send 2; without statistics documentation is 0 and send 1.
            marketIndex = addItem2(new ListItem(
                    StringTable.marketTitle, 
                    IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "statistic_hoehe.svg"), StringTable.marketDescription, -1, false, true));
        }
        docIndex = addItem2(new ListItem(
                StringTable.documentationTitle, 
                IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "doku.svg"), StringTable.documentationDescription, -1, false, true));
        sendIndex = addItem2(new ListItem(
                StringTable.sendLogTitle, 
                IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "nms_send.svg"), StringTable.sendLogDescription, -1, false, true));
        if (AndroidPlatform.instance.isLoadingEnabled()) {
            loadIndex = addItem2(new ListItem(
                    StringTable.loadTitle, 
                    IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "load.svg"), "", -1, false, true));
        }

        // Runs between the load item and the load-track item, and only when a navigator already
        // exists.
        if (navigator != null) navigator.flushCalls(this);

        if (AndroidPlatform.instance.isLoadingEnabled()) {
            loadTrackIndex = addItem2(new ListItem(
                    StringTable.loadTrackTitle, 
                    IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "load.svg"), "", -1, false, true));
        }
        apeIndex = addItem2(new ListItem(
                StringTable.aboutTitle, 
                IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "ape.svg"), StringTable.aboutDescription, -1, false, true));
        readmeIndex = addItem2(new ListItem(
                StringTable.usageTitles[0], 
                IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "doku.svg"), "", -1, false, true));
        extraIndex = addItem2(new ListItem(
                StringTable.extraTitle, 
                IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "load.svg"), "", -1, false, true));
        
        this.setCommandListener((CommandListener) this);
    }

    @Override
    public void commandAction(Command entry, Displayable host) {
        try {
            // Back and "don't ask" go to the else branch. Of the rest, only the select command
            // acts, so the info command and any other command do nothing here.
            if (entry != dontAskCommand && entry != DisplayManager.backCommand) {
                if (entry != infoCommand && entry == javax.microedition.ui.ListScreen.SELECT_COMMAND) {
                    int index = getSelectedIndex();
                    // When the navigator reports the index as handled, the menu's own items are
                    // skipped.
                    if (navigator != null && navigator.dispatchResult(index)) return;
                    if (index == marketIndex) {
                        Dialogs.openPlatformUrl("market");
                    } else if (index == docIndex) {
                        Dialogs.openPlatformUrl("http://docs.example/documentation/symbols.html");
                        DeviceInfo.getInstance().tileSize++;
                    } else if (index == sendIndex) {
                        // The report carries the license messages, version info and configuration
                        // text joined with line breaks.
                        Logger.sendErrorReport(LicenseMessages.loadMessages(), AppInfo.getVersionInfo(), NavInfoWriter.buildConfig("\n"));
                    } else if (index == apeIndex) {
                        // The task overrides only finish, where the about screen is built from the
                        // title, the text and the version info.
                        TaskExecutor.execute2(new shared.onyx.util.Task() {
                            @Override
                            public void finish() {
                                String title = StringTable.aboutDialogTitle;
                                String body = StringTable.aboutDialogText+"\n"+AppInfo.getVersionInfo();
                                DisplayManager.getHost().navigateTo(new AboutScreen(false, title, body));
                            }
                        });
                    } else if (index == loadIndex) {
                        Dialogs.showMessage(StringTable.loadTitle, StringTable.loadMessage);
                    } else if (index == loadTrackIndex) {
                        Dialogs.showMessage(StringTable.loadTrackTitle, StringTable.loadTrackMessage);
                    } else if (index == readmeIndex) {
                        showUsageText();
                    } else if (index == extraIndex) {
                    	doNothing();
                    }
                }
            }
            else {
                // A failure to store the property is swallowed so that openHome still runs.
                if (this.hiddenMode)
                {
                    try {
                        PropertyManager.getInstance().setProperty("hidden", "true");
                    } catch (Exception de) {;}
                }
                openHome();
            }
        }
        catch (Exception de) {
            // Any exception from a menu action is reported, and the menu stays open.
            Logger.reportError("Operation fehlgeschlagen!", de);
        }
    }


    /**
     * Reads the raw resource line by line, adding a line break after each line, so lines "a" and
     * "b" become "a\nb\n". An alert appears only when the text is non-empty; a null stream shows
     * nothing; the stream is closed in finally; errors are only printed.
     */
    private void showUsageText() {
        try {
            InputStream is = Resources.openRawResource("nutz.txt");
            if (is != null) {
                try {
                    StringBuffer sb = new StringBuffer();
                    LineReader r = new LineReader(is);
                    String s;
                    while ((s = r.readLine()) != null) sb.append(s+"\n");
                    if (sb.length() > 0) 
                        Dialogs.showAlert(StringTable.usageTitles[0], sb.toString());
                } finally {
                    is.close();
                }
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }

    }


    /**
     * Opens the home screen.
     */

    public void openHome() {
       // Returns the host to the main canvas.
       DisplayManager.getHost().navigateTo(DisplayManager.getInstance().canvas);
    }
    
    /**
     * The extra item's selection ends here with no effect.
     */
    public void doNothing() {
    }
}
