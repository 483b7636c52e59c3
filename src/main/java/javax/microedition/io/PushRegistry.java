package javax.microedition.io;

import java.util.Hashtable;

/**
 * Keeps the connections registered for push delivery with the MIDlet class and sender filter
 * each was registered for, for the life of the process.
 */
public class PushRegistry {
    private static final Hashtable<String, String[]> registered = new Hashtable<String, String[]>();

    public static void registerConnection(String connection, String midlet, String filter) {
        registered.put(connection, new String[] {midlet, filter});
    }

    /**
     * With available true only the connections holding input that waits to be read; no protocol
     * of this port buffers push input, so that list is empty.
     */
    public static String[] listConnections(boolean available) {
        if (available) {
            return new String[0];
        }
        return registered.keySet().toArray(new String[0]);
    }

    /** The MIDlet class registered for the connection, or null. */
    public static String getMIDlet(String connection) {
        String[] entry = registered.get(connection);
        return entry == null ? null : entry[0];
    }
}
