/*
 * Edits the filter part of a query through choice lists in a collapsible group: maximum distance,
 * maximum duration, maximum difficulty and, in extended mode only, the sort order. writeQuery
 * copies the current selections into a query and readQuery does the reverse. Every list reports
 * changes to itemStateChanged, which forwards them to the listener except while updating is set.
 */
package fendelor.tour.ui;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.microedition.lcdui.KeyedList;
import shared.onyx.tour.attribute.Exposure;
import shared.onyx.tour.attribute.Fee;
import shared.onyx.tour.attribute.Grade;
import shared.onyx.tour.attribute.Surface;
import shared.onyx.util.ObjectList;
import shared.onyx.events.observer.ChangeListener;
import fendelor.tours.search.TourSearchSettings;

public class TourSearchForm extends CollapsibleGroup implements ItemStateListener {
    /**
     * Starts true so that the default selection made in the constructor does not notify the
     * listener; the constructor clears it at the end.
     */
    private boolean updating = true;

    private KeyedList sourceChoice;
    private KeyedList typeChoice;
    private KeyedList filterChoice;
    private KeyedList extendedChoice;
    private ChangeListener<Object> listener;

    public TourSearchForm(boolean extended, ChangeListener<Object> listener) {
        super(extended ? StringTable.tourFilterExtended : StringTable.tourFilter, new Item[0]);
        this.listener = listener;

        sourceChoice = createChoice(StringTable.maxDistance, Fee.all);
        // Only the distance list gets an explicit initial selection.
        sourceChoice.select(Fee.defaultFee);
        typeChoice = createChoice(StringTable.maxDuration, Exposure.all);
        filterChoice = createChoice(StringTable.maxDifficulty, Grade.all);
        if (extended)
            extendedChoice = createChoice(StringTable.sortOrder, Surface.all);

        updating = false;
    }

    public void writeQuery(TourSearchSettings query) {
        // The casts rely on each list holding only the values that createChoice added in the
        // constructor.
        query.distance = (Fee) sourceChoice.getSelectedItem();
        query.duration = (Exposure) typeChoice.getSelectedItem();
        query.difficulty = (Grade) filterChoice.getSelectedItem();
        // Without the extended list, query.sort keeps whatever value the query already had.
        if (extendedChoice != null)
            query.sort = (Surface) extendedChoice.getSelectedItem();
    }

    public void readQuery(TourSearchSettings query) {
        // Setting updating stops these selections from being reported back to the listener.
        updating = true;
        sourceChoice.select(query.distance);
        typeChoice.select(query.duration);
        filterChoice.select(query.difficulty);
        if (extendedChoice != null)
            extendedChoice.select(query.sort);
        updating = false;
    }

    /**
     * Each list is added to the group as it is created, so the order of calls in the constructor
     * fixes the display order.
     */
    private <T> KeyedList createChoice(String title, ObjectList<T> list) {
        KeyedList choice = new KeyedList(title);
        for (T item : list)
            choice.add(item);
        choice.setItemStateListener(this);
        addChild(choice);
        return choice;
    }

    @Override
    public void itemStateChanged(Item item) {
        if (listener != null && updating == false)
            listener.onChanged(null);
    }
}
