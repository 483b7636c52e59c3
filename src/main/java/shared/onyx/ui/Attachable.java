package shared.onyx.ui;

import shared.onyx.microedition.lcdui.ResponseStatus;

/**
 * Implemented by objects that take a ResponseStatus through attach.
 */
public interface Attachable {

    public void attach(ResponseStatus status);
}
