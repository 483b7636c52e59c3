/*
 * Pairs a query with the tours it found. When the query has an area, it also records topScore, the
 * largest distance from that area to any tour's position. copyProfile returns a new Coordinate
 * built from the query's area.
 */
package fendelor.tour.search;

import shared.onyx.geo.Coordinate;
import shared.onyx.tour.Tour;
import shared.onyx.util.DynamicArray;
import fendelor.tours.search.TourSearchSettings;

public class SearchResult {
    private TourSearchSettings query;
    private DynamicArray<Tour> tours;
    private double topScore;

    public SearchResult(TourSearchSettings query, DynamicArray<Tour> tours) {
        this.query = query;
        this.tours = tours;
        // With null tours or a query without an area, topScore stays 0.
        if (tours != null) {
            Coordinate location = query.getArea();
            double top = 0;
            if (location != null) {
                for (Tour tour : tours) {
                    // topScore becomes the largest value over all tours; one without a position
                    // counts 0, as TourSearch.matches lets it pass.
                    double score = tour.times == null ? 0 : location.distanceWithAltitude(tour.times);
                    // For example, tours at distances 3000 and 7000 plus one without a position
                    // give a topScore of 7000.
                    if (score > top)
                        top = score;
                }
                topScore = top;
            }
        }
    }

    public TourSearchSettings getQuery() {
        return query;
    }

    public DynamicArray<Tour> getTours() {
        return tours;
    }
    
    public Coordinate copyProfile() {
        Coordinate c = new Coordinate(query.getArea());
        return c;
    }
}
