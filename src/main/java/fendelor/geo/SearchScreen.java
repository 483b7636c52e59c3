/*
 * A menu screen with three entries: track search, local search and a downloads entry. Local search
 * opens a coordinate picker and passes the chosen point to the abstract searchNear. The downloads
 * entry shows a form whose single choice list is filled by setResults. The list and the results
 * array are kept aligned by index, so closeAndNotify can map the selected row to its PlaceLoader.
 * The list is saved to StateStore under one key whenever results are set and when the results form
 * is closed with back.
 */
package fendelor.geo;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.ListWidget;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.geo.Coordinate;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.StateStore;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.Background;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.lang.StringTable;
import fendelor.apps.common.AppContext;
import fendelor.places.PlaceLoader;
import fendelor.store.IconLoader;
import fendelor.tracks.TrackSearch;
import fendelor.ui.DisplayManager;

public abstract class SearchScreen extends ListWidget implements CommandListener {

    /**
     * Same order as the rows of resultList, so a row index is also an index here. It stays null
     * until setResults runs.
     */
    private DynamicArray<PlaceLoader> results = null;

    /**
     * The indexes returned by appendItem, compared with the selection in commandAction. They stay
     * -1 until the constructor appends the entries.
     */
    private int downloadItem = -1;
    private int searchItem = -1;
    private int localSearchItem = -1;
    /**
     * Row of the entry named eu.db in the latest results, or -1 when there is none.
     */
    private int euDbIndex = -1;

    private ChoiceGroup resultList = null;
    private FormWidget resultsForm;

    public SearchScreen() {
        super(StringTable.hr, Visualisation.none);

        searchItem = appendItem(new ListItem(StringTable.wo, IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "tsearch.svg"), StringTable.wp, -1, false, true));
        localSearchItem = appendItem(new ListItem(StringTable.bY, IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "lsearch.svg"), StringTable.bZ, -1, false, true));
        downloadItem = appendItem(new ListItem(StringTable.bH, IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "download.svg"), StringTable.bI, -1, false, true));
        addCommand(DisplayManager.backCommand);

        resultList = new ChoiceGroup(StringTable.lX, 1);

        resultsForm = new FormWidget(StringTable.hp, Visualisation.none);
        resultsForm.addCommand(DisplayManager.backCommand);
        resultsForm.setCommandListener(new CommandListener() {
            @Override
            public void commandAction(Command d, Displayable parent) {
                if (d == DisplayManager.backCommand) {
                    resultsForm.dismiss();
                    // Closing the results form with back stores the current list under the same
                    // key that setResults uses.
                    StateStore.save("prop_lastsearch_state", getStateArgs());
                }
            }
        });
        resultsForm.append(resultList);

        setCommandListener(this);
    }

    public void setResults(DynamicArray<PlaceLoader> pPlaces) {
        // The list and euDbIndex are reset first so that rows and an eu.db index from an earlier
        // call cannot remain.
        resultList.deleteAll();
        euDbIndex = -1;
        // The places are copied into a new array, so the stored results match exactly the rows
        // appended in this loop.
        DynamicArray<PlaceLoader> newResult = new DynamicArray<>();
        for (PlaceLoader pl : pPlaces) {
            // Each row index returned by append equals the position of the same place in
            // newResult.
            int idx = resultList.append(pl.getName(), null);
            newResult.append(pl);

            if ("eu.db".equals(pl.getName())) {
                euDbIndex = idx;
            }
        }

        this.results = newResult;

        // The first row is preselected so that closeAndNotify has a valid index whenever there is
        // at least one result.
        if (resultList.size() > 0) {
            resultList.setSelectedIndex(0, true);
        }

        StateStore.save("prop_lastsearch_state", getStateArgs());
    }

    /**
     * setResults must have run first, and the selected index must be a valid row of the current
     * results.
     */
    public PlaceLoader closeAndNotify() {
        int flag_index = resultList.getSelectedIndex();
        // Without a network, a selection at position 0 returns the "eu.db" result instead, when one is listed.
        if (!AppContext.isNetAvailable() && flag_index == 0 && euDbIndex >= 0) {
            return results.get(euDbIndex);
        } else {
            return results.get(flag_index);
        }
    }

    @Override
    public void commandAction(final Command d, Displayable parent) {
        try {
            // The menu is dismissed before any command is handled, whichever command it is.
            dismiss();
            if (d == DisplayManager.backCommand) {
                dismiss();
            } else if (d == SELECT_COMMAND) {
                final int selected = getSelectedIndex();
                // The selected row is matched against the indexes stored when the entries were
                // appended. A row matching none of them does nothing.
                if (selected == downloadItem) {
                    resultsForm.present((PresentCallback) null);
                } else if (selected == searchItem) {
                    TrackSearch.checkAndSearch();
                } else if (selected == localSearchItem) {
                    (new fendelor.dialogs.CoordinatePicker(StringTable.bY, null) {
                        @Override
                        protected boolean onCoordinateSelected(Coordinate c) {
                            // A local search passes no search text, only the picked coordinate.
                            searchNear(null, c);
                            return true;
                        }
                    }).present((PresentCallback) null);
                }
            }
        } catch (Exception e) {
            // Any exception while handling a command is reported through Logger instead of
            // propagating.
            Logger.reportError("Operation fehlgeschlagen!", e);
        }
    }

    /**
     * The saved state is an array holding the choice group object itself.
     */
    private Object[] getStateArgs() {
        return new Object[]{resultList};
    }


    public abstract void searchNear(String search, Coordinate coordinate);
}
