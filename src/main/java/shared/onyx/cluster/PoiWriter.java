/*
 * Writes a POI or a feature entry; both calls may fail with IO or SQL errors.
 */
package shared.onyx.cluster;

import java.io.IOException;
import java.sql.SQLException;

import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;

public interface PoiWriter {
	void write(Poi poi) throws IOException, SQLException;
	void writeEntry(Feature poi) throws IOException, SQLException;
}
