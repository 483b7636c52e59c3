/*
 * Callback for opening a connection, either secured with a password or by host names alone, with
 * icons, list commands and a listener for those commands.
 */
package shared.onyx.net;

import javax.microedition.ui.Image;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;

public interface ConnectionListener {
    public void openSecure(String hostName, String userName, String password, Image icon, Image busyIcon, Command[] listEntries, CommandListener entryListener);

    public void open(String hostNames, String userName, Image icon, Command[] listEntries, CommandListener entryListener);
}
