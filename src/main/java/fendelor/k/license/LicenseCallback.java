/*
 * Receives an integer result code and a property map when a dialog finishes.
 */
package fendelor.k.license;

import shared.onyx.util.PropertyMap;

public interface LicenseCallback
{
    public void onResult(int result, PropertyMap params);
}
