package shared.onyx.microedition.lcdui.store;

/**
 * How long a record store (javax.microedition.c.i) is kept. DEFAULT stores go when the app is
 * uninstalled; the KEEP_DURING_UNINTSTALL ones are kept with the app's backed-up data, so a
 * reinstall gets them back.
 */
public enum StorageMode {
    DEFAULT,
    KEEP_DURING_UNINTSTALL,
    KEEP_DURING_UNINTSTALL_ENCRYPTED
}
