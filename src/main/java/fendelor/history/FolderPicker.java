/*
 * Dialog for choosing where an entry goes, with a text field for a new folder name and a list of
 * the root plus every existing folder. Rows in folderList and the folders array are kept in step,
 * so a selected row index maps straight to its folder. On OK the subclass's onFolderPicked
 * receives the result, and any command then dismisses the dialog.
 */
package fendelor.history;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.Image;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.util.DynamicArray;

public abstract class FolderPicker extends FormWidget {
    
    private TextField nameField;
    private ChoiceGroup folderList;
    /**
     * Parallel to folderList: index 0 is always the root, followed by each folder in getFolders
     * order.
     */
    private DynamicArray<Entry> folders = new DynamicArray<>();
    
    protected abstract void onFolderPicked(FolderEntry entry);

    public FolderPicker(History history) {
        
        super(StringTable.ib, Visualisation.none);

        final Command cancelCommand = new Command(StringTable.j, 2, 0);
        final Command okCommand = new Command(StringTable.k, 4, 0);
        addCommand(okCommand);
        addCommand(cancelCommand);
        
        nameField = new TextField(StringTable.Y, "", 35, 1);
        append(nameField);

        folderList = new ChoiceGroup(StringTable.Z, 4,
                new String[0], new Image[0]);
        append(folderList);

        FolderEntry[] entries = history.getFolders();
        FolderEntry current = history.getCurrentFolder();
        
        folderList.append(history.getRootFolder().getName(), null);
        folders.add(history.getRootFolder());
        
        // Stays -1 when the current folder is the root, so no row is preselected. With folders F1
        // and F2 and F2 current, index becomes 2, the row after the root and F1.
        int index = -1;
        for (FolderEntry entry : entries) {
            
            if (entry == current) {
                
                index = folders.size();
            }

            folderList.append(entry.getName(), null);
            folders.add(entry);
        }
        
        if (index >= 0) {
        
            folderList.setSelectedIndex(index, true);
        }
        
        setCommandListener(new CommandListener() {
            
            @Override
            public void commandAction(Command entry, Displayable dialog) {

                if (entry == okCommand) {
                    
                    onFolderPicked(pickFolder(history));
                }
                
                dismiss();
            }
        });
    }
    
    private FolderEntry pickFolder(History history) {

        FolderEntry folderEntry;
        String name = nameField.getString().trim();
        
        // A typed name wins over the list selection and creates a folder; if one with that name
        // already exists, add merges its children into the new one.
        if (name.length() > 0) {
            
            folderEntry = new FolderEntry(name);
            history.add(folderEntry);
        }
        else {

            int index = folderList.getSelectedIndex();
            if (index >= 0 && index < folders.size()) {

                folderEntry = (FolderEntry) folders.elementAt(index);
            }
            else {

                folderEntry = null;
            }
        }
        
        return folderEntry;
    }
}
