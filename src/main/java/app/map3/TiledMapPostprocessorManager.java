/*
 * Keeps one lazily created instance that owns the list of overlay files and an icon provider built
 * from them. Drawing, activity and airspace lookups are forwarded to that provider. The list is
 * read from the "prop.overlayfiles" property when the instance is created, and setOverlayFiles
 * writes it back only after the new files have loaded. With no delegate the forwarding methods do
 * nothing or report inactive. reset drops the instance so that the next getInstance reads the
 * property again.
 */
package app.map3;

import javax.microedition.ui.Image;
import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.model.AirspaceCollector;
import shared.onyx.airspace.model.AirspaceVolume;
import shared.onyx.file.FileTask;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import fendelor.apps.common.AppContext;
import fendelor.map.overlay.AirspaceOverlayTileSource;
import fendelor.store.PropertyManager;

public class TiledMapPostprocessorManager implements IconProvider {

	private static TiledMapPostprocessorManager iconManager;
	
	private String _files[];
	private IconProvider _delegate;

	public static TiledMapPostprocessorManager getInstance() {
		if (iconManager == null)
			iconManager = new TiledMapPostprocessorManager();
		return iconManager;
	}
	
	public static void reset() {
		iconManager = null;
	}
	
	public void updateOverlays(Coordinate c, DynamicArray<AirspaceVolume> results) {
		// Airspace lookups need the delegate to be an AirspaceOverlayTileSource; any other
		// provider leaves results unchanged.
		if (_delegate != null && _delegate instanceof AirspaceOverlayTileSource) {
			AirspaceCollector collector = ((AirspaceOverlayTileSource)_delegate).getOpenAirSource();
			if (collector != null)
				collector.collectAirspaces(c, results);
		}
	}

	public boolean hasDelegate() {
		return _delegate != null;
	}

	@Override
	public Image drawIcon(AirspaceShape shape, float zoom, int windowX, int windowY, Image container) {
		// The delegate's returned image is ignored, and the caller always gets container back.
		if (_delegate != null)
			_delegate.drawIcon(shape, zoom, windowX, windowY, container);
		return container;
	}

	public void setDelegate(IconProvider p) {
		_delegate = p;
	}

	private TiledMapPostprocessorManager() {
		// A failure is only logged. The instance is still created, with no files and no
		// delegate.
		try {
			applyFiles(PropertyManager.getInstance().getValues("prop.overlayfiles"));
		} catch (Exception e) {
			Logger.logErrorWithCause("#TiledMapPostprocessorManager()", e);
		}
	}
	
	public String[] getOverlayFiles() {
		return _files;
	}
	
	/**
	 * Returns true only when the list differed and was applied. If loading throws, the property is
	 * not written and the exception propagates.
	 */
	public boolean setOverlayFiles(String files[]) throws Exception {
		if (!StringUtil.arraysEqual(getOverlayFiles(), files)) {
			applyFiles(files);
			PropertyManager.getInstance().setValues("prop.overlayfiles", files);
			return true;
		} else {
			return false;
		}
	}
	
	private void applyFiles(String files[]) throws Exception {
		// _files keeps the names as given, not the resolved paths, so later comparisons in
		// setOverlayFiles match what was stored.
		_files = files;
		// The old delegate is dropped first, so a null or empty list, or a failure below, leaves
		// no delegate.
		setDelegate(null);
		if (files == null || files.length == 0)
			return;
		try {
			files = resolvePaths(files);
			setDelegate(new AirspaceOverlayTileSource(files));
		} catch (Exception e) {
			// A failed load also clears the stored list, so the next setOverlayFiles with the same
			// files compares as changed and retries.
			_files = null;
			throw e;
		}
	}
	
	private static String[] resolvePaths(String files[]) {
		String retrn[] = new String[files.length];
		// the folder the overlay tab lists (LayerDownloadForm.readLayers)
		String folder = AppContext.getApp().getPref("overlays");
		for (int i = 0; i < files.length; i++) {
			String f = files[i];
			/*
			 * paths with a file: prefix are used as given, all others are
			 * relative to the overlays folder
			 */
			if (!f.startsWith("file:"))
				retrn[i] = FileTask.joinPath(folder, f);
			else
				retrn[i] = f;
		}
		return retrn;
	}
	
	@Override
	public boolean isActive() {
		if (_delegate != null)
			return _delegate.isActive();
		else
			return false;
	}

	@Override
	public void setActive(boolean b) {
		if (_delegate != null)
			_delegate.setActive(b);
	}

}
