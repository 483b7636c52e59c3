/*
 * Pairs a property's string value and record id with the handler that owns it; entries built from
 * menu info start with id -1.
 */
package fendelor.prefs;

import shared.onyx.util.MenuItem2;
import shared.onyx.util.RecordValue;

public class PropertyEntry extends RecordValue {
    public PropertyHandler owner;
    public MenuItem2 info = null;

    public PropertyEntry(String value, int record) {
        super(value, record);
    }

    public PropertyEntry(MenuItem2 info) {
        super(null, -1);
        this.info = info;
    }
}
