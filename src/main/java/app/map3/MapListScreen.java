/*
 * Offers a list of map layers that cover one or more coordinates and reports the user's choice
 * through the abstract onLayerChosen. A caller first fills candidates with setSelection, either
 * directly or on a background task through loadSelectionAsync. buildChoices then reports a single
 * match at once, or fills the list and shows the screen. commandAction afterwards reports the
 * highlighted entry, or index -1 with null. selectedItem, candidates and currentLayer carry the
 * state between these steps.
 */
package app.map3;

import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.ui.DisplayManager;

public abstract class MapListScreen extends javax.microedition.ui.ListScreen implements javax.microedition.ui.CommandListener
  {
  public abstract void onLayerChosen(int index, MapDescriptor2 layer);

  private static final javax.microedition.ui.Command selectCommand2 = new javax.microedition.ui.Command(StringTable.SELECT, 4, 2);
  private static final javax.microedition.ui.Command backCommand = DisplayManager.backCommand;
  
  Coordinate selectedItem;
  MapDescriptor2[] candidates;
  MapDescriptor2 currentLayer;

  public MapListScreen()
    {
    super(StringTable.MAP_SELECTION, 3);
    this.addCommand(backCommand);
    this.addCommand(selectCommand2);
    setCommandListener( this );
    }

  public void setSelection(Coordinate point, MapDescriptor2 currentLayer)
    {
    this.currentLayer = currentLayer;
    selectedItem = point;
    // Candidates are the loaded atlases filtered by this one point; both overloads pass 3 to
    // loadAtlases.
    candidates = MapAtlas.filterByCoordinate( MapAtlas.loadAtlases(3), selectedItem );
    }

  public void setSelection(DynamicArray<Coordinate> points, MapDescriptor2 currentLayer)
    {
    this.currentLayer = currentLayer;
    // An empty list leaves selectedItem null, and buildChoices later passes that value to
    // findMapIndexAt.
    Coordinate selItem = (points.size() > 0 ? points.elementAt(0) : null);
    selectedItem = selItem;
    candidates = MapAtlas.filterByCoordinates( MapAtlas.loadAtlases(3), points );
    }

  
  private void selectLayer(int index, MapDescriptor2 vt)
    {
    this.onLayerChosen(index, vt);
    }

  public void loadSelectionAsync(final DynamicArray<Coordinate> points, final MapDescriptor2 currentLayer)
    {
    TaskExecutor.execute2( new Task()
      {
      @Override
      public void execute()
        {
        setSelection(points, currentLayer);
        }

      @Override
      public void finish()
        {
        // finish runs after execute. buildChoices runs only when setSelection threw nothing;
        // otherwise the failure is printed and reported, and no screen is shown.
        if (failure == null)
          buildChoices();
        else
          {
          failure.printStackTrace();
          Logger.reportError(StringTable.ERROR + " (MapList)", failure);
          }
        }
      } );
    }

  public void buildChoices()
    {
    if(candidates != null)
      {
      // eliminate other layers from the list if the point lies in the central area of the current atlas
      for(int i=0; i<candidates.length; i++)
        {
        // currentLayer must be null or a MapAtlas, since it is cast on every pass of the loop.
        MapAtlas atlas = (MapAtlas) currentLayer;
        // When the current atlas is among the candidates and findMapIndexAt gives less than 2 for
        // the point, the list collapses to that atlas alone. The length check below then reports
        // it directly without showing the screen.
        if ((atlas != null) && (candidates[i].equals(atlas)) && (atlas.findMapIndexAt(selectedItem) < 2))
          {
          candidates = new MapDescriptor2[] {currentLayer};
          break;
          }
        }

      if(candidates.length > 1)
        {
        int selectedIndex = -1;
        for(int i = 0; i < candidates.length; ++i)
          {
          MapDescriptor2 l = candidates[i];
          boolean selected = l.equals(currentLayer);
          
          // Flag bit 8 gives a "net." prefix; otherwise hidden layers get "3d.". The flag test
          // wins when both apply: flags 9 on a hidden layer named x shows "net.x".
          String nickname = ((l.flags & 8) != 0 ? "net." + l.nickname : (l.isHidden() ? "3d." + l.nickname : l.nickname));
          append(nickname, fendelor.store.IconLoader.loadMapIcon(false, true, selected, false));
          
          if(selected)
            selectedIndex = i;
          }
        if(selectedIndex >= 0)
          {
          setSelectedIndex(selectedIndex, true);
          }
        DisplayManager.getHost().show(this);
        }
      else if(candidates.length == 1)
        selectLayer(0, candidates[0]);
      else
        {
        append(StringTable.NO_MAPS, null);
        DisplayManager.getHost().show(this);
        }
      }
    else
      {
      append(StringTable.NO_MAPS, null);
      DisplayManager.getHost().show(this);
      }
    }

  @Override
  public void commandAction(javax.microedition.ui.Command command, javax.microedition.ui.Displayable displayable)
    {
    int index = this.getSelectedIndex();
    MapDescriptor2 layer = null;
    // only command types 4 and 1 confirm the chosen layer
    if(candidates == null || candidates.length == 0 || (command.getPrimary() != 4 && command.getPrimary() != 1))
      selectLayer(-1, null);
    else
      {
      // A negative selected index still goes to onLayerChosen as is, paired with a null layer.
      if (index >= 0)
        layer = candidates[ index ];
      selectLayer(index, layer);
      }
    }
  }
