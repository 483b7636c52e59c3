/*
 * Reads text lines from a serial port opened as a CommConnection through the Connector of the Java
 * ME connection framework, and exposes them as a TrackFile. openPort opens the connection, input
 * and line reader, then the output stream, and closes what it opened if a later step fails. When
 * built with startIt, a start command is sent after opening and a stop command before closing.
 * write closes, reopens on the new port and sends the start command whether or not startIt was
 * set.
 */
package fendelor.gps;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import shared.onyx.file.LineReader;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;

public class SerialGpsReader implements TrackFile {
    javax.microedition.io.CommConnection connection;
    String port = null;
    InputStream input = null;
    OutputStream output = null;
    LineReader lineReader = null;
    boolean startOnOpen = false;

    /**
     * Consecutive null lines from readName; a returned line or openPort resets it.
     */
    int failCount;

    public SerialGpsReader() {
    }

    public SerialGpsReader(String port, boolean startIt) {
        this.port = port;
        this.startOnOpen = startIt;
        if (openPort()) {
            if (this.startOnOpen) sendStart();
        }
    }


    private boolean sendStart() {
        try {
            // Failures are logged and reported as false; the callers ignore the result.
            output.write("$STA\r\n".getBytes());
            output.flush();
            return true;
        }
        catch (Exception ex) {
            Logger.logError("Unable to send start command");
        }
        return false;
    }

    private boolean sendStop() {
        try {
            output.write("$STO\r\n".getBytes());
            output.flush();
            return true;
        }
        catch (Exception ex) {
            Logger.logError("Unable to send stop command");
        }
        return false;
    }

    @Override
    public String readName() throws IOException {
        // A null line counts as a failed read. Only the twentieth consecutive null throws; later
        // nulls return null again until a line resets the count.
        String name = lineReader.readLine();
        if (name == null) {
            failCount++;
            if (failCount == 20)
                throw new IOException("Comm IO reached!");
        } else
            failCount = 0;
        return name;
    }

    /**
     * Returns false on failure and closes and clears what the earlier steps opened, so connection,
     * input and output are then null.
     */
    private boolean openPort() {
        try {
            connection = (javax.microedition.io.CommConnection) javax.microedition.io.Connector.open(port);
        }
        catch (Exception ex) {
            connection = null;
            Logger.logError("Unable to open port \"" + port + "\" " + ex);
            return false;
        }
        try {
            input = connection.openInputStream();
            lineReader = new LineReader(new InputStreamReader(input), 160);
        }
        catch (Exception ex) {
            input = null;
            try {
                connection.close();
            }
            catch (Exception e) {
            }
            finally {
                connection = null;
            }
            Logger.logError("Unable to open input stream");
            return false;
        }
        try {
            output = connection.openOutputStream();
        }
        catch (Exception ex) {
            output = null;
            try {
                input.close();
            }
            catch (Exception e) {
            }
            finally {
                input = null;
            }
            try {
                connection.close();
            }
            catch (Exception e) {
            }
            finally {
                connection = null;
            }
            Logger.logError("Unable to open output stream");
            return false;
        }
        failCount = 0;
        return true;
    }

    @Override
    public void close() {
        // Each step is guarded on its own, so one failing close does not skip the rest. The stop
        // command goes out only while a connection exists and the reader was built with startIt.
        try {
            if (connection != null && startOnOpen)
                sendStop();
        }
        catch (Exception ex) {
        }
        try {
            if (input != null)
                input.close();
        }
        catch (Exception ex) {
        }
        try {
            if (output != null)
                output.close();
        }
        catch (Exception ex) {
        }
        try {
            if (connection != null)
                connection.close();
        }
        catch (Exception ex) {
        }
        output = null;
        input = null;
        connection = null;
        // AppContext.reset runs on every close, also when nothing was open.
        AppContext.reset();
    }

    @Override
    public InputStream openStream() {
        return input;
    }

    @Override
    public String toString() {
        return port;
    }

    @Override
    public void write(String path) {
        // The previous port is closed first, as BtGpsReader.write does.
        close();
        port = path;
        if (openPort())
            sendStart();
    }

    @Override
    public boolean hasMore() {
        // Always reports more data; an ended stream shows only through readName's null count.
        return true;
    }
}
