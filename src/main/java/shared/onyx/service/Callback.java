package shared.onyx.service;

/**
 * Functional Listener with one data parameter.
 */
public interface Callback {

    /**
     * Receives a single string result from a Transport operation.
     */
    void onResult(String result);

}
