package fendelor.plugin.data;

import shared.onyx.elevation.ElevationModelRegistry;
import fendelor.apps.common.AppHost;

/**
 * The elevation data, opened on first use (ElevationModelRegistry.getDefault); close drops the
 * models, so the next use opens them again with the folders of the app then running.
 */
public class DataPlugin {

	public static void close(AppHost app) {
		ElevationModelRegistry.reset();
	}
}
