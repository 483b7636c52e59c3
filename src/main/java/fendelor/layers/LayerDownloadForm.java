/*
 * Lists the enabled atlases and the supported files of the overlays directory as check-box rows,
 * reads them on a background task, and shows them when the task returns. Each LayerInfo holds a
 * position (-1 when unchecked, otherwise its rank among checked layers) and a sortOrder (its form
 * row index), and each check box keeps its LayerInfo as data. On a box change, persistLayerOrder
 * puts a newly checked layer last, renumbers every checked layer from 0 and relabels it "[n]
 * name". It then passes the keys in that order to TiledMapPostprocessorManager and reloads the
 * shown tile if the manager reports a change. The loading flag makes change events fired while
 * showLayers rebuilds the form do nothing.
 */
package fendelor.layers;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.Image;
import javax.microedition.ui.IconLabelItem;
import javax.microedition.ui.Item;

import onyx.platform.AppInitializer;
import shared.onyx.airspace.loader.LoaderRegistry;
import shared.onyx.file.FileList;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.Visualisation;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.microedition.lcdui.RowCell;
import shared.onyx.util.AsyncTask;
import shared.onyx.util.Comparer;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Background;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;

import fendelor.apps.common.AppContext;
import app.map3.CacheAction;
import app.map3.MapLoader;
import app.map3.MapView;
import app.map3.PlaceDescriptor;
import app.map3.TiledMapPostprocessorManager;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

/**
 * Form listing the available overlay layers; checked layers are numbered
 * and their order is stored as the overlay file list.
 */ 
public class LayerDownloadForm extends FormWidget
{
	/**
	 * True while showLayers rebuilds the rows; persistLayerOrder returns at once while it is set,
	 * so checking boxes during the rebuild does not rewrite the overlay list.
	 */
	private boolean loading;
	
	
	public LayerDownloadForm()
	{
		super(StringTable.layersTitle, Visualisation.transparentOverlay);
		loadLayersAsync(false);
	}
	
	
	/**
	 * Renumbers the checked layers after a selection change and stores
	 * their order as the overlay file list.
	 * 
	 * @param si an item whose selection just changed
	 */
	private void persistLayerOrder(final Item si)
	{
		try 
		{
			if (this.loading)
			{
				return; //== skip events while loading
			}
			CheckBoxItem sic = findLayerItem(si);
			if (sic != null)
			{
				//== trigger position computation
				final LayerInfo li = (LayerInfo) sic.data;
				// A newly checked layer gets 9999 so the sort in getLayers puts it after every
				// layer already checked; an unchecked one gets -1 and drops out of getLayers.
				// Example: with two layers at 0 and 1, checking a third gives 9999, which the loop
				// below turns into 2.
				li.setPosition(sic.isChecked() ? 9999 : -1);
				updateLayerItem(li);
			}
			DynamicArray<LayerInfo> ol = getLayers();
			DynamicArray<String> positions = new DynamicArray<>();
			// Renumbers the sorted checked layers from 0 and relabels only rows whose number
			// moved, e.g. positions 0 and 2 left after unchecking the middle layer become 0 and 1.
			for (int i = 0; i < ol.size(); i++)
			{
				LayerInfo l = ol.elementAt(i);
				if (l.getPosition() != i)
				{
					l.setPosition(i);
					updateLayerItem(l);
				}
				positions.add(l.getKey());
			}
			TiledMapPostprocessorManager tm = TiledMapPostprocessorManager.getInstance();
			boolean flag = tm.setOverlayFiles(positions.toArray(new String[positions.size()]));
			// Only when the manager reports a change is app state flushed and the current map
			// reloaded.
			if (flag)
			{
				AppInitializer.getApp().flush();
				// the shown map is loaded again, so its tiles are drawn with the overlays now checked
				MapView shown = (MapView) AppContext.getApp().getMapController();
				shown.loadTile(shown.getCenter(), shown.getViewport());
			}
		}
		catch (Exception e)
		{
			// Exceptions are logged and not passed back to the item-state event.
			Logger.logErrorWithCause(e.getMessage(), e);
		}
	}
	
	
	private CheckBoxItem findItemAt(int i)
	{
		return findLayerItem(get(i)); //== form item at index i
	}
	
	
	/**
	 * Returns the item itself if it is a check box, or the first CheckBoxItem cell of a ButtonRow;
	 * any other item, such as the downloads link, gives null.
	 */
	private static CheckBoxItem findLayerItem(final Item it)
	{
		if (it instanceof CheckBoxItem)
		{
			return (CheckBoxItem) it;
		}
		else if (it instanceof ButtonRow)
		{
			ButtonRow wg = (ButtonRow) it;
			if (wg.items != null)
			{
				for (final RowCell wi : wg.items)
				{
					if (wi.item instanceof CheckBoxItem)
					{
						return (CheckBoxItem) wi.item;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Collects the LayerInfo of every checked row (position >= 0) and sorts them by ascending
	 * position, which is the overlay order to store.
	 */
	protected DynamicArray<LayerInfo> getLayers()
	{
		final DynamicArray<LayerInfo> des = new DynamicArray<>();
		for (int i = 0, n = size(); i < n; i++) //== k() is the number of form items
		{
			CheckBoxItem sic = findItemAt(i);
			if (sic != null)
			{
				if (sic.data instanceof LayerInfo)
				{
					if (((LayerInfo) sic.data).getPosition() >= 0)
					{
						des.append((LayerInfo) sic.data);
					}
				}
			}
		}
		des.sort(new Comparer() {
			@Override
			public int compare(final Object o1, final Object o2)
			{
				return Integer.valueOf(((LayerInfo) o1).getPosition())
					.compareTo(Integer.valueOf(((LayerInfo) o2).getPosition()));
			}
		});
		return des;
	}
	
	
	/**
	 * refresh is passed to readLayers, where true selects the ordered atlas reload. The result is
	 * shown on success or reported on error, and the ticker text is set in both cases.
	 */
	private void loadLayersAsync(final boolean refresh)
	{
		try
		{
			TaskExecutor.execute2(new AsyncTask() {
				@Override
				protected void onResult(Throwable err, Object res)
				{
					onLayersLoaded(err, (DynamicArray<LayerInfo>) res);
				}
				
				@Override
				protected Object compute() throws Exception
				{
					return loadLayers();
				}
					
				protected DynamicArray<LayerInfo> loadLayers() throws Exception
				{
					//== build overlay files list to UI
					return readLayers(refresh);
				}
				
				
				protected void onLayersLoaded(Throwable err, final DynamicArray<LayerInfo> layers)
				{
					if (err == null)
					{
						showLayers(layers);
					}
					else
					{
						Logger.reportError(err.getMessage(), err);
					}
					DisplayManager.setTickerText(false, StringTable.layersTickerText);
				}
			});
		}
		catch (Exception e1)
		{
			Logger.logErrorWithCause("#fillOverlayFilesToForm", e1);
		}
	}
	
	
	/**
	 * Clears the form, appends one row per layer and records each row's index as its sortOrder so
	 * updateLayerItem can find it again, then appends a link item that opens a platform URL and
	 * calls onLayersUpdated.
	 */
	private void showLayers(final DynamicArray<LayerInfo> layers)
	{
		try
		{
			this.loading = true;
			deleteAll(); //== remove all form items
			for (LayerInfo li : layers)
			{
				int i = append(createLayerItem(li)); //== appends the item, returns its index
				li.setSortOrder(i);
			}
			append(new ActivatableItem(StringTable.layerDownloadsLabel)
			{
				@Override
				protected void onActivate()
				{
					Dialogs.openPlatformUrl("http://maps.example/wiki/index.php/Layer_Downloads");
					onLayersUpdated();
				}
			});
		}
		finally
		{
			// The reset is posted to the UI thread from a finally block, so loading is cleared
			// even if building a row throws.
			DisplayManager.runOnUi(new Runnable() {
				@Override
				public void run()
				{
					loading = false;
				}
			});
		}
	}
	
	
	/**
	 * A row is icon, numbered check box and a red "X" delete button; the box starts checked when
	 * the layer already has a position and passes its state changes to persistLayerOrder.
	 */
	private Item createLayerItem(final LayerInfo layer)
	{
		final Image bh = AppInitializer.getApp().newImage(AppInitializer.getApp().getSizes().smallIcon, Background.BLUE_WHITE, "map_layers.svg");
		IconLabelItem ii = new IconLabelItem(null, bh, 0, null);
		final CheckBoxItem checkBox = new CheckBoxItem(numberedLabel(layer.getName(), layer.getPosition()), layer, true) {
			@Override
			public void itemStateChanged(final Item item)
			{
				persistLayerOrder(item);
			}
		};
		if (layer.getPosition() >= 0)
		{
			checkBox.setChecked(true);
		}
		ActivatableItem delete = new ActivatableItem("X") {
			@Override
			protected void onActivate()
			{
				// After confirmation a MapLoader runs CacheAction.Delete on the layer; the box is
				// unchecked when the busy display starts, and an error result reloads the list,
				// with atlas reloading unless the layer is string-based.
				new MapLoader(layer.getLayer(), CacheAction.Delete, null) {
					@Override
					protected void showBusy(PlaceDescriptor place)
					{
						super.showBusy(place);
						checkBox.setChecked(false);
					}
					
					@Override
					protected void onFinished(boolean err)
					{
						if (err)
						{
							loadLayersAsync(!layer.getLayer().isStringBased());
						}
					}
				}.confirmLoad();
			}
		};
		delete.setBackgroundColor(-63488);
		return new ButtonRow(new RowCell[] {
			new RowCell(ii, 10),
			new RowCell(checkBox, 99),
			new RowCell(delete, 10)
		});
	}
	
	
	/**
	 * Uses sortOrder as the form index of the layer's row and rewrites its label for the current
	 * position.
	 */
	private void updateLayerItem(final LayerInfo layer)
	{
		CheckBoxItem cbi = findLayerItem(get(layer.getSortOrder()));
		if (cbi != null)
		{
			cbi.set(0, numberedLabel(layer.getName(), layer.getPosition()), null);
		}
	}
	
	
	/**
	 * Maps each key of the manager's stored overlay list to a LayerInfo holding its index, e.g.
	 * ["a","b"] gives a→0 and b→1; a null list gives an empty map.
	 */
	private static Map<String, LayerInfo> buildLayerMap()
	{
		TiledMapPostprocessorManager tm = TiledMapPostprocessorManager.getInstance();
		String[] ll = tm.getOverlayFiles();
		Map<String, LayerInfo> lm = new HashMap<String, LayerInfo>();
		if (ll != null)
		{
			for (int i = 0; i < ll.length; i++)
			{
				lm.put(ll[i], new LayerInfo("", ll[i]).setPosition(i));
			}
		}
		return lm;
	}
	
	
	/**
	 * Reads the layer list.
	 * 
	 * @return the list of all available layers
	 */
	private static DynamicArray<LayerInfo> readLayers(final boolean reloadAtlases) throws Exception
	{
		DynamicArray<LayerInfo> layers = new DynamicArray<>();
		// reloadAtlases picks loadAtlasesOrdered, otherwise loadAtlases; only enabled atlases
		// become layers.
		MapDescriptor2[] atlases = reloadAtlases
			? MapAtlas.loadAtlasesOrdered(5, (StringBuffer) null)
			: MapAtlas.loadAtlases(1);
		for (MapDescriptor2 a : atlases)
		{
			if (a.isEnabled())
			{
				layers.add(new LayerInfo(a));
			}
		}
		String overlaysDir = AppContext.getApp().getPref("overlays");
		FileList entries = new FileList(1, new String[] { overlaysDir });
		int count = entries.size();
		for (int i = 0; i < count; i++)
		{
			final FileList.Entry entry = entries.get(i);
			// Unmarked files in the overlays directory whose names LoaderRegistry supports are
			// added, with the file name as both name and key.
			if (!entry.isMarked())
			{
				final String baseName = entry.getFileName();
				if (LoaderRegistry.isSupported(baseName))
				{
					layers.add(new LayerInfo(baseName, entry.getFileName()));
				}
			}
		}
		// Restores positions from the stored overlay order by key, so layers stored before come
		// back checked and numbered; all others stay at -1.
		Map<String, LayerInfo> lm = buildLayerMap();
		for (LayerInfo li : layers)
		{
			LayerInfo oli = lm.get(li.getKey());
			if (oli != null)
			{
				li.setPosition(oli.getPosition());
			}
		}
		return layers;
	}
	
	
	/**
	 * Example: "Roads" at position 0 gives "[1] Roads"; a negative position leaves the name bare.
	 */
	private static String numberedLabel(final String name, int pos)
	{
		return pos >= 0 ? "[" + (pos + 1) + "] " + name : name;
	}
	
	
	/**
	 * Rereads the list without the ordered atlas reload.
	 */
	public void reload()
	{
		loadLayersAsync(false);
	}
	
	
	protected void onLayersUpdated()
	{
		//== overriding classes may do something here
	}


	
	
	
	/**
	 * Pairs a display name with the key stored in the overlay list; position is the rank among
	 * checked layers or -1, and sortOrder is the form row index, -1 until the layer is shown.
	 */
	static class LayerInfo
	{
		private String name;
		private String key;
		private int position = -1;
		private int sortOrder = -1;
		private MapDescriptor2 source;
		
		public LayerInfo(final String name, final String key)
		{
			this.name = name;
			this.key = key;
		}
		
		
		public LayerInfo(final MapDescriptor2 source)
		{
			this.name = source.getSourceUrl();
			this.key = source.getPath();
			this.source = source;
		}
		
		
		/**
		 * Builds the PlaceDescriptor from the atlas when there is one, otherwise from the key.
		 */
		public PlaceDescriptor getLayer()
		{
			return source != null ? new PlaceDescriptor(source) : new PlaceDescriptor(key);
		}
		
		
		public String getName()
		{
			return name;
		}
		
		
		public String getKey()
		{
			return key;
		}
		
		
		public int getPosition()
		{
			return position;
		}
		
		
		public LayerInfo setPosition(int position)
		{
			this.position = position;
			return this;
		}


		public int getSortOrder()
		{
			return this.sortOrder;
		}


		public LayerInfo setSortOrder(final int sortOrder)
		{
			this.sortOrder = sortOrder;
			return this;
		}
	}
}
