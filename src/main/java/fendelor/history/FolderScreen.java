/*
 * Lists the current history folder and lets the user browse folders, open entries, rename folders
 * and clear the folder. refreshList rebuilds every row from the history and tags each row with its
 * entry, or with a marker string for the parent row. commandAction reads that tag to decide what
 * to do. Changes made through the history are followed by refreshList so the rows match the stored
 * state.
 */
package fendelor.history;

import javax.microedition.ui.Image;
import javax.microedition.ui.ListWidget;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.tour.Tour;
import shared.onyx.util.Logger;
import fendelor.geo.CoordinateText;
import fendelor.store.IconLoader;
import fendelor.navigation3.TrackDetailResolver;
import fendelor.tours.search.TourFormatter;
import fendelor.tours.search.TourMarkers;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.ui.Screen;

public class FolderScreen extends ListWidget implements CommandListener {
    
    private final Command openCommand = new Command(StringTable.V, 8, 1);
    private final Command deleteCommand = new Command(StringTable.hT, 8, 2);
    private final Command renameCommand = new Command(StringTable.ae, 8, 3);

    private History history;

    public FolderScreen(History history, Visualisation screenVisualisation) {
        
        super(StringTable.hR, screenVisualisation);

        this.history = history;
        closeAndNotify();
    }

    /**
     * Called once from the constructor to fill the list and register commands; unlike the rows,
     * the commands must not be added again on later refreshes.
     */
    private void closeAndNotify() {

        // do refresh-with-icons
        refreshList();
        addCommand(DisplayManager.backCommand);
        addCommand(openCommand);
        addCommand(deleteCommand);
        setCommandListener(this);
    }

    private void refreshList() {

        // Rows are rebuilt from scratch each time, so renames, removals and folder changes all
        // show.
        deleteAll();

        // add up dir in case we are in sub-dir.
        if (history.getCurrentFolder() != history.getRootFolder()){
         
            ListItem parent = new ListItem("UP", IconLoader.loadIcon("up.svg"), StringTable.ad + ": " + history.getCurrentFolder().getName(), -1, true);
            // commandAction recognises the parent row by this marker string and switches back to
            // the root.
            parent.userData = "GotoParentFolder";
            appendItem(parent);
        }
        
        Entry[] items = history.getEntries();

        for (Entry item : items) {

            // Entries without a usable name, including the literal string "null", are hidden but
            // stay in the history.
            if (item.getName() == null || item.getName().equals("null")) {
                continue;
            }
            
            ListItem listItem = null;
            
            // Types are checked one after another. A LastLocationEntry gets the location layout
            // since it extends LocationEntry, and an entry of no known type gets no row.
            if (item instanceof LocationEntry) {
                listItem = createLocationItem((LocationEntry) item);
            }
            if (item instanceof TourEntry) {
                listItem = createTourItem((TourEntry) item);
            }
            if (item instanceof TrackEntry) {
                listItem = createTrackItem((TrackEntry) item);
            }
            if (item instanceof FolderEntry) {
                listItem = createFolderItem((FolderEntry) item);
            }
           
            if (listItem != null) {
                listItem.userData = item;
                appendItem(listItem);
            }
        }
    }
    
    private ListItem createLocationItem(LocationEntry point) {

        return new ListItem(point.getName(),
                IconLoader.loadIcon("wp.svg"),
                " " + CoordinateText.toCsv(1, point.getLocation()),
                -1, true);
    }
    
    private ListItem createTourItem(TourEntry tourEntry) {

        Tour tour = tourEntry.getTour();
        // Falls back to the generic waypoint icon when no marker icon exists for the tour.
        Image icon = TourMarkers.createIcon(tour.index, false);
        if (icon == null) {

            icon = IconLoader.loadIcon("wp.svg");
        }
        
        return new ListItem(tour.title,
                icon,
                TourFormatter.describe(tour),
                tour.region + 1, true);
    }
    
    private ListItem createTrackItem(TrackEntry trackEntry) {

        Image icon = IconLoader.loadIcon("track.svg");
        if (icon == null) {
            
            icon = IconLoader.loadIcon("wp.svg");
        }        

        TrackDetailResolver resolver = new TrackDetailResolver();
        // The name goes through the resolver's translation, and the detail line shows the key it
        // finds for the path.
        return new ListItem(resolver.translate(trackEntry.getName()),
                icon,
                " " + resolver.lookupKey(trackEntry.getPath()),
                -1, true);
    }
    
    private ListItem createFolderItem(FolderEntry folder) {

        Image icon = IconLoader.loadIcon("directory.svg");
        int length = folder.getChildren().size();

        // The singular label is used only for exactly one entry; counts of 0 and 2 both take the
        // plural string.
        String noEntries = "" + length + " " + 
                (length != 1 ? StringTable.aa : StringTable.ab);
        ListItem listItem = new ListItem(folder.getName(),
                icon,
                StringTable.ac + ", " + noEntries,
                -1,
                true);
        // Only folder rows carry the rename option, and commandAction also checks that the row's
        // entry is a folder before renaming.
        listItem.options = new Command[] {renameCommand};
        
        return listItem;
    }    
    
    @Override
    public void commandAction(Command command, Displayable dialog) {

        try {

            if (command == DisplayManager.backCommand) {       
                dismiss();
            }
            else if (command == openCommand) {

                ListItem item = getItem(getSelectedIndex());
                if (item != null && item.userData instanceof Entry) {

                    history.remove((Entry)item.userData);
                    refreshList();
                }
            }
            else if (command == deleteCommand) {

                Dialogs.showWithButtons(StringTable.cV, StringTable.hT + "?", new CommandListener() {
                    
                    @Override
                    public void commandAction(Command command, Displayable dialog) {
                        
                        if (command == Dialogs.cmdBack) {
                            
                            history.clear();
                            refreshList();
                        }
                    }
                });
            }
            else if (command == renameCommand) {

                ListItem item = getItem(getSelectedIndex());
                if (item != null && item.userData instanceof FolderEntry) {

                    renameFolder((FolderEntry)item.userData);
                }
            }
            else {
                
                // Every remaining command acts on the selected row: the parent row returns to the
                // root and a folder row is entered, and both keep the screen open.
                ListItem item = getItem(getSelectedIndex());
                if (item != null && item.userData != null) {

                    // The marker is compared by reference; it is the same string literal that
                    // refreshList sets, so the identity check holds.
                    if (item.userData == "GotoParentFolder") {

                        history.setCurrentFolder(history.getRootFolder());
                        refreshList();                        
                        return;
                    }

                    if (item.userData instanceof Entry) {
                        
                        Entry entry = (Entry) item.userData;
                        if (entry.isFolder()) {
                            
                            history.setCurrentFolder((FolderEntry)entry);
                            refreshList();
                            return;
                        }
                        else {
                            
                            // An entry whose open throws is removed from the current folder, and
                            // the screen then closes either way.
                            try {
                            
                                entry.open();
                            }
                            catch (Exception ex) {
                                
                                history.remove(entry);
                            }
                        }
                    }
                }
                
                dismiss();
            }
        }
        catch (Exception ex) {
        
            // Errors from any command are reported rather than propagated, leaving the screen as
            // it is.
            Logger.reportError(ex.getMessage(), ex);
        }
    }

    /**
     * Prompts with the current name. On anything but cancel, a non-null text renames the folder in
     * place and re-adds it, which moves it to the front of the root list and saves the file.
     */
    private void renameFolder(final FolderEntry folder) {

        new Screen(StringTable.da, StringTable.db, folder.getName()) {
            
            @Override
            public void commandAction(Command command, Displayable dialog) {

                if (command != Screen.cancelCommand) {
                    
                    String name = getText();
                    if (name != null) {

                        folder.setName(name);
                        history.add(folder);
                        refreshList();
                    }
                    
                }
                dismiss();
            }
            
        }.present((PresentCallback) null);
    }
}
