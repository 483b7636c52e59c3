/*
 * Shows a list of POIs sorted by distance and turns list commands into actions on the chosen POI.
 * setPois and updateDistances both go through rebuildList, which sorts the POIs into the pois
 * field and fills the container in that same order, so the selected index in the command listener
 * points straight into pois. In waypoint mode the container is a widget, and a plain selection
 * posts the POI's position to the map controller. Otherwise the container is a panel, and a plain
 * selection acts according to the POI's kind. Rows for plain POIs may get their elevation filled
 * in later by a background task.
 */
package fendelor.ui;

import javax.microedition.midlet.MIDlet;

import shared.onyx.util.Background;
import shared.onyx.util.Comparer;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.ImageSpec;
import shared.onyx.util.LayoutParams;
import shared.onyx.util.Logger;
import shared.onyx.util.ObjectList;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.PopupHandler;

import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCluster;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.track.TrackOverlayItem;
import shared.onyx.tour.Tour;
import shared.onyx.geo.Coordinate;
import shared.onyx.elevation.ElevationModelRegistry;

import app.device.DeviceContext;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.Variant;
import fendelor.history.EntryActions;
import app.map3.PoiDrawingPane;
import fendelor.navigation3.TrackManagementDialog;
import fendelor.tours.search.TourDownloader;
import fendelor.tours.search.TourFormatter;
import fendelor.trackmenu.ops.PoiTrackOpener;
import app.poi.PoiManager;
import fendelor.store.IconLoader;

public class WaypointList implements PopupHandler {
  /**
   * Row commands: createItem attaches them as options, and the listener matches them by identity
   * against these shared instances.
   */
  public static final javax.microedition.ui.Command cmdOpen = new javax.microedition.ui.Command(StringTable.labelOpen, 8, 2);
  public static final javax.microedition.ui.Command cmdDetails = new javax.microedition.ui.Command(StringTable.labelDetails, 8, 2);
  public static final javax.microedition.ui.Command cmdShowOnMap = new javax.microedition.ui.Command(StringTable.labelShowOnMap, 8, 3);
  public static final javax.microedition.ui.Command cmdInfo = new javax.microedition.ui.Command(StringTable.id, 8, 4);
  public static final javax.microedition.ui.Command cmdAddRoute = new javax.microedition.ui.Command(StringTable.labelAddRoute, 8, 5);

  private ItemContainer list;
  private ObjectList<Poi> pois;
  /**
   * Fixed at construction: it chooses widget or panel display, whether dismiss hides anything, and
   * what a plain selection does.
   */
  private boolean waypointMode;

  public WaypointList(ObjectList<Poi> pois, boolean waypointMode) {
    this.waypointMode = waypointMode;
    if (waypointMode) {
      // In waypoint mode the container identifies itself as a widget with its own id and icon.
      list = new ItemContainer(StringTable.waypoints, 49) {
        @Override
        public String getWidgetId() {
          return ("waypointswidget");
        }

        @Override
        public String getIconName() {
          return ("pager_waypoint.svg");
        }
      };
    } else {
      list = new ItemContainer(StringTable.waypoints, 1);
    }

    // Must come after list is assigned, because rebuildList empties and refills it.
    setPois(pois);
    installListener();
  }

  public boolean isListShown() {
    return list != null && list.isShown();
  }

  /**
   * Dismisses the list and loads the POIs of a group in the background, then
   * hands them to the app.
   * 
   * @param group The group whose children are loaded.
   */
  private void loadGroup(final PoiCluster group) {
    // The list is closed before loading so the app view can show the group's children.
    dismiss();

    DisplayManager.setTickerText(true, "Lade Pois...");

    final DynamicArray children = new DynamicArray();

    // execute collects the group's POIs into children in the background; finish then hands them to
    // the app view, replacing its items.
    TaskExecutor.execute2(new Task() {
      @Override
      public void execute() {
        children.addAll(group.getPois(50));
      }

      @Override
      public void finish() {
        AppContext.getApp().getView().setItems(children, false);
      }
    });
  }

  private void installListener() {
    list.setCommandListener(new javax.microedition.ui.CommandListener() {
      @Override
      public void commandAction(javax.microedition.ui.Command entry, javax.microedition.ui.Displayable dialog) {
        // Rows were appended in the order of pois, so the same index selects the matching POI; a
        // negative index means nothing is selected and the command is ignored.
        int selectedIndex = list.getSelectedIndex();
        if (selectedIndex >= 0) {
          final Poi poi = pois.get(selectedIndex);
          // Explicit commands are checked first. Any other command falls through to the default
          // action, which is chosen first by the mode and then by the POI's kind, in this order.
          if (entry == cmdDetails) {
            if (poi.getMetaType() == Feature.MetaType.CLUSTERED) {
              loadGroup((PoiCluster) poi);
            } else {
              TrackManagementDialog.showDialogFor(null, AppContext.createQuitTask(), poi);
            }
          } else if (entry == cmdOpen) {
            // Hidden POIs are not added; instead a hint says whether a track or a POI is hidden.
            if (!poi.isHidden()) {
              showPoi(poi);
            } else {
              Logger.logHint(poi instanceof TrackOverlayItem ? StringTable.hiddenTrackHint : StringTable.hiddenPoiHint);
            }
          } else if (entry == cmdInfo) {
            new EntryActions(AppContext.getApp().getHistory()).openItem(poi);
          } else if (entry == cmdShowOnMap) {
            Dialogs.navigate(null, poi.getAnchor().getPosition());
          } else if (entry == cmdAddRoute) {
            new PoiTrackOpener().openPoi(AppContext.getApp(), poi);
          } else if (waypointMode) {
            postLocation(poi.getAnchor().getPosition());
          } else if (poi.getMetaType() == Feature.MetaType.CLUSTERED) {
            loadGroup((PoiCluster) poi);
          } else if (poi.getUserData() instanceof Tour) {
            TourDownloader.instance.downloadTour((Tour) poi.getUserData(), true);
          } else if (poi.getDescription() != null && poi.getDescription().length() > 0) {
            PoiDrawingPane.getPoints(poi);
          } else if (poi.getCategory() == PoiTypes.getInstance().getCameraId() && poi.getWebsite() != null
              && poi.getWebsite().length() > 0) {
            AppContext.getApp().getPlatform().openUrl(poi.getWebsite());
          } else {
            TrackManagementDialog.showDialogFor(null, AppContext.createQuitTask(), poi);
          }
        }
      }
    });
  }

  private void showPoi(final Poi poi) {
    // A cluster is added only after the user picks cmdBack in a dialog that states its overall
    // child count. Other POIs are added at once. Both paths pass a refresh task to run afterwards.
    if (poi.getMetaType() == Feature.MetaType.CLUSTERED) {
      String body = StringUtil.fillPlaceholders(StringTable.clusterDialogMessage, new String[]{String.valueOf(((PoiCluster) poi).getOverallChildCount())});
      Dialogs.showWithButtons(StringTable.clusterDialogTitle, body, new javax.microedition.ui.CommandListener() {
        @Override
        public void commandAction(javax.microedition.ui.Command entry, javax.microedition.ui.Displayable dialog) {
          if (entry == Dialogs.cmdBack) {
            PoiManager.getInstance().addPoiAsync(poi, AppContext.createRefreshTask());
          }
        }
      });
    } else {
      PoiManager.getInstance().addPoiAsync(poi, AppContext.createRefreshTask());
    }
  }

  protected void postLocation(Coordinate location) {
    AppContext.getApp().getMapController().addItem(Variant.LOCATION_PICKED, location);
  }

  /** As onEvent. */
  public void showList(javax.microedition.ui.Displayable parent, int layout, LayoutParams params) {
    onEvent(parent, layout, params);
  }

  @Override
  public void onEvent(javax.microedition.ui.Displayable parent, int layout, LayoutParams params) {
    if (waypointMode) {
      DisplayManager.init(list);
      // shown as a widget, the list opens the widget area (as the file chooser's does)
      if (list.getWidget() != null) {
        list.getWidget().showInWidgetMode();
      }
    } else {
      // The panel is shown on the shared canvas, with a border of 250 density-independent pixels
      // converted to pixels.
      list.showAsPanel(DisplayManager.getInstance().canvas, layout, params.setBorder(MIDlet.dpToPx(250)));
    }
  }

  @Override
  public void dismiss() {
    // In waypoint mode the list is a widget and is left open.
    if (!this.waypointMode) {
      if (list != null) {
        list.hidePanel();
      }
    }
  }

  public void setPois(ObjectList<Poi> pois) {
    // Initial distances are measured from the map controller's top point.
    rebuildList(pois, AppContext.getApp().getMapController().getTopPoint());
  }

  public void updateDistances(final Coordinate location) {
    // Re-sorts the current POIs, not new input, against the new location.
    rebuildList(this.pois, location);
  }

  static class DistanceEntry {
    public Poi poi;
    public int distance;

    public DistanceEntry(Poi poi, Coordinate ownLocation) {
      this.poi = poi;

      // Init distance in units of ten metres
      if (ownLocation != null) {
        // Example: 1234 m gives 123.4 + 0.5 = 123.9, truncated to 123. With no location every
        // entry keeps distance 0, so the sort falls back to ID order alone.
        this.distance = (int) (ownLocation.distanceWithAltitude(poi.getAnchor().getPosition()) / 10.0 + 0.5);
      }
    }
  }

  private ObjectList<Poi> sortByDistance(ObjectList<Poi> pois, Coordinate location) {
    // A null input yields null, which rebuildList treats as an empty list.
    if (pois == null) {
      return (null);
    }

    DynamicArray entries = new DynamicArray();
    // Wrap each POI with its distance
    for (Poi p : pois) {
      entries.append(new DistanceEntry(p, location));
    }

    // Sort by distance
    entries.sort(new Comparer() {

      @Override
      public int compare(Object desc1, Object desc2) {
        DistanceEntry d1 = (DistanceEntry) desc1;
        DistanceEntry d2 = (DistanceEntry) desc2;

        // First compare distances
        int result = d1.distance - d2.distance;
        if (result != 0) {
          return (result);
        }

        // On equal distance compare the IDs to keep the order deterministic
        return (d1.poi.getId().toString().compareTo(d2.poi.getId().toString()));
      }
    });

    // Rebuild the list of POIs
    DynamicArray<Poi> p = new DynamicArray<Poi>();
    for (DistanceEntry e : (DynamicArray<DistanceEntry>) entries) {
      p.append(e.poi);
    }

    return (p);
  }

  private void rebuildList(final ObjectList<Poi> pois, final Coordinate location) {
    // The sorted copy replaces pois, so later index lookups and updateDistances use the sorted
    // order.
    this.pois = sortByDistance(pois, location);
    list.deleteAll();
    if (this.pois != null) {
      for (int i = 0; i < this.pois.size(); i++) {
        Poi p = this.pois.get(i);
        ListItem item = createItem(p, location);
        list.appendItem(item);
      }
    }
  }

  private ListItem createItem(final Poi poi, Coordinate location) {
    ListItem item;
    final javax.microedition.ui.ListScreen menu = list;

    if (poi instanceof PoiCluster) {
      PoiCluster cluster = (PoiCluster) poi;
      // Clusters show a fixed list icon and their overall child count, with no distance or
      // elevation.
      item = new ListItem(poi.getStyleName(), IconLoader.loadIconStyled(IconLoader.IconLocation.LIST, Background.WHITE, "wp_list.svg"),
          cluster.getOverallChildCount() + " " + StringTable.waypoints, -1, false, true);
    } else {
      String category = poi.getCategoryName();
      if (category == null) {
        // Without a category name, a default waypoint icon is used.
        category = "poi_wp.svg";
      }
      ImageSpec spec = IconLoader.IconLocation.POI.imageFor(new ImageSpec.ScaleRule(false, true, 10));
      double elev = poi.getAnchor().getPosition().getAltitude();
      // An altitude of zero or less counts as unknown, so the elevation model is asked right away
      // with the false flag; a failure leaves the elevation unknown.
      if (elev <= 0) {
        try {
          elev = ElevationModelRegistry.getDefault().getElevationInterpolated(poi.getAnchor().getPosition(), false);
        } catch (Exception e) {
          // Elevation stays unknown
        }
      }
      // This distance is in whole metres, unlike the ten-metre units used for sorting; without a
      // location it is 0.
      final int distance = location != null ? (int) location.distanceWithAltitude(poi.getAnchor().getPosition()) : 0;
      final String title = poi.getCategoryKey();
      String hint;
      final boolean loadElevation;
      if (poi.getUserData() instanceof Tour) {
        Tour tour = (Tour) poi.getUserData();
        hint = title + " | " + TourFormatter.describe(tour);
        loadElevation = false;
      } else if (poi instanceof TrackOverlayItem) {
        TrackOverlayItem tot = (TrackOverlayItem) poi;
        hint = tot.getDisplayName();
        loadElevation = false;
      } else {
        String helev = elev > 0 ? " | " + ((int) elev) + "m" : "";
        hint = title + " | " + formatDistance(distance) + helev;
        // Only plain POIs show distance and elevation, so only they may need their elevation
        // filled in later.
        loadElevation = true;
      }
      // A waypoint from the editor has no name but the description typed there.
      String name = poi.getName() == null || poi.getName().length() == 0 ? poi.getDescription() : null;
      item = new ListItem(name != null ? name : poi.getStyleName(), IconLoader.loadIconStyled(spec, Background.DARK_BLUE, category), hint, -1, false,
          true);
      // If the row still lacks an elevation, a high-priority task queries the model with the true
      // flag. When the task reports no failure, its finish rebuilds the hint with the same title
      // and distance and puts the item back at its current index in menu.
      if (loadElevation && elev <= 0) {
        TaskExecutor.execute(new Task() {
          double elevation = 0;

          @Override
          public void execute() {
            elevation = ElevationModelRegistry.getDefault().getElevationInterpolated(poi.getAnchor().getPosition(), true);
          }

          @Override
          public void finish() {
            if (this.failure == null) {
              String velev = elevation > 0 ? " | " + ((int) elevation) + "m" : "";
              String hint = title + " | " + formatDistance(distance) + velev;
              String prefer = hint;
              item.hint = prefer;
              menu.setItem(item.getIndex(), item);
            }
          }
        }, ExecutorId.HIGH);
      }
    }

    // Show on map is offered only when the device has a position listener.
    if (DeviceContext.getInstance().getPositionListener() == null) {
      item.options = new javax.microedition.ui.Command[]{cmdDetails, cmdOpen, cmdInfo, cmdAddRoute};
    } else {
      item.options = new javax.microedition.ui.Command[]{cmdDetails, cmdOpen, cmdShowOnMap, cmdInfo, cmdAddRoute};
    }

    return item;
  }

  private static String formatDistance(final float distance) {
    if (distance > 1000) {
      // Above 1000 m this gives kilometres rounded to two decimals: 1234 gives 123400 / 1000 =
      // 123.4, rounded to 123, shown as 1.23km. Up to and including 1000 m it prints truncated
      // metres, for example 1000m.
      return Math.round((distance * 100.0f / 1000)) / 100.0f + "km";
    } else {
      return ((int) distance) + "m";
    }
  }
}
