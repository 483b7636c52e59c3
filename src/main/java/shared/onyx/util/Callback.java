/*
 * A no-argument, no-result action that implementers run on demand.
 */
package shared.onyx.util;

public interface Callback {

    void run();

}
