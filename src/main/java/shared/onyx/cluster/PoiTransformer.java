/*
 * Maps a feature to a feature, possibly the same one.
 */
package shared.onyx.cluster;

import shared.onyx.poi.Feature;

public interface PoiTransformer {
	Feature transform(Feature feature);	
}
