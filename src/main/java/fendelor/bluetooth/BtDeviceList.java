/*
 * Bluetooth device list that fills itself during a blocking search started by the constructor. The
 * constructor waits on this object until the override a(int) sets searchDone and notifies, or
 * until the timeout passes, in which case it throws FormatException. Devices reach the list
 * through the override a(f, b_2), which skips entries already present. The Vector keeps what was
 * found for the caller to read by index.
 */
package fendelor.bluetooth;

import java.util.Vector;

import javax.a.c;
import javax.a.d;
import javax.a.e;
import javax.a.f;
import javax.a.g;

import shared.onyx.lang.StringTable;
import shared.onyx.util.FormatException;
import shared.onyx.util.Logger;

/**
 * Bluetooth search for devices.
 *
 */
public class BtDeviceList
        extends Vector
        implements d {

    private c agent;
    private long timeout;
    private boolean searchDone;

    /**
     * Create a bluetooth device list.
     * @param timeout timeout in milliseconds.
     */
    public BtDeviceList(long timeout)
            throws InterruptedException, FormatException {
        this.timeout = timeout;
        this.searchDone = false;

        startSearch();
    }

    private void startSearch()
            throws InterruptedException, FormatException {
        searchDone = false;
        e ld = e.a();
        // 10390323 = 0x9E8B33, the general inquiry access code (GIAC)
        ld.a(10390323);
        agent = ld.c();
        agent.a(10390323, this);

        // searchDone is checked under the lock before waiting, so a completion that arrived during
        // the calls above is not missed. A timeout of 0 makes wait block until notified.
        synchronized (this) {
            // searchDone may be true on-the-fly!
            if (!searchDone) wait(timeout);

            // Still false after the wait means the timeout passed. The message carries the timeout
            // in milliseconds, for example "40000".
            if (!searchDone)
                throw new FormatException(StringTable.DEVICE_SEARCH_TIMEOUT, (timeout + ""));
        }
    }

    @Override
    public void a(f btDevice,
                               javax.a.b_2 deviceClass) {

        try {
            Logger.logInfo("BtDevice:" + btDevice.a(), 10);

            // contains uses equals, so a device reported twice is stored once.
            if (!contains(btDevice)) {
                addElement(btDevice);
            }
        }
        catch (Exception ex) {
            // Errors while handling one device are reported and the search goes on.
            Logger.reportError(StringTable.DEVICE_DISCOVERY_FAILED, ex);
        }
    }

    @Override
    public void a(int transID) {
        synchronized (this) {
            // Set while holding the lock that the waiting constructor uses, then notify wakes it.
            searchDone = true;
            notify();
        }
    }

    @Override
    public void a(int transID, int respCode) {
    }

    @Override
    public void a(int transID, g[] servRecord) {
    }

}
