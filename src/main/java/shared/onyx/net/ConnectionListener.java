package shared.onyx.net;

import javax.microedition.ui.ah;
import javax.microedition.ui.Command;
import javax.microedition.ui.p;

/**
 * Callback for opening connections. openSecure also takes a password and a busy icon.
 */
public interface ConnectionListener {
    public void openSecure(String hostName, String userName, String password, ah icon, ah busyIcon, Command[] listEntries, p entryListener);

    public void open(String hostNames, String userName, ah icon, Command[] listEntries, p entryListener);
}
