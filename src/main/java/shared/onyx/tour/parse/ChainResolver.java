/*
 * Asks each resolver in array order and returns the first non-null value, so earlier resolvers
 * win; an empty array yields null.
 */
package shared.onyx.tour.parse;

public class ChainResolver implements Resolver {
    
    public ChainResolver(Resolver[] list) {
        resolvers = list;
    }

    @Override
    public String resolve(String name) {
        for (Resolver resolver:resolvers) {
            String v = resolver.resolve(name);
            if (v != null)
                return v;
        }
        return null;
    }
    
    private Resolver[] resolvers; 

}
