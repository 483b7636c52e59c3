package javax.a;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Stand-in for the JSR-82 Bluetooth API (a device): LocalDevice. a() is getLocalDevice, a(int)
 * setDiscoverable and c() getDiscoveryAgent. There is no radio: a test or run makes devices with
 * register(address, name, nmea); discovery finds them, and a "btspp://address:channel" URL,
 * opened through Connector, gives a stream that sends the device's NMEA text.
 */
public class e {
    private static final e local = new e();
    private static final Vector<f> registered = new Vector<f>();
    private static boolean protocolInstalled = false;
    private int discoverable = 0;

    private e() {
    }

    public static e a() {
        return local;
    }

    public boolean a(int mode) {
        discoverable = mode;
        return true;
    }

    public c c() {
        return new c();
    }

    /**
     * Makes a device known to discovery and connectable over btspp.
     */
    public static synchronized f register(String address, String name, String nmea) {
        f device = new f(address, name, nmea);
        registered.removeElement(device);
        registered.addElement(device);
        if (!protocolInstalled) {
            Connector.a(new SerialPortProfile());
            protocolInstalled = true;
        }
        return device;
    }

    static synchronized f[] devices() {
        return registered.toArray(new f[0]);
    }

    static synchronized boolean isRegistered(f device) {
        return registered.contains(device);
    }

    private static synchronized f byAddress(String address) {
        for (f device : registered) {
            if (device.a().equalsIgnoreCase(address)) return device;
        }
        return null;
    }

    /**
     * The btspp scheme: the address is the part between "btspp://" and the channel.
     */
    private static class SerialPortProfile implements Connector.Protocol {
        @Override
        public String[] getSchemes() {
            return new String[] { "btspp" };
        }

        @Override
        public Connection open(String url, int mode, boolean timeouts) throws IOException {
            String rest = url.substring("btspp://".length());
            int colon = rest.indexOf(':');
            String address = colon < 0 ? rest : rest.substring(0, colon);
            final f device = byAddress(address);
            if (device == null) throw new IOException("Bluetooth device not reachable: " + url);
            return new StreamConnection() {
                @Override
                public InputStream openInputStream() {
                    return new ByteArrayInputStream(device.nmea.getBytes());
                }

                @Override
                public DataInputStream openDataInputStream() {
                    return new DataInputStream(openInputStream());
                }

                @Override
                public OutputStream openOutputStream() {
                    return new ByteArrayOutputStream();
                }

                @Override
                public void close() {
                }
            };
        }
    }
}
