package fendelor.apps.common;

import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Poi;
import shared.onyx.ui.Attachable;
import shared.onyx.util.ByteData;
import shared.onyx.util.ObjectList;
import app.map3.MapView;

/**
 * The view returned by AppHost.getView. Integer settings arrive as name and value pairs through
 * setIntSetting and setIntSettingEx.
 */
public interface GameView extends Attachable {

	void onNewGame();

	void setScale(float scale);

	void setIntSetting(String entity, int value);

	void setIntSettingEx(String entity, int value, boolean checkOnly);

	void setItems(ObjectList<Poi> items, boolean hidePreviewButtons);

	void setBackground(Coordinate origin);

	void setMap(MapView map, boolean raise3d);

	void setEnabled(boolean enabled);

	void setMessage(boolean informFailed, String message);

	void setButtons(ByteData[] byteData, String parameter, Grant grant);

	boolean isActive();

	void setPaused(boolean paused);

	boolean isReady();

	String[] getOptions(int key);

	void clear();

	void setLevel(int level);

	void reset();

	void setScore(int score);

	void update();

	void refresh();

	/**
	 * Shows or hides the busy state with its message.
	 */
	void setBusy(boolean busy, String message);

	void render();

	/**
	 * Shows the camera height of the 3D map, in metres.
	 */
	void setAltitude(int metres);

	/**
	 * Shows the camera angle of the 3D map, as GLMap reads it from the renderer.
	 */
	void setCameraAngle(int angle);
}
