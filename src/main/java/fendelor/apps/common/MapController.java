package fendelor.apps.common;

import shared.onyx.geo.Coordinate;
import fendelor.map.atlas.MapDescriptor;
import fendelor.map.atlas.MapDescriptor2;

public interface MapController {

	void addItem(Variant variant, Coordinate where);

	/**
	 * AppContext.createRefreshTask calls this with false.
	 */
	void setLocked(boolean locked);

	void start();

	void setAutoScroll(boolean b);

	boolean isMoving2();

	MapDescriptor2 getPosition();

	int getTileCount();

	MapDescriptor getCursor();

	int getLevelIndex();

	boolean isTracking();

	Coordinate getTopPoint();

	Coordinate getBottomPoint();

	float getMetresPerPixel();

	/**
	 * Driven by the task from AppContext.createQuitTask.
	 */
	void tick();

	/**
	 * Whether POIs that cover each other are all shown; otherwise PoiManager clusters them.
	 */
	boolean allowsDuplicates();
}
