/*
 * Builds a hidden Poi or PoiCluster from a PoiDto, setting id, name, category, position at
 * altitude 0, and properties.
 */
package shared.onyx.poi;

import java.util.UUID;

import shared.onyx.geo.Coordinate;
import shared.onyx.serial.JsonObject;
import shared.onyx.web.dto.PoiDto;

public class PoiFactory {

	public static Poi fromDto(PoiDto poiDto) {

		Poi poi;
		// Cluster z-order is the child count, at least 2, so counts of 0 or 1 give 2.
		if ( poiDto.isCluster() ) {
			poi = new PoiCluster();
			int count = poiDto.getChildCount();
			poi.setZOrder(count<2 ? 2 : count);
		} else {
			poi = new Poi(poiDto.getName(), poiDto.getCategory(), new Anchor(new Coordinate(poiDto.getLatitude(), poiDto.getLongitue(), 0)));
		}

		// Without an id, the random UUID stays.
		if ( poiDto.getId()!=null && poiDto.getId().length()>0 ) {
			poi.setId(UUID.fromString(poiDto.getId()));
		}
		poi.setStyleKey(poiDto.getName());
		poi.setCategory(poiDto.getCategory());
		poi.setAnchor(new Anchor(new Coordinate(poiDto.getLatitude(), poiDto.getLongitue(), 0)));
		if ( poiDto.getProperties()!=null ) {
			JsonObject json = poi.getProperties();
			for ( PoiDto.PropertyEntry p : poiDto.getProperties() ) {
				json.put(p.getName(), (Object) p.getValue());
			}
		}
		poi.setHidden(true);
		return poi;
	}

}
