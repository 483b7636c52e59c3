package javax.b;

import java.util.Date;

/**
 * Stand-in for the Wireless Messaging API (a host service): Message, the base of the text (e)
 * and binary (a_2) messages. Made by c.a(type, address); the address is the destination of a
 * message to send and the sender of a received one. The timestamp is set when it arrives.
 */
public abstract class b_2 {
    String address;
    Date timestamp;

    b_2(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    /** When the message arrived; null for a message not received. */
    public Date getTimestamp() {
        return timestamp;
    }

    /** The copy that arrives: same address and payload, with the arrival time. */
    abstract b_2 arrived();
}
