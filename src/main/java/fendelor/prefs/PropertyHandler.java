/*
 * Contract for storage backends that fill a PropertyMap and write back single entries.
 */
package fendelor.prefs;

import shared.onyx.util.PropertyMap;

public interface PropertyHandler  {

    public void loadProperties(PropertyMap store);

    public void saveProperty(PropertyMap store, String key, PropertyEntry value);

}
