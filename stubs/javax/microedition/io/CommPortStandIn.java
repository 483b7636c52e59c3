package javax.microedition.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 * Stand-in for the serial ports (a device) behind "comm:" URLs (CommConnection). There are
 * no ports: a test or run attaches a receiver with attach(port, nmea), and each
 * "comm:PORT;baudrate=…" connection to it streams that NMEA text once; what is written to it
 * (the reader's "$STA"/"$STO") is kept and read with written(port). The first attach registers
 * the "comm" scheme with Connector; a port with nothing attached cannot be opened.
 */
public class CommPortStandIn {
    private static final Hashtable<String, CommPortStandIn> ports = new Hashtable<String, CommPortStandIn>();
    private static boolean installed = false;

    private final String nmea;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    private CommPortStandIn(String nmea) {
        this.nmea = nmea;
    }

    /** Makes "comm:" URLs open connections to the attached receivers. */
    private static synchronized void install() {
        if (!installed) {
            Connector.a(new Connector.Protocol() {
                @Override
                public String[] getSchemes() {
                    return new String[] { "comm" };
                }

                @Override
                public Connection open(String url, int mode, boolean timeouts) throws IOException {
                    String port = url.substring("comm:".length());
                    int options = port.indexOf(';');
                    CommPortStandIn device = ports.get(options < 0 ? port : port.substring(0, options));
                    if (device == null) throw new IOException("No serial port: " + url);
                    return device.connect();
                }
            });
            installed = true;
        }
    }

    /** Attaches a receiver sending the NMEA text to the port (for example "COM1"). */
    public static void attach(String port, String nmea) {
        install();
        ports.put(port, new CommPortStandIn(nmea));
    }

    /** What was written to the port since its receiver was attached. */
    public static String written(String port) {
        CommPortStandIn device = ports.get(port);
        synchronized (device.written) {
            return device.written.toString();
        }
    }

    private CommConnection connect() {
        return new CommConnection() {
            @Override
            public InputStream openInputStream() {
                return new ByteArrayInputStream(nmea.getBytes());
            }

            @Override
            public DataInputStream openDataInputStream() {
                return new DataInputStream(openInputStream());
            }

            @Override
            public OutputStream openOutputStream() {
                return new OutputStream() {
                    @Override
                    public void write(int b) {
                        synchronized (written) {
                            written.write(b);
                        }
                    }
                };
            }

            @Override
            public void close() {
            }
        };
    }
}
