/*
 * Lists every registered navigation point type except none, and choosing a row places a waypoint
 * of that type at the map's top point. loadTypes appends each row together with its action, so a
 * row's index equals its action's index in actions, and the command listener relies on that to run
 * the matching action.
 */
package fendelor.navigation.poi;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.nav.NavPoint;
import shared.onyx.poi.Poi;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.util.Background;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ImageSpec;

import fendelor.apps.common.AppContext;
import fendelor.navigation.NavIcons;
import fendelor.store.IconLoader;

public class PoiTypeList extends ItemContainer {
  private static final Command selectCommand = new Command("#1", 4, 1);
  private DynamicArray<Runnable> actions;

  public PoiTypeList() {
    super(StringTable.oO, 19);
    loadTypes();
    setSelectCommand(selectCommand);

    setCommandListener(new CommandListener() {
      @Override
      public void commandAction(Command c, Displayable displayable) {
        int idx = getSelectedIndex();
        // Guards against an index with no action, such as a negative one.
        if (idx >= 0 && idx < actions.size()) {
          Runnable action = actions.get(idx);
          if (action != null)
            action.run();
        }
      }
    });
  }

  private void loadTypes() {
    DynamicArray<NavPoint> types = NavPoint.getRegistry();
    actions = new DynamicArray<Runnable>();
    for (NavPoint np : types) {
      // none is skipped for both the row and the action so the two lists stay aligned.
      if (np == NavIcons.none)
        continue;

      appendItem(createItem(np));
      actions.append(createAction(np));
    }
  }

  // places a waypoint of the given type at the current position
  private Runnable createAction(final NavPoint pt) {
    return new Runnable() {
      @Override
      public void run() {
        Coordinate coord = AppContext.getApp().getMapController().getTopPoint();
        // Without a map position no waypoint is created.
        if (coord != null) {
          // Empty name with the labeled waypoint category; the chosen nav type travels as its
          // navigation details.
          Poi poi = new Poi("", PoiTypes.getInstance().navigationPoint.getId(), coord);
          poi.setDetailsSource(pt);
          // The new waypoint is posted to the task runner together with a refresh task.
          AppContext.getApp().getTaskRunner().postTo(poi, AppContext.createRefreshTask());
        }
      }
    };
  }

  private ListItem createItem(NavPoint pt) {
    ImageSpec spec = onyx.android.AndroidPlatform.instance.createLayout().bigIcon;
    return new ListItem(pt.getLabel(), IconLoader.loadIconStyled(spec, Background.WHITE_SMALL_2, pt.getCategory()), pt.getSummary(), -1, false, true);
  }

  @Override
  public String getIconName() {
    return "arrow_g_rr.svg";
  }

}
