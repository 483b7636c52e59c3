/*
 * Supplies three tour template values: the tour service URL from the server config, a localized
 * label, and "true" for tour.nolicense only when the license is not full. Other keys, and that key
 * under a full license, yield null.
 */
package fendelor.tour.resources;

import shared.onyx.file.ServerConfig;
import shared.onyx.lang.StringTable;
import shared.onyx.tour.parse.Resolver;

import fendelor.license.LicenseManager;

public class TourStringProvider implements Resolver {
    @Override
    public String resolve(String key) {
        if("tourapi".equals(key)) {
            return ServerConfig.getInstance().buildUrl(ServerConfig.tour);
        }
        if("touractivate.label".equals(key)) {
            return StringTable.pg;
        }
        if("tour.nolicense".equals(key)) {
            return !LicenseManager.getInstance().isFullLicensed()? "true": null;
        }
        return null;
    }
}
