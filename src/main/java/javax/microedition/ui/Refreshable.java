/*
 * Declares one no-argument refresh call that implementing classes must provide.
 */
package javax.microedition.ui;

public interface Refreshable {
    public void refresh();
}
