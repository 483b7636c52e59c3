package shared.onyx.ui;

import shared.onyx.microedition.lcdui.PopupHandler;

/**
 * Implemented by objects that take a PopupHandler through attach.
 */
public interface Attachable {

    public void attach(PopupHandler status);
}
