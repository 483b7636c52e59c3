/*
 * Opens an Image for a device id and label count, and sends and receives through a Callback.
 */
package shared.onyx.service;

import java.io.IOException;

import javax.microedition.ui.Image;

public interface Transport {

    Image open(String deviceId, int numberOfLabels);

    void send(Callback callback, String id) throws IOException;

    void receive(Callback callback, String id);

}
