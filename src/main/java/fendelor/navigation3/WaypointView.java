/*
 * Builds an editing form for a Poi with photo actions, description, website, phone, address,
 * category list, an image with load/save/clear buttons, and coordinate and direction-icon
 * sub-forms. The constructor takes read-only from poi.isHidden() and calls buildUi, which appends
 * the items in a fixed order. loadPage opens the image in a background task whose finish step
 * calls startPlayback, and startPlayback inserts, swaps or deletes the image item at index
 * viewMode and rebuilds the button row at index 2. getConfig writes the current field values back
 * into the Poi.
 */
package fendelor.navigation3;

import javax.microedition.ui.Form;
import javax.microedition.ui.Image;
import javax.microedition.ui.IconLabelItem;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.ListScreen;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;

import device.media.MediaHost;

import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.microedition.lcdui.KeyedList;
import shared.onyx.microedition.lcdui.RowCell;
import shared.onyx.nav.NavPoint;
import shared.onyx.poi.Anchor;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiHandler;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.service.Callback;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import fendelor.apps.common.AppContext;
import fendelor.geo.CoordinateForm;
import fendelor.navigation.NavIcons;
import fendelor.navigation.poi.PoiTypeForm;
import fendelor.store.PropertyManager;
import fendelor.ui.DisplayManager;

/**
 * WaypointView is the screen for viewing and editing a waypoint. It builds
 * its layout from form items and optionally loads the waypoint image.
 */

public abstract class WaypointView extends Form implements CommandListener {
	/**
	 * Shared by every instance; OK is added only when the waypoint is editable.
	 */
	public static final Command BACK_COMMAND = new Command(StringTable.back, 2, 0);
	public static final Command OK_COMMAND = new Command(StringTable.ok, 4, 1);

	/**
	 * Image last opened by the background task in loadPage; startPlayback drops it when the url is
	 * empty.
	 */
	private Image pageImage;
	TextField contentPanel;
	private CoordinateForm locationTracker;
	private PoiTypeForm navigationTracker;
	/**
	 * Form index at which the image item is inserted, replaced or deleted.
	 */
	private int viewMode=3;
	private KeyedList stateChoice=null;
	/**
	 * True while an image item sits at index viewMode; startPlayback uses it to choose between
	 * insert, set and delete.
	 */
	private boolean tickerVisible=false;
	/**
	 * Image path that getConfig writes back; load, save and clear all update it.
	 */
	String pageUrl=null;
	Poi config=null;	
	String mediaPath=null;
	/**
	 * Set to the form width in the constructor and passed to every media-store open call.
	 */
	private int mediaCount;

	public WaypointView(String s, Poi poi) {
		super(s);
                // Read-only means no OK command, disabled fields and no initial image button row.
                boolean readonly = poi.isHidden();
		try {
			// If the media path lookup throws, the exception is swallowed and mediaPath stays null
			// for the later receive and send calls.
			mediaPath = AppContext.getApp().getPath("media");
		} catch(Exception ex){ 
			ex.getMessage();
		}
		addCommand(BACK_COMMAND);
		if(!readonly) {
			addCommand(OK_COMMAND);
		}
		setCommandListener(this);
		setTicker(null);
		config = poi;
		// Read once here, so later width changes do not reach loadPage.
		mediaCount = getWidth();
		
		buildUi(readonly);
	}

	private void buildUi(boolean readonly) {
		try {
			if (config == null) {
				config = new Poi();
	    	}
			Poi poi = config;
		
			// Forwards every item change to the coordinate form; when the category list moves to
			// anything but navigationPoint, a selected direction icon is reset to none, so
			// category and icon stay in step with onSelectionChanged below.
			setItemStateListener(new ItemStateListener() {
	    	@Override
	    	public void itemStateChanged(Item field) {
	    		if (locationTracker != null) {
	    			locationTracker.itemStateChanged(field);
	    		}
	
	    		// if the user changes the POI category away from labeled waypoint,
	    		// clear the directional icon
	    		if (field == stateChoice) {
					if (stateChoice.getSelectedItem() != PoiTypes.getInstance().navigationPoint) {
						if (navigationTracker.refresh() != NavIcons.none) {
		    				navigationTracker.setSelected(NavIcons.none);
						}
	    			}
	    		}
	    	}			
	    }
		);
	        
			// Each photo handler becomes an activatable entry that passes the whole Poi to that
			// handler.
			if(poi.getPhotos()!=null) {
				for(final PoiHandler handler: poi.getPhotos()) {
					append(new ActivatableItem(null, handler.getName()) {
						@Override
						protected void onActivate() {
							handler.handle(config);						
						}
					});
				}		
			}
			
			// Description field holds up to 200 characters.
			contentPanel=new TextField(StringTable.description,poi.getDescription(),200,1);
			contentPanel.setEnabled(!readonly);
			append(contentPanel);

			final String website=poi.getWebsite();
			if(website!=null && website.length()>0) {
				// An address under 30 characters is shown as-is; a longer one is labelled "WWW"
				// but still opens the full address.
				append(new ActivatableItem(null, website.length()<30 ? website : "WWW") {
					@Override
					protected void onActivate() {
						AppContext.getApp().getPlatform().openUrl(website);
					}});
			}
			final String phone=poi.getPhone();
			if(phone!=null && phone.length()>0) {
				append(new ActivatableItem(null, phone) {
					@Override
					protected void onActivate() {
						// The number is opened through the platform with a "tel: " prefix.
						AppContext.getApp().getPlatform().openUrl("tel: "+phone);
					}
				});
			}		
			final String address=poi.getAddress();
			if(address!=null && address.length()>0) {
				append(new StringItem(null, address));
			}
			// Category list over the map POI types, preselected with the type whose id matches the
			// Poi's category.
			stateChoice=new KeyedList(StringTable.category, PoiTypes.getInstance().getMapPois().cast());
			stateChoice.select(PoiTypes.getInstance().findPoiById(poi.getCategory()));

			if(readonly) {
				stateChoice.add(false);
			}
			append(stateChoice);

			pageUrl=poi.getImagePath();
		   	// Starts loading a stored image now; with an empty or null path nothing is loaded.
		   	loadPage(pageUrl,mediaCount);

		   	// Read-only forms get no button row here; with an image path the row also carries the
		   	// clear button.
		   	if(!readonly) {
			   	if(poi.getImagePath()=="" || poi.getImagePath()==null) {
			   		buildMenu(false,true);
			   	} else {
			   		buildMenu(true,true);
			   	}
			} 
		   	
		   	// config was made non-null above, so the coordinate comes from its anchor.
		   	Coordinate coordinate = config!=null ? config.getAnchor().getPoint() : AppContext.getApp().getMapController().getBottomPoint();
		   	
		   	locationTracker = new CoordinateForm(coordinate);
	        // The coordinate form and the direction-icon form each persist through PropertyManager
	        // under their own keys.
	        locationTracker.setStore("coordinate", PropertyManager.getInstance());
	        locationTracker.attach(this);
	        locationTracker.setEditable(!readonly);
	        
	        // switch the POI category between waypoint and labeled waypoint
	        // when a directional icon is added or removed
	        navigationTracker = new PoiTypeForm(poi.getDetails()) {
	    		@Override
	    		protected void onSelectionChanged(NavPoint lastSelection, NavPoint newSelection) {    		
	        		// Only a change between having and not having an icon switches the category:
	        		// none to icon selects navigationPoint, icon to none selects waypoint, and
	        		// swapping one icon for another leaves the category alone.
	        		boolean hadNavIcon = lastSelection!=null && lastSelection != NavIcons.none;
	        		boolean hasNavIcon = newSelection!=null && newSelection != NavIcons.none;

	        		PoiTypes.PoiType poiToSet = null;
	        		
					if (hadNavIcon != hasNavIcon) {
						poiToSet = hasNavIcon ? PoiTypes.getInstance().navigationPoint : PoiTypes.getInstance().waypoint;
					}	
					
					if (poiToSet!=null) {
						stateChoice.select(poiToSet);		
					}
				}
	    	};
	        
	        navigationTracker.setStore("navinfo", PropertyManager.getInstance());
	        navigationTracker.attach(this);
	        navigationTracker.setTableEnabled(!readonly);
		} catch (Exception ex) {
			// Any exception ends building at that point and is logged, so items after it are
			// missing from the form.
			Logger.logErrorWithCause("WaypointView", ex);
		}
	}	
	
	private ActivatableItem createLoadCommand() {
		return new ActivatableItem(StringTable.image, StringTable.loadImage) {
    		@Override
    		protected void onActivate() {
    			try {
	    			// The media store calls back with the chosen url; null leaves the current
	    			// image and path unchanged.
	    			MediaHost.getInstance().getMediaStore().receive(new Callback() {
	    				@Override
	    				public void onResult(String mediaUrl) {
	    					if(mediaUrl!=null) {
	    						pageUrl=mediaUrl;
	    						loadPage(mediaUrl,mediaCount);
	    					}
	    				}
	    						   
					},mediaPath);   		
    			} catch (Exception ex) {
    			// Failures starting the receive are only logged.
    			Logger.writeLine("(1)file nicht da:"+ex);
    			} 
	   		};
    	};
	}
	
	private ActivatableItem createSaveCommand() {
		return new ActivatableItem(" ", StringTable.saveImage) {
    		@Override
    		protected void onActivate() {   					
    			try {
	    			// Same flow as load but through send; a returned url becomes the new image
	    			// path and is reloaded.
	    			MediaHost.getInstance().getMediaStore().send(new Callback() {
	    				@Override
	    				public void onResult(String mediaUrl) {
	    					if(mediaUrl!=null) {
	    						pageUrl=mediaUrl;
	    						loadPage(mediaUrl,mediaCount);
	    					}
	    				}
					},mediaPath);
	    		} catch(Exception ex) {
	    			Logger.writeLine("(2)file nicht da: "+ex);
	    		}
	   		};
    	};
    }
	
	/** 
	 * Clear button for the image
	 */
	private ActivatableItem createClearCommand() {
		return new ActivatableItem(" ", "x") {
       		@Override
       		protected void onActivate() {
       			// An empty path makes loadPage remove a shown image, and getConfig then stores an
       			// empty image path.
       			pageUrl="";
				loadPage("",mediaCount); 
       		};
        };
    }
	/**
	 * Builds a load/save row, adding a clear cell of weight 1 after the two cells of weight 100
	 * when withoutClear is true. The first call appends the row; later calls overwrite form index
	 * 2 with the new row.
	 */
	private ButtonRow buildMenu(boolean withoutClear, boolean firstTime) {
		ActivatableItem loadCommand = createLoadCommand();
	    ActivatableItem saveCommand = createSaveCommand();

    	ButtonRow r;
	    
	    if (withoutClear) {
		    ActivatableItem clearCommand = createClearCommand();
		    r = new ButtonRow(new RowCell[] {
		    		new RowCell(loadCommand, 100), 
		    		new RowCell(saveCommand, 100),
		    		new RowCell(clearCommand, 1),
		    		});
		    
		    if (firstTime) {
		    	append(r);
		    } else {
		    	set(2,r);	    	
		    }
		    return r;
	    } else {
	    	r = ButtonRow.of(loadCommand, saveCommand);
	    	
	    	if (firstTime) {
		    	append(r);
		    } else {
		    	set(2,r);	    	
		    }
		    return r;
	    }
	}
	/**
	 * Copies description, image path, category, direction icon and anchor into config in that
	 * order. If the coordinate form yields no coordinate it returns null, though the earlier
	 * fields are already written to config.
	 */
	public Poi getConfig()	{
		if(contentPanel!=null) {
			config.setDescription(contentPanel.getString());
		}
		config.setImagePath(pageUrl);

		// A null selection leaves the stored category as it was.
		PoiTypes.PoiType selectedPoi = (PoiTypes.PoiType) stateChoice.getSelectedItem();
		if(selectedPoi!=null) {
			config.setCategory(selectedPoi.getId());
		} 
		
		NavPoint navInfo = navigationTracker.refresh();
		if (navInfo!=null) {
			config.setDetailsSource(navInfo);			
		}
		
		Coordinate nextCoordinate = locationTracker.refresh();
		if (nextCoordinate!=null) {
			config.setAnchor(new Anchor(nextCoordinate));
			return config;
		}
		
		return null;
	}

	/**
	 * Load the image of the given url
	 */
	private void loadPage(final String url, final int mediaCount) {
		// With an empty or null url, a shown image item is removed; otherwise there is nothing to
		// do.
		if(url==null || url.length()==0) {
			if(tickerVisible) {
				startPlayback(null);
			}
			return;
		} else {
			if(url!="") {
				setTicker(new Ticker(StringTable.loadingImage));
			}
			// The image opens in a task; finish hands the url to startPlayback, which updates the
			// form.
			TaskExecutor.execute2(new Task() {
				@Override
				public void execute() {
					pageImage = MediaHost.getInstance().getMediaStore().open(url,mediaCount);
				}

				@Override
				public void finish() {		
					startPlayback(url);
				}
			});
		}
	}
	
	private void startPlayback(final String url) {
			
		// An empty url drops any loaded image, so the item is removed below.
		if(url==null || url.length()==0) {
			pageImage=null;		
			}
		
		if(pageImage!=null) {
			IconLabelItem fieldItem= new IconLabelItem("",pageImage,0,"");
			fieldItem.setIconCommand(ListScreen.SELECT_COMMAND);
			fieldItem.setItemCommandListener(new ItemCommandListener() {
				@Override
				public void commandAction(Command command, Item item) {
					try {
						// Failures opening the image url are ignored.
						AppContext.getApp().getPlatform().openUrl(url);
					} catch (Exception ex){	}
				}
			});

			// A shown image is replaced in place and the row rebuilt with the clear button;
			// otherwise the flag is set and the item inserted at viewMode.
			if(tickerVisible) {
				buildMenu(tickerVisible,false);
				set(viewMode,fieldItem);
			} else {
				tickerVisible=true;
				buildMenu(tickerVisible,false);
				insert(viewMode,fieldItem);
				
			}
		} else if(tickerVisible) {
			// With no image but one still shown, the row loses its clear button and the item at
			// viewMode is deleted.
			tickerVisible=false;
			buildMenu(tickerVisible,false);
			delete(viewMode);
		}
		// Removes the loading ticker set in loadPage.
		if(url!="") {
			setTicker(null);
		}
	}
		
	public void showOnDisplay() {
		DisplayManager.getHost().show(this);
	}
}
