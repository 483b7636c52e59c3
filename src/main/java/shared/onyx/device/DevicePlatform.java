/*
 * Describes the running device to shared code. Subclasses name the platform kind and the raw
 * carrier text, and every other query has a default that fits no particular device. getCarrier
 * resolves the raw text once into one of three shared Carrier constants and caches it, and that
 * Carrier can then copy its names into tracking parameters. Tasks given to the main executor go
 * through runNow, which by default runs them at once on the calling thread, so a subclass changes
 * threading by overriding runNow alone.
 */
package shared.onyx.device;

import shared.onyx.exec.TaskExecutor;
import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;

/**
 * Platform specific information and defaults of the running device.
 */
public abstract class DevicePlatform {

    /**
     * These constants are shared by every platform instance. getCarrier stores a raw name on
     * whichever one it picks, so that raw name is seen through every reference to the constant.
     */
    public static Carrier tMobileAustria = new Carrier("t-mobile-at", "T-Mobile Austria");
    public static Carrier telering = new Carrier("telering", "Telering");
    public static Carrier other = new Carrier("Other", "Other");
    Carrier carrier;
    /**
     * Set through setSpeedScale and 1 until then; it is protected so that subclasses can read it.
     */
    protected double speedScale = 1d;

    /**
     * The default bounds are six points, all at 0,0.
     */
    public HexagonPoints getBounds() {
        return HexagonPoints.empty();

    }

    /**
     * Matches by case-insensitive substring and falls back to other. For example, "T-Mobile
     * Austria" lowercases to "t-mobile austria", which contains "t-mobile a", giving
     * tMobileAustria. A null name is logged and also gives other.
     */
    protected Carrier carrierFromName(String carrierName) {
        Carrier result = other;
        if (carrierName != null) {
            carrierName = carrierName.toLowerCase();
            // Checked first, so a name that contains both substrings resolves to telering.
            if (carrierName.indexOf("telering") != -1) {
                result = telering;

            } else if (carrierName.indexOf("t-mobile a") != -1) {
                result = tMobileAustria;

            }

        } else {
            Logger.logError("getCarrierFromName, carrierName == null!");

        }
        return result;

    }

    /**
     * Resolves only once: after the first call the cached carrier is returned, even if getRawName
     * would now give something else.
     */
    public Carrier getCarrier() {
        if (carrier == null) {
            String rawName = getRawName();
            carrier = carrierFromName(rawName);
            // Copies the unmodified name, null included, onto the chosen constant so that
            // fillTrackingParams can report it.
            carrier.setRawName(rawName);
        }
        return carrier;

    }

    public boolean isIphone() {
        return (getPlatform() == PlatformType.iPhone);
    }

    public boolean isAndroid() {
        return (getPlatform() == PlatformType.Android);
    }

    public boolean isWeb() {
        return (getPlatform() == PlatformType.Web);
    }

    public boolean isPc() {
        return (getPlatform() == PlatformType.Pc);
    }

    public void setSpeedScale(double speedScale) {
        this.speedScale = speedScale;
    }

    public static class Carrier {

        private String name;
        private String rawName;
        private String displayName;

        public Carrier(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;

        }

        public String getName() {
            return name;

        }

        public String getRawName() {
            return rawName;

        }

        public void setRawName(String rawName) {
            this.rawName = rawName;

        }

        @Override
        public String toString() {
            return "Carrier: " + getName();

        }

        /**
         * Always writes carrier.name, and adds carrier.rawname only when a raw name was stored; a
         * null map gets nothing.
         */
        public void fillTrackingParams(PropertyMap parameters) {
            if (parameters != null) {
                parameters.put((Object) "carrier.name", (Object) getName());
                if (rawName != null) {
                    parameters.put((Object) "carrier.rawname", (Object) getRawName());
                }
            }
        }

    }

    /**
     * The four is-checks compare against this value, so exactly one of them is true for any
     * non-null result.
     */
    public abstract PlatformType getPlatform();

    /**
     * Checks for a device feature.
     * @param featureId feature name.
     * @return true if device has specified feature.
     */
    public boolean hasFeature(String featureId) {
        return false;

    }

    public String getFeatureValue(String featureId) {
        return null;

    }

    public boolean isEnabled() {
        return false;

    }

    public boolean isAvailable() {
        return true;

    }

    public boolean isDemo() {
        return false;

    }

    public String normalize(String origin) {
        return origin;

    }

    public boolean isFirstRun() {
        return false;

    }

    public boolean isOffline() {
        return false;

    }

    protected abstract String getRawName();

    public void onEvent(String cat, String key, boolean val) {

    }

    public float getAltitudeOffset(float altitude) {
        return -1;

    }

    public float getHeadingOffset(float heading) {
        return -1;

    }

    public float getVolume() {
        return 0;

    }

    /**
     * Runs the command directly on the calling thread.
     */
    public void runNow(Runnable command) {
        command.run();

    }

    public int getMaxChannels() {
        return 0;

    }

    public boolean isMuted() {
        return false;

    }

    public boolean isCharging() {
        return false;

    }

    public boolean isLowPower() {
        return false;

    }

    public int getBatteryLevel() {
        return 0;

    }

    public String getUserAgent() {
        return null;

    }

    /**
     * Only the width decides: 620 or more gives 2, so 640 by 480 gives 2 and 600 by 1000 gives 1.
     */
    public int getZoneLevel(int width, int height) {
        return (width >= 620) ? 2 : 1;

    }

    public long currentTime() {
        return System.currentTimeMillis();

    }

    /**
     * Returns a new executor on each call. Every task goes through runNow, so it runs
     * synchronously unless a subclass overrides runNow.
     */
    public TaskExecutor getMainExecutor() {
        return new TaskExecutor() {
            @Override
            public void execute(Runnable task){
                runNow(task);
            }
        };
    }

    public void onStart() {

    }

    public void onStop() {

    }

}
