package javax.microedition.io;

/**
 * A serial port connection (the MIDP CommConnection), asked for with a "comm:" URL.
 */
public interface CommConnection extends StreamConnection {
}
