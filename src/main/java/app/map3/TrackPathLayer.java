/*
 * Draws a track onto the map view, caching the path in two AnimatedSprite layers, one for the
 * track and one for its outline. The layers are rebuilt only when the view, the track or the
 * navigation state requires it. setRoute and applyAnchor load the track's visible points into
 * nodes. drawTrackView converts each point's screen coordinates to view coordinates through
 * scratchPos and scaleCoords, extends the sprites, then adds markers for the previous and selected
 * points. It can also draw a pre-path between two fractional indices and, for unfiltered tracks, a
 * tool icon.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import app.map2.MapScreen;
import onyx.android.AndroidPlatform;
import onyx.draw.PathCanvas;
import onyx.draw.ViewTransform;
import shared.onyx.geometry.Point;
import shared.onyx.microedition.lcdui.GraphicsContext;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.trend.TrendUtils;
import shared.onyx.ui.AnimatedSprite;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MathUtil;
import fendelor.geo.HeadingTracker;
import fendelor.map.atlas.MapDescriptor;
import fendelor.navigation3.TrackCursor;
import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;
import fendelor.ui.DisplayManager;

/**
 * Map layer that draws a track as a path together with its start, end and
 * selection markers.
 */

public class TrackPathLayer extends MapView3 {

    /**
     * Index into nodes of the selected point; -1 means none, and out-of-range values are treated
     * as none when drawing.
     */
    protected int selectedIndex;

    /**
     * Index of a second point that also counts as selected while drawing when the path is not
     * kept; -1 means none.
     */
    protected int lastIndex;

    /**
     * Holds a screen x, a screen y and a third value passed to the navigation symbol. A -1 in the
     * first slot means no position, which suppresses the pre-path.
     */
    protected int[] startPos;

    protected boolean drawMarker;

	protected TrackCursor pathBuffer;
	
	/**
	 * Point count of the track when nodes was last reloaded. A different count makes drawTrackView
	 * call applyAnchor again.
	 */
	private int lastRouteId = -1;

	public Track track;
	
    protected MapScreen viewport;

    /**
     * Visible points of the track as of the last call to applyAnchor()
     */
    protected DynamicArray<TrackPoint> nodes;
	
	public boolean highlightMode;
	
	public boolean navigationEnabled;
	protected boolean keepPath;
	/** The "auto track mode" setting as applied by the map canvas. */
	protected boolean autoTrack = true;
	protected boolean skipCurrent;

	/**
	 * Size of nodes at the previous frame; a change forces the cached sprites to be rebuilt.
	 */
	private int lastSize;
	
	/**
	 * pathStart and pathEnd are fractional indices into the visible points that bound the
	 * pre-path. The pre-path is only drawn when pathEnd is positive and not below pathStart.
	 */
	protected double pathStart;
	
	protected double pathEnd;

	protected boolean highlightPath;
	protected int pathIndex;
	protected int pathEndIndex;
	protected boolean hasPrePath;
	/**
	 * Overflow point drawn at the last rebuild; refresh compares against it to detect a new one.
	 */
	private TrackPoint lastNode = null;
	protected boolean prePathEnabled;

	protected int screenPos[];
	
    /**
     * Index of a point drawn with the dot image when it is in view; -1 means none.
     */
    protected int prevIndex = -1;
    
    /**
     * Reused buffer for one point's view coordinates, scaled in place by scaleCoords, so no array
     * is allocated per point.
     */
    protected int scratchPos[] = new int[2];

    /**
     * Only the first value is read, as the track colour.
     */
    protected int[] savedState = null;
    /**
     * Set while navigating, so that one more rebuild of the cached layers happens on the first
     * frame after navigation ends.
     */
    protected boolean needsRedraw;
	
    /**
     * Both layers are created together on the first rebuild, so wherever both are reset a non-null
     * trackLayer is taken to mean outlineLayer exists too.
     */
    protected AnimatedSprite trackLayer;
    protected AnimatedSprite outlineLayer;
    
	public TrackPathLayer(MapListener model, MapScreen parent, int[] savedState) {
		super(model);
		screenPos = new int[2];
		startPos = new int[] { -1, -1, -1 };
		pathBuffer = new TrackCursor();
		this.viewport = parent;
		nodes = new DynamicArray<TrackPoint>();
		this.savedState = savedState;
		try {
			// Navigation counts as enabled when the stored value is 0. If reading fails, any flag
			// not yet assigned stays false.
			navigationEnabled = PropertyManager.getInstance().getInt("trk.navigation") == 0;
			prePathEnabled = PropertyManager.getInstance().getBoolean("trk.prepath");	
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Re-projects the track for the new map before resetting and reloading nodes, so the reloaded
	 * points carry screen coordinates for descriptor. Does nothing when either the descriptor or
	 * the current track is null.
	 */
	public synchronized void setRoute(MapDescriptor descriptor) {
		if (descriptor == null || track == null)
			return;
		track.updateProjection(descriptor);
		setRoute(track);
		applyAnchor();
	}

	/**
	 * Sets the track to draw; null disables the layer.
	 */
	public synchronized boolean setRoute(Track track) {
		// Resets all indices and the cached sprites so the next draw rebuilds the path from
		// scratch; the method always returns false.
		selectedIndex = lastIndex = prevIndex = -1;
		if (track != null)
			this.track = track;
		else {
			// Calls the superclass directly, bypassing this class's setEnabled; the refresh below
			// happens in both cases.
			super.setEnabled(false);
			this.track = null;
		}
	    this.pathBuffer.reset();
	    if (trackLayer != null) {
	    	trackLayer.reset();
	    	outlineLayer.reset();
	    }
		viewport.refresh2();
		return false;
	}
	
	@Override
	public void setZoomLevel(int level) {
		// The sprites hold pixels for the old zoom, so they are cleared to force a rebuild.
		super.setZoomLevel(level);
	    if (trackLayer != null) {
	    	trackLayer.reset();
	    	outlineLayer.reset();
	    }
	}
	
	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		if (!b) {
			viewport.refresh2();
		}
	}

	public void setAutoTrack(boolean autoTrack) {
		this.autoTrack = autoTrack;
	}

	public synchronized void setSelectedIndex(int i) {
		selectedIndex = i;
	}

	/**
	 * Return the currently selected point of the track or null.
	 */
	public synchronized TrackPoint getSelectedNode() {
		if (track != null && selectedIndex != -1) {
			DynamicArray<TrackPoint> points = track.getVisiblePoints();
			// Guards against a stale index after the visible points shrank.
			if (points.size() > selectedIndex) {
				return points.get(selectedIndex);
			}
		}
		return null;
	}

	/**
	 * Reloads the visible points of the track.
	 */
	@Override
	public synchronized void applyAnchor() {
		if (track == null)
			return;
		nodes = track.getVisiblePoints();
	}
	
	/**
	 * Draw us onto the given canvas. If we are not active then nothing will be
	 * done.
	 *
	 * @param g
	 *            graphics context to draw into
	 */
	@Override
	public boolean draw(Graphics g) {
		return drawTrackView(g, false, -1, -1);
	}
	
	/**
	 * True if the overflow point of the track has changed since it was last
	 * drawn.
	 */
	private boolean refresh() {
		// Returns true when a non-null overflow point differs by identity from the one recorded at
		// the last rebuild.
		TrackPoint overflow = track.getOverflowPoint();
		return (overflow != null && lastNode != overflow);
	}
	
	private void drawDefault(Graphics g) {
		drawTrackLayers(g, 0, 0, false);
	}
	
    /**
     * Paints the cached track layer, then the outline with a stroke two units thinner, and
     * restores the full stroke afterwards. With isMapView the sprites are painted at (wx, wy), the
     * view position of the track's first point; otherwise they are painted at their own position.
     * Each paint is bracketed by paintLayer with a style number and then 0.
     */
    private void drawTrackLayers(Graphics g, int wx, int wy, boolean isMapView) {
		g.setColor(savedState[0]);
		final int strokeWidth = MapSymbols.penSize;
		// An empty track layer ends drawing before the outline, and an empty outline skips the
		// stroke change.
		if (trackLayer != null && !trackLayer.hasLineSegment())
			return;
		trackLayer.paintLayer(1, g);
		if (isMapView)
			trackLayer.paintAt(g, wx, wy);
		else
			trackLayer.paint(g);
		trackLayer.paintLayer(0, g);
		if (outlineLayer != null && !outlineLayer.hasLineSegment())
			return;
		// the outline is drawn with a thinner stroke
		ViewTransform.scaleDimension(g, strokeWidth - 2);
		g.setColor(0xFF000000 | MapSymbols.spurColor[0]);
		outlineLayer.paintLayer(3, g);
		if (isMapView)
			outlineLayer.paintAt(g, wx, wy);
		else
			outlineLayer.paint(g);
		outlineLayer.paintLayer(0, g);
		ViewTransform.scaleDimension(g, strokeWidth);
    }
	
	public synchronized boolean drawTrackView(Graphics g, boolean useFixedPosition, int x, int y) {
		if (!active)
			return false;
		g = applyTransform(g);
		if (track != null) {
			// The point count serves as the change marker. nodes is only reloaded when the count
			// differs from the last draw or a fixed position is requested.
			int routeId = track.getPointCount();
			if (routeId == 0) {
				return false;
			}
			if (viewport != null && (useFixedPosition || lastRouteId != routeId)) {
				applyAnchor();
				lastRouteId = routeId;
			}
	        
	        DynamicArray<TrackPoint> vector = this.nodes;

			int size = vector.size();
			Object data[] = vector.getBackingArray();
			if (size == 0) return false;
			
			TrackPoint selectedNode = null;
			int dataSize = size;
			// Each index is only used when it lies inside the current nodes, so a stale index
			// simply yields no marker.
			if (selectedIndex >= 0 && dataSize > selectedIndex)
				selectedNode = (TrackPoint) data[selectedIndex];

	        TrackPoint prevNode = null;
	        if (prevIndex >= 0 && dataSize > prevIndex)
	        	prevNode =  (TrackPoint) data[prevIndex];
	
	        TrackPoint lastSelected = null;
	        if (lastIndex >= 0 && dataSize > lastIndex)
	        	lastSelected =  (TrackPoint) data[lastIndex];
	        
			TrackPoint node, last, startNode;

			int side = MapSymbols.getScaledSize();
			int ringRadius = side / 2;
			// As in isNodeInView, the horizontal extent is taken from viewHeight and the vertical
			// one from viewWidth.
			int viewWidth = TrackPathLayer.viewHeight;
			int viewHeight = TrackPathLayer.viewWidth;

			int px, py;

			int strokeWidth = MapSymbols.penSize;
			
			int halfStrokeWidth = strokeWidth / 2;
			
			int color = savedState[0];
			
			// The previous scale is kept so it can be restored once the path has been drawn.
			int currentScale = ViewTransform.scaleDimension(g, strokeWidth);

			ViewTransform.setPerspective(g, true);

	        int currentX = x == -1 ? getViewX() : x;
	        int currentY = y == -1 ? getViewY() : y;
	        
			int currentColor = g.getColor();
			g.setColor(color);
			
			boolean paintCast = g instanceof GraphicsContext;
			
			startNode = (TrackPoint) data[0];
			this.scratchPos[0] = startNode.screenX - currentX;
			this.scratchPos[1] = startNode.screenY - currentY;
			// The first point's view position becomes the origin at which the cached layers are
			// painted.
			boolean isOnScreen = scaleCoords(scratchPos);
			// the cached path layers are rebuilt whenever the view or the track changed
			if (DisplayManager.navigating || needsRedraw 
					|| isOnScreen 
					|| track.unfiltered 
					|| lastSize != size
					|| refresh()) {
				if (trackLayer != null) {
					trackLayer.reset();
					outlineLayer.reset();
				}
		        needsRedraw = DisplayManager.navigating;
			}
			lastSize = size;
			int originX = scratchPos[0];
			int originY = scratchPos[1];
			
			boolean unselected = true;
	        // The path is rebuilt when no sprite exists yet or the sprite reports it is finished.
	        // Otherwise the cached sprites are just repainted at the first point's position.
	        if (trackLayer == null || trackLayer.isFinished())
	        {
				last = null;
				int px2 = 0;
				int py2 = 0;
				boolean first = true;

		        for (int k = 0; k < size; k++) {
		            node = (TrackPoint) data[k];
		            if (node == null) continue;
					// points too close to the previous one are skipped
					if (last != null && node.distanceTo(last) < 16)
						continue;
		            // A command point that carries data either breaks the path or moves the pen to
		            // itself. A screenX at or below 0 breaks it: last is cleared, so the next
		            // point starts a new sub-path. A command point marked as a new segment also
		            // draws a connector on the outline layer from the track sprite's previous
		            // position.
		            boolean hasData = node.data != null;
					if (hasData && node.isCommand()) {
						if (node.screenX <= 0) {
							last = null;
							continue;
						}
						this.scratchPos[0] = node.screenX - currentX;
						this.scratchPos[1] = node.screenY - currentY;
						scaleCoords(scratchPos);
						px2 = scratchPos[0];
						py2 = scratchPos[1];
						if (!first) {
							Point p = this.trackLayer.getPosition();
							trackLayer.moveTo(px2, py2);
							if (node.isNewSegment()) {
								outlineLayer.moveTo((float) p.x, (float) p.y);
								outlineLayer.extendTo(px2, py2);
							}
						}
					}
					this.scratchPos[0] = node.screenX - currentX;
					this.scratchPos[1] = node.screenY - currentY;
					scaleCoords(scratchPos);
					px = this.scratchPos[0];
					py = this.scratchPos[1];
		            // Sprites are sized to the canvas and positioned at the first drawn point; an
		            // existing pair is reset rather than reallocated.
		            if (first) {
		                if (trackLayer == null) {
		                    this.trackLayer = new AnimatedSprite(DisplayManager.getInstance().getCanvasWidth(), DisplayManager.getInstance().getCanvasHeight(), true);
		                    this.outlineLayer = new AnimatedSprite(DisplayManager.getInstance().getCanvasWidth(), DisplayManager.getInstance().getCanvasHeight(), false);
		                } else {
		                    trackLayer.reset();
		                    outlineLayer.reset();
		                }
		                trackLayer.setPosition(px, py);
		                outlineLayer.setPosition(px, py);
		                first = false;
		            }
		            if (last == null) {
		            	// The first point of each sub-path becomes both the current and the
		            	// previous position, so the navigating branch below has a valid start.
		            	px = px2 = px;
		            	py = py2 = py;
						/*
						 * Start a new sub-path
						 */
		            	trackLayer.moveTo(px2, py2);
		            }
		            if (last != null) {
		                if (!DisplayManager.navigating)
		                    trackLayer.extendTo(px, py);
		                else {
							/*
							 * While navigating only segments that touch the
							 * view are drawn
							 */
		                    if (isNodeInView(last, currentX, currentY))
		                        trackLayer.extendTo(px, py);
		                    else if (isNodeInView(node, currentX, currentY)) {
		                        // When only the current point is in view, the pen jumps to the
		                        // previous point first so the segment's visible end is still
		                        // drawn.
		                        trackLayer.moveTo(px2, py2);
		                        trackLayer.extendTo(px, py);
		                    }
		                }
		            }
					// With keepPath only the selected point itself turns the selection markers on.
					// Otherwise meeting the point at lastIndex does too.
					if (unselected && selectedNode != null) {
						if (!keepPath && (selectedNode == node || lastSelected == node || last == node))
							unselected = false;
						else if (keepPath && selectedNode == node)
							unselected = false;
					}
					if (!DisplayManager.navigating) {
						// Rings mark the first and last indices when those points carry data.
						// Unfiltered tracks instead get a small square at every point, drawn in
						// colour 0xff and offset by a translation, after which the track colour is
						// restored.
						if (hasData && (k == 0 || k == size - 1)) {
							g.drawImage(MapSymbols.ringImage, px - ringRadius, py - ringRadius, 20);
						}
						else if (track.unfiltered) {
							int offset = 3;
							g.setColor(0xff);
							int hw = strokeWidth / 2;
							ViewTransform.beginTranslation(g, px - 2 + offset, py - 2 + offset);
							float pointSize = strokeWidth;
							g.fillRect(px - hw, py - hw, pointSize, pointSize);
							ViewTransform.endTranslation(g);
							g.setColor(color);
						}
					}
	                px2 = px;
	                py2 = py;
	            	last = node;
		        }
				// A visible overflow point is appended to the path and recorded, so that refresh
				// only reports a later, different one.
				node = track.getOverflowPoint();
				if (node != null && isNodeInView(node, currentX, currentY)) {
					this.scratchPos[0] = node.screenX - currentX;
					this.scratchPos[1] = node.screenY - currentY;
					scaleCoords(scratchPos);
					trackLayer.extendTo(scratchPos[0], scratchPos[1]);
		            lastNode = node;
				}
				// A single point gives no segment to paint.
				if (size > 1)
					drawDefault(g);
	        } else {
	        	drawTrackLayers(g, originX, originY, true);
				// On the cached path, the selection markers depend only on whether a selected node
				// exists.
				unselected = (selectedNode == null);
	        }
	        
			ViewTransform.scaleDimension(g, currentScale);
			
			if (prevNode != null && isNodeInView(prevNode, currentX, currentY)) {
			    this.scratchPos[0] = prevNode.screenX - currentX;
			    this.scratchPos[1] = prevNode.screenY - currentY;
				scaleCoords(scratchPos);
				g.drawImage(MapSymbols.dotImage, this.scratchPos[0] - ringRadius, this.scratchPos[1] - ringRadius, 20);
			}
			// The selected point is cleared every frame and set again only when a pre-path is
			// drawn.
			track.setSelectedPoint(null);
			if (!unselected) {
				if (hasPrePath && startPos[0] != -1) {
					
					// Example: pathStart 2.5 and pathEnd 5.25 pass this check and draw from midway
					// between points 2 and 3 to a quarter past point 5. A pathEnd of 0 draws
					// nothing.
					if (!track.unfiltered && pathEnd > 0 && pathEnd >= pathStart) {
						this.scratchPos[0] = this.startPos[0];
						this.scratchPos[1] = this.startPos[1];
						scaleCoords(scratchPos);
						int x2 = this.scratchPos[0];
						int y2 = this.scratchPos[1];
						g.setColor(0xff000000 | MapSymbols.spurColor[0]);
						DynamicArray<TrackPoint> points = track.getVisiblePoints();
						int size2 = points.size();
						// The pre-path uses a stroke two units thinner, and draws in red instead
						// of the outline colour when highlightPath is set.
						strokeWidth -= 2;
						ViewTransform.scaleDimension(g, strokeWidth);
						track.setSelectedPoint(points.get(pathIndex));
						if (prePathEnabled) {
							if (highlightPath) {
								g.setColor(255, 0, 0);
							}
							drawPrePath(g, pathStart, pathEnd, points, currentX, currentY);
						}
						ViewTransform.scaleDimension(g, currentScale);
					}
					// When none of these hold and a navigation symbol exists, the method returns
					// true here, its only true result, after restoring the perspective and colour.
					if (keepPath || skipCurrent || track.unfiltered || MapSymbols.navigationSymbol == null) {
						this.scratchPos[0] = this.startPos[0];
						this.scratchPos[1] = this.startPos[1];
						scaleCoords(scratchPos);
					} else {
						// the navigation symbol is drawn separately
						ViewTransform.setPerspective(g, false);
						g.setColor(currentColor);
						return true;
					}
				} else {
					this.scratchPos[0] = selectedNode.screenX - currentX;
					this.scratchPos[1] = selectedNode.screenY - currentY;
					scaleCoords(scratchPos);
				}
				int x2 = this.scratchPos[0];
				int y2 = this.scratchPos[1];
				// The marker text is only drawn when its point lies strictly inside the view and
				// drawMarker is set.
				if (x2 > 0 && x2 < viewWidth && y2 > 0 && y2 < viewHeight) {
					if (drawMarker) {
						MapSymbols.drawText(g, x2, y2);
					}
				}
			}

			ViewTransform.setPerspective(g, false);

			g.setColor(currentColor);

			// For unfiltered tracks an icon is drawn at a fixed spot in untransformed coordinates.
			// It is close_track.svg when the viewport's screen position is within padding of the
			// selected point or the last point, and pen.svg otherwise.
			if (track.unfiltered) {
				boolean drawText = false;
				
				drawText = selectedNode != null && MathUtil.isWithinRadius(viewport.getScreenX(), viewport.getScreenY(), selectedNode.screenX, selectedNode.screenY, padding);
				if (!drawText) {
					TrackPoint last2 = track.getLastPoint();
					drawText = MathUtil.isWithinRadius(viewport.getScreenX(), viewport.getScreenY(), last2.screenX, last2.screenY, padding);
				}
				Image image = IconLoader.loadImage(drawText ? "close_track.svg" : "pen.svg");
				ViewTransform.resetState(g);
				g.drawImage(image, halfHeight + MapSymbols.penSize, halfWidth - (image.getHeight() + MapSymbols.penSize), 0);
			}
			return false;
		} else
			return false;
	}
	
	/**
	 * Draws the part of the track between the fractional point indices
	 * fraction and fractionEnd.
	 */
	private void drawPrePath(Graphics g, double fraction, double fractionEnd, DynamicArray<TrackPoint> screenPoints, int viewX, int viewY) {
		// Builds the path from the interpolated point at fraction, then every whole-index point
		// after it up to fractionEnd, then the interpolated point at fractionEnd. Example:
		// fraction 2.5, fractionEnd 5.25 and 10 points draw 2.5, 3, 4, 5 and 5.25. Any exception
		// is logged and drawing carries on.
		try {
			
			TrackPoint vectorPoint = null;
			
			int size = screenPoints.size();
			int side = 0;
			// Nothing is drawn when the start index is outside the points or the range is reversed
			// or negative. The same applies when the point at the start index carries data or
			// begins a segment or track.
			if ((side = (int)fraction) >= size)
				return;
			else if (fraction > fractionEnd)
				return;
			else if (fraction < 0)
				return;
			vectorPoint = screenPoints.get(side);
			if (vectorPoint == null || vectorPoint.data != null || vectorPoint.isNewSegment() || vectorPoint.isNewTrack())
				return;

	        Point startPoint = TrendUtils.interpolateIndex(fraction, screenPoints, null);   
			if (startPoint == null)
				return;
			
			PathCanvas canvas = new PathCanvas();
			
			// As elsewhere in this layer, x is passed through scaleY and y through scaleX.
			canvas.moveTo(scaleY((int)startPoint.x - viewX), scaleX((int)startPoint.y - viewY));
			
			side++;
			while (side <= fractionEnd && side < size) {
				vectorPoint = screenPoints.get(side);
				// A point with data or a new segment ends the whole-point run early, but the
				// interpolated end point is still appended.
				if (vectorPoint == null || vectorPoint.data != null  || vectorPoint.isNewSegment())
					break;
				canvas.extendLine(scaleY(vectorPoint.screenX - viewX), scaleX(vectorPoint.screenY - viewY));
				side++;
			}

	        startPoint = TrendUtils.interpolateIndex(fractionEnd, screenPoints, null);   

	        if (startPoint != null)
	        	canvas.extendLine(scaleY((int)startPoint.x - viewX), scaleX((int)startPoint.y - viewY));
	        
			canvas.applyStyle(2, g);
			
			canvas.paintFill(g);
			
			canvas.applyStyle(0, g);
		} catch (Exception e) {
			Logger.logErrorWithCause("drawPreTrackPath '" + e.getMessage() + "'", e);
		}
	}
	


	public void drawMarkerAt(Graphics g) {
		// The transform is only applied on platforms that use a view transform, whereas
		// drawTrackView applies it unconditionally.
		if (AndroidPlatform.instance.usesViewTransform())
			g = applyTransform(g);
		
		scratchPos[0] = startPos[0];
		scratchPos[1] = startPos[1];
		boolean paintCast = g instanceof GraphicsContext;
		scaleCoords(scratchPos);
		ViewTransform.setPerspective(g, true);
		
		// When visible, the symbol is drawn in red if highlightMode is set and in the outline
		// colour otherwise. When not visible it is drawn with colour 0. startPos[2] is passed
		// through unchanged.
		if (visible) {	
			if (highlightMode) {
				int mask = 0x00f00000; // red
				MapSymbols.navigationSymbol.draw(g, scratchPos[0], scratchPos[1], startPos[2], true, mask);
			} else {
				MapSymbols.navigationSymbol.draw(g, scratchPos[0], scratchPos[1], startPos[2], true, MapSymbols.spurColor[0]);
			}
		} else
			MapSymbols.navigationSymbol.draw(g, scratchPos[0], scratchPos[1], startPos[2], true, 0);

		ViewTransform.setPerspective(g, false);
		
	}

	protected boolean isOnScreen(TrackPoint site) {
		return isNodeInView(site, getViewX(), getViewY());
	}

	protected boolean isNodeInView(TrackPoint site, int viewX, int viewY) {
		// Views with a HeadingTracker.offset other than 0 or 3 are treated as rotated. There the
		// horizontal bounds widen by squareOffset on each side while the vertical bounds shrink by
		// squareOffset. A null point is never in view.
		boolean isRotated = HeadingTracker.offset != 0 && HeadingTracker.offset != 3;
		if (isRotated) {
			return site == null || site.screenX < viewX - squareOffset || site.screenX > viewX + viewHeight + squareOffset || site.screenY < viewY + squareOffset || site.screenY > viewY + viewWidth - squareOffset ? false : true;
		} else {
			return site == null || site.screenX < viewX || site.screenX > viewX + viewHeight || site.screenY < viewY || site.screenY > viewY + viewWidth ? false
					: true;
		}
	}

	/**
	 * Returns the current track
	 * 
	 * @return current track
	 */
	public Track getTrack() {
		return track;
	}

	protected static int squaredDistance(int x1, int y1, int x2, int y2) {
		// Computed in long and clamped at 2,000,000,000 so the int result cannot wrap. For
		// example, points 50000 apart on x give 2,500,000,000, which is returned as 2,000,000,000.
		long x3 = x1 - x2;
		long y3 = y1 - y2;
		x3 = x3 * x3 + y3 * y3;
		if (x3 > 2000000000L)
			x3 = 2000000000L;
		return (int) x3;
	}

	public int scaleValue(int coordinate, int index) {
		return 0;
	}
	
	public void execute() {
		
	}

	@Override
	public boolean isMoving() {
		return true;
	}

}
