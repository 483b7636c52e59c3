/*
 * Shows one check box per activity type in a collapsible group, using the seasonal or non-seasonal
 * set depending on extended. refresh collects the types of the checked boxes, and setSelectedTypes
 * checks exactly the boxes whose type is in the given list. The group title shows the selected and
 * total counts and is recomputed after building, after a bulk selection and after each user
 * toggle.
 */
package fendelor.tour.ui;

import javax.microedition.ui.Item;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.tour.attribute.ActivityType;
import shared.onyx.util.DynamicArray;
import shared.onyx.events.observer.ChangeListener;

class TourTypeForm extends CollapsibleGroup {

    private boolean updating;
    /**
     * Each box's data field holds its ActivityType, and refresh and setSelectedTypes read it back
     * from there.
     */
    private DynamicArray<CheckBoxItem> items = new DynamicArray<CheckBoxItem>();

    private boolean extended;
    private ChangeListener<Object> listener;

    public TourTypeForm(boolean extended, ChangeListener<Object> listener) {
        super(titleFor(extended), new Item[0]);
        this.extended = extended;
        this.listener = listener;
        buildItems(extended);
    }

    public DynamicArray<ActivityType> refresh() {
        DynamicArray<ActivityType> result = new DynamicArray<ActivityType>();
        for (CheckBoxItem item : items)
            if (item.isChecked())
                result.add((ActivityType) item.data);
        return result;
    }

    public void setSelectedTypes(DynamicArray<ActivityType> source) {
        updating = true;
        for (CheckBoxItem item : items) {
            ActivityType type = (ActivityType) item.data;
            // A null list unchecks every box.
            item.setChecked(source != null && source.indexOf(type) >= 0);
        }
        updating = false;
        insertChildren();
    }

    private void buildItems(boolean extended) {
        updating = true;
        for (ActivityType item : ActivityType.filterBySeasonal(extended)) {
            CheckBoxItem ci = new CheckBoxItem(item.toString()) {
                @Override
                protected void onToggle() {
                    // The listener is told about the change before the title count is updated.
                    if (listener != null && updating == false)
                        listener.onChanged(null);
                    if (updating == false)
                        insertChildren();
                }
            };
            ci.data = item;
            items.add(ci);
            addChild(ci);
        }
        updating = false;
        insertChildren();
    }

    // shows the number of selected types in the title
    private void insertChildren() {
        DynamicArray<ActivityType> types = refresh();
        // For example, two of five boxes checked append " (2/5)" to the title.
        setTitle(titleFor(extended) + " (" + types.size() + "/" + items.size() + ")");
    }
    
    private static String titleFor(boolean extended) {
        return extended ? StringTable.extendedTourTypes : StringTable.basicTourTypes;
    }
}
