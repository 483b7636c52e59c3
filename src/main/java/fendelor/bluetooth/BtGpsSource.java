/*
 * One remote Bluetooth device offered as a GPS track source. discover runs a 40-second device
 * search and wraps each found device with a display name from friendlyName. openTrack first runs a
 * 30-second service search on the device and connects to the URL of the first record. On any
 * failure in that path, including an empty result or a reader that cannot open, it logs and
 * retries with a btspp URL on channel 1. Only an error from that second attempt reaches the
 * caller.
 */
package fendelor.bluetooth;

import java.io.IOException;

import javax.a.f;
import javax.a.g;

import shared.onyx.lang.StringTable;
import shared.onyx.util.FormatException;
import shared.onyx.util.Logger;

import fendelor.gps.GpsMonikerList;
import fendelor.gps.TrackCatalog;
import fendelor.gps.TrackFile;

/**
 * GPS source on a Bluetooth device<br>
 */
public class BtGpsSource implements TrackCatalog {

    /** A descriptive name for the source */
	private String name = null;

    /** The remote BT device */
	private f device = null;

	/**
	 * Init
	 */
    public BtGpsSource(String name, f device) {
		this.name = name;
        this.device = device;
    }

	/*
	 * (non-Javadoc)
	 * @see fendelor.gps.TrackCatalog#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/*
	 * (non-Javadoc)
	 * @see fendelor.gps.TrackCatalog#getNmeaSource()
	 */
    @Override
    public TrackFile openTrack() throws IOException {
		String url = null;

		try {
            // Search for services on the remote device
			BtServiceSearch bss = new BtServiceSearch(device, 30000L);

            // A search that ends with no records is turned into an exception, so it also falls
            // through to the fallback below.
            if (bss.size() < 1) {
				throw new FormatException(StringTable.NO_SERVICE_FOUND);
            }
			else {
                g sr = (g) bss.elementAt(0);
				// Only the first record is used, and any others are ignored.
				url = sr.a(0, false);
            }

            // Create reader for the service URL
			return new BtGpsReader(url);
		}
		catch (Exception ex) {
			Logger.logErrorWithCause("Creating BtGpsReader for service failed! Try alternative method!", ex);
		}

        // Try the alternative technique using the serial port URL
		url = "btspp://" + device.a() + ":1";
		// The device's a() value plus ":1" forms the URL. An IOException here propagates
		// unchanged.
		return new BtGpsReader(url);
        
    }

    public static void discover(GpsMonikerList gpsList)
            throws InterruptedException, FormatException {
        // List bluetooth devices
        BtDeviceList bdl = new BtDeviceList(40000L);
        for (int i = 0; i < bdl.size(); i++) {
            f bd = (f) bdl.elementAt(i);
			String bdName = friendlyName(bd);
			gpsList.add(new BtGpsSource(bdName, bd));
        }
    }

    /**
     * Tries bd.a(false), then bd.a(true), then bd.a(), logging each call that throws. The first
     * non-null result wins. A null device gives "No Device", and three null results give "Unkown".
     */
    private static String friendlyName(f bd) {
        if (bd == null) {
            return "No Device";
        }

        String fname = null;

        try {
			fname = bd.a(false);
        }
        catch (Exception ex) {
            Logger.logError("BtDevice: getFriendlyName(false) failed!");
        }

        if (fname == null) {
            try {
				fname = bd.a(true);
            }
            catch (Exception ex) {
                Logger.logError("BtDevice: getFriendlyName(true) failed!");
            }
        }

        if (fname == null) {
            try {
				fname = bd.a();
            }
            catch (Exception ex) {
                Logger.logError("BtDevice: getBluetoothAddress() failed!");
            }
        }

        if (fname == null) {
            return "Unkown";
        } else {
			return fname;
        }
    }

}
