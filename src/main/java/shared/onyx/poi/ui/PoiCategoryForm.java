/*
 * A collapsible group with one icon-and-checkbox row per entry of the PoiTypes map list; its title
 * counts the checked boxes. attach builds the rows. After that, each toggle re-reads the checked
 * ids through refresh and passes them to updateTitle, which forwards them to onCategoriesChanged
 * and rewrites the title. The updating flag is raised while the rows are built and while
 * setSelectedCategories sets boxes. It keeps those programmatic changes from reaching
 * onCategoriesChanged.
 */
package shared.onyx.poi.ui;

import java.util.HashMap;

import javax.microedition.ui.Form;
import javax.microedition.ui.Image;
import javax.microedition.ui.IconLabelItem;
import javax.microedition.ui.Item;

import onyx.platform.AppInitializer;
import shared.onyx.lang.StringTable;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.microedition.lcdui.RowCell;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.util.Background;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;

public abstract class PoiCategoryForm extends CollapsibleGroup {
	private static String title2 = StringTable.poiCategories;
	private DynamicArray<CheckBoxItem> checkboxes = new DynamicArray<>();
	private HashMap<Integer, CheckBoxItem> checkboxesByCategory = new HashMap<>();
	private boolean updating;

	public PoiCategoryForm() {
		// The count in the title is a placeholder until attach calls updateTitle.
		super(title2 + " (10/10)", new Item[] {}, false);
	}
	
	private void updateTitle(DynamicArray<Integer> categories) {				
		if(!updating) {
			onCategoriesChanged(categories);
		}
		// Two-digit padding: 3 checked out of 25 boxes gives (03/25), and 12 gives (12/25).
		int cnt = categories.size();	
		String count = "";
		if(cnt < 10) count += "0";
			count += cnt;
		setTitle(title2 + " (" + count + "/" + checkboxes.size() + ")");
	}
	
	private void insertChildren() {
		updating = true;
		for(PoiTypes.PoiType poiType : PoiTypes.getInstance().getMapPois()) {
			// Types without an icon fall back to wp.svg.
			Image icon = AppInitializer.getApp().newImage(AppInitializer.getApp().getSizes().smallIcon, Background.WHITE, poiType.getIcon() != null ? poiType.getIcon() : "wp.svg");
			IconLabelItem icnIt = new IconLabelItem(null, icon, 0, null);
			CheckBoxItem chbr = new CheckBoxItem(poiType.getLabel(), null, true) {
				@Override
				protected void onToggle() {					
					updateTitle(refresh());					
				}				
			};
			// refresh reads the type back from data.
			chbr.data = poiType;
			checkboxes.add(chbr);
			// Keyed by the boxed id, so a lookup with any equal Integer finds the box.
			checkboxesByCategory.put(new Integer(poiType.getId()), chbr);
			addChild(new ButtonRow(new RowCell[]{new RowCell(icnIt, 1), new RowCell(chbr, 99)}));
		}
		// Shows zero checked out of all boxes without notifying, since updating is still true.
		updateTitle(new DynamicArray<Integer>());
		updating = false;
	}
	
	@Override
	public void attach(Form parent) {
		super.attach(parent);
		// The rows can only be added once the group is attached.
		insertChildren();
	}
	
	/**
	 * Checks the boxes of the given ids and unchecks the others. Unknown ids are logged and skipped.
	 */
	public void setSelectedCategories(DynamicArray<Integer> categories) {	
		// Raised so that any toggle callback fired by setChecked doesn't reach
		// onCategoriesChanged.
		updating = true;
		for(CheckBoxItem ck : checkboxes) {
			ck.setChecked(false);
		}
		for(Integer category : categories) {
			CheckBoxItem ck = checkboxesByCategory.get(category);
			if(ck != null) {
				ck.setChecked(true);
			} else {
				Logger.logError("No checkbox found for category \"" + category + "\"!");
			}
		}
		updating = false;
	}
		
	public DynamicArray<Integer> refresh() {	
		// Collects the ids of the checked boxes in map-list order; the list is empty when none are
		// checked.
		DynamicArray<Integer> selectedCategories = new DynamicArray<>();
		for(CheckBoxItem ck : checkboxes) {
			if(ck.isChecked()) {
				PoiTypes.PoiType poiType = (PoiTypes.PoiType)ck.data;
				selectedCategories.add(poiType.getId());
			}
		}
		return selectedCategories;
	}
	
	protected abstract void onCategoriesChanged(DynamicArray<Integer> categories);
}
