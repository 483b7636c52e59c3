package fendelor.places;

/**
 * A named search source. The name is fixed at construction.
 */
public abstract class PlaceLoader {
    private String name;

    protected PlaceLoader(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * @param query description of the place being sought
     */
    public abstract PlaceSet load(String query) throws Exception;
}
