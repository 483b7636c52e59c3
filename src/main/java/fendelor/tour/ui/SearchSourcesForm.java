/*
 * Shows three check boxes in a collapsible group that mirror one SearchOptions object. Toggling a
 * box writes its state into the options and notifies the listener. setOptions and attach push the
 * options' values into the boxes with updating set, so these programmatic changes are not reported
 * as user edits. refresh returns the live options object itself, so later toggles also change what
 * a caller already holds.
 */
package fendelor.tour.ui;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.events.observer.ChangeListener;
import fendelor.tour.options.SearchOptions;

public class SearchSourcesForm extends CollapsibleGroup {

    private boolean updating;
    private CheckBoxItem onlineItem;
    private CheckBoxItem offlineItem;
    private CheckBoxItem pk2Item;
    
    private ChangeListener<Object> listener;
    private SearchOptions options;
    
    public SearchSourcesForm(ChangeListener<Object> listener) {
        super(StringTable.searchSources, new Item[0]);
        this.listener = listener;
        // The options must exist before removeChildren runs, because the boxes' onToggle writes
        // into it.
        options = new SearchOptions();
        removeChildren();
    }
    
    public SearchOptions refresh() {
        return options;
    }
    
    /**
     * The object is kept by reference, so later toggles change the caller's instance.
     */
    public void setOptions(SearchOptions options) {
        this.options = options;
        updating = true;
        insertChildren();
        updating = false;
    }
    
    private void insertChildren() {
        // Boxes are set only for non-null options. Each box is checked for null so the method also
        // works before the boxes exist.
        if (options != null) {
            if (onlineItem != null)
                onlineItem.setChecked(options.getOnline());
            if (offlineItem != null)
                offlineItem.setChecked(options.getOffline());
            if (pk2Item != null)
                pk2Item.setChecked(options.getPk2());
        }
    }

    @Override
    public void attach(Form container) {
        super.attach(container);
        updating = true;
        insertChildren();
        updating = false;
    }
    
    /**
     * Creates and adds the three boxes. With updating set, any onToggle that runs during this
     * block updates the options without notifying the listener.
     */
    private void removeChildren() {
        updating = true;
        onlineItem = new CheckBoxItem(StringTable.searchOnline) {
            @Override
            protected void onToggle() {
                options.setOnline(isChecked());
                // The listener is called only for changes made while no bulk update is running.
                if (listener != null && updating == false)
                    listener.onChanged(null);
            }
        };
        addChild(onlineItem);
        offlineItem = new CheckBoxItem(StringTable.searchOffline) {
            @Override
            protected void onToggle() {
                options.setOffline(isChecked());
                if (listener != null && updating == false)
                    listener.onChanged(null);
            }
        };
        addChild(offlineItem);
        pk2Item = new CheckBoxItem(StringTable.searchPk2) {
            @Override
            protected void onToggle() {
                options.setPk2(isChecked());
                if (listener != null && updating == false)
                    listener.onChanged(null);
            }
        };
        addChild(pk2Item);
        updating = false;
    }

}
