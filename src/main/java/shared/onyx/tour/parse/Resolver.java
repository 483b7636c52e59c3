package shared.onyx.tour.parse;

/**
 * Maps a placeholder name to text. Null means unknown, so other resolvers may try.
 */
public interface Resolver {
    
    /**
     * Resolves a variable, returning null if it is unknown.
     */
    public String resolve(String name);

}
