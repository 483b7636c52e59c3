/*
 * Runs a GPS receiver on two threads. A reader thread loops over fixes parsed by the protocol
 * handler, and a poll thread passes a submitted fix to heading storage, processing and listeners
 * every 800 ms. openWithMode builds the handler and reader through subclass hooks and starts the
 * reader thread. On read failures the loop closes the reader and recreates it in mode 1, at most
 * four times a second apart, before it stops. connectionState, returned by getState, is 2 when a
 * reader starts, 1 after each fix and 3 on failure, stop or close, mostly followed by a null
 * notification.
 */
package fendelor.gps;

import java.io.IOException;

import lombok.SneakyThrows;
import shared.onyx.track.Routable;
import shared.onyx.util.FormatException;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;

import fendelor.geo.HeadingTracker;
import fendelor.geo.Service2;

abstract class GpsReceiverBase extends Service2  implements Runnable {

    TrackFile reader = null;
    FixProvider protocolHandler = null;
    /**
     * Set by close or by the loop giving up; the reader loop checks it once per pass, so a
     * blocking getFix delays the stop until it returns.
     */
    boolean stopped = false;
    ReaderPollThread watchdog;
    Routable lastFix = null;
    Thread thread = null;
    /**
     * Reconnect attempts since the last good fix; each fix resets it, so four failed attempts
     * without a fix in between end the loop.
     */
    int reconnectTrials = 0;
    int readerMode = 0;
    int connectionState = 3;

    /**
     * The whole opening holds this object's lock, which the reconnect step also takes, so an open
     * and a reconnect never overlap. While the reader thread is alive, a second open only logs a
     * hint. Any exception sets state 3, notifies with null and is rethrown.
     */
    public void openWithMode(int mode) {
        try {
            readerMode = mode;
            synchronized (this) {
                if (isThreadAlive()) {
                    Logger.logHint(StringTable.gpsAlreadyOpen);
                    return;
                }
                setProtocolHandler(createProtocolHandler());
                TrackFile reader = createAndInitReader(mode);
                if (reader != null) {
                    connectionState = 2;
                    notifyListeners((GpsFix) null);
                    startReader(reader);
                } else {
                    connectionState = 3;
                    notifyListeners((GpsFix) null);
                }
            }
        } catch (Exception ex) {
            connectionState = 3;
            notifyListeners((GpsFix) null);
            Logger.logErrorWithCause("Open Reader failed!", ex);
            throw ex;
        }
    }

    @Override
    protected int getState() {
        return connectionState;
    }

    @Override
    protected void reopenIfIdle(int mode) {
        if (!isThreadAlive())
            openWithMode(mode);
    }

    @Override
    public GpsFix getLastFix() {
        synchronized (getClass()) {
            return lastFix;
        }
    }

    /**
     * Subclass hooks; the base versions throw FormatException unchecked through SneakyThrows.
     */
    @SneakyThrows
    protected FixProvider createProtocolHandler() {
        throw new FormatException(StringTable.notImplemented);
    }

    @SneakyThrows
    protected TrackFile createReader(int mode) {
        throw new FormatException(StringTable.notImplemented);
    }

    /**
     * Hands the new reader to the protocol handler. If that fails, the reader is closed before the
     * exception propagates. A null reader is returned unchanged.
     */
    private TrackFile createAndInitReader(int mode) {
        TrackFile reader = createReader(mode);
        if (reader != null)
            try {
                if (protocolHandler != null) protocolHandler.setTrackFile(reader);
            } catch (Exception ex) {
                Logger.logErrorWithCause("createReaderInternal", ex);
                if (reader != null)
                    reader.close();
                throw ex;
            }
        return reader;
    }

    /**
     * stopped is cleared first so that an earlier close does not end the new loop at once. A null
     * reader or handler only logs an error and starts no thread.
     */
    protected void startReader(TrackFile reader) {
        stopped = false;
        if (reader == null)
            Logger.logError("start reader==0");
        else if (protocolHandler == null)
            Logger.logError("mProtocolHandler==0");
        else {
            if (isThreadAlive()) {
                Logger.logError("start - Thread was already started!");
                throw new RuntimeException(StringTable.readerAlreadyStarted);
            }
            setReader(reader);
            thread = new Thread(this, "GpsReceiverBase");
            thread.start();
        }
    }

    /**
     * Close failures are logged and the field is cleared anyway, so the reconnect step always
     * begins without a reader.
     */
    private void closeReader() {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception ex) {
                Logger.logErrorWithCause("Closing Reader failed!", ex);
            }
            reader = null;
        }
    }

    @Override
    protected void close() {
        // The poll thread is stopped and joined first. join then waits for the reader loop to
        // notice stopped and leave run. A listener may close the receiver from the reader or the
        // poll thread: that thread only tells both loops to end, as no thread can wait for itself,
        // and the reader thread is kept until it has left run.
        if (!stopped) {
            boolean own = Thread.currentThread() == thread || Thread.currentThread() == watchdog;
            try {
                if (watchdog != null) watchdog.stopPolling(!own);
                stopped = true;

                if (isThreadAlive() && !own)
                    thread.join();
            } catch (Exception ex) {
                Logger.logErrorWithCause("Close Reader failed!", ex);
            }
            if (!own) {
                protocolHandler = null;
                thread = null;
            }
            connectionState = 3;
            try {
                notifyListeners((GpsFix) null);
            } catch (Exception ex) {
                Logger.logErrorWithCause("Close Reader failed!", ex);
            }
        }
    }

    /**
     * While the reader thread runs, also when it waits to reconnect.
     */
    @Override
    public boolean isListening() {
        return isThreadAlive();
    }

    protected boolean isThreadAlive() {
        return thread != null ? thread.isAlive() : false;
    }

    @Override
    public void run() {
        // A new poll thread is made for each run, and close stops whichever one the field holds.
        watchdog = new ReaderPollThread(800);
        watchdog.start();

        boolean fail = false;
        int nFails = 0;
        int nParseErrors = 0;
        while (!stopped) {
            try {
                if (reader != null) {
                    // getFix blocks until the handler yields a parsed fix. Any returned fix counts
                    // as good and resets all failure counters.
                    Routable fix = protocolHandler.getFix();
                    connectionState = 1;
                    reconnectTrials = 0;
                    nParseErrors = nFails = 0;
                    fail = false;
                    // Only active or visible fixes go to the poll thread. While one is still
                    // pending, submit drops newer ones, so listeners get at most one fix per
                    // interval.
                    if (fix.isActive() || fix.isVisible())
                        watchdog.submit(fix);
                    lastFix = fix;
                    fixUpdated();
                } else {
                    Logger.logError("We do not have a reader! reconnect: " + fail);
                }
            } catch (IOException ex) {
                connectionState = 3;
                notifyListeners((GpsFix) null);
                Logger.logErrorWithCause("IO failed!", ex);
                // The first IO error already sets fail. Parser errors set it only on the eleventh
                // in a row.
                if (++nFails > 0) fail = true;
            } catch (FormatException ex) {
                Logger.logErrorWithCause("readGpsInformation failed (parser error)!", ex);
                connectionState = 3;
                notifyListeners((GpsFix) null);
                if (++nParseErrors > 10) fail = true;
            } catch (Exception ex) {
                connectionState = 3;
                notifyListeners((GpsFix) null);
                Logger.logErrorWithCause("readGpsInformation failed!", ex);
                fail = true;
            }
            // Without a failure the loop reads again at once; a missing reader also falls through
            // to the reconnect step.
            if (!fail && reader != null)
                continue;
            closeReader();
            // Trace: passes with trials 0, 1, 2 and 3 each sleep one second and try again, leaving
            // trials at 4. The next failing pass finds 4, not below 4, and stops the loop.
            if (reconnectTrials < 4) {
                try {
                    Thread.sleep(1000);
                } catch (Exception ignore) {
                }
                synchronized (this) {
                    reconnectTrials++;
                    Logger.logInfo("Before reconnect, trial: " + reconnectTrials, 30);
                    try {
                        // A failed attempt leaves reader null, so the next pass counts another
                        // trial.
                        reader = createAndInitReader(1);
                    } catch (Exception ex) {
                        Logger.logErrorWithCause(StringUtil.fillPlaceholders(StringTable.reconnectFailed, new String[]{"" + reconnectTrials}) + "\n\nException:\n", ex);
                    }
                    Logger.logInfo("After reconnect, trial: " + reconnectTrials, 30);
                    continue;
                }
            }
            stopped = true;
            Logger.logHint(StringUtil.fillPlaceholders(StringTable.reconnectFailed, new String[]{"" + reconnectTrials}));
        }

        // Exit path: state 3, a final null notification, then the reader and handler are released
        // on this thread.
        connectionState = 3;

        notifyListeners((GpsFix) null);
        stopped = true;
        closeReader();
        protocolHandler = null;
        Logger.logInfo("GpsReceiverBase - Left Thread!", 30);
    }

    private void setReader(TrackFile r) {
        reader = r;
    }

    private void setProtocolHandler(FixProvider h) {
        protocolHandler = h;
    }

    /**
     * Passes fixes from the reader thread to listeners through one pending slot. submit sets
     * hasPending, and only the poll loop clears it, after processing, so the reader thread does
     * not wait for listeners.
     */
    class ReaderPollThread extends Thread {
        private boolean hasPending = false;
        private int intervalMs;
        Routable pendingFix = null;
        boolean stopRequested = false;

        public ReaderPollThread(int intervalMs) {
            this.intervalMs = intervalMs;
        }

        public void submit(Routable fix) {
            if (hasPending)
                return;
            pendingFix = fix;
            hasPending = true;
        }

        /**
         * With wait, join waits until the loop sees the flag, up to one sleep interval.
         */
        void stopPolling(boolean wait) {
            // A thread that is no longer alive is left as is.
            if (isAlive()) {
                stopRequested = true;
                try {
                    if (wait) join();
                } catch (Exception ex) {
                }
            }
        }

        @Override
        public void run() {
            while (!stopRequested) {
                try {
                    Thread.sleep(intervalMs);
                } catch (Exception ignore) {
                }
                if (hasPending) {
                    try {
                        // Only active fixes update the heading store. Exceptions from processing
                        // or listeners are swallowed so the poll loop keeps running, and the slot
                        // is freed either way.
                        if (pendingFix.isActive())
                            HeadingTracker.store(pendingFix);
                        GpsReceiverBase.this.processFix(pendingFix);
                        GpsReceiverBase.this.notifyListeners(pendingFix);
                    } catch (Exception ignore) {
                    }
                    hasPending = false;
                }
            }
        }
    }

}
