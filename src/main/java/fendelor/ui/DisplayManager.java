/*
 * Keeps one shared DisplayManager that ties the platform display to a DisplayNavigator host, a
 * LayeredCanvas, the backlight and the busy indicator, and exposes most of that through static
 * methods. init, or getHost running it lazily from a MIDlet app, must come before the posting
 * calls do anything: runOnUi and runDelayed silently drop their Runnable until a host with a
 * display exists. applySettings registers display, 3D and tracking settings with PropertyManager,
 * builds the canvas and applies the stored backlight choice through accept. dispose clears the
 * canvas layers and drops the instance, so a later getInstance builds a fresh one with no host or
 * canvas.
 */
package fendelor.ui;

import java.util.TimerTask;

import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.DisplayController;
import javax.microedition.ui.Displayable;
import javax.microedition.ui.Font;
import javax.microedition.midlet.MIDlet;

import onyx.android.AndroidPlatform;
import onyx.draw.ViewTransform;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.ui.Screen;
import shared.onyx.util.ChoiceValidator;
import shared.onyx.util.TextSink;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.IntRangeValidator;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.TaskExecutor;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import fendelor.geo.HeadingTracker;
import app.map3.MapView3;
import fendelor.store.BackLight;
import fendelor.store.PropertyManager;

public class DisplayManager implements TextSink
{
	/**
	 * The ticker attached to the canvas, or null. setTickerText creates one only when none is set,
	 * so a second call with isOn true keeps the first text.
	 */
	private static Ticker ticker;
	
	public static boolean		  isCancelled() {return BusyIndicator.getInstance().isCancelled();}

	/**
	 * Works on the UI thread through runOnUi. The instance and canvas are checked again inside the
	 * Runnable because dispose may clear them before it runs. Turning on while a ticker exists, or
	 * off while none exists, does nothing.
	 */
	public static void setTickerText(final boolean isOn, final String tickerText)
	{
			if (instance == null)
				return;
			
			DisplayManager.runOnUi(new Runnable(){
				public  void run()
				{
					if (instance != null)
					{
						if (instance.canvas == null)
							return;
						
						if (isOn && (ticker == null))
						{
							ticker = new Ticker(tickerText);
							instance.canvas.setTicker(ticker);
						}
						if (!isOn && (ticker != null)) {
							instance.canvas.setTicker(null);
							ticker = null;
						}							
					}
				}
			});
			}

	/**
	 * Built once from StringTable.backLabel. LayeredCanvas copies this object when its class loads
	 * and compares commands to it by identity, so reassigning backCommand later does not change
	 * what the canvas treats as back.
	 */
	public static Command defaultFont =  new Command(StringTable.backLabel, 2, 1);

	/** The back command, the same object as defaultFont. */
	public static Command backCommand = defaultFont;
	public static Command BACK_COMMAND = defaultFont;

	/** The select command of lists. */
	public static final Command selectCommand = javax.microedition.ui.ListScreen.SELECT_COMMAND;

	/**
	 * Set by init(DisplayController). Nothing here clears it, not even dispose.
	 */
	public static boolean		  initialized;

	public static boolean threeDSupported;
	public static boolean fullscreenMode;
	/**
	 * Cleared by applySettings. isNavigating also reports true when a map view is zoomed or the
	 * heading offset is non-zero.
	 */
	public static boolean navigating;
	/**
	 * Passed with the canvas size to ViewTransform.configure by configureTransform.
	 */
	public static int screenScale;
	/**
	 * How much the display is higher than the canvas, as the splash measured it.
	 */
	public static int heightOffset;
	
	/**
	 * Does nothing unless the canvas exists and holds at least one layer. Showing first navigates
	 * the host to the canvas so the indicator appears over it; hiding leaves the current screen as
	 * it is.
	 */
	public static void setBusy( boolean isBusy )
	{
		Screen layer = instance.canvas != null ? instance.canvas.getTopLayer() : null;
		
		if (layer != null)
		{						
			if (isBusy)
			{
				instance.host.navigateTo(instance.canvas);
				BusyIndicator.getInstance().show(StringTable.busyText);
			}
			else
			{
				BusyIndicator.getInstance().hide();
			}
		}
	}
	
	public static void setMessage( String message )
	{
		BusyIndicator.getInstance().setMessage(message);
	}
	
	public static void setProgress( int value )
	{
		BusyIndicator.getInstance().setProgress(value);		
	}	

	public static final Font fontSmallPlain = Font.getFont(0, 0, Font.smallSize);

	public static final Font fontMediumPlain = Font.getFont(0, 1, Font.smallSize);

	public static final Font fontLargePlain = Font.getFont(0, 4, Font.smallSize);

	public static final Font fontSmallBold = Font.getFont(0, 0, Font.mediumSize);

	public static final Font fontMediumBold = Font.getFont(0, 1, Font.mediumSize);

	public static final Font fontLargeBold = Font.getFont(0, 4, Font.mediumSize);

	public static final Font fontSmallItalic = Font.getFont(0, 0, Font.largeSize);

	public static final Font fontMediumItalic = Font.getFont(0, 1, Font.largeSize);
	
	public static final Font fontLargeItalic = Font.getFont(0, 4, Font.largeSize);
	
	public static Font fontSmall;

	public static Font fontMedium;

	public static Font fontLarge;

	public static int displayMode = 3;

	public static int[] shadowColors = { -1594875664 };

	public static int[] highlightColors = { -1594875664 };

	public static int backgroundColor = 342120;

	public static int foregroundColor = 427714;

	/**
	 * Created by init(DisplayController). Every static poster checks it together with its display
	 * before posting.
	 */
	public DisplayNavigator			host;

	public static 	   DisplayManager instance = new DisplayManager();
	
	public BackLight backLight;
	
	/**
	 * Created by applySettings. While it is null the size getters return 0 and setBusy and
	 * setTickerText do nothing.
	 */
	public LayeredCanvas canvas = null;

	static int pendingState = 0;	
	
	/**
	 * Reads the static instance rather than this object, so it reports the shared canvas's larger
	 * side; for example, a 320 by 480 canvas gives 480.
	 */
	public final int getLargerDimension()
	{
		if (instance.canvas != null)
		{
			return instance.canvas.screenHeight2 > instance.canvas.screenWidth2 ? instance.canvas.screenHeight2
					: instance.canvas.screenWidth2;
		}
		
		return 0;
	}
	
	public final int getCanvasHeight()
	{
		if (instance.canvas != null)
		{
			return instance.canvas.screenHeight2;
		}
		
		return 0;
	}	
	
	public final int getCanvasWidth()
	{
		if (instance.canvas != null)
		{
			return instance.canvas.screenWidth2;
		}
		
		return 0;
	}
	
	public static boolean isNavigating()
	{
		boolean anyZoomed = MapView3.anyZoomed();
		return anyZoomed || (HeadingTracker.getOffset() != 0) || navigating;
	}

	private static long lastEventTime = 0;

	/**
	 * Chooses style 1 when PropertyManager reports the men.cur.item.bold key and style 0
	 * otherwise. If that lookup throws, style 1 is used.
	 */
	private static Font getItemFont(int size)
	{
		try
		{
			if (PropertyManager.getInstance().contains("men.cur.item.bold"))
			{
				return Font.getFont(0, 1, size);
			}
			else
			{
				return Font.getFont(0, 0, size);
			}
		}
		catch (Exception e)
		{
			return Font.getFont(0, 1, size);
		}
	}

	/**
	 * Must follow init, because it reads backLight, and because the LayeredCanvas constructor asks
	 * getHost for the display when the canvas has no size yet. Each setting is registered through
	 * saveAsync with a default value and a menu item.
	 */
	public void applySettings()
	{
		navigating = false;

		// With a backLight level of -1 the display light item has no validator and defaults to the
		// false string. Otherwise it is a choice item defaulting to 0. DisplayManager passes
		// itself as the item's TextSink.
		if (backLight.getLevel() == -1)
		{
			MenuItem2 item = new MenuItem2(320, 2, 2, StringTable.displayLightTitle, StringTable.displayLightText, MenuItem2.NO_VALIDATOR, this);
			PropertyManager.getInstance().saveAsync("display light", DeviceInfo.getInstance().falseString, item);
		}
		else
		{
			MenuItem2 item = new MenuItem2(320, 3, 2, StringTable.displayLightTitle, StringTable.displayLightText, new ChoiceValidator(
					StringTable.displayLightChoices), this);
			PropertyManager.getInstance().saveAsync("display light", "0", item);
		}

		// Applies the value stored now, which may differ from the default just passed to
		// saveAsync.
		this.accept("display light");

		PropertyManager.getInstance().saveAsync("men.cur.item.bold", "true",
				new MenuItem2(256, 2, 170, StringTable.boldItemTitle, StringTable.boldItemText));

		// Resolved once here. A later change to the bold setting does not reach these fields until
		// applySettings runs again.
		fontSmall = getItemFont(Font.smallSize);
		fontMedium = getItemFont(Font.mediumSize);
		fontLarge = getItemFont(Font.largeSize);
		PropertyManager.getInstance().saveAsync("trk.prepath", "true",
				new MenuItem2(2, 2, 2, StringTable.prePathTitle, StringTable.prePathText, null, PropertyManager.logger));
		PropertyManager.getInstance().saveAsync("trk.navigation", "2",
				new MenuItem2(2, 3, 2, StringTable.navigationTitle, StringTable.navigationText, new ChoiceValidator(StringTable.navigationChoices), PropertyManager.logger));

		// A new canvas on each call. It is not shown here; attachCanvas navigates the host to it.
		canvas = new LayeredCanvas();

		threeDSupported = canvas.b();

		PropertyManager.getInstance().saveAsync("prop_3d_usecache", "true",
				new MenuItem2(8256, 2, 2, StringTable.useCacheTitle, StringTable.useCacheText, null, null));

		PropertyManager.getInstance().saveAsync("prop_3d_heightfactor", "100",
				new MenuItem2(8256, 3, 2, StringTable.heightFactorTitle, StringTable.heightFactorText, new IntRangeValidator(50,
						200), null));

		PropertyManager.getInstance().saveAsync("prop_3d_shadow_dist", "true",
				new MenuItem2(8256, 2, 2, StringTable.shadowDistTitle, StringTable.shadowDistText, null, PropertyManager.logger));

		PropertyManager.getInstance().saveAsync("prop_3d_fps_normal", "20",
				new MenuItem2(8256, 3, 2, StringTable.fpsNormalTitle, StringTable.fpsText, new IntRangeValidator(5,
						30), null));

		PropertyManager.getInstance().saveAsync("prop_3d_fps_navigation", "10",
				new MenuItem2(8256, 3, 2, StringTable.fpsNavigationTitle, StringTable.fpsText , new IntRangeValidator(2,
						20), null));

		// The not-supported entry is registered only when the platform reports 3D as unsupported.
		if (AndroidPlatform.instance.is3dUnsupported())
			PropertyManager.getInstance().saveAsync("prop_3d_notsupported", "false",
					new MenuItem2(8256, 2, 2, StringTable.notSupportedTitle, StringTable.notSupportedText, null, null));
	}

	/**
	 * The static ticker is dropped too, but initialized and the other static flags keep their
	 * values.
	 */
	public static void dispose()
	{
		if (instance != null && instance.canvas != null)
			instance.canvas.clearLayers();
		
		ticker = null;
		instance = null;
	}
	
	public static DisplayManager getInstance()
	{
		if (instance == null) instance = new DisplayManager();
		return instance;
	}
	
	/**
	 * Drops r without running it when there is no instance, host or display, for example before
	 * init or after dispose.
	 */
	public static void runOnUi(Runnable r)
	{
		if (instance != null && instance.host != null && instance.host.display != null)
			instance.host.display.runOnUiThread(r);
	}
	
	public static void runDelayed(final Runnable r, int delayMs)
	{
		if (instance != null && instance.host != null && instance.host.display != null)
			instance.postRunnable(r, delayMs);
	}
	
	/**
	 * A delay of 0 or less posts r at once. A positive delay schedules a TimerTask on the default
	 * executor, and that task calls runOnUi when it fires, so the host and display are checked
	 * again at that moment.
	 */
	private void postRunnable(final Runnable r, int delayMs)
	{
		if (delayMs <= 0)
			host.display.runOnUiThread(r);
		else
			TaskExecutor.execute(new TimerTask()
			{
				public void run()
				{
					runOnUi(r);
				}
				
			}, ExecutorId.DEFAULT, delayMs);		
	}
	
	/**
	 * Replaces any existing host. A BackLight that fails to build is only logged, and backLight
	 * keeps its previous value. fullscreenMode is only ever switched on here, never off.
	 */
	public static void init(DisplayController display)
	{
		getInstance().host = new DisplayNavigator(display);		
		
		try
		{
			instance.backLight = BackLight.create(instance.host.getDisplay());
		} catch (Exception e) {
			Logger.logErrorWithCause(" BackLight:", e);
		}
		
		initialized = true;
		
		if(DeviceInfo.getInstance().hasFlag(16)){
			fullscreenMode = true;
		}
		
	}

	/**
	 * Runs r on the UI thread, as runOnUi.
	 */
	public static void init(Runnable r)
	{
		runOnUi(r);
	}

	/**
	 * Shows entry, as handleItemSelect.
	 */
	public static void init(Displayable entry)
	{
		handleItemSelect(entry);
	}

	/**
	 * Runs init with the MIDlet's display when no host exists. If the app is not a MIDlet, the
	 * returned host stays null.
	 */
	public static DisplayNavigator getHost()
	{
		DisplayManager manager = getInstance();	
		
		if (manager.host == null)
		{
			if (AppContext.getApp() instanceof MIDlet)
			{		
				MIDlet midlet = (MIDlet) AppContext.getApp();
				
				init(DisplayController.getInstance(midlet));
			}
		}		
		
		return manager.host;
	}
	
	/**
	 * The display of the host; null when there is no host.
	 */
	public static DisplayController getDisplay()
	{
		DisplayNavigator host = getHost();
		return host != null ? host.getDisplay() : null;
	}

	public static void runOnUiThread(Runnable r)
	{
		runOnUi(r);
	}

	/**
	 * An instance method, but it navigates through the shared host that getHost returns.
	 */
	public void show(Object screen)
	{
		getHost().navigateTo(screen);
	}

	public static void attachCanvas()
	{
		getHost().navigateTo( getInstance().canvas );
	}

	public void turnBacklightOn()
	{
		instance.backLight.start();
	}	

	/**
	 * Re-applies the stored display light choice. Any exception from accept is logged instead of
	 * thrown.
	 */
	public void restoreBacklight()
	{
		try
		{
			this.accept("display light");
		}
		catch (Exception e)
		{
			Logger.logError("backLightDefault() " + e);
		}
	}

	/**
	 * Only the display light key is handled; other messages are ignored. A stored false or 0 stops
	 * the light, and 1 sets level 50. Any other value, including null or 2, sets level 100. In
	 * both level cases the light is then started.
	 */
	@Override
	public void accept(String msg)
	{
		if (msg.equals("display light"))
		{
			String dash = PropertyManager.getInstance().getString(msg);

			if ("false".equals(dash) || "0".equals(dash))
			{
				instance.backLight.stop();
			}
			else
			{
				if ("1".equals(dash))
				{
					instance.backLight.setLevel(50);
				}
				else
				{
					instance.backLight.setLevel(100);
				}
				
				instance.backLight.start();
			}
		}
	}

	public void configureTransform()
	{
		ViewTransform.configure(canvas.getScreenWidth(), canvas.getScreenHeight(), DisplayManager.screenScale);
	}
		
	/**
	 * When the entry has a Widget, the widget is shown in place and true is returned. Otherwise
	 * the host navigates to the entry, even a null one, and false is returned.
	 */
	public static boolean handleItemSelect( Displayable entry )
	{
		if (entry != null)
		{
			Widget widget = entry.getWidget();
			if(widget != null)
			{
				widget.show();
				return true;
			}
		}		
		
		getHost().navigateTo( entry );
		
		return false;
	}	
	
	/**
	 * Counterpart of handleItemSelect that hides the widget. Without a widget nothing happens and
	 * false is returned.
	 */
	public static boolean handleItemRelease( Displayable entry )
	{
		if (entry != null)
		{
			Widget widget = entry.getWidget();
			if(widget != null)
			{
				widget.hide();
				return true;
			}
		}				
		
		return false;
	}	

};
