/*
 * Start, stop and resume callbacks; BackendHost opens its layers and streams as these.
 */
package shared.onyx.service;

public interface Lifecycle {

    void start();

    void stop();

    void onResume();
}
