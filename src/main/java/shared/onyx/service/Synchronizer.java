/*
 * Syncs from a ByteSource, reports whether it is synced, and can be reset.
 */
package shared.onyx.service;

public interface Synchronizer {

    void sync(ByteSource source);

    boolean isSynced();

    void reset();

}
