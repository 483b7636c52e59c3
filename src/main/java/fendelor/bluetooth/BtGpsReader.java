/*
 * Reads track data from a connection opened by Connector.open on a URL. open stores the URL, opens
 * the connection and then its input stream, and openStream hands out that stream. write closes
 * everything and reopens with a new URL. The no-argument constructor opens nothing, so openStream
 * returns null until write is called.
 */
package fendelor.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

import shared.onyx.util.Logger;

import fendelor.apps.common.AppContext;
import fendelor.gps.TrackFile;

/**
 * Read GPS log data over Bluetooth (SPP) connection.
 *
 */
public class BtGpsReader
        implements TrackFile {

    String url = null;
    StreamConnection scc = null;
    InputStream is = null;
    OutputStream os = null;

    public BtGpsReader() {
    }
    
	public BtGpsReader(String url) throws IOException {
		open(url);
	}

	private void open(String u) throws IOException {
		url = u;
		scc = null;
		try {
			// The Connection returned by Connector.open is cast to StreamConnection, so a URL
			// scheme that yields another type fails here and is logged.
			scc = (StreamConnection) javax.microedition.io.Connector.open(url);
        }
        catch (Exception ex) {
			Logger.logErrorWithCause("BtGpsReader- open failed! Url:\"" + url + "\"", ex);
			throw ex;
        }

        try {
			is = scc.openInputStream();
        }
        catch (Exception ex) {
			// If the stream cannot be opened, the connection is closed before the error
			// propagates, though scc and url stay set.
			Logger.logErrorWithCause("BtGpsReader- openInputStream() failed! (" + url + ")", ex);
            if (scc != null) {
				scc.close();
            }
			throw ex;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see fendelor.gps.TrackFile#close()
	 */
    @Override
    public void close() {
        // Each close sits in its own try, so a failing stream does not keep the connection open.
        // Errors are ignored.
        try {
            if (is != null) {
                is.close();
            }
        }
        catch (Exception ex) {
        }
        try {
            if (os != null) {
                os.close();
            }
        }
        catch (Exception ex) {
        }
        try {
            if (scc != null) {
				scc.close();
            }
        }
        catch (Exception ex) {
        }

        // Nulling the fields makes a second close a no-op apart from the reset below.
        os = null;
        is = null;
        scc = null;

        // AppContext.reset runs on every close, including the one write performs before
        // reconnecting.
        AppContext.reset();
    }

	/*
	 * (non-Javadoc)
	 * @see fendelor.gps.TrackFile#getInputStream()
	 */
    @Override
    public InputStream openStream() {
        return is;
    }

    /* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Null until open has stored a URL.
		return url;
	}

	/**
	 * Reopen the stream
	 */
    @Override
    public void write(String url) throws IOException {
		// Connects with the given URL, which replaces the stored one.
		// The previous connection and streams are closed first.
		close();
		open(url);
    }

	/* (non-Javadoc)
	 * @see fendelor.gps.TrackFile#getId()
	 */
	@Override
	public String readName() {
		// This source has no name and reports no further tracks.
		return null;
	}

	/* (non-Javadoc)
	 * @see fendelor.gps.TrackFile#isExternal()
	 */
	@Override
	public boolean hasMore() {
		return false;
	}

}
