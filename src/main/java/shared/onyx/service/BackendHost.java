/*
 * Connection host that opens layers and streams as Lifecycle objects and reports readiness and
 * open state.
 */
package shared.onyx.service;

public interface BackendHost {

    Lifecycle openLayer(String locale);

    void setListener(javax.microedition.ui.AlertType listener);

    boolean isReady();

    Lifecycle openStream(String id);

    boolean isConnected();

    boolean isOpen();

    String getStatus();

    void close();

}
