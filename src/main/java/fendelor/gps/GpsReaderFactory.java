/*
 * Creates and remembers the TrackFile that feeds the NMEA parser of the receiver base. A reader is
 * either rebuilt from the description saved under the gpsreader property or found anew. Finding
 * uses a file path when files can be read, a serial port when the constructor argument starts with
 * comm, and otherwise a discovered device the user picks from a list. findReader waits on this
 * object until commandAction records the pick and notifies, so it must not run on the UI thread,
 * where that command arrives.
 */
package fendelor.gps;

import javax.microedition.ui.ListScreen;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import lombok.SneakyThrows;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuItem2;
import shared.onyx.lang.StringTable;

import onyx.android.AndroidPlatform;
import fendelor.bluetooth.BtGpsSource;
import fendelor.store.IconLoader;
import fendelor.store.MyObjectSerializer;
import fendelor.store.PropertyManager;
import fendelor.ui.Dialogs;
import fendelor.gps.nmea.NmeaParser;

public class GpsReaderFactory extends GpsReceiverBase implements CommandListener {
    static boolean initialized = false;
    String fileName = null;
    String serialPort = null;
    boolean autoStart = false;
    int selectedIndex = -1;


    public GpsReaderFactory() {
        super();
    }

    /**
     * An argument starting with comm is kept as the serial port; any other value is kept as a file
     * name.
     */
    public GpsReaderFactory(String fileOrSerial, boolean startReader) {
        super();
        autoStart = startReader;
        if (fileOrSerial.startsWith("comm"))
            serialPort = fileOrSerial;
        else
            fileName = fileOrSerial;
    }

    public static void resetRegistration() {
        initialized = false;
    }

    @Override
    protected FixProvider createProtocolHandler() {
        return new NmeaParser();
    }

    /**
     * Without a file name and outside mode 3, a stored reader is rebuilt first. Mode 1 returns it
     * as is; other modes clear the property and close it. A fresh reader is then found and its
     * description saved, so a later mode-1 call can restore it. If saving throws, the new reader
     * is closed and the exception rethrown.
     */
    @Override
    protected TrackFile createReader(int mode) {
        Logger.logInfo("createReader-0", 30);
        TrackFile reader = null;
        if (fileName == null && mode != 3) {  // When we request a file, ignore old reacorder 
            reader = readStoredReader();
            if (mode == 1 && (reader != null))
                return reader;
            PropertyManager.getInstance().setString("gpsreader", "");
            if (reader != null)
                reader.close();
            reader = null;
        }
        if (reader == null) {
            Logger.logInfo("createReader - No reader created from storage", 30);
            reader = openReader();
            try {
                if (reader != null) {
                    Logger.logInfo("createReader - Store the reader.", 30);
                    PropertyManager.getInstance().setString("gpsreader", MyObjectSerializer.describe(reader));
                } else
                    Logger.logHint(StringTable.noReaderCreated);

            } catch (Exception ex) {
                Logger.logErrorWithCause("createReader - ???: reader: " + reader, ex);
                if (reader != null)
                    reader.close();
                throw ex;
            }
        }
        return reader;
    }

    /**
     * Any exception while rebuilding is logged and yields null, which makes createReader look for
     * a fresh reader.
     */
    private TrackFile readStoredReader() {
        try {
            return (TrackFile) MyObjectSerializer.fromString(PropertyManager.getInstance().getString("gpsreader"));
        } catch (Exception ex) {
            Logger.logInfo("createReaderFromStorage() failed!: " + PropertyManager.getInstance().getString("gpsreader") + "  " + ex, 10);
        }
        return null;
    }

    public TrackFile openReader() {
        try {
            return findReader();
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public void commandAction(Command sender, Displayable host) {
        // Records the picked row before waking findReader; the cast expects the command to come
        // from the list findReader shows.
        selectedIndex = ((ListScreen) host).getSelectedIndex();
        synchronized (this) {
            notify();
        }
    }


    // Must NOT be in UI-thread
    @SneakyThrows
    public synchronized TrackFile findReader() {
        Logger.logInfo("getReaderNew - 0", 30);
        if (AndroidPlatform.instance.canReadFiles() && fileName != null) {
            return new FileGpsReader(fileName);
        } else if (serialPort != null) {
            return new SerialGpsReader(serialPort, autoStart);
        } else {
            GpsMonikerList monikers = new GpsMonikerList();
            BtGpsSource.discover(monikers);
            Logger.logInfo("getReaderNew - filled GpsMoniker list, size: " + monikers.size(), 30);
            if (monikers.size() <= 0) throw new RuntimeException(StringTable.noGpsFound);
            DynamicArray<String> all = new DynamicArray<String>(monikers.getNames());

            Dialogs.showList(StringTable.selectGps, all, this, IconLoader.loadImage("load.svg"));
            // Returns on notify or after the timeout; with a timeout, selectedIndex keeps its
            // earlier value, which is -1 for a factory that never got a pick.
            wait(100000);                                    // 100 sec == forever

            TrackCatalog moniker;
            // A list left without a pick (-1, also after the timeout) chooses none. Otherwise, with
            // one device the choice is ignored; with several, the picked row is used.
            if (this.selectedIndex < 0) {
                moniker = null;
            } else if (monikers.size() > 1) {
                moniker = monikers.get(this.selectedIndex);
            } else {
                moniker = monikers.get(0);
            }
            if (moniker == null) {
                Logger.logInfo("getReaderNew - No Gps Reader selected", 10);
                throw new RuntimeException(StringTable.noGpsSelected);
            }
            Logger.logInfo("getReaderNew - Before create actual reader (from moniker)", 30);
            // openTrack builds the actual reader for the chosen device; its exceptions propagate
            // to the caller.
            TrackFile trackFile = moniker.openTrack();
            Logger.logInfo("getReaderNew - After create actual reader (from moniker)", 30);
            return trackFile;
        }
    }

    /**
     * Registers the gpsreader property once until resetRegistration is called. A failure is
     * reported and leaves initialized false, so the next call tries again.
     */
    public static void registerStorage() {
        if (initialized)
            return;
        try {
            PropertyManager.getInstance().saveAsync("gpsreader", null, MenuItem2.EMPTY);
            initialized = true;
        } catch (Exception ex) {
            Logger.reportError(StringTable.storageInitFailed, ex);
        }
    }

    @Override
    public void setEnabled(boolean isOn) {
    }

}
