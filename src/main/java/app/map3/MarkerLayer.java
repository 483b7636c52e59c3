/*
 * Shows points of interest as map markers and picks one on tap. addToLayers creates the marker
 * layer, whose item count and items are read lazily from dataSet, with symbols built from category
 * icons and cached per image. requestData asks the POI manager for a collection. setData stores
 * it, preselects the POI nearest to a position read from the map and asks the layer to refresh.
 * scaleValue turns a screen tap into coordinates, finds the nearest POI and hands it to the app
 * view when its projected position lies within 30 dp of the tap.
 */
package app.map3;

import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

import org.oscim.f.c;

import shared.onyx.geo.Coordinate;
import shared.onyx.menu.Listener;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCluster;
import shared.onyx.poi.PoiCollection;
import shared.onyx.util.DynamicArray;

public class MarkerLayer extends MapView3 implements Listener
	{
    private org.oscim.e.a.b_2<org.oscim.e.a.a_2> itemLayer;
    private PoiCollection dataSet;
    private c map;
    private DynamicArray<Poi> items;
    private int selectedIndex = -1;
    private MapVtm mapView;
    /**
     * Kept squared so the tap test can compare dx*dx + dy*dy without a square root; at 2 px per
     * dp, 30 dp is 60 px, giving 3600.
     */
    private final int tapRadiusSquared = MIDlet.dpToPx(30) * MIDlet.dpToPx(30);
    private int lastY;
    private int lastX;
    private javax.microedition.ui.Image defaultSymbol;
    
    /**
     * Lets each distinct icon image be wrapped into a marker symbol once and then reused by later
     * items with the same image.
     */
    private HashMap<javax.microedition.ui.Image, org.oscim.e.a.d> symbolCache = new HashMap<javax.microedition.ui.Image, org.oscim.e.a.d>(); 
    
    private org.oscim.e.a.d getSymbol(javax.microedition.ui.Image bitmap)
      {
      return symbolCache.get(bitmap);
      }
    
    private void putSymbol(javax.microedition.ui.Image bitmap, org.oscim.e.a.d symbol)
      {
      symbolCache.put(bitmap, symbol);
      }
    
    protected MarkerLayer(MapVtm map)
      {
      super(map);
      mapView = map;
      defaultSymbol = MapSymbols.dotImage;
      }
    
    public void addToLayers(c map, org.oscim.f.b_2 layers)
      {
      // The layer's default marker, built from loadPoi with no category and anchored at
      // BOTTOM_CENTER like the per-item symbols.
      final javax.microedition.ui.Image bitmap = fendelor.store.IconLoader.loadPoi(null, false);
      org.oscim.a.a.a_2 symbol = new org.oscim.a.a.a_2(bitmap.bitmap);
      org.oscim.e.a.d marker = new org.oscim.e.a.d(symbol, org.oscim.e.a.a_2.a_3.BOTTOM_CENTER);

      this.map = map;
      
      itemLayer = new org.oscim.e.a.b_2<org.oscim.e.a.a_2>(map, marker)
        {
        @Override
        public int c()
          {
          // Reporting the count also refreshes the shared items field as a side effect; the count
          // is 0 when there is no data set or no list.
          if(dataSet != null)
            {
            items = dataSet.getPois();
            if(items != null)
              return items.size();
            }
          return 0;
          }

        @Override
        protected org.oscim.e.a.a_2 a(int index)
          {
          if (dataSet == null) return null;
          DynamicArray<Poi> itms = dataSet.getPois();
          if (itms == null) return null;
          // An index past the current list, a missing entry or missing data yields null instead of
          // throwing.
          if (index >= itms.size()) return null;
          
          Poi item = itms.elementAt(index);
          if (item == null) return null;
          
          final String categoryName = item.getCategoryName();
          Coordinate c = item.getAnchor().getCoordinate();        
          final org.oscim.e.a.a_2 oi = new org.oscim.e.a.a_2("", "", new org.oscim.c.c(c.getLatitude(), c.getLongitude()));
          
          // Items with a zOrder of 0 or less, no category and not selected keep the layer's
          // default look, with no symbol set.
          if (item.getZOrder() <= 0 && selectedIndex != index && categoryName == null) return oi;

          javax.microedition.ui.Image pi;
          // Clusters use the dot image; other items load their category icon, in its selected
          // variant when this index is the selected one.
          if ((item instanceof PoiCluster))
            pi = defaultSymbol;
          else 
            pi = fendelor.store.IconLoader.loadPoi(categoryName, selectedIndex == index);

          if (pi == null) return oi;

          org.oscim.e.a.d tmp = getSymbol(pi);
          
          if (tmp == null)
            {
            org.oscim.a.a.a_2 symbol = new org.oscim.a.a.a_2(pi.bitmap);
            tmp = new org.oscim.e.a.d(symbol, org.oscim.e.a.a_2.a_3.BOTTOM_CENTER);
            putSymbol(pi, tmp);
            }
          
          if (tmp != null) oi.a(tmp);   
          return oi;
          }
        };
      
      layers.add(itemLayer);
      }
    
    public void requestData(boolean clear)
      {
      app.poi.PoiManager.getInstance().refreshPois(clear, new app.poi.PoiLoadListener()
        {
        @Override
        public void onPoisLoaded(PoiCollection result)
          {
          setData(result);
          }        
        });
      }

    @Override
    public void onSizeChanged()
      {
      // A size change reloads the POIs with clear set to true.
      requestData(true);
      }

    private void setData(PoiCollection data)
      {
      if(data != null)
        {
        dataSet = data;
        items = dataSet.getPois();
    
        org.oscim.c.f bb = new org.oscim.c.f();
        map.b(bb);
        // Uses map and itemLayer, so data must not arrive before addToLayers has run.
        findNearest(bb.d(), bb.e());

        itemLayer.d();
        }
      }

    private Poi findNearest(double x, double y)
      {
      // this method finds the nearest POI marker from the list and sets selectedIndex
      if(items == null)
        return null;
      
      selectedIndex = -1;

      // The starting bound of 1e9 in squared degrees exceeds any coordinate distance, so the first
      // non-null, non-clustered POI reached becomes the initial choice.
      double minDist = 1000000000;

      for(int i = 0; i < items.size(); ++i)
        {
        Poi p = items.elementAt(i);
        if(p != null)
          {
          // The scan stops at the first clustered item, so items after it are never considered.
          if(p.getMetaType() == Feature.MetaType.CLUSTERED)
            break;

          double dx = x - p.getAnchor().getCoordinate().getLatitude();
          double dy = y - p.getAnchor().getCoordinate().getLongitude();
          // Squared difference in degrees; only the ordering matters, so no square root is taken.
          // Example: offsets of 0.5 and 0 give 0.25.
          double dist = dx * dx + dy * dy;
          if(dist < minDist)
            {
            selectedIndex = i;
            minDist = dist;
            }
          }
        }

      // When no eligible POI was found, selectedIndex stays -1 and null is returned.
      if(selectedIndex != -1)
        return items.elementAt(selectedIndex);
      
      return null;
      }


    @Override
    public boolean draw(javax.microedition.ui.Graphics canvas)
      {
      return false;
      }
    
	  @Override
	  public void onEvent(Object event)
	    {
	    }

	  @Override
	  public boolean onPress(int x, int y)
	    {
	    lastX = x;
	    lastY = y;
	    return false;
	    }

    public boolean scaleValue(int x, int y)
      {
      // The map turns the tap's screen position into coordinates, and items is reloaded first so
      // the search sees the current data.
      org.oscim.c.c p = map.h().b(x,y);
      
      if(dataSet != null)
        items = dataSet.getPois();
 
      Poi nearest = findNearest(p.a(), p.b());
      
      if(nearest != null)
        {
        int[] position = mapView.project(nearest.getAnchor().getCoordinate());
        position[0] = position[0] + getScaledHeight() / 2;
        position[1] = position[1] + getScaledWidth() / 2;
        
        int dx = position[0] - x;
        int dy = position[1] - y;
        
        // Example: dx 30 and dy 40 give 2500, which is below a 3600 radius, so the tap selects
        // this POI.
        if(dx*dx + dy*dy < tapRadiusSquared)
          {
          // The view receives a one-element list holding only the tapped POI.
          DynamicArray<Poi> selectionArg = new DynamicArray<Poi>();
          selectionArg.append(nearest);
          fendelor.apps.common.AppContext.getApp().getView().setItems(selectionArg, false);
          itemLayer.d();
          return true;
          }
        }
      
      // to force Map to refresh!!!
        itemLayer.d();
      return false;
      }
	
	}
