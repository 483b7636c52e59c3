/*
 * Keeps properties as records of the form key@value in a record store named at construction, using
 * StorageMode.KEEP_DURING_UNINTSTALL when asked to. loadProperties puts every record into the map
 * and tags each entry with its record id and with this handler as owner. saveProperty uses that
 * pair to choose between rewriting the entry's record and adding a new one. Each call gets its own
 * handle from i.a with the same name and mode and ends with rsp.a() in a finally block, so no
 * handle is kept between calls.
 */
package fendelor.prefs;

import javax.microedition.c.e;
import javax.microedition.c.i;

import shared.onyx.microedition.lcdui.store.StorageMode;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;

public class RecordStoreProperties implements PropertyHandler {
    private boolean keepOnUninstall;
    private String storeName;

    public RecordStoreProperties(String storeName, boolean keepOnUninstall) {
        this.storeName = storeName;
        this.keepOnUninstall = keepOnUninstall;
    }

    @Override
    public void loadProperties(PropertyMap store) {

        i rsp = i.a(storeName, true, 
                keepOnUninstall? StorageMode.KEEP_DURING_UNINTSTALL:StorageMode.DEFAULT);
        try {
            e recordEnum = rsp.a(null, null, true);
            while (recordEnum.b()) {
                int recordId = recordEnum.a();
                byte[] record = rsp.c(recordId);
                // records are stored as "key@value"
                String[] fields = StringUtil.splitOnce(new String(record), '@');
                // A record without '@' ends the load at once: its id goes to rsp.a(recordId) and
                // later records are not read, while entries already put stay in the map.
                if (fields.length == 2) {
                    PropertyEntry entry = new PropertyEntry(fields[1], recordId);
                    entry.owner = this;
                    store.put(fields[0], entry);
                } else {
                    Logger.logError("PropertyManagerMe - parser error, length:"+fields.length);
                    rsp.a(recordId);
                    return;
                }
            }
        } finally {
            rsp.a();
        }
    }

    @Override
    public void saveProperty(PropertyMap store, String key, PropertyEntry value) {
        i rsp = i.a(storeName, true,
                keepOnUninstall? StorageMode.KEEP_DURING_UNINTSTALL:StorageMode.DEFAULT);
        try {
            // getBytes and new String(record) both use the platform default charset, so a key or
            // value round-trips only while that charset stays the same.
            byte[] rawValue = (key+"@"+value.value).getBytes();
            // Only an entry that this handler loaded or saved before has its record rewritten. An
            // entry with id -1, or one from another handler, gets a new record, and its id and
            // owner are updated so the next save rewrites that record.
            if (value.recordId >= 0 && value.owner == this) {
                rsp.a(value.recordId, rawValue, 0, rawValue.length);
            } else {
                value.recordId = rsp.a(rawValue, 0, rawValue.length);
                value.owner = this;
            }
        } finally {
            rsp.a();
        }
    }
}
