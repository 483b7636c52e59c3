/*
 * Enabled listener receiving route data with a Tag, keys, format, base and labels.
 */
package shared.onyx.service;

public interface RouteListener extends Enabled {

    void onRoute(Object source, Tag data, String[] propertyKeys, String format, String base, String[] label);

}
