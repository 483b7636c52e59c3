/*
 * The four device kinds that DevicePlatform.getPlatform reports and its is-checks test.
 */
package shared.onyx.device;

public enum PlatformType {
    Android,
    iPhone,
    Web,
    Pc
}
