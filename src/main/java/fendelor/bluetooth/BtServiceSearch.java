/*
 * Bluetooth service search on one device that fills this Vector with records while the constructor
 * blocks. The override a(int, g[]) appends records, and the override a(int, int) sets searchDone
 * and notifies. The wait ends on that notification or after the timeout. Completion is flagged
 * whatever respCode says, so a failed search returns an empty list. Only a timeout throws
 * FormatException. The two-argument constructor searches with DEFAULT_UUIDS.
 */
package fendelor.bluetooth;

import java.util.Vector;

import javax.a.c;
import javax.a.d;
import javax.a.e;
import javax.a.f;
import javax.a.g;
import javax.a.h;

import shared.onyx.lang.StringTable;
import shared.onyx.util.FormatException;
import shared.onyx.util.Logger;

/**
 * Bluetooth service discovery on a remote device.
 *
 */
public class BtServiceSearch extends Vector implements d {

    /**
     * A single h built from 0x100L, used when no UUID array is given.
     */
    private static final h[] DEFAULT_UUIDS = new h[]{new h(0x100L)};
    private c agent;
    private long timeout;
    private boolean searchDone;
    private f device;

    /**
     * Search the services of a remote device.
     * @param timeout timeout in milliseconds.
     */
    public BtServiceSearch(f device, long timeout, h[] uuids)
            throws InterruptedException, javax.a.a_2, FormatException {
        this.timeout = timeout;
        this.searchDone = false;
        this.device = device;

        startSearch(uuids);
    }

    public BtServiceSearch(f device2, long timeout2)
            throws InterruptedException, javax.a.a_2, FormatException {
        this(device2, timeout2, DEFAULT_UUIDS);
    }

    private void startSearch(h[] uuids)
            throws InterruptedException, javax.a.a_2, FormatException {
        searchDone = false;
        agent = e.a().c();
        agent.a((int[]) null, uuids, device, this);

        // Checking the flag under the lock before waiting keeps an early completion from being
        // missed. A timeout of 0 waits until notified.
        synchronized (this) {
            // searchDone may be true on-the-fly!

            if (!searchDone) {
                wait(timeout);
            }

            if (!searchDone) {
                // The message carries the timeout in milliseconds, for example "30000" from
                // BtGpsSource.
                throw new FormatException(StringTable.SERVICE_SEARCH_TIMEOUT, (timeout + ""));
            }
        }
    }

    @Override
    public void a(int transID, g[] records) {

        if ((records == null) || (records.length <= 0)) {
            // Null and empty arrays both log a count of 0 and add nothing.
            Logger.logInfo("servicesDiscovered(No)" + (records == null ? 0 : records.length), 10);
        } else {

            for (int i = 0; i < records.length; i++) {
                // addElement is synchronized by Vector, so records added from another thread are
                // visible to the constructor's caller.
                addElement(records[i]);
            }
        }
    }

    @Override
    public void a(int transID, int respCode) {
        Logger.logInfo("serviceSearchCompleted-0", 30);
        synchronized (this) {
            Logger.logInfo("serviceSearchCompleted-1", 30);
            // Set under the same lock the constructor waits on, then notify wakes it.
            searchDone = true;
            notify();
            Logger.logInfo("serviceSearchCompleted-2", 30);
        }
    }

    @Override
    public void a(int transID) {
    }

    @Override
    public void a(f btDevice, javax.a.b_2 deviceClass) {
    }

}
