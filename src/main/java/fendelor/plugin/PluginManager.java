/*
 * Creates and tears down the application's fixed set of plug-ins around one shared host. loadAll
 * stores the host in a static field and then constructs one anonymous ExtPlugin per plug-in. Each
 * constructor uses a stored property, a default and an optional licence node to decide whether to
 * call initialize at once, and each initialize passes the stored host to a plug-in's start method.
 * unloadAll stops, resets or closes a list of plug-in services and then clears the host.
 */
package fendelor.plugin;

import shared.onyx.util.Logger;
import shared.onyx.util.MenuItem2;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.DeviceInfo;
import fendelor.contacts.NmsScreen;
import fendelor.contacts.NmsService;
import fendelor.license.LicenseManager;
import fendelor.license.Node;
import fendelor.license.NodeRegistry;
import fendelor.plugin.cluster.ClusterPlugin;
import fendelor.plugin.data.DataPlugin;
import fendelor.plugin.license.LicensePlugin;
import fendelor.plugin.map.MapPlugin;
import fendelor.navigation2.StartNavigation;
import fendelor.plugin.poi.PoiPlugin;
import fendelor.tracks.TrackSearch;
import app.waypoints.WaypointsController;
import fendelor.store.PropertyManager;

public class PluginManager
{
	/**
	 * Read by every initializer below; loadAll sets it and unloadAll nulls it, so initializers
	 * only see a host between those two calls.
	 */
	static AppHost app;
	
	public static void unloadAll()
	{
		MapPlugin.stop(app);
		TrackSearch.stop(app);
		WaypointsController.destroy(app);
		
		ClusterPlugin.reset();
		DataPlugin.close(app);
		NmsService.close();
		app = null;
	}
	
	public static void loadAll(AppHost host)
	{
		// Set before any ExtPlugin is built, because the constructors may call initialize
		// immediately and those read this field.
		app = host;
		
		int screenWidth = host.getScreenWidth();
		
		// create and initialize necessary plug-ins
		
		new ExtPlugin(MapPlugin.name(), true, false)
		{
			public void initialize()
			{
				MapPlugin.start(app);
			}
		};
		
		// Two plug-ins are only built when a given bit of the getScreenWidth value is set.
		if ((screenWidth & 0x0004) != 0)
		{
			new ExtPlugin(TrackSearch.name(), AppContext.isEnabled(), false)
			{
				public void initialize()
				{
					TrackSearch.start(app);
				}
			};
		}
		
		if ((screenWidth & 0x0010) != 0)
		{
			new ExtPlugin(WaypointsController.getTitle(), true, false)
			{
				public void initialize()
				{
					WaypointsController.init(app);
				}				
			};
		}
		
		new ExtPlugin(PoiPlugin.name(), DeviceInfo.isVendor(9), false)
		{
			public void initialize()
			{
				PoiPlugin.start(app);
			}
		};
		
		new ExtPlugin(ClusterPlugin.name(), true, false)
		{
			public void initialize()
			{
				ClusterPlugin.start(app);
			}
		};

		// With a node, loading also needs a licence for that node; an unlicensed plug-in is
		// neither initialized nor marked deactivated.
		new ExtPlugin(LicensePlugin.name(), true, false, NodeRegistry.NODE_16)
		{
			public void initialize()
				throws Exception
			{
				LicensePlugin.start(app);
			}
		};

		new ExtPlugin("NMS", true, false)
		{
			public void initialize()
				throws Exception
			{
				NmsScreen.start(app);
			}
		};

		new ExtPlugin(StartNavigation.name(), DeviceInfo.isVendor(9), false, NodeRegistry.NODE_16)
		{
			public void initialize()
				throws Exception
			{
				StartNavigation.start(app);
			}
		};
	}

	/**
	 * Loads itself while being constructed; subclasses override initialize with the actual start
	 * call.
	 */
	public static class ExtPlugin
		implements Plugin
	{
		private String name;
		/**
		 * deactivated holds the switch read from the property or default; initialized becomes true
		 * only after initialize returns without throwing.
		 */
		private boolean deactivated;
		private boolean initialized;
		
		public String getName()
		{
			return name;
		}

		public ExtPlugin(String name, boolean defaultValue, boolean important)
		{
			this(name, defaultValue, important, null);
		}
		
		public ExtPlugin(String name, boolean defaultValue, boolean important, Node node)
		{
			// Example: a plug-in named NMS reads and writes the property ext.NMS.
			final String property = "ext." + name;
			
			try
			{
				this.name = name;
				
				String active = PropertyManager.getInstance().getValueOrDefault(property, defaultValue ? "true" : "false");
				// Important plug-ins register the switch together with a MenuItem2 and then
				// re-read it through getValue, replacing the earlier read.
				if (important) 
				{
					PropertyManager.getInstance().register(
							property, 
							defaultValue ? "true" : "false", 
							new MenuItem2(128, 2, 10, property, "Plugin ein- ausschalten"));
					active = PropertyManager.getInstance().getValue(property);
				}
				// Plug-ins without a registered setting follow their stored property, else their default value.
				deactivated = !active.equals("true");
				
				boolean lizenziert = true;
				if(node != null)
				{
					node.addTag(this);
					lizenziert = LicenseManager.getInstance().hasLicenseForContent(node);
				}
				
				// initialize runs inside this constructor, so a subclass's override runs before
				// that subclass's own constructor body; the anonymous subclasses here have none.
				if (lizenziert && !deactivated)
				{
					initialize();
					initialized = true;
				}
			}
			catch (Exception ex)
			{
				// initialized stays false, and false is written to the property so later reads of
				// it show the plug-in as switched off.
				Logger.reportError("Fehler beim Initialisieren des Plugins \"" + name + "\"\nPlugin wurde deaktiviert!", ex);
				try
				{
					PropertyManager.getInstance().putValue(property, "false");
				}
				catch (Exception ex1) {}
			}
		}
		
		public void initialize()
			throws Exception
		{
		}
		
		/**
		 * Deferred loading: initializes a plug-in that is neither deactivated nor initialized,
		 * without rechecking any licence node, and logs failures instead of throwing.
		 */
		public void run()
		{
			try
			{
				if (deactivated)
				{
					Logger.logError("#Plugin " + name + ": requestInitPlugin() - deactivated.");
					return;
				}
				
				if (initialized)
				{
					Logger.logError("#Plugin " + name + ": requestInitPlugin() - already initialized.");
					return;
				}
				
				initialize();
				initialized = true;
			}
			catch (Exception ex)
			{
				Logger.logErrorWithCause("#Plugin " + name + ": requestInitPlugin()", ex);
			}
		}
	}
}
