/*
 * Holds a string key and value, turning int and boolean values into text, and copies arrays of
 * such pairs into a PropertyMap, creating one when none is given.
 */
package fendelor.store;

import shared.onyx.util.PropertyMap;

public class KeyValue {
    private String key;
    private String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValue(String key, int integer) {
        this(key, String.valueOf(integer));
    }

    public KeyValue(String key, boolean bool) {
        this(key, bool ? "true" : "false");
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Skips null pairs and pairs whose value is null, so those keys stay as they were in an
     * existing map. Returns the map it filled.
     */
    public static PropertyMap putAll(PropertyMap properties, KeyValue[] keyvalues) {
        if (properties == null) {
            properties = new PropertyMap();
        }

        for (KeyValue keyvalue : keyvalues) {
            if ((keyvalue != null) && (keyvalue.getValue() != null)) {
                properties.put((Object) keyvalue.getKey(), (Object) keyvalue.getValue());
            }
        }

        return properties;
    }

    public static PropertyMap putPair(PropertyMap properties, KeyValue keyvalue) {
        return putAll(properties, new KeyValue[]{keyvalue});
    }
}
