/*
 * Maps an activity type index to a styled marker icon and a text label; both methods return null
 * for an index with no ActivityType.
 */
package fendelor.tours.search;

import javax.microedition.ui.Image;

import shared.onyx.tour.attribute.ActivityType;
import shared.onyx.util.Background;
import shared.onyx.util.ImageSpec;
import fendelor.store.IconLoader;

/**
 * Creator for markers.
 *
 */
public class TourMarkers {

	public static Image createIcon(int tourType, boolean selected) {
		
		ActivityType type = ActivityType.getByIndex(tourType);
		if (type != null) {
			// The selected flag only changes the background, grey instead of white; the scale rule
			// is the same in both cases.
			return IconLoader.loadIconStyled(
					IconLoader.IconLocation.DEFAULT.scaled(new ImageSpec.ScaleRule(true, true, 15)),
					selected ? Background.GREY : Background.WHITE,
					type.getIcon()
				);
		}

		return null;
	}
	
	public static String getLabel(int index) {

		ActivityType type = ActivityType.getByIndex(index);
		if (type != null)
			return type.toString();
		
		return null;
	}

}
