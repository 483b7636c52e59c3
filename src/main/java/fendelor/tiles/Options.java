/*
 * Wraps a private string-keyed HashMap of objects and declares no methods.
 */
package fendelor.tiles;

import java.util.HashMap;

class Options {
    private HashMap<String, Object> map = new HashMap<String, Object>();
}
