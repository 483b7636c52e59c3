/*
 * Marks an object that can be told to refresh itself, with no arguments.
 */
package shared.onyx.util;

public interface Refreshable {

    void refresh();

}
