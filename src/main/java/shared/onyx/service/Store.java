/*
 * Stores a flag, a string or a long value, each under its own kind of key.
 */
package shared.onyx.service;

public interface Store {

        void putFlag(Describable key, boolean value);

        void putString(int groupId, String value);

        void putLong(long groupId, int value);

}
