package app.map3;

import java.util.Hashtable;

import shared.onyx.file.ContentSource;
import shared.onyx.file.PackLoader;
import shared.onyx.file.WorkspaceStore;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.license.LicenseCodec;
import shared.onyx.util.Task;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.TaskExecutor;
import shared.onyx.util.StringUtil;
import shared.onyx.util.ImageFactory;
import shared.onyx.util.Logger;
import shared.onyx.util.ValueCallback;
import shared.onyx.util.ValueType;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;

import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.map.atlas.MapProduct;
import fendelor.map.layer.LayerNode;
import fendelor.map.layer.LayerTreeBuilder;

import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import javax.microedition.ui.Form;
import javax.microedition.ui.Image;
import javax.microedition.ui.Item;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Ticker;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.DeviceInfo;
import fendelor.license.DataPacket;
import fendelor.license.Packer;
import fendelor.contacts.NmsService;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;
import fendelor.store.ThreadLight;

/**
 * Map browser screen showing available maps and commands to handle them.
 */
public abstract class MapBrowser extends ItemContainer implements CommandListener, MapActions2
{
	/**
	 * One-shot flag: reload() clears it and then reloads from storage instead of only rebuilding
	 * the list.
	 */
	public static boolean skipReload;
	private MapDescriptor2 loadedAtlases[];
	private DynamicArray<ListItem> menuEntries;
	private boolean loading;
	private MapGroupForm dialog2;
	private ValueCallback<MapDescriptor2> listener;

	private MapCommands commands2 = new MapCommands();
	private boolean firstLoad = true;
	/**
	 * Reference to this browser for use inside anonymous classes, where "this" means the inner
	 * instance.
	 */
	private MapBrowser self2 = this;
	private MapGroupStore mapNames = new MapGroupStore();
	private Ticker titleItem = new Ticker(StringTable.iq);
	private boolean deferLoad;
	public boolean updated;
	private AppHost appContext;

	/**
	 * Creates a new map browser.
	 *
	 * @param enableReload <tt>true</tt> to add the list style flag 128.
	 * @param deferLoad <tt>true</tt> to not load map when actvated.
	 */
	public MapBrowser(AppHost appContext, boolean enableReload, boolean deferLoad)
	{
		// Style value 128 is added only when enableReload is true; 0x65 is always set.
		super(StringTable.kW,(enableReload ? 128 : 0) | 0x65);

		this.deferLoad = deferLoad;
		updated = false;
		this.appContext = appContext;
		removeCommand(commands2.backCommand);
		removeCommand(commands2.openCommand);
		removeCommand(commands2.reloadCommand);
		setSelectCommand(commands2.openCommand);
		setCommandListener(this);
	}

	public MapBrowser setListener(ValueCallback<MapDescriptor2> val)
	{
		listener = val;
		return this;
	}
	
	/**
	 * Runs the map load background thread.
	 */
	public void loadMapsLater(final int mode, final Runnable onDone)
	{
		// refreshMaps runs on a worker thread, and onDone runs on the UI thread after the list is
		// rebuilt, not on the caller's thread.
		TaskExecutor.execute2(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					refreshMaps(mode, onDone);
				}
				catch(Exception e)
				{
					Logger.logErrorWithCause("loadMapsLater", e);
					DisplayManager.runOnUi(new Runnable()
					{
						@Override
						public void run()
						{
							applyLoad(true, false);
							if (onDone != null)
								onDone.run();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Mode 2 always reloads. Any other mode reloads only when the stored maps hash differs from
	 * the current one.
	 */
	public void refreshMaps(int mode, final Runnable onDone)
	{
		boolean forceLoad = mode == 2;
		
		mapNames.restoreGroups();

		// compare the stored maps hash with the hash of the available maps
		PropertyManager.getInstance().define("maps_hash", "0", ValueType.NUMBER);
		// The define call above gives "maps_hash" a default of 0, so getInt has a value on first
		// run.
		int storedHash = PropertyManager.getInstance().getInt("maps_hash");
		int currentHash = MapAtlas.getMapsHash2();
		
		// Fast path: atlases are loaded with argument 3; the list is rebuilt from them and onDone
		// runs on the UI thread, as after the reload task.
		if (forceLoad == false && storedHash == currentHash)
		{
			loadedAtlases = MapAtlas.loadAtlases(3);
			activateAtlases(loadedAtlases);
			linkAtlases(loadedAtlases);
			DisplayManager.runOnUi(new Runnable()
			{
				@Override
				public void run()
				{
					reload(false);
					if (onDone != null)
						onDone.run();
				}
			});
		}
		else
		{
			// A forced reload with an unchanged hash skips writing the property.
			if(storedHash != currentHash)
				PropertyManager.getInstance().setValue("maps_hash", "" + currentHash);
				
			// onDone is handed to reloadMaps, which runs it in the task's finish step.
			reloadMaps(false, onDone);
		}
	}
	
	/**
	 * Calls getTitle(true) on each MapAtlas. The first exception stops the loop and is only
	 * logged. Only the field is checked for null, not the argument.
	 */
	private void activateAtlases(MapDescriptor2 allAtlases[])
	{
		if(this.loadedAtlases != null)
		{
			try
			{
				for(MapDescriptor2 map : allAtlases)
				{
					if(map instanceof MapAtlas)
						map.getExtraInfo(true);
				}
			}
			catch(Exception e)
			{
				Logger.logErrorWithCause("enforeDescriptionOfAtlasLoaded", e);
			}
		}
	}
	
	/**
	 * The array and its elements must be non-null. Only root atlases (parent == null) are linked,
	 * and each is linked against the whole array.
	 */
	private void linkAtlases(MapDescriptor2 allAtlases[])
	{
		for(MapDescriptor2 map : allAtlases)
		{
			if(map.parent == null && map instanceof MapAtlas)
				((MapAtlas)map).updateFromAtlases(allAtlases);
		}
	}

	/**
	 * Processes the specified map with a map loader and runs the runnable
	 * when done.
	 */
	@Override
	public void openMap(MapDescriptor2 map, Runnable runnable)
	{
		createMapItem(map, false).setOnDone(runnable).start();
	}

	/**
	 * Invoked when a command is activated by the user.
	 *
	 * @see javax.microedition.ui.CommandListener#commandAction(javax.microedition.ui.Command, javax.microedition.ui.Displayable)
	 */
	@Override
	public void commandAction(final Command cmd,Displayable dialog)
	{
		// While a load is running every command is ignored, including back.
		int i = this.getSelectedIndex();

		if(loading)
			return;

		// remove the group of the selected item
		if(cmd == commands2.homeCommand)
		{
			// Uses the selected item's text as the group name. With no selection i is -1.
			mapNames.removeGroup(getString(i));
			applyLoad(true, false);

		}

		else if(cmd == commands2.backCommand)
		{
			hideLoading();
		}
		
		else if(cmd == commands2.settingsCommand)
		{
			reloadMaps(AppContext.isNetAvailable(), null);
		}
		else if(cmd == commands2.reloadCommand)
		{
			showWaiting();
			loadInBackground(true);
			reloadMaps(false, null);
		}

		// process pending map action
		else if(i >= 0)
		{
			// item.data must be a LayerNode, as set by MapCommands.buildItem.
			ListItem item = this.getItem(this.getSelectedIndex());
			final MapDescriptor2 map = ((LayerNode)item.userData).source;

			// assign group to layer
			if(cmd == commands2.deleteCommand)
			{
				dialog2 = new MapGroupForm(mapNames.getGroupNames())
				{
					@Override
					public void hide()
					{
						DisplayManager.getDisplay().setCurrentDisplayable((Displayable) DisplayManager.getInstance().canvas);
					}

					@Override
					public void onGroupChosen(String str)
					{
						MapBrowser.this.mapNames.assignGroup(str, map.getFormattedNickname(false));
						self2.applyLoad(true, false);
					}
				};

				DisplayManager.getDisplay().setCurrentDisplayable(dialog2);
			}
			
			// remove map from its group
			else if(cmd == commands2.detailsCommand)
			{
				mapNames.removeMap(map.getFormattedNickname(false));
				applyLoad(true, false);
			}
			
			// run map loader in delete or clear cache mode
			else if(cmd == commands2.offlineCommand || 
					cmd == commands2.netCommand)
			{
				// The current map may not go through the Delete loader mode; a message is shown
				// instead.
				if((cmd == commands2.offlineCommand) && isCurrent(map))
				{
					// the current map is not deleted
                	Dialogs.show(StringTable.p,StringTable.qg,(CommandListener)null);
				}
				else
				{
					// offlineCommand maps to CacheAction.Delete, netCommand to
					// CacheAction.ClearCache (see createMapItem).
					createMapItem(map, cmd == commands2.offlineCommand ? true : false).confirmLoad();
				}
			}

			// map information
			else if(cmd == commands2.selectCommand)
			{
				showMapInfo(map);
			}

			// set zoom factor of atlas
			else if(cmd == commands2.infoCommand)
			{
				final ChoiceGroup choice = new ChoiceGroup(StringTable.ij,1);
				choice.append(StringTable.ij + " x1",(Image) null);
				choice.append(StringTable.ij + " x2",(Image) null);
				choice.append(StringTable.ij + " x4",(Image) null);

				// The zoom index must be 0, 1 or 2 to match the three entries above.
				choice.setSelectedIndex(map.getZoneNumber(),true);
				
				CommandListener zoomListener = new CommandListener()
					{
						Displayable previous = DisplayManager.getDisplay().getCurrentDisplayable();
						
						@Override
						public void commandAction(Command command,Displayable dialog)
						{
							if(command == Dialogs.OK_COMMAND)
							{
								// loadInBackground(false) leaves the loading state shown. The cast
								// assumes the zoom command is only offered for atlases.
								MapBrowser.this.loadInBackground(false);
								((MapAtlas)map).setBigScale(choice.getSelectedIndex());
							}
							
							DisplayManager.getDisplay().setCurrentDisplayable((Displayable) DisplayManager.getInstance().canvas);
						}
					};

				Dialogs.show(StringTable.ij,new Item[]{choice},null,zoomListener,null,new Command[]{DisplayManager.BACK_COMMAND,Dialogs.OK_COMMAND});
			}

			// open command menu
			else if(cmd == commands2.downloadCommand)
			{
				MapCommandForm.openCommandForm(AppContext.getApp(),map);
			}

			// edit online key of the map
			else if(cmd == commands2.shareCommand)
			{
				showDetails(map);
			}

			// select version
			else if(cmd == commands2.routeCommand || cmd == commands2.tabbedMarker)
			{
				// Version selection assumes the map is a MapAtlas. Applying a version activates it
				// and then reloads all maps.
				VersionSelectForm fm = new VersionSelectForm((MapAtlas)map, ExecutorId.DEFAULT)
					{
						@Override
						protected void applyVersion(MapAtlas atlas) throws Exception
						{
							MapBrowser.this.activateMap(atlas);
							MapBrowser.this.reloadMaps(false,null);
						}
					};
				fm.present((PresentCallback)null);
			}

			// run layer item action
			else
				runItemAction(item);
		}
	}

	/**
	 * A node's own action takes precedence over selecting its map.
	 */
	private void runItemAction(ListItem item)
	{
		LayerNode node = (LayerNode)item.userData;
		Runnable runnable = node.getAction();
		if(runnable != null)
		{
			runnable.run();
		}
		else
		{
			selectMap(node.source,null);
		}
	}

	/**
	 * Checks access to the specified map and activates it.
	 */
	@Override
	public void selectMap(final MapDescriptor2 map, final Runnable onDone)
	{
		// The cast result is unused.
		if(map instanceof MapAtlas)
		{
			MapAtlas atlas = (MapAtlas)map;
		}

		// execute runs off the UI thread and only records the outcome; finish shows any dialog or
		// error.
		TaskExecutor.execute2(new Task()
			{
				CommandListener listener;
				int licenseCode = -1;

				@Override
				public void execute() throws Exception
				{
					StringBuffer buffer = new StringBuffer();
					// Status 0 activates the map, 2 asks for a license request, 3 fails with a
					// fixed message, and any other value fails with the text checkAccess wrote to
					// buffer.
					int status = map.appendTo(buffer);

					listener = null;
					
					if(status == 2)
					{
						final MapProduct proto = map.getProduct();
						
						if(proto.getLicense().id == null)
						{
							failure = new Exception("Empty licenseid is not allowed here!");
							return;
						}

						// The first decoded value is shown to the user as the license code in the
						// question dialog.
						licenseCode = LicenseCodec.decode(proto.getLicense().id)[0];
						
						listener = new CommandListener()
						{
							@Override
							public void commandAction(Command cmd,Displayable form)
							{
								if(cmd == Dialogs.YES_COMMAND)
								{
									Dialogs.show(StringTable.np, StringTable.nq);
									
									new ThreadLight(StringTable.sB) {

										@Override
										public void execute() throws Exception
										{
											// On YES, the owner id, license id and key are packed
											// and sent on a separate thread, which then hides the
											// loading state.
											byte data[] = Packer.pack(proto.getOwner().id, proto.getLicense().id, proto.getLicense().key).toBytes();
											NmsService.getInstance().send(DataPacket.create((short) 512,data), "+15555550100");
																					
											MapBrowser.this.hideLoading();
										}
									}.start();
				
								}
								else
									MapBrowser.this.hideLoading();
								
							}
						};

						// No failure is set, so finish takes the question-dialog branch.
						return;
					}
					else if(status == 3)
					{
						failure = new Exception(StringTable.st);
						return;
					}
					else if(status != 0)
					{
						failure = new Exception(StringTable.qm + "\n" + buffer.toString() + "," + map.getName());
						return;
					}

					if(map instanceof MapAtlas)
					{
						MapAtlas mapAtlas=(MapAtlas)map;
						mapAtlas.anchor = AppContext.getApp().getMapController().getTopPoint();
					}
					MapBrowser.this.activateMap(map);
				}

				@Override
				public void finish()
				{
					// listener is non-null only after status 2. Then hideLoading waits for the
					// user's answer.
					if(failure == null)
					{
						if(listener != null)
						{
							Dialogs.ask(StringTable.p, 
									StringUtil.fillPlaceholders(StringTable.sy, new String[]{map.getName(), ""+licenseCode}), 
									listener);
						}
						else
							MapBrowser.this.hideLoading();
					}
					else
					{
						MapBrowser.this.hideLoading();
						Logger.reportError(StringTable.ba, failure);
					}

					// The browser listener is notified on the HIGH executor whether or not access
					// succeeded.
					if(MapBrowser.this.listener != null)
						TaskExecutor.execute(new Runnable()
							{
								@Override
								public void run()
								{
									MapBrowser.this.listener.accept(map);
								}
							},ExecutorId.HIGH);

					// onDone runs in every outcome, including failure.
					if(onDone != null)
					{
						onDone.run();
					}
				}
			});
	}

	private void showMapInfo(final MapDescriptor2 map)
	{
		TaskExecutor.execute2(new Runnable()
			{
				@Override
				public void run()
				{
					// Assumes the map is a MapAtlas. Name, icon and description from getInfo
					// override the title, and a failure still shows the dialog with the title.
					MapAtlas atlas = (MapAtlas)map;

					Image icon = null;
					String name = map.getExtraInfo(true);
					String descr = null;

					try
					{
						ContentSource info = atlas.getDescriptionTree();
						if(info != null)
						{
							name = info.getName();
							if(info.getData() != null)
								icon = ImageFactory.decode(info.getData());
							descr = info.getType();
						}
					}
					catch(Exception e)
					{
						Logger.logErrorWithCause("showMapInfo " + e.getMessage(), e);
					}
					Dialogs.show("Informationen zur Karte",name,descr, icon);
				}
			});
	}
	
	/**
	 * Shows the loading state in a background thread.
	 *
	 * @param hide if set to <tt>true</tt>, the loading state is hidden afterwards
	 */
	public void loadInBackground(final boolean hide)
	{
		// showLoading runs on the worker thread. The hide flag decides whether finish hides it
		// again.
		TaskExecutor.execute2(new Task()
		{
			@Override
			public void execute()
			{
				MapBrowser.this.showLoading();
			}

			@Override
			public void finish()
			{
				if(hide)
					MapBrowser.this.hideLoading();
			}
		});
	}

	/**
	 * Clears map item list. Shows a hour glass icon as a loading indicator in
	 * the form's title.
	 */
	public void showWaiting()
	{
		deleteAll();

		this.append(StringTable.W,IconLoader.loadIcon("hourglass.svg"));

		// Blocks commandAction until applyLoad clears the flag.
		loading = true;
	}
	
	/**
	 * Rebuilds the item list and {@link #menuEntries} from the specified map
	 * descriptors, adding group children below their parents.
	 *
	 * @param baseItems map descriptors
	 */
	private void rebuildItems(MapDescriptor2 baseItems[])
	{
		// reset list
		this.deleteAll();
		DynamicArray<ListItem> items = new DynamicArray<ListItem>();

		// iterate over entry array
		if(baseItems != null)
			for(final LayerNode node : LayerTreeBuilder.build(mapNames, baseItems))
			{
				// buildItem returns null for empty nodes. Such a node and its children are left
				// out, and only one level of children is added.
				ListItem item = commands2.buildItem(node);
				if(item != null)
				{
					this.appendItem(item);
					items.add(item);

					// add children below
					for(LayerNode child : node.children)
					{
						ListItem childItem = commands2.buildItem(child);
						childItem.parent = item;

						this.appendItem(childItem);
						items.add(childItem);
					}
				}
			}
		
		// The list is published only after it is complete; refreshItems works on whatever array it
		// reads at entry.
		menuEntries = items;
	}

	/**
	 * forceDownload true selects Delete mode, otherwise ClearCache.
	 */
	private MapLoader createMapItem(MapDescriptor2 map, boolean forceDownload)
	{
		return new MapLoader(new PlaceDescriptor(map),
			forceDownload ? CacheAction.Delete : CacheAction.ClearCache, self2)
		{

			@Override
			protected void showBusy(PlaceDescriptor place)
			{
				super.showBusy(place);
				MapBrowser.this.hideLoading();
			}

			@Override
			protected void onPrepare(PlaceDescriptor place)
			{
				MapBrowser.this.onMapOpened(place.getSource());
			}

			@Override
			protected void onLoaded(PlaceDescriptor place) throws Exception
			{
				// Delete mode reloads all atlases with argument 7 and relinks them before
				// reporting any failures.
				if(this.getMode() == CacheAction.Delete)
				{
					StringBuffer failureList = new StringBuffer();
					MapBrowser.this.loadedAtlases = MapAtlas.loadAtlasesOrdered(7, failureList);
					
					// Storing the new hash here lets the next refreshMaps take the fast path. It
					// is saved even if failures are thrown below.
					PropertyManager.getInstance().setValue("maps_hash", ""+MapAtlas.getMapsHash2());
					
					MapBrowser.this.linkAtlases(MapBrowser.this.loadedAtlases);

					if(failureList.length() > 0)
						throw new Exception(StringTable.dG+" "+failureList.toString());
				}

				if(!MapBrowser.this.deferLoad && MapBrowser.this.currentMap() != null)
					MapBrowser.this.activateMap(MapBrowser.this.currentMap());
			

				self2.onMapAdded(place.getSource());
			}

			@Override
			protected void onFinished(boolean suspend)
			{
				super.onFinished(suspend);
				
				// In Delete mode, suspending rebuilds the list and refreshes labels so removed
				// maps disappear.
				if(suspend && getMode() == CacheAction.Delete)
				{
					MapBrowser.this.applyLoad(true, false);
					MapBrowser.this.refreshItems();
				}
			}
		};
	}

	/**
	 * Rebuilds the item list from the loaded atlases and shows this form.
	 *
	 * @param reset <tt>true</tt> to rebuild the item list.
	 * @param showForm <tt>true</tt> to show this form.
	 */
	private synchronized void applyLoad(boolean reset, boolean showForm)
	{
		// Synchronized because it is called from the UI thread and from task finish callbacks.
		// Clears the loading block set by showWaiting.
		loading = false;

		if(reset)
		{
			rebuildItems(this.loadedAtlases);
			
			// The first item is preselected only when the list has more than two entries.
			if(size()>2)
			{
				setSelectedIndex(0, false);
			}
		}

		if(showForm)
			DisplayManager.getDisplay().setCurrentDisplayable(this);
	}
	
	/**
	 * The failure field is inherited from Task. Set in execute, it makes finish log a hint instead
	 * of rebuilding the list.
	 */
	public void reloadMaps(final boolean setWorkspace,final Runnable e)
	{
		DisplayManager.setTickerText(true, StringTable.hQ);
		
		TaskExecutor.execute2(new Task()
			{
				@Override
				public void execute() throws Exception
				{
					StringBuffer failureList = new StringBuffer();

					// With setWorkspace on a device that is not vendor 1, PackLoader is shut down
					// and atlases load with argument 39; otherwise with 7.
					if(setWorkspace && !DeviceInfo.isVendor(1))
					{
						PackLoader.shutdown();
						
						loadedAtlases = MapAtlas.loadAtlasesOrdered(39, failureList);
					}
					else
						loadedAtlases = MapAtlas.loadAtlasesOrdered(7, failureList);
						
					
					// Groups are read after the atlases are loaded, and before linking and list
					// rebuild.
					String str = WorkspaceStore.getInstance().readGroups(setWorkspace);
					
					mapNames.loadGroups(str);
					
					activateAtlases(MapBrowser.this.loadedAtlases);
					linkAtlases(loadedAtlases);
					
					if(!deferLoad && currentMap() != null)
						activateMap(currentMap());

					if(failureList.length() > 0)
						failure = new Exception(StringTable.dG+" "+failureList.toString());
				}

				@Override
				public void finish()
				{
					// updated: the busy indicator shown last was cancelled.
					updated = DisplayManager.isCancelled();
					DisplayManager.setTickerText(false, null);

					if(failure == null)
					{
						self2.applyLoad(true, false);
					}
					else
					{
						hideLoading();

						Logger.logHint(failure.toString());					
					}

					if(updated == true && failure != null)
					{
						Logger.reportError("Karten konnte nicht geladen werden, abgebrochen!",failure);
					}

					// e runs after the list is rebuilt or the failure is logged.
					if(e != null)
					{
						e.run();
					}
				}
			});
	}

	/**
	 * Loads map data and refreshes map item list.
	 * @param load <tt>true</tt> to show this form.
	 */
	public void reload(boolean load)
	{
		// Clears the flag before reloading, so only the next call reloads from storage.
		if(skipReload)
		{
			skipReload = false;

			reloadMaps(false,null);
		}
		else
		{
			applyLoad(true, load);
		}
	}

	/**
	 * Returns <tt>true</tt> if the current map descriptor matches the specified
	 * descriptor.
	 *
	 * @param map descriptor to check
	 * @return <tt>true</tt> if descriptor is loaded map.
	 */
	private boolean isCurrent(MapDescriptor2 map)
	{
		return map.equals(currentMap());
	}

	/**
	 * Updates item labels and icons of all menu entries and selects the
	 * current map once.
	 */
	public void refreshItems()
	{
		// Reads the field once; a concurrent rebuild replaces the array without affecting this
		// loop.
		DynamicArray<ListItem> entries = this.menuEntries;

		if(entries == null || entries.size() == 0)
			return;

		currentMap();

		// get last location point
		Coordinate position = AppContext.getApp().getMapController().getTopPoint();

		// apply new labels,calculate default selection
		Hashtable<String, MapFlags> hashtable = new Hashtable<String, MapFlags>();
		DynamicArray<ListItem> buffer = new DynamicArray<ListItem>();
		int indexDefault = -1;

		// Map items get their icon right away. Group items (no descriptor) are labelled after all
		// flags of their group are merged.
		for(final ListItem item : entries)
		{
			// skip items without layer node
			if(!(item.userData instanceof LayerNode))
				continue;

			LayerNode node = (LayerNode)item.userData;
			MapDescriptor2 map = node.source;

			//
			// collect group items
			//
			if(map == null)
			{
				// Group items are revisited in the second loop.
				buffer.add(item);
				continue;
			}

			// get descriptor state
			boolean current = map.equals(currentMap());
			boolean downloaded = map.isDownloadable();
			boolean containsPosition = position != null && map.contains(position);

			// apply new descriptor label and icon
			this.set(item.index,map.getFormattedNickname(true),commands2.buildCommand(node, containsPosition, current));

			// choose current map as default selection
			if(current && indexDefault == -1)
				indexDefault = item.index;

			// collect flags for list groups
			String groupName = mapNames.getGroupOf(map.getFormattedNickname(false), map.isOverlay());

			// Maps with no group add no flags, so a group whose maps are all ungrouped keeps its
			// label.
			if(groupName != null)
			{
				MapFlags flags = hashtable.get(groupName);

				if(flags == null)
				{
					flags = new MapFlags();
					hashtable.put(groupName,flags);
				}

				flags.merge(containsPosition,downloaded);
			}
		}

		//
		// update group object labels
		//
		for(final ListItem item : buffer)
		{
			// The group item's label must equal the group name used as the key when collecting
			// flags.
			String label = item.text;

			MapFlags flags = hashtable.get(label);

			if(flags != null)
			{
				this.set(item.index,label,commands2.buildCommand((LayerNode)item.userData, flags.getSelected(), false));
			}
		}

		//
		// apply default selection (only once)
		//
		if(firstLoad && indexDefault != -1)
		{
			// Default selection happens once per browser instance, on the first refresh that finds
			// the current map.
			firstLoad = false;
			scrollTo(indexDefault, true);
		}

	}

	private void showDetails(MapDescriptor2 map)
	{
		new ProgressScreen((MapAtlas)map).show();
	}
	
	/**
	 * Activates the specified map descriptor. This method gets called to handle
	 * the map activation command.
	 *
	 * @param map map descriptor to activate
	 */
	abstract public void activateMap(MapDescriptor2 map) throws Exception;

	/**
	 * Invoked before a map loader processes the specified map.
	 * @param map descriptor of the processed map
	 */
	public abstract void onMapOpened(MapDescriptor2 map);

	/**
	 * Invoked after a map loader has processed the specified map.
	 * @param map descriptor of the processed map
	 */
	public abstract void onMapAdded(MapDescriptor2 map);
	
	/**
	 * Returns current map descriptor.
	 */
	abstract public MapDescriptor2 currentMap();

	public abstract void showLoading();

	public abstract void hideLoading();

	/*
	 * nested classes
	 */
	/**
	 * Form to edit the online key of a map atlas.
	 */
	static class ProgressScreen extends Form implements CommandListener
	{
		/**
		 * Edits a map atlas's online key. The key is saved when the form is left with back.
		 */
		private static final Command backCommand = DisplayManager.BACK_COMMAND; 
		private StringItem infoItem;
		private TextField gaugeItem;

		private ProgressScreen self = this;
		private MapAtlas mapItem;

		public ProgressScreen(MapAtlas atlas)
		{
			super(StringTable.pH);

			this.setTicker(null);
		
			addCommand(backCommand);
			setCommandListener(this);

			mapItem = atlas;
		}

		public void show()
		{
			this.infoItem = new StringItem(null,StringTable.pI);
			this.append(infoItem);
			
			// The key field holds at most 64 characters with input constraint 1.
			this.gaugeItem = new TextField(null,mapItem.getOnlineKey(), 64, 1);
			this.append(gaugeItem);
			
			DisplayManager.getDisplay().setCurrentDisplayable(this);
		}
		
		public void finish()
		{
			this.setTicker(null);

			DisplayManager.getDisplay().setCurrentDisplayable((Displayable) DisplayManager.getInstance().canvas);
		}

		@Override
		public void commandAction(Command cmd,Displayable dialog)
		{
			try
			{
				if(cmd == backCommand)
				{
					// The form is closed before the key is saved; a failure while saving is
					// reported, not rethrown.
					finish();
					mapItem.setOnlineKey(gaugeItem.getString());
				}
			}
			catch(Exception ex)
			{
				Logger.reportException(ex);
			}
		}
	}

	/**
	 * Flag collector for map list groups.
	 */
	static class MapFlags
	{
		/**
		 * Accumulates flags over all maps in a group: once a flag is true it stays true.
		 */
		private boolean selected, downloaded;

		/**
		 * Merges the specified flags with the stored flag collection.
		 *
		 * @param s new selected flag
		 * @param d new downloaded flag
		 */
		public void merge(boolean s, boolean d)
		{
			// Example: merge(false, true) then merge(true, false) leaves both selected and
			// downloaded true.
			if(!this.selected)
				this.selected = s;

			if(!this.downloaded)
				this.downloaded = d;
		}

		
		/**
		 * Used as the "contains position" flag for the group icon.
		 */
		public boolean getSelected()
		{
			return selected;
		}
	}
}
