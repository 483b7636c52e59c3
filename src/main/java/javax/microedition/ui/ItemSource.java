package javax.microedition.ui;

/**
 * Provides an {@link ItemModel}.
 *
 * @see ItemModel
 */
public interface ItemSource {
    /**
     * The single accessor through which this source hands out its model.
     */
    ItemModel getItem();
}
