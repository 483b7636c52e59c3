/*
 * Draws the current list of points of interest onto the map and handles presses, taps and long
 * presses on them. PoiManager passes each new PoiCollection to this pane on the UI thread, where
 * themeListener drops it if its projection is not the current route cursor and otherwise hands it
 * to updateAnchor. updateAnchor stores the list in the static pois field and, while tracking, may
 * select the POI nearest the view centre and write a distance label to the app settings. paintPois
 * draws the POIs in reverse order with the selected one last, culling icons against the rotated
 * view bounds that updateBounds keeps in minX..maxY.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.midlet.MIDlet;

import onyx.android.AndroidPlatform;
import onyx.draw.ViewTransform;
import shared.onyx.airspace.AirspaceShape;
import shared.onyx.tour.Tour;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.Listener;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.util.ChoiceValidator;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MathUtil;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.TextSink;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.MapController;
import fendelor.apps.common.SettingsSink;
import fendelor.geo.CoordinateText;
import app.poi.PoiLoadListener;
import app.poi.PoiManager;
import fendelor.store.AffineMatrix;
import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;
import fendelor.tours.search.TourDownloader;
import fendelor.ui.Dialogs;
import fendelor.menu.tour.TourInfo;

/**
   Panel for drawing points of interest on the map.
 */
public class PoiDrawingPane extends MapView3 implements TextSink, Listener
{
	/** Size to draw endpoints: the "endpoint.size" setting plus one. */
	public static int endpointSize;
	/**
	 * Static and shared by all instances; holds the last collection given to updateAnchor.
	 */
	protected static PoiCollection poiContainer;
	/**
	 * Static list replaced wholesale by updateAnchor; selectedIndex and hoverIndex are indices
	 * into it, so they must be range-checked after a reload.
	 */
	protected static DynamicArray<Poi> pois = new DynamicArray<Poi>();
	private boolean labelShown;

    /** Square of the "wpt.show_distance" setting. */
    private int showDistanceSq;
	/**
	 * -1 means nothing is selected.
	 */
	protected int selectedIndex = -1;
	/**
	 * Set by onPress to the index of the hit POI, or -1 on a miss; onTap reads it and then sets it
	 * to 0.
	 */
	private int hoverIndex;
	/**
	 * Degrees; used to rebuild transform2 and to rotate each icon in drawPoi.
	 */
	private int rotation;
	protected int[] screenPoint = new int[2];
	/**
	 * minX..maxY bound the four view corners after transform2; drawPoi skips icons whose box lies
	 * wholly outside them.
	 */
	private int minX;
	private int minY;
	private int maxX;
	private int maxY;
	/**
	 * Loaded on the first drawn POI and then kept; its size and offsets drive culling in drawPoi
	 * and the vertical hit offset in findNearestIndex.
	 */
	private Image anchorImage;
	/**
	 * Point of the icon that sits on the anchor: the centre for the ring fallback, or horizontally
	 * centred at 90% of the height for a loaded icon.
	 */
	private int anchorOffsetX;
	private int anchorOffsetY;
	/**
	 * Tap radius in pixels; findNearestIndex divides it by the zoom level before squaring.
	 */
	private final int hitRadius = MIDlet.dpToPx(30);
	/**
	 * Scratch matrix and point reused by includePoint, so that bounds updates allocate nothing.
	 */
	private AffineMatrix transform2 = new AffineMatrix();
	private float[] tmpPoint = new float[2];

	/**
	 * Registers both settings with their defaults ("300" and "1") and calls accept right after
	 * each one, so the fields hold values before any change callback arrives.
	 */
	public PoiDrawingPane(MapListener mapListener)
	{
		super(mapListener);
		try
		{
			setEnabled(true);
			PropertyManager.getInstance().register("wpt.show_distance", "300", new MenuItem2(4, 3,
                    2, StringTable.wptShowDistance, StringTable.wptShowDistanceInfo, MenuItem2.NO_VALIDATOR, this));
			accept("wpt.show_distance");
			PropertyManager.getInstance().register("endpoint.size", "1", new MenuItem2(4,
				3, 2, StringTable.endpointSize, StringTable.endpointSizeInfo, new ChoiceValidator(StringTable.endpointSizeChoices), this));
			accept("endpoint.size");
			// Every new POI list (a category switched on or off) reaches the map at once, on the UI
			// thread as the map's own loads do.
			PoiManager.getInstance().addListener(PoiDrawingPane.class.getName(), new PoiLoadListener()
			{
				@Override
				public void onPoisLoaded(final PoiCollection pois)
				{
					fendelor.ui.DisplayManager.runOnUi(new Runnable()
					{
						public void run()
						{
							themeListener.onPoisLoaded(pois);
						}
					});
				}
			});
		}
		catch (Exception e)
		{
			// On failure the pane is still built, but fields not yet set keep their Java defaults.
			Logger.logError("PoiDrawingPane creation failed " + e);
		}
	}
	/**
	 * Maps one view corner through transform2 and widens the bounds to include it; the casts
	 * truncate toward zero.
	 */
	private void includePoint(int x, int y)
	{
		tmpPoint[0] = x;
		tmpPoint[1] = y;
		transform2.transform(tmpPoint, 0, tmpPoint, 0, 1);
		if (tmpPoint[0] < minX)
		{
			minX = (int)tmpPoint[0];
		}
		if (tmpPoint[0] > maxX)
		{
			maxX = (int)tmpPoint[0];
		}
		if (tmpPoint[1] < minY)
		{
			minY = (int)tmpPoint[1];
		}
		if (tmpPoint[1] > maxY)
		{
			maxY = (int)tmpPoint[1];
		}
	}
	/**
	 * Synchronized; transform2 is rotated only on a scaled platform, with height/2 as the x centre
	 * as elsewhere in this pane. Bounds are always recomputed.
	 */
	public synchronized void setRotation(int deg)
	{
		rotation = deg;
		if (AndroidPlatform.instance.isScaled())
		{
			transform2.rotateAround((float)Math.toRadians(deg), getScaledHeight() / 2, getScaledWidth() / 2);
		}
		updateBounds();
	}
	/**
	 * Resets the bounds to the opposite extremes so the first corner sets all four. Height is the
	 * x extent and width the y extent; with an identity transform and an 800 by 480 view the
	 * bounds become x 0..800 and y 0..480.
	 */
	private void updateBounds()
	{
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;
		int width = getScaledWidth();
		int height = getScaledHeight();
		includePoint(0, 0);
		includePoint(height, 0);
		includePoint(height, width);
		includePoint(0, width);
	}
	@Override
	public void onUpdate()
	{
		super.onUpdate();
		// Keeps the culling bounds in step with the scaled size after each base update.
		updateBounds();
	}
	@Override
	public void accept(String s)
	{
		// The value is squared so isWithinRange can compare it with squared distances without a
		// square root; the default 300 becomes 90000.
		if (s.equals("wpt.show_distance"))
		{
			showDistanceSq = PropertyManager.getInstance().getInt(s);
            showDistanceSq = showDistanceSq * showDistanceSq;
		}
		else if (s.equals("endpoint.size"))
		{
			// Stored as the choice index plus one. The speed scale is taken from the same index,
			// and the icon cache is reset so icons reload at the new size.
			endpointSize = 1 + PropertyManager.getInstance().getInt("endpoint.size");
			AndroidPlatform.instance.setSpeedScale(getEndpointScale());
			IconLoader.reset();
		}
	}
	private Poi getSelectedPoi()
	{
		Poi poi = null;
		// Range check needed because pois may have been replaced by a shorter list since the index
		// was set.
		if (selectedIndex >= 0 && pois.size() > selectedIndex)
		{
			poi = pois.elementAt(selectedIndex);
		}
		return poi;
	}
	/**
	 * Returns null when the app or its map controller is not available yet.
	 */
	private static AirspaceShape getCurrentRoute()
	{
		AirspaceShape route = null;
		if (AppContext.getApp() != null && AppContext.getApp().getMapController() != null)
		{
			route = AppContext.getApp().getMapController().getCursor();
		}
		return route;
	}
	private PoiLoadListener themeListener = new PoiLoadListener()
	{
		@Override
		public void onPoisLoaded(PoiCollection pois)
		{
			AirspaceShape route = getCurrentRoute();
			// Reference comparison: a collection built for another projection than the current
			// cursor is ignored. With no cursor, every collection is accepted.
			if (route != null && route != pois.getProjection())
			{
				return;
			}
			updateAnchor(pois);
		}
	};
	@Override
	public void applyAnchor()
	{
		// Result arrives asynchronously through themeListener, not through a return value.
		PoiManager.getInstance().refreshPois(true, themeListener);
	}
	/**
	 * Installs a new POI list, chooses an automatic selection while tracking, and updates the
	 * label stored in settings. Any exception in the first block logs and returns before the label
	 * cleanup and the controller tick.
	 */
	private void updateAnchor(PoiCollection pois)
	{
		SettingsSink settings = null;
		try
		{
            boolean navigating = isNavigating();
            if (navigating)
            {
                // While tracking, the previous selection is discarded so the nearest POI is chosen
                // again from scratch.
                selectedIndex = -1;
            }
			// Re-applies the current rotation only to refresh the culling bounds.
			setRotation(rotation);
			this.poiContainer = pois;
            settings = AppContext.getApp().getSettings();
			if (poiContainer.getPois() == null)
			{
				// An empty list stands in for null so paintPois and the index checks see size 0.
				this.pois = new DynamicArray<Poi>();
			}
			else
			{
				this.pois = poiContainer.getPois();
				int smallestDist = Integer.MAX_VALUE;
				int count = this.pois.size();
	            // View centre in map pixels, using halfHeight on x as elsewhere. When scaled, half
	            // the view is divided by the zoom: with halfHeight 400 and zoom 2, cx = viewX +
	            // 200.
	            int cx = getViewX() + halfHeight;
	            int cy = getViewY() + halfWidth;
				if (AndroidPlatform.instance.isScaled())
				{
					float scale = getZoom();
					cx = (int) (halfHeight / scale) + getViewX();
					cy = (int) (halfWidth / scale) + getViewY();
				}
				int best = -1;
	            Poi bestPoi = null;
	            for (int i = 0; i < count; i++)
	            {
	                Poi poi = this.pois.elementAt(i);
	                if (poi == null)
	                {
	                    continue;
	                }
	                // The first CLUSTERED entry ends the scan, so clustered entries are expected
	                // after all plain ones.
	                if (poi.getMetaType() == Feature.MetaType.CLUSTERED)
	                {
	                    break;
	                }
	                int dist = MathUtil.squaredDistance(cx, cy, poi.getAnchor().x, poi.getAnchor().y);
	                boolean closer = dist < smallestDist;
	                if (!closer)
	                {
	                    continue;
	                }
	                // A closer POI takes over if it lies at least 20 px from the current best (400
	                // = 20 squared) or its style key is not "END". A closer "END" point within 20
	                // px of the current best never replaces it.
	                boolean separated = (bestPoi == null) || MathUtil.squaredDistance(bestPoi.getAnchor().x, bestPoi.getAnchor().y, poi.getAnchor().x, poi.getAnchor().y) >= 400;
	                boolean iconMismatch = poi.getStyleKey() == null || !poi.getStyleKey().equals("END");
	                if (separated || iconMismatch)
	                {
	                    best = i;
	                    bestPoi = poi;
	                    smallestDist = dist;
	                }
	            }
	            // Selection happens only while tracking and when the nearest distance passes
	            // isWithinRange.
	            if ((best >= 0) && navigating && isWithinRange(smallestDist))
				{
					selectedIndex = best;
					// add label
					String addition = "";
					Poi poi = getSelectedPoi();
					MapController controller = AppContext.getApp().getMapController();
					int distance = 0;
					if (poi != null && poi.getAnchor() != null)
					{
						// Distance rounded to the nearest 10 m: 1234 m gives (int)(0.5 + 123.4) =
						// 123, then 1230.
						distance = (int) (.5 + (controller.getTopPoint().distanceWithAltitude(poi.getAnchor().getPoint()) / 10.0));
						distance *= 10;
					}
					if (distance <= 1000)
					{
						addition = " (" + distance + "m)";
					}
					else
					{
						// Above 1000 m the value is shown in kilometres as a double, so 1230
						// appears as "1.23km".
						addition = " (" + (distance / 1000d) + "km)";
					}
					if (settings != null && poi != null && !isTracking())
					{
	                    String categoryKey = poi.getCategoryKey();
						if (categoryKey != null)
						{
	                        categoryKey = " |" + categoryKey + "| ";
						}
	                    // The label key is the style name, an optional " |category| " and the
	                    // distance suffix; it is stored with value 1.
	                    settings.putInt(poi.getStyleName() + (categoryKey != null ? categoryKey : "") + addition, 1);
						labelShown = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause("PoiDrawingPane.iniAnchor", e);
			return;
		}
		try
		{
			// Once no POI is selected, a single null key clears the label; labelShown ensures this
			// happens only once.
			if (selectedIndex < 0 && settings != null && labelShown)
			{
				settings.putInt(null, 1);
				labelShown = false;
			}
			AppContext.getApp().getMapController().tick();
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause("PoiDrawingPane.iniAnchor", e);
		}
	}
	@Override
	public boolean draw(Graphics canvas)
	{
		// -1, -1 tells paintPois to use the view origin as the offset.
		return paintPois(canvas, -1, -1);
	}
    private boolean isNavigating()
    {
        return (AppContext.getApp().getMapController() != null && AppContext.getApp().getMapController().isTracking());
    }
    private boolean isTracking()
    {
        return (AppContext.getApp().getMapController() != null && AppContext.getApp().getMapController().isTracking());
    }
	// This is where the points of interest actually get painted onto the map
	public boolean paintPois(Graphics canvas, int prevX, int prevY)
	{
		if (AndroidPlatform.instance.isScaled())
		{
			canvas = applyTransform(canvas);
		}
		if (prevX == -1)
		{
			prevX = getViewX();
			prevY = getViewY();
		}
		// draw the selected object last
		boolean drawCall = false;
		if (pois == null)
		{
			return false;
		}
		try
		{
			int count = pois.size();
			if (count == 0)
			{
				return false;
			}
            // Reads the backing array directly; only indices below count are used.
            Object array[] = pois.getBackingArray();
            ViewTransform.enableTransform(canvas, true);
            canvas.setColor(0xFFFFFFFF);
            // draw in reverse order, skipping the selected object
            Poi lastDrawn = null;
            if (selectedIndex >= 0 && selectedIndex < count)
            {
                lastDrawn = (Poi) array[selectedIndex];
            }
            // Reverse order puts earlier list entries on top; the selected POI is skipped here and
            // drawn last.
            for (int i = count - 1; i >= 0; i--)
            {
                Poi poi = ((Poi) array[i]);
                if (poi != lastDrawn)
                {
                    drawCall |= drawPoi(canvas, false, poi.getZOrder(), poi.getCategoryName(), 
                    	poi.getAnchor().x - prevX, poi.getAnchor().y - prevY, poi.isFavorite());
                }
            }
            if (lastDrawn != null)
            {
                // draw the selected one last, on top
        		drawCall |= drawPoi(canvas, true, lastDrawn.getZOrder(), lastDrawn.getCategoryName(),
                	lastDrawn.getAnchor().x - prevX, lastDrawn.getAnchor().y - prevY, lastDrawn.isFavorite());
            }
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause("PoiDrawingPane.draw " + e.getMessage(), e);
			drawCall = false;
		}
		finally
		{
			ViewTransform.enableTransform(canvas, false);
		}
		return drawCall;
	}
	/**
	 * Fills a 4dp circle at the point, then sets the colour back to the white that paintPois
	 * expects.
	 */
	private void drawDot(Graphics canvas, int x, int y, int zorder)
	{
		canvas.setColor(0x901E2E77);
		canvas.fillCircle(x, y, MIDlet.dpToPx(4));
		canvas.setColor(0xFFFFFFFF);
	}
	/**
	 * Converts the offset to screen coordinates in place through screenPoint. The icon box is
	 * tested against the bounds, and the selected POI is drawn even when off screen. Before
	 * anchorImage is loaded the box has zero size. Returns false only when the POI was culled.
	 */
	private boolean drawPoi(Graphics canvas, boolean selected, int zorder, String label, int x, int y, boolean isFave)
	{
		boolean drawCall = true;
		screenPoint[0] = x;
		screenPoint[1] = y;
		scaleCoords(screenPoint);
		x = screenPoint[0];
		y = screenPoint[1];
		int width = 0;
		int height = 0;
		if (anchorImage != null)
		{
			width = anchorImage.getWidth();
			height = anchorImage.getHeight();
		}
		int left = x - anchorOffsetX;
		int top = y - anchorOffsetY;
		if (((width + left > minX && height + top > minY) && (left < maxX &&  top < maxY)) || selected)
		{
			if (anchorImage == null)
			{
				// Loaded with a null label and used only for size and offsets; the ring symbol is
				// the fallback.
				anchorImage = IconLoader.loadPoiIcon(null, selected, isFave);
				if (anchorImage == null)
				{
					anchorImage = MapSymbols.ringImage;
					anchorOffsetX = anchorImage.getWidth() / 2;
					anchorOffsetY = anchorImage.getHeight() / 2;
				}
				else
				{
					anchorOffsetX = anchorImage.getWidth() / 2;
					anchorOffsetY = (int)(anchorImage.getHeight() * .90);
				}
			}
			// A z-order above 1 draws a small dot instead of an icon.
			if (zorder > 1)
			{
				drawDot(canvas, x, y, zorder);
			}
			else
			{
				Image bm = IconLoader.loadPoiIcon(label, selected, isFave);
				ViewTransform.translateTo(canvas, x, y);
				canvas.drawRotatedImage(bm, left, top, x, y, rotation);
			}
		}
		else
		{
			drawCall = false;
		}
		ViewTransform.resetTransform(canvas);
		return drawCall;
	}
	/**
	 * Shows a tour info view for a POI with a description and returns true. Otherwise it shows a
	 * notice with the style name and coordinates and returns false, as it does for null or on
	 * error.
	 */
	public static boolean getPoints(Poi selected)
	{
		boolean ret = false;
		if (selected == null)
		{
			return false;
		}
		try
		{
			String text = selected.getDescription();
			if (text != null)
			{
				TourInfo.showTourInfo(text, 1, null, "");
				ret = true;
			}
			else
			{
				Dialogs.showNotice(selected.getStyleName(), CoordinateText.describe(selected.getAnchor().getPoint()));
			}
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause(StringTable.poiInfoError, e);
		}
		return ret;
	}
    public boolean activateSelected()
    {
        return getPoints(getSelectedPoi());
    }
	@Override
	public void actionPerformed(Object source)
	{
		activateSelected();
	}
	@Override
	public boolean onPress(int x, int y)
	{
		// Consumes the press only when a POI is within hit range.
		hoverIndex = findNearestIndex(x, y);
		return hoverIndex >= 0;
	}
	/**
	 * Relies on hoverIndex from the preceding onPress. A non-favourite POI carrying a Tour as user
	 * data starts that tour's download. The POI is then selected and its neighbours are sent to
	 * the app view's item list.
	 */
	public boolean onTap(int x, int y)
	{
		if (hoverIndex >= 0)
		{
			Poi poi = pois.elementAt(hoverIndex);
			Object poiOb = poi.getUserData();
			if (!poi.isFavorite() && poiOb != null && poiOb instanceof Tour)
			{
				TourDownloader.instance.downloadTour((Tour)poiOb, false);
			}
			this.selectedIndex = hoverIndex;
            DynamicArray<Poi> nearb = collectNearby(pois.elementAt(this.selectedIndex));
            AppContext.getApp().getView().setItems(nearb, false);
			hoverIndex = 0;
			return true;
		}
		return false;
	}

	/** A long press on a POI selects it and shows its details. */
	public boolean longPress(int x, int y)
	{
		// Short-circuit chain: the press must hit, the tap selects, and then the details are
		// shown.
		return onPress(x, y) && onTap(x, y) && activateSelected();
	}

    /**
     * Collects POIs whose squared view distance to the selected one, times the zoom level, is
     * under (15dp) squared. At 30 px and zoom level 2 the limit is 450, about 21 px. The selected
     * POI itself (distance 0) is always included. Returns null when there is no anchor.
     */
    private DynamicArray<Poi> collectNearby(Poi selectedPoi)
    {
        PoiCollection nearb = new PoiCollection();
        int z = getZoomLevel();
        int mx = getViewX();
        int my = getViewY();
        if (selectedPoi == null || selectedPoi.getAnchor() == null)
        {
            return null;
        }
        int x1 = selectedPoi.getAnchor().x - mx;
        int y1 = selectedPoi.getAnchor().y - my;
        int radp = MIDlet.dpToPx(15);
        int radsq = radp * radp;
        for (int i = 0; i < pois.size(); i++)
        {
            Poi poi = pois.elementAt(i);
            if (poi.getMetaType() == Feature.MetaType.CLUSTERED)
            {
                break;
            }
            int x2 = poi.getAnchor().x - mx;
            int y2 = poi.getAnchor().y - my;
            int disti = MathUtil.squaredDistance(x1, y1, x2, y2) * z;
            boolean nearPoi = disti < radsq;
            if (nearPoi)
            {
                nearb.add(poi);
            }
        }
        return nearb.getPois();
    }
	/**
		@return -1 if not found
	*/
	private int findNearestIndex(int clickx, int clicky)
	{
		int z = getZoomLevel();
		int hhh = getScaledHeight() / 2;
		int www = getScaledWidth() / 2;
		// Converts the tap to unzoomed view coordinates: with half size 400, zoom level 2 and a
		// tap at 500, (500 + 400) / 2 = 450.
		int origx = (clickx - (hhh * (1 - z))) / z;
		int origy = (clicky - (www * (1 - z))) / z;
		int rad = hitRadius;
		float xform = 1f;
		if (AndroidPlatform.instance.isScaled())
		{
			xform = getZoom();
		}
		int offsety = 0;
		if (anchorImage != null)
		{
			// Shifts POI positions up by half the icon height, so taps aim at the icon body rather
			// than its tip.
			offsety = (anchorImage.getHeight() * -1) / 2;
		}
		offsety /= z;
		int nearestIndex = -1;
		int nearestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < pois.size(); i++)
		{
			Poi poi = pois.elementAt(i);
			if (poi.getMetaType() == Feature.MetaType.CLUSTERED)
			{
				break;
			}
			int distance = MathUtil.squaredDistance(origx, origy, (int)((poi.getAnchor().x - getViewX()) * xform), (int)(((poi.getAnchor().y - getViewY()) * xform) + offsety));
			if (distance < nearestDistance)
			{
				nearestIndex = i;
				nearestDistance = distance;
			}
		}
		// Accepted only within hitRadius / z (integer division), compared squared.
		if (nearestDistance < ((rad / z) * (rad / z)))
		{
			return nearestIndex;
		}
		return -1;
	}
	public void refresh(boolean recenterCursor)
	{
		applyAnchor();
	}
	private boolean isWithinRange(int mindsq)
	{
		// Never in range while the view is scrolling.
		if (scrollStep != 0)
		{
			return false;
		}
		// Within 40 px (1600 = 40 squared) counts as in range whatever the scale.
		if (mindsq < 1600)
		{
			return true;
		}
		double mpp = 1d;
		if (AppContext.getApp() != null)
		{
			mpp = AppContext.getApp().getMapController().getMetresPerPixel();
		}
		// Converts squared pixels to squared metres: 2500 at 2 m/px gives 10000, i.e. 100 m,
		// inside the default 300 m (90000).
		mindsq = (int) (mindsq * mpp * mpp);
		return mindsq <= showDistanceSq;
	}
	/**
	 * Maps choice index 0, 1, 2 to 0.75, 1 and 1.25; any other value or a read failure yields 0.
	 */
	private static double getEndpointScale()
	{
		int size = 0;
		double scale = 0;
		try
		{
			size = PropertyManager.getInstance().getInt("endpoint.size");
			switch (size)
			{
				case 0: // Small
					scale = .75;
					break;
				case 1: // Normal
					scale = 1;
					break;
				case 2: // Huge
					scale = 1.25;
					break;
				default: break; // Bad setting
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return scale;
	}
	@Override
	public void refresh2()
	{
		applyAnchor();
	}
	@Override
	public boolean isMoving()
	{
		return false;
	}
}
