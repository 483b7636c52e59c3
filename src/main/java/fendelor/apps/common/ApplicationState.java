package fendelor.apps.common;

import fendelor.store.PropertyManager;

/**
 * Application state kept between runs: whether the legacy POI files were imported. Setters
 * change the value in memory; save writes it to the properties.
 */
public class ApplicationState {

	private static final String LEGACY_POIS_KEY = "state.legacypois";

	private boolean legacyPoisImported;

	/**
	 * Reads the state saved by an earlier run; nothing saved counts as not imported.
	 */
	public ApplicationState() {
		legacyPoisImported = "true".equals(PropertyManager.getInstance().getValue(LEGACY_POIS_KEY));
	}

	public boolean getLegacyPoisAlreadyImportet() {
		return legacyPoisImported;
	}

	public ApplicationState setLegacyPoisAlreadyImportet(boolean imported) {
		legacyPoisImported = imported;
		return this;
	}

	public void save() {
		PropertyManager.getInstance().setValue(LEGACY_POIS_KEY, String.valueOf(legacyPoisImported));
	}
}
