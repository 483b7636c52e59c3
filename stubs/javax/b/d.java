package javax.b;

/**
 * Stand-in for the Wireless Messaging API (a host service): MessageListener. a(connection) is
 * notifyIncomingMessage: a message waits on the connection, to be taken with receive().
 */
public interface d {
    void a(c connection);
}
