package javax.microedition.ui;

/**
 * Provides an {@link Item}.
 *
 * @see Item
 */
public interface ItemSource {
    /**
     * The single accessor through which this source hands out its model.
     */
    Item getItem();
}
