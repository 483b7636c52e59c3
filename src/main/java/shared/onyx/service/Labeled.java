package shared.onyx.service;

/**
 * Functional interface for all instances that can be printed as single text line.
 */
public interface Labeled {

    /**
     * GeocodeResult builds this line from its address and sub-locality.
     */
    String getLabel();

}
