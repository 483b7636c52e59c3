/*
 * A form that switches a POI filter on or off and picks categories, reporting both through
 * onFilterToggled and onCategoriesSelected. buildForm runs from the constructor when init is true,
 * or later from a subclass. setCategories needs that build, since it uses both fields.
 */
package shared.onyx.poi.ui;

import javax.microedition.ui.Form;

import onyx.platform.AppInitializer;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;

public abstract class PoiCategoryDialog extends Form {	
	private PoiCategoryForm categoryForm;
	private CheckBoxItem checkbox;
	
	public PoiCategoryDialog(DynamicArray<Integer> categories, boolean switchedOn, boolean init) {
		super(StringTable.poiCategories);		
		if(init) {
			buildForm(categories, switchedOn);
		}
	}
	
	public void setCategories(DynamicArray<Integer> categories, boolean switchedOn) {
		categoryForm.setSelectedCategories(categories);
		checkbox.setChecked(switchedOn);
	}
	
	protected void buildForm(final DynamicArray<Integer> categories, final boolean switchedOn) {				
		try {
			// Toggles are ignored until categoryForm is assigned below.
			checkbox = new CheckBoxItem(StringTable.poiFilter, null, true) {
				@Override
				protected void onToggle() {
					if(categoryForm != null) {
						onFilterToggled(checkbox.isChecked());						
					}
				}
			};
			checkbox.setChecked(switchedOn);
			append(checkbox);					
									
			categoryForm = new PoiCategoryForm() {				
				@Override
				protected void onCategoriesChanged(DynamicArray<Integer> categories) {					
					if(categoryForm != null) {
						// The passed list is ignored; refresh re-reads the checked boxes.
						onCategoriesSelected(refresh());					
					}
				}
			};
			categoryForm.setStore("poicategories.item", AppInitializer.getApp().getDisplay());
			categoryForm.setExpanded(false);
			// attach creates the checkboxes, so the selection can only be applied after it. Before
			// that, every id would be logged as having no checkbox.
			categoryForm.attach(this);
			categoryForm.setSelectedCategories(categories);						
		} catch(Exception e) {
			// Failures are only logged, which can leave checkbox or categoryForm null.
			Logger.logErrorWithCause(e.getMessage(), e);
		}
	}
	
	protected abstract void onCategoriesSelected(DynamicArray<Integer> categories);	
	
	protected abstract void onFilterToggled(boolean checked);
}
