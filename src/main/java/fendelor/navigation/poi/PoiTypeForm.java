/*
 * Collapsible group that lets the user choose a navigation point type from NavPoint.getRegistry in
 * an option picker showing each type's label, styled category icon and summary. The constructor
 * only remembers the type of the given source; the picker is built when attach runs, and the
 * remembered type is selected then. setSelected and setTableEnabled use the picker directly, so
 * attach must have run first.
 */
package fendelor.navigation.poi;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CollapsibleGroup;
import shared.onyx.microedition.lcdui.OptionPicker;
import shared.onyx.nav.NavPoint;
import shared.onyx.nav.NavSource;
import shared.onyx.util.Background;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ImageSpec;
import shared.onyx.util.Transformer;

import fendelor.navigation.NavIcons;
import fendelor.store.IconLoader;

public class PoiTypeForm extends CollapsibleGroup {

  public PoiTypeForm(NavSource poi) {
    super(StringTable.oq, new Item[0]);

    if (poi != null) {
      selected = poi.getPoint();
    }
  }

  private void insertChildren() {
    DynamicArray<NavPoint> types = NavPoint.getRegistry();

    final ImageSpec spec = onyx.android.AndroidPlatform.instance.createLayout().bigIcon;

    Transformer labelTf = new Transformer() {
      @Override
      public Object apply(Object obj) {
        NavPoint np = (NavPoint)obj;
        return np.getLabel();
      }
    };

    Transformer iconTf = new Transformer() {
      @Override
      public Object apply(Object obj) {
        NavPoint np = (NavPoint)obj;
        return IconLoader.loadIconStyled(spec, Background.WHITE_SMALL_2, np.getCategory());
      }
    };

    Transformer summaryTf = new Transformer() {
      @Override
      public Object apply(Object obj) {
        NavPoint np = (NavPoint)obj;
        return np.getSummary();
      }
    };

    typeTable = new OptionPicker(StringTable.or, new DynamicArray<Object>(types.toArray()), labelTf, iconTf, summaryTf){
      @Override
      protected void onSelectionChanged(Object selObj) {
        // Passes the picker's callback argument first and the picker's current selection second to
        // the overridable hook.
        PoiTypeForm.this.onSelectionChanged((NavPoint) selObj, (NavPoint) getSelected());
      }
    };

    addChild(typeTable.getMenu());

    if (selected != null)
      typeTable.select(selected);
  }

  /**
   * Returns the chosen type, or null when the picker is not built yet or the none type is chosen,
   * so callers see none the same as no choice.
   */
  public NavPoint refresh() {
    if (typeTable != null) {
      NavPoint nfo = (NavPoint)typeTable.getSelected();
      if (nfo != NavIcons.none) {
        return nfo;
      }
    }

    return null;
  }

  /**
   * Does nothing here; subclasses override it to react to picker changes.
   */
  protected void onSelectionChanged(NavPoint oldInfo, NavPoint info) {
  }

  public void setSelected(NavPoint info) {
    typeTable.select(info);
  }

  private OptionPicker typeTable;
  private NavPoint selected;

  @Override
  public void attach(Form childForm) {
    super.attach(childForm);
    insertChildren();
  }

  public void setTableEnabled(boolean enabled) {
    typeTable.setPickerEnabled(enabled);
  }
}
