package org.oscim.c;

/**
 * Stand-in for the vector map renderer (not the real library): a map feature tag, key and value
 * (for example "boundary" = "administrative").
 */
public class j {
    public final String key;
    public final String value;

    public j(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
