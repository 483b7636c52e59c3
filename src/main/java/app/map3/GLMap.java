/*
 * Hosts a native 3D map renderer on an Android GL surface that is its own renderer.
 * onSurfaceCreated gives the native side the names of its Java callback methods, initialises GL,
 * the 3D scene and the map, and then configures the atlas through setMap. On each frame,
 * onDrawFrame takes at most one queued tile from the subclass, uploads its scaled levels into a
 * new texture and passes it to nativeDrawIteration with the current pan, tilt and azimuth.
 * Subclasses implement the abstract callbacks that native code reaches through the call*
 * forwarders, and release tears the native state down under destroyLock.
 */
package app.map3;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.View;

import javax.microedition.ui.Image;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.GLTextures;
import onyx.platform.AppInitializer;

import shared.onyx.file.FileList;
import shared.onyx.file.FileTask;
import shared.onyx.file.PackLoader;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ScreenCallbacks;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.util.Logger;

import fendelor.geo.ReferencePoint;
import app.map3.TextureLoader.TileEntry;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.store.IconLoader;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

/**
 * OpenGL map surface backed by the native map3d library
 */
public abstract class GLMap extends GLSurfaceView implements GLSurfaceView.Renderer, ScreenCallbacks {

	private boolean resized = false;
	/**
	 * When this is false, the next onDrawFrame releases the native side instead of drawing; setMap
	 * turns it back on.
	 */
	private boolean drawEnabled = true;

	public int mode;
	public boolean destroyed = false; // Set once the native resources are released

	private boolean created = false;

	private Object stateLock = new Object();

	// Current rendering params
	public double offsetX = 0d;
	public double offsetY = 0d;
	public double tilt = 0d;
	public int azimuth = 0;
	public int zoomLevel = 0;
	public int mapScale = 1;
	public int cameraAngle = 0;
	private boolean resumePending = false;
	private GL10 gl; //Current context passed to surface created
	private int[] idBuf = new int[1];
	private int textureBase = 0;
	private MapAtlas mapSource = null;
	private Object destroyLock = new Object();
	private MapView host;
	int pendingTiles = 0;

	static { //Load library for JNI support
		try {
			System.loadLibrary("map3d");
		} catch (UnsatisfiedLinkError e) {
			Logger.logErrorWithCause("Loading libmap3d failed: ", e);
		}
	}

	/**
	 * The renderer is set before the render mode, as GLSurfaceView requires, and continuous mode
	 * keeps onDrawFrame running.
	 */
	public GLMap(MapView screen, int aScale) {
		super(MIDlet.a());
		mapScale = aScale;
		this.host = screen;
		setRenderer( this);
		setFocusableInTouchMode( true);
		setRenderMode( GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		// On API level 10 and below, uploads skip the first scaled level and shift the rest down
		// one GL level.
		textureBase = Build.VERSION.SDK_INT <= 10 ? 1 : 0;
	}

	public boolean isCreated() {
		synchronized (stateLock) {
			return created;
		}
	}

	private void setCreated(boolean newValue) {
		synchronized (stateLock) {
			this.created = newValue;

		}
	}

	@Override
	public boolean isSuspended() {
		return destroyed;
	}

	/**
	 * Pan offsets are negated and all three values are divided by five. A drag of dx 50 gives
	 * offsetX -10, and t 25 gives tilt 5.
	 */
	public void setPanTilt(float dx, float dy, float t) {
		offsetX = -dx / 5f;
		offsetY = -dy / 5f;
		tilt    =  t / 5f;
	}

	public void setAzimuth(float value) {
		azimuth = (int)value;
	}

	// Deletes the cached "ch*.dat" tiles, returns true if any were found
	private boolean loadCacheTiles(String cacheDirName) {
		// A FileList that cannot be built counts as nothing found, and a file whose delete throws
		// still counts as found.
		boolean result = false;
		FileList cacheTiles = null;

		try {
			cacheTiles = new FileList(1, new String[] { cacheDirName }, 0);
		} catch (Exception e) {}
		if (cacheTiles == null) return result;

		for (int i = 0; i < cacheTiles.size(); i++) {
			FileList.Entry e = cacheTiles.get(i);
			String basename = e.getFileName();
			if (basename.startsWith("ch") && basename.endsWith(".dat")) {
				try {
					FileTask.delete(e.url);
				} catch (Exception ex) {}
				result = true;
			}
		}

		return result;
	}

	/**
	 * Native atlas state is rebuilt only when the atlas id (case-insensitive) or the scale
	 * changes, or after release; otherwise the call does nothing.
	 */
	public void setMap(MapAtlas atlas, int scale) {
		if ((mapSource == null) || (!mapSource.nickname.equalsIgnoreCase(atlas.nickname)) || scale != mapScale) {
			mapSource = atlas;
			mapScale = scale;
			String atlasName = atlas.getName();
			// styleOffset is 0 only for the two named atlases, compared case-insensitively.
			// Otherwise it lowers zoomLevel by one, raises the height scale to 1.4 and is passed
			// to native code as the style.
			int styleOffset = (atlasName.equalsIgnoreCase("OpenCycleMap")
					|| atlasName.equalsIgnoreCase("OpenStreetMap")) ? 0 : 1;
			if (atlas != null) {
			int[] availableScales = atlas.getScaleFactors();
			// Takes the first level whose width divided by its longitude span, from reference
			// point 0 to point 2, is within the limit. If no level qualifies, zoomLevel keeps its
			// previous value.
			for (int i = 0; i < availableScales.length; i++) {
				MapDescriptor descr = atlas.getMapDescriptor(i);
				ReferencePoint p1 = descr.getInfo().projection.reference.points[0];
				ReferencePoint p2 = descr.getInfo().projection.reference.points[2];
				double zoomedOutY = p1.geo.getLongitude();
				float wm = (float) (p2.geo.getLongitude() - zoomedOutY);
				// First level whose pixels per degree do not exceed the limit
				if (descr.width / wm <= 5841.649f) {
					zoomLevel = i;
					break;
				}
			}

			// For example, a search that stops at 5, scale 2 and a style other than the two named
			// atlases give 5 - 2 - 1 = 2. Results below 0 become 0.
			if (scale > 1) zoomLevel -= 2;
			if (styleOffset > 0) zoomLevel--;
			if (zoomLevel < 0) zoomLevel = 0;
			MapDescriptor wantedDesc = atlas.getMapDescriptor(zoomLevel);
			ReferencePoint ulRef = wantedDesc.getInfo().projection.reference.points[0];
			ReferencePoint lrRef = wantedDesc.getInfo().projection.reference.points[2];
			double left = ulRef.geo.getLatitude();
			double top = ulRef.geo.getLongitude();
			double right = lrRef.geo.getLatitude();
			double bottom = lrRef.geo.getLongitude();

			boolean useCache = false;
			String cacheDirName = "";

			try {
				useCache = AppInitializer.getApp().getPrefs().getBoolean("prop_3d_usecache", false);
			} catch (Exception e) {}

			// The cache folder sits beside the atlas file, so a name ending in /maps/alps.map
			// gives /maps/cache. Any failure, including a name with no slash, turns the cache off.
			try {
				String atlasFileName = atlas.getLocalizedName(false);
				cacheDirName = atlasFileName.substring(0, atlasFileName.lastIndexOf("/")) + "/cache";
				javax.microedition.io.file.FileConnection cacheDir = new javax.microedition.io.file.FileConnection(cacheDirName, true);
				cacheDir.makeDirectory();
			} catch (Exception e) {
				useCache = false;
			}

			// With the default factor of 100, the native height scale is 1.0 for the two named
			// atlases and 1.4 for the rest.
			float zOfs = styleOffset == 0 ? 1.0f : 1.4f;
			float his = 100.0f;
			try {
				his = AppInitializer.getApp().getPrefs().getInt("prop_3d_heightfactor");
			} catch (Exception e) {}

			// Cached tiles are deleted on every rebuild, whether or not the cache is used, and the
			// user is told when any were found.
			if (loadCacheTiles(cacheDirName)) {
				Dialogs.showMessage(StringTable.messageTitle, StringTable.cacheCleared);
			}

			// This is passed as min_lod: 3 when scale is above 1, otherwise 1.
			int his2 = 3; 
			if (scale <= 1) 
				his2 = 1;

			int w = wantedDesc.width;
			int h = wantedDesc.height;
			int gtw = wantedDesc.getInfo().tiledWidth;
			int gth = wantedDesc.getInfo().tiledHeight;

			nativeInitAtlas("", w, h, gtw, gth, (his * zOfs) / 100d, left, top, right, bottom, his2, styleOffset, useCache, cacheDirName);

			// Re-enabling drawing here cancels a suspendRendering that has not yet reached
			// onDrawFrame.
			applyFrameRates();
			drawEnabled = true;

			return;
			}
		}
	}

	/**
	 * The preference named normal is sent as the first rate and the one named navigation as the
	 * second. If the first read throws, both defaults 20 and 10 stay; if only the second throws,
	 * the first value is kept.
	 */
	private void applyFrameRates() {
		int navFps = 20;
		int rndFps = 10;
		try {
			navFps = AppInitializer.getApp().getPrefs().getInt("prop_3d_fps_normal");
			rndFps = AppInitializer.getApp().getPrefs().getInt("prop_3d_fps_navigation");

		} catch (Exception e) {}
		nativeSetFrameRates(navFps, rndFps);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Initialize map
		this.gl = gl;

		// A surface that is created again while the native side is still set up releases it first,
		// so initialisation starts from a torn-down state.
		if (isCreated()) release();

		// Slot 0 of the host's tiles must be a MapDescriptor and slot 1 a MapAtlas. A null slot 0
		// stops initialisation and leaves created false.
		MapDescriptor2[] tiles = host.getTiles();
		MapDescriptor wantedDesc = (MapDescriptor)tiles[0];
		if (wantedDesc == null) return;

		String[] initParams = new String[12];
		// getMethod checks each callback by name and parameter types. If one is missing or
		// renamed, the exception is swallowed and that entry and every later one stay null.
		try {
			initParams[ 0] = GLMap.class.getMethod( "b", String.class).getName();
			initParams[ 1] = GLMap.class.getMethod( "callRequestTile", new Class[] { int.class, int.class, long.class }).getName();	//String requestTile(int x, int y, long msec);
			initParams[ 2] = GLMap.class.getMethod( "a", String.class).getName();
			initParams[ 3] = GLMap.class.getMethod( "callSetAltitudeTxt", new Class[] { int.class }).getName();						//void setAltitudeTxt(int alt);
			initParams[ 4] = GLMap.class.getMethod( "callHL", new Class[] { int.class, float.class, float.class }).getName();			//boolean highlight(int id, float x, float y);
			initParams[ 5] = GLMap.class.getMethod( "callToCoordinate", new Class[] { int.class, int.class, int.class }).getName();		//float[] toCoordinate(int x, int y, int z);
			initParams[ 6] = GLMap.class.getMethod( "callRequestTexTile", new Class[] { int.class, int.class, int.class }).getName();	//void requestTexTile(int x, int y, int zoom);
			initParams[ 7] = GLMap.class.getMethod( "callToPixel", new Class[] { float.class, float.class, int.class }).getName();		//int[] toPixel(float lat, float lon, int alt);
			initParams[ 8] = GLMap.class.getMethod( "callBreakTexTile", new Class[] { int.class, int.class, int.class }).getName();		//void breakTexTile(int x, int y, int zoom);
			initParams[ 9] = GLMap.class.getMethod( "callBreakTexTileAll", new Class[] {}).getName();								//void breakTexTileAll();
			initParams[10] = GLMap.class.getMethod( "callSendClickedPoi", new Class[] { String.class, float.class, float.class, int.class }).getName(); //void sendClickedPoi(String name, float lat, float lon, int type);
			initParams[11] = GLMap.class.getMethod( "getPoiIconTexture", new Class[] { int.class, boolean.class }).getName();		//int getPoiIconTexture(int type, boolean highlighted);

		}
		catch( SecurityException e) { }
		catch( NoSuchMethodException e) { }

		nativeInitGL(host.getLevelIndex(), host.getTileCount(), getResources().getDisplayMetrics().densityDpi, initParams);
		nativeInit3D();
		nativeInitMap(wantedDesc.getInfo().name, 1296000, 648000, 500, 500, 0, 90, 0, -90, 360);

		final MapAtlas atlas = (MapAtlas)tiles[1];
		// setMap runs here on the GL thread while gl is set. Any exception leaves created false,
		// so onSurfaceChanged will not resize.
		try {
			setMap(atlas, mapScale);
			setCreated(true);
			destroyed = false;
		} catch (Exception e) {
			setCreated(false); //TODO: Report error
		}

		// gl is set only while this method runs, so getPoiIconTexture creates textures only for
		// callbacks made during initialisation and returns -1 at other times.
		this.gl = null;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Until initialisation completes, the viewport is not set and native code is not resized;
		// resized records that a resize was applied.
		if (isCreated() && drawEnabled && !destroyed) {
			gl.glViewport(0, 0, width, height);
			nativeResize(width, height);
			resized = true;
		}
	}

	public void uploadTile(TileEntry tile) {
		if (tile != null) {
			// The upload always comes before tile.release() for a non-null tile.
			uploadTextures(tile.image);
			tile.release();
		}
	}

	private void uploadTextures(Image bitmapHolder) {
		if (bitmapHolder != null) {
			// An image with levelCount 4 uploads levels 0 to 3 as GL levels 0 to 3, or levels 1 to
			// 3 as GL levels 0 to 2 when textureBase is 1.
			for (int i = textureBase; i < bitmapHolder.levelCount; i++) {
				final Bitmap bitmap = (Bitmap) bitmapHolder.scaledLevels[i];
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, i - textureBase, bitmap, 0);
			}
		}
	}

	private TileEntry prepareTile(GL10 gl) {
		// A tile that comes back without an image or bitmap is neither uploaded nor returned. The
		// upload holds the tile owner's lock.
		TileEntry tile = removeLastTile();
		if (tile != null && tile.image != null && tile.image.bitmap != null) {
			tile.level = GLTextures.newTexture(gl);
			synchronized (tile.owner) {
				uploadTile(tile);
				return tile;
			}
		}
		return null;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (destroyed) return;
		if (drawEnabled) {
			// At most one tile is uploaded per frame, and with none the texture and tile arguments
			// are all -1. The tile zoom is sent relative to zoomLevel, so zoom 7 at level 5 gives
			// 2.
			TileEntry tile = prepareTile(gl);
			if (tile != null) {
				nativeDrawIteration(offsetX, offsetY, tilt, azimuth, tile.level,
						tile.x, tile.y, tile.zoom - zoomLevel);
			} else {
				nativeDrawIteration(offsetX, offsetY, tilt, azimuth, -1, -1, -1, -1);
			}

			// nativeOnResume runs here on the GL thread once after showMap, not inside showMap.
			if (resumePending) {
				nativeOnResume();
				resumePending = false;
			}
			// The angle is pushed to the host's uiView on each frame, so host must be a Map3DView
			// or that cast throws.
			cameraAngle = nativeGetCameraAngle();
			((Map3DView)host).uiView.setCameraAngle(cameraAngle);
		} else {
			// A frame drawn with drawing disabled tears the native side down on the GL thread,
			// which suspendRendering relies on.
			release();
		}
	}

	public void hideMap() {
		((MIDlet) MIDlet.a).runOnUiThread( new Runnable() {
			public void run() {
				setVisibility(View.INVISIBLE);
				nativeOnPause();
				// In on-demand mode, onDrawFrame stops being called continuously until showMap
				// switches back.
				setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				PackLoader.shutdown();
			}
		});
	}
	public void showMap() {
		((MIDlet) MIDlet.a).runOnUiThread( new Runnable() {
			public void run() {
				setVisibility(View.VISIBLE);
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				setFocusableInTouchMode(true);
				requestRender();
			}
		});
		// These two run on the calling thread straight away, before the posted Runnable, and the
		// resume itself waits for the next drawn frame.
		applyFrameRates();
		resumePending = true;
	}

	public void suspendRendering() {
		// This forces at least one more frame with drawEnabled false, so that onDrawFrame calls
		// release on the GL thread; the view stays visible for that frame.
		DisplayManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				setVisibility(View.VISIBLE);
				drawEnabled = false;
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				requestRender();
			}
		});
	}

	/**
	 * Runs once per surface initialisation; later calls do nothing. Holding destroyLock keeps
	 * notifyTiles out of native code during teardown. Afterwards onDrawFrame returns at once
	 * until the surface is initialised again.
	 */
	public void release() {
		synchronized (destroyLock) {
			if (!destroyed) {
				drawEnabled = false;
				setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				requestRender();

				nativeOnDestroy(); //Release native resources

				setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				setCreated(false);
				mapSource = null;
				destroyed = true;
			}
		}
	}

	public byte[] a(String file) {
		// Returns null after logging on any exception.
		try {
			return IconLoader.readBytes(file, true);
		}
		catch(Exception ioe) {
			Logger.logErrorWithCause("load byte icon faild", ioe);
			return null;
		}
	}

	public int getPoiIconTexture(int poiTypeId, boolean highlighted) {
		// Returns a new texture id holding the POI icon's scaled levels, or -1 when gl is null,
		// the type id is unknown, the icon does not load or an exception occurs.
		int id = -1;
		try {
			final GL10 gl = this.gl;
			if (gl != null) {
				// load the Icon into our application
				PoiTypes.PoiType type = PoiTypes.getInstance().findPoiById(poiTypeId);
				if (type != null) {
					Image bufImage = IconLoader.loadPoi(type.getIcon(), highlighted);
					if (bufImage != null) {
						bufImage.buildScaledLevels();
						id = GLTextures.newTexture(gl);
						uploadTextures(bufImage);
						return id;
					}
				}
			}
			id = -1;
		} catch(Exception ioe) {
			Logger.logErrorWithCause("load byte icon faild", ioe);
		}
		return id;

	}

	// JNI calls

	public native void nativeInitGL(int mapW, int mapH, int dpi, String[] java_callbacks);
	public native void nativeInit3D();
	public native void nativeInitMap(String fileName, int atlasMaxX, int atlasMaxY, int imgPxX, int imgPxY,
			double geoMinImgLat, double geoMaxImgLat, double geoMinImgLon, double geoMaxImgLon, double pxPerDegreeY);
	public native void nativeInitAtlas(String atlasName, int atlasMaxX, int atlasMaxY, int imgPxX, int imgPxY,
			double refLatScale, double geoMinImgLat, double geoMinImgLon, double geoMaxImgLat,
			double geoMaxImgLon, int min_lod, int style, boolean cache, String cacheDirName);
	public native void nativeDrawIteration(double tilt, double rot, double zoom, int top, int angle, int tx, int ty, int tw);
	public native void nativeScale(int scale);
	public native void nativeResize(int w, int h);
	public native void nativeOnPause();
	public native void nativeOnResume();
	public native void nativeOnDestroy();
	public native void nativeCloseTrack();
	public native void nativeSetTrack(float[] lats1, float[] lons1, String[] names1, int num1, int part1);
	public native int nativeGetCameraHeight();
	public native int nativeGetCameraAngle();
	public native float nativeGetLocationLat();
	public native float nativeGetLocationLon();
	public native int nativeGetShadowPercent();
	public native void nativeSetTouch(int x1, int y1, int dx, int dy, float dz, float dw, int da);
	public native void nativeSetLocationLatLon(float lat, float lon, int alt, int head, int acc, int speed);
	public native void nativeSetDateTimeUTC(int y, int mn, int d, int h, int m);
	public native void nativeSetMode(int v, int p);

	public native void nativeSetFrameRates(int n, int r);
	public native void nativeNotifyTileByteArray(byte[] tileset, byte[] map, String cacheDirName);

	// Callbacks
	public void b(String s) {
	}

	/**
	 * Native code reaches these forwarders by the names gathered in onSurfaceCreated, so renaming
	 * one breaks that lookup. Each passes its arguments unchanged to the abstract method a
	 * subclass implements.
	 */
	public String callRequestTile(int x, int y, long msec) {
		return requestTile(x, y, msec);
	}

	public boolean callHL(int id, float x, float y) {
		return highlight(id, x, y);
	}

	public abstract String requestTile(int x, int y, long msec);
	public abstract void setInteractionEnabled(boolean draggingInteraction, boolean zoomingInteraction);
	public abstract void breakTexTile(int x, int y, int zoom);
	public abstract void sendClickedPoi(String nodeId, float lat, float lon, int type);
	/**
	 * prepareTile calls this on the GL thread at most once per frame, and null means nothing is
	 * uploaded.
	 */
	public abstract TextureLoader.TileEntry removeLastTile();
	public abstract void setAltitudeTxt(int alt);
	public abstract float[] toCoordinate(int x, int y, int z);
	public abstract int[] toPixel(float latitude, float longitude, int height);
	public abstract void breakTexTileAll();
	public abstract boolean highlight(int id, float x, float y);

	public void callSetAltitudeTxt(int alt) {
		setAltitudeTxt(alt);
	}

	public float[] callToCoordinate(int x, int y, int z) {
		return toCoordinate(x, y, z);
	}

	public void callRequestTexTile(int x, int y, int zoom) {
		requestTexTile(x, y, zoom);
	}

	public int[] callToPixel(float latitude, float longitude, int height) {
		return toPixel(latitude, longitude, height);
	}

	public void callBreakTexTile(int x, int y, int zoom) {
		breakTexTile(x, y, zoom);
	}

	public void callBreakTexTileAll() {
		breakTexTileAll();
	}

	public void callSendClickedPoi(String name, float lat, float lon, int type) {
		sendClickedPoi(name, lat, lon, type);
	}

	public abstract void requestTexTile(int x, int y, int zoom);

	/** Called by the native renderer for the image bytes of a scene icon. */
	public abstract byte[] loadIcon(String name);

	/** Called by the native renderer with the name of a finished task. */
	public abstract void onMessage(String taskName);

	public void notifyTiles(byte[] tileset, byte[] map, String cacheDirName) {
		synchronized (destroyLock) {
			nativeNotifyTileByteArray(tileset, map, cacheDirName);
		}
	}

	@Override
	public String toString() {
		return "GLMap";
	}

	@Override
	public int getLayerZPosition() {
		return 0;
	}
}
