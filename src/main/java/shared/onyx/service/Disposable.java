/*
 * Single dispose method; AbstractService disposes its added components through it.
 */
package shared.onyx.service;

public interface Disposable {

    void dispose();

}
