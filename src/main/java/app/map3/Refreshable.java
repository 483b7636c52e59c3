/*
 * Declares a single no-argument refresh() callback that implementing classes supply.
 */
package app.map3;

public interface Refreshable {

    void refresh();
}
