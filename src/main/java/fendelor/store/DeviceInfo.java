/*
 * Keeps one lazily created, shared record of device properties. On the first call, getInstance
 * fills deviceId and model from the host's environment properties if a host is set. The other
 * fields keep their defaults until assigned elsewhere, and reset drops the instance so the next
 * call rebuilds it.
 */
package fendelor.store;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;

public class DeviceInfo {
    public String deviceId;
    public String model;
    public int width, height;
    public String version= "3.5.0";
    public int colorDepth; 
    public int memoryLimit;
    public int maxImageSize;
    public int cacheSize;
    public int tileSize;

    public int zoomLevel;
    public int fontSize;

    private static DeviceInfo instance;

    public static DeviceInfo getInstance() {
        if(instance==null) {
            instance= new DeviceInfo();
            AppHost ah= AppContext.getApp();
            if(ah!=null) {
                instance.deviceId= ah.getEnvProperty("DeviceID");
                instance.model= ah.getEnvProperty("Model");
            }
        }
        return instance;
    }

    public static void reset() {
        instance= null;
    }
}
