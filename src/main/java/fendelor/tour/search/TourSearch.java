/*
 * Provides static helpers that filter, sort and look up tours against a query. matches applies the
 * query's filters one after another and rejects a tour at the first one it fails. sortTours sorts
 * the array in place with a comparator chosen by the query's sort value and returns that same
 * array. findTour builds a one-result query for a tour code and runs it on the given source.
 */
package fendelor.tour.search;

import java.io.IOException;

import shared.onyx.geo.Coordinate;
import shared.onyx.tour.Tour;
import shared.onyx.tour.attribute.ActivityType;
import shared.onyx.tour.attribute.Direction;
import shared.onyx.tour.attribute.Exposure;
import shared.onyx.tour.attribute.Fee;
import shared.onyx.tour.attribute.Grade;
import shared.onyx.tour.attribute.Surface;
import shared.onyx.util.Comparer;
import shared.onyx.util.DynamicArray;
import fendelor.tours.search.TourSearchSettings;
import fendelor.tour.options.SearchOptions;

public final class TourSearch {
    
    public static DynamicArray<Tour> sortTours(DynamicArray<Tour> tours, TourSearchSettings settings) {
        if (tours == null)
            return null;
        // The Surface values stand for sort orders: easy sorts by title, medium by difficulty,
        // hard by altitude and extreme by region descending. Any other value, null included, sorts
        // by distance from the query area.
        if (settings.sort == Surface.easy)
            tours.sort(nameComparator);
        else if (settings.sort == Surface.medium)
            tours.sort(lengthComparator);
        else if (settings.sort == Surface.hard)
            tours.sort(sizeComparator);
        else if (settings.sort == Surface.extreme)
            tours.sort(dateComparator);
        else {
            // ratingComparator reads tour.distance, so each tour's distance has to be computed
            // before sorting.
            Coordinate location = settings.getArea();
            for (Tour tour : tours)
                tour.computeDistance(location);
            tours.sort(ratingComparator);
        }
        return tours;
    }

    public static boolean matches(Tour tour, TourSearchSettings query) {
        // In roundTrip mode the tour title must contain the query's location text, ignoring case,
        // and the distance check is skipped.
        if (query.mode == Direction.roundTrip) {
            String l1 = tour.title.toLowerCase();
            String l2 = query.getLocation().toLowerCase();
            if (l1.indexOf(l2) == -1)
                return false;
        } else if (query.distance != Fee.free) {
            // Tours without a position, or a query without an area, pass the distance check.
            if (tour.times != null) {
                Coordinate location = query.getArea();
                if (location != null) {
                    // The distance is divided by 1000 and truncated before the comparison: 12900
                    // becomes 12, which still passes a limit of 12, while 13100 becomes 13 and is
                    // rejected.
                    double dist = (int) (location.distanceWithAltitude(tour.times) / 1000.0);
                    if (dist > query.distance.getAmount())
                        return false;
                }
            }
        }
        int type = ActivityType.combineCodes(query.tourTypes);
        // A combined code of 0 skips the type filter. Otherwise the tour's flag must share at
        // least one bit with the code.
        if (type != 0 && (type & tour.flag) == 0)
            return false;
        // Difficulty and duration act as upper limits compared against the chosen value's code,
        // and a value of none turns the limit off.
        if (query.difficulty != Grade.none && tour.difficulty > query.difficulty.getCode())
            return false;
        if (query.duration != Exposure.none && tour.durationMinutes > query.duration.getCode())
            return false;
        // When the query names a tour id, only a tour whose code equals it passes.
        if (query.getTourId() != null && !query.getTourId().equals(tour.code))
            return false;
        return true;
    }

    /**
     * Returns the first match or null. Offline search is on only when flagged is false, pk2 search
     * is always off and online search keeps its default. The distance is fixed at Fee.twenty, but
     * matches applies no distance check when the query names a tour id.
     */
    public static Tour findTour(SearchSource source, String tourCode, boolean flagged) throws IOException {
        TourSearchSettings query = new TourSearchSettings();
        query.setTourId(tourCode);
        query.distance = Fee.twenty;
        query.limit = 1;
        query.source = new SearchOptions();
        query.source.setOffline(!flagged);
        query.source.setPk2(false);
        SearchResult result = source.search(query);
        if (result != null && result.getTours() != null && result.getTours().size() > 0) {
            Tour tour = result.getTours().elementAt(0);
            return tour;
        }
        return null;
    }

    /**
     * Orders by ascending distance, which sortTours computes first.
     */
    private static Comparer ratingComparator = new Comparer() {
        @Override
        public int compare(Object o1, Object o2) {
            Tour t1 = (Tour) o1;
            Tour t2 = (Tour) o2;
            return Double.compare(t1.distance, t2.distance);
        };
    };

    private static Comparer nameComparator = new Comparer() {
        @Override
        public int compare(Object o1, Object o2) {
            Tour t1 = (Tour) o1;
            Tour t2 = (Tour) o2;
            return t1.title.compareTo(t2.title);
        };
    };

    private static Comparer lengthComparator = new Comparer() {
        @Override
        public int compare(Object o1, Object o2) {
            Tour t1 = (Tour) o1;
            Tour t2 = (Tour) o2;
            // Sorts by ascending difficulty.
            return t1.difficulty - t2.difficulty;
        };
    };

    private static Comparer sizeComparator = new Comparer() {
        @Override
        public int compare(Object o1, Object o2) {
            Tour t1 = (Tour) o1;
            Tour t2 = (Tour) o2;
            // Sorts by ascending altitude.
            return t1.altitude - t2.altitude;
        };
    };
    
    // descending by region
    private static Comparer dateComparator = new Comparer() {
        @Override
        public int compare(Object o1, Object o2) {
            Tour t1 = (Tour) o1;
            Tour t2 = (Tour) o2;
            return t2.region - t1.region;
        };
    };
}
