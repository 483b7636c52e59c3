package javax.b;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Stand-in for the Wireless Messaging API (a host service): MessageConnection for SMS. There is
 * no phone network: this process is the phone, and every number reaches it. install() registers
 * the "sms" scheme with Connector. "sms://:PORT" opens a server connection that receives what is
 * sent to any number at that port (a newer one on the same port takes it over); "sms://NUMBER"
 * or "sms://NUMBER:PORT" opens a client connection whose URL is the default destination.
 * a(type, address) is newMessage ("text" or "binary"), a(message) send, a(listener)
 * setMessageListener, receive() receive. A sent message arrives, as a copy with its address
 * and the arrival time, at the connection holding its port, whose listener is told at once on
 * the sender's thread; with no connection on that port it is lost. A message to a number
 * without a port goes to the phone's own SMS inbox, read with inbox().
 */
public class c implements Connection {
    private static final Hashtable<String, c> servers = new Hashtable<String, c>();
    private static final List<b_2> inbox = new ArrayList<b_2>();
    private static boolean installed = false;

    /** The port a server connection receives on, else null. */
    private final String port;
    /** The destination of a client connection, else null. */
    private final String url;
    private final LinkedList<b_2> received = new LinkedList<b_2>();
    private d listener;
    private boolean closed;

    private c(String url) {
        String rest = url.substring("sms://".length());
        int colon = rest.lastIndexOf(':');
        if (colon == 0) {
            port = rest.substring(1);
            this.url = null;
            servers.put(port, this);
        } else {
            port = null;
            this.url = url;
        }
    }

    /** Makes "sms://" URLs open connections of this stand-in. */
    public static synchronized void install() {
        if (!installed) {
            Connector.a(new Connector.Protocol() {
                @Override
                public String[] getSchemes() {
                    return new String[] { "sms" };
                }

                @Override
                public Connection open(String url, int mode, boolean timeouts) {
                    return new c(url);
                }
            });
            installed = true;
        }
    }

    /** Takes the messages sent to a number without a port since the last call. */
    public static List<b_2> inbox() {
        synchronized (inbox) {
            List<b_2> taken = new ArrayList<b_2>(inbox);
            inbox.clear();
            return taken;
        }
    }

    public b_2 a(String type, String address) {
        if ("text".equals(type)) {
            return new e(address);
        }
        if ("binary".equals(type)) {
            return new a_2(address);
        }
        throw new IllegalArgumentException("Message type not supported: " + type);
    }

    public void a(d listener) {
        synchronized (this) {
            this.listener = listener;
            if (listener == null || received.isEmpty()) {
                return;
            }
        }
        listener.a(this);
    }

    public void a(b_2 message) {
        if (closed) {
            throw new IllegalStateException("Connection closed");
        }
        String address = message.getAddress() != null ? message.getAddress() : url;
        if (address == null || !address.startsWith("sms://")) {
            throw new IllegalArgumentException("No SMS address: " + address);
        }
        b_2 copy = message.arrived();
        copy.address = address;
        String rest = address.substring("sms://".length());
        int colon = rest.lastIndexOf(':');
        if (colon < 0) {
            synchronized (inbox) {
                inbox.add(copy);
            }
            return;
        }
        c server = servers.get(rest.substring(colon + 1));
        if (server != null) {
            server.arrive(copy);
        }
    }

    /** The next message received, waiting for one if none is there yet. */
    public synchronized b_2 receive() throws IOException {
        if (port == null) {
            throw new IOException("Client connections receive nothing");
        }
        while (received.isEmpty()) {
            if (closed) {
                throw new IOException("Connection closed");
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException();
            }
        }
        return received.removeFirst();
    }

    @Override
    public void close() {
        synchronized (this) {
            closed = true;
            listener = null;
            notifyAll();
        }
        if (port != null) {
            servers.remove(port, this);
        }
    }

    private void arrive(b_2 message) {
        d told;
        synchronized (this) {
            if (closed) {
                return;
            }
            received.add(message);
            notifyAll();
            told = listener;
        }
        if (told != null) {
            told.a(this);
        }
    }
}
