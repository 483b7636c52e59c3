package shared.onyx.tour;

import shared.onyx.tour.parse.Resolver;

/**
 * Base resolver with a helper for difficulty keywords.
 */
public abstract class Difficulty implements Resolver {

    /**
     * Returns the keyword for a numeric difficulty level.
     */
    public static String label(int difficulty) {
        // Only 2 and 3 have their own keywords; every other value, including 0, 1 and negatives,
        // gives easy.
        switch (difficulty) {
            case 2:
                return "middle";
            case 3:
                return "hard";
            default:
                return "easy";
        }
    }
}
