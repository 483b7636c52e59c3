/*
 * Lets the user move the map folder to another storage root. createMenuItem returns an entry whose
 * callback starts changeMapDirectory. That goes through chooseStorageYesNo and chooseStorage,
 * which list the roots via StorageChooser and pair the chosen root with a fallback "current" root.
 * When no current root exists, or the target already holds the app folder, the folder is switched
 * directly; otherwise confirmMoveMaps asks what to copy or delete and runs the transfer as a
 * background task. Every root choice clears the stored "maps_hash" property.
 */
package fendelor.apps.navBrowser;

import javax.microedition.ui.Item;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Displayable;

import onyx.microedition.lcdui.AlertDisplay;
import shared.onyx.file.FileTask;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Callback;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.util.ValueCallback;
import shared.onyx.util.ViewHolder;
import fendelor.apps.common.AppContext;
import fendelor.store.FileEntry;
import fendelor.store.MapStorage;
import fendelor.store.PropertyManager;
import fendelor.ui.Dialogs;

public final class MapSetupManager {
    /**
     * The single shared instance; the constructor is private, so the class is used only through
     * this field.
     */
    public static MapSetupManager instance = new MapSetupManager();

    private MapSetupManager() {
    }

    public ViewHolder createMenuItem(final FolderResolver resolver) {
        return new ViewHolder("...", new Callback() {
            @Override
            public void run() {
                MapSetupManager.this.changeMapDirectory(resolver);
            }
        });
    }

    private void changeMapDirectory(final FolderResolver resolver) {
        try {
            // The message joins StringTable.z and StringTable.y with a blank line between them.
            // The action below receives a non-null target only after the yes/no dialog.
            chooseStorageYesNo(resolver, false, new StringBuilder().append(StringTable.z).append("\n\n").append(StringTable.y).toString(), new PairAction() {
                @Override
                public void apply(FileEntry current, FileEntry target) {
                    if (target != null) {
                        // With no current root there is nothing to move, and an existing target
                        // folder means the maps are already there, so both cases just switch. For
                        // example, with current null and a target path "/b/navbr", that directory
                        // is created and set as the map folder.
                        if (current == null || FileTask.exists(target.getNavbrPath())) {
                            try {
                                FileTask.createDirectory(target.getNavbrPath());
                                resolver.setMapFolder(target.getNavbrPath());
                            } catch (Exception e) {
                                Logger.logErrorWithCause("Change dir failed! " + e.getMessage(), e);
                            }
                            // Reached even when creating or setting the folder failed, because
                            // that failure is only logged.
                            AppContext.getApp().setSoundEnabled(false);
                            return;
                        }
                        // This is the only place a move happens: from the current root's appPath
                        // to the target's folder.
                        MapSetupManager.this.confirmMoveMaps(resolver, current.appPath, target.getNavbrPath());
                    }
                }
            });
        } catch (Exception e) {
            Dialogs.showReminder(StringTable.q, " - " + e.getMessage());
        }
    }

    /**
     * Shows a two-button alert. Only the yes command runs the action; any other command calls
     * setSoundEnabled(false) instead.
     */
    public void confirmAction(final Callback action) {
        javax.microedition.ui.Command noCommand = new javax.microedition.ui.Command(StringTable.no, 4, 1);
        AlertDisplay.getInstance().open(StringTable.p, StringTable.nn, null, new javax.microedition.ui.Command[]{noCommand, Dialogs.cmdYes}, new javax.microedition.ui.CommandListener() {
            @Override
            public void commandAction(javax.microedition.ui.Command c, Displayable d) {
                if (c != Dialogs.cmdYes) {
                    AppContext.getApp().setSoundEnabled(false);
                } else {
                    action.run();
                }
            }
        });
    }

    /**
     * Adds a confirmation to chooseStorage. A missing target, or one equal to the present map
     * folder, becomes apply(null, null) with no dialog; otherwise the pair is applied from the
     * dialog's action.
     */
    private void chooseStorageYesNo(final FolderResolver resolver, boolean autoSelectSingle, final String message, final PairAction action) {
        chooseStorage(resolver, autoSelectSingle, new PairAction() {
            @Override
            public void apply(final FileEntry current, final FileEntry target) {
                if (target == null) {
                    action.apply(null, null);
                    return;
                }
                try {
                    if (target.getNavbrPath().equals(resolver.getMapFolder())) {
                        action.apply(null, null);
                        return;
                    }
                } catch (Exception e) {
                    Logger.logErrorWithCause("chooseStorageYesNo" + e.getMessage(), e);
                }
                Dialogs.showWithAction(StringTable.cV, message, new Runnable() {
                    @Override
                    public void run() {
                        action.apply(current, target);
                    }
                });
            }
        });
    }

    /**
     * With autoSelectSingle set and exactly one root, the chooser is skipped; otherwise the list
     * is shown and the action runs from its callback. In both paths, current comes from
     * pickBestStorage, which excludes the chosen root.
     */
    public void chooseStorage(final FolderResolver resolver, boolean autoSelectSingle, final PairAction action) {
        final String current = resolver.getMapFolder();
        final FileEntry[] storages = MapStorage.listRoots(false);
        if (storages.length == 1 && autoSelectSingle) {
            resetMapsHash();
            action.apply(pickBestStorage(storages, storages[0], current), storages[0]);
            return;
        }
        new StorageChooser(storages, current, new ValueCallback<FileEntry>() {
            @Override
            public void accept(FileEntry storage) {
                MapSetupManager.this.resetMapsHash();
                // storage is null when the list's OK command closes it. The pair is still
                // computed, and chooseStorageYesNo turns the null target into apply(null, null).
                action.apply(MapSetupManager.pickBestStorage(storages, storage, current), storage);
            }
        }).show();
    }

    private void resetMapsHash() {
        try {
            // The hash is cleared before the action runs, on every root choice.
            PropertyManager.getInstance().putString("maps_hash", "");
        } catch (Exception e) {
            Logger.logErrorWithCause("resetMapsHash" + e.getMessage(), e);
        }
    }

    /**
     * Builds a form with a description line, two preselected options and a note. Only
     * Dialogs.cmdRetry starts the transfer; any other command keeps the old folder.
     */
    public void confirmMoveMaps(final FolderResolver resolver, final String oldPath, final String newPath) {
        javax.microedition.ui.ChoiceGroup options = new javax.microedition.ui.ChoiceGroup(StringTable.wh, 2);
        options.append(StringTable.wi[0], null);
        options.append(StringTable.wi[1], null);
        options.setSelectedIndex(0, true);
        options.setSelectedIndex(1, true);
        final javax.microedition.ui.ChoiceGroup selectItem = options;
        final javax.microedition.ui.ChoiceGroup selectItem2 = options;
        javax.microedition.ui.CommandListener actionListener = new javax.microedition.ui.CommandListener() {
            @Override
            public void commandAction(javax.microedition.ui.Command c, Displayable d) {
                if (c == Dialogs.cmdRetry) {
                    TaskExecutor.execute2(new Task() {
                        private Throwable failure;

                        @Override
                        public void execute() {
                            try {
                                // With option 0 checked, copyTree gets null as its third argument;
                                // unchecked, it gets "maps" instead.
                                if (selectItem.isSelected(0)) {
                                    FileTask.copyTree(oldPath, newPath, null, Dialogs.newDialogAccess());
                                } else {
                                    FileTask.copyTree(oldPath, newPath, "maps", Dialogs.newDialogAccess());
                                }
                                // The new folder is set only after the copy succeeds, so a failed
                                // copy leaves the old setting in place.
                                if (resolver != null) {
                                    resolver.setMapFolder(newPath);
                                }
                                // The old folder is deleted only after both the copy and the
                                // switch; a copy failure jumps to the catch and skips the
                                // deletion.
                                if (selectItem2.isSelected(1)) {
                                    FileTask.deleteFile(oldPath, Dialogs.newDialogAccess());
                                }
                                // The log file moves along with the map folder.
                                Logger.setLogPath(resolver.getMapFolder() + "navlog.txt");
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                                // Stored in a field so finish can report it; execute and finish
                                // share this task instance.
                                failure = ex;
                            }
                        }

                        @Override
                        public void finish() {
                            // On failure only the error is shown. Otherwise the success message
                            // appears, and closing it calls setSoundEnabled(false).
                            if (failure != null) {
                                Dialogs.showReminder(StringTable.q, " - " + failure.getMessage());
                                return;
                            }
                            Dialogs.showWithListener(StringTable.F, StringTable.A, new javax.microedition.ui.CommandListener() {
                                @Override
                                public void commandAction(javax.microedition.ui.Command o, Displayable v) {
                                    AppContext.getApp().setSoundEnabled(false);
                                }
                            });
                        }
                    });
                    return;
                }
                if (resolver != null) {
                    try {
                        // Any command other than cmdRetry sets the old path again explicitly.
                        resolver.setMapFolder(oldPath);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                }
                // The notice is shown from the finish step of a task whose execute does nothing.
                TaskExecutor.execute2(new Task() {
                    @Override
                    public void execute() {
                    }

                    @Override
                    public void finish() {
                        Dialogs.showWithListener(StringTable.F, "Das alte Verzeichnis wird beibehalten!\n" + StringTable.A, new javax.microedition.ui.CommandListener() {
                            @Override
                            public void commandAction(javax.microedition.ui.Command o, Displayable v) {
                                AppContext.getApp().setSoundEnabled(false);
                            }
                        });
                    }
                });
            }
        };
        Item[] items = new Item[]{
                new StringItem(StringTable.wk[0], oldPath + ' ' + StringTable.wk[1] + ' ' + newPath + ' ' + StringTable.wk[2]),
                options,
                new StringItem(StringTable.av, StringTable.wb)
        };
        Dialogs.showForm(StringTable.wk[0] + ' ' + StringTable.wk[2], items, null, actionListener, null, new javax.microedition.ui.Command[]{Dialogs.cmdRetry});
    }

    /**
     * Prefers another root whose appPath equals the current map folder, then any other root with
     * an existing appPath. Example: roots A (/a, exists) and B (/b), B chosen. With current "/a"
     * the result is A. With current "/c" the first search finds nothing and the second also gives
     * A. The result is null when no other root has an existing appPath.
     */
    private static FileEntry pickBestStorage(FileEntry[] storages, FileEntry ignored, String currentPath) {
        FileEntry target = findCompatibleStorage(storages, ignored, currentPath);
        return target == null ? findCompatibleStorage(storages, ignored, null) : target;
    }

    private static FileEntry findCompatibleStorage(FileEntry[] storages, FileEntry ignored, String currentPath) {
        for (FileEntry storage : storages) {
            // A root counts only if it is not the excluded one, has an appPath, matches
            // currentPath when one is given, and that path exists.
            if (storage != ignored && storage.appPath != null
                    && ((currentPath == null || storage.appPath.equals(currentPath))
                    && FileTask.exists(storage.appPath))) {
                return storage;
            }
        }
        return null;
    }
}
