package a.b.a.a.a.a.a;

/**
 * Stand-in for the ANT+ plug-in library (a device): DeviceState. A channel given by a successful
 * access request is TRACKING; a failed request reports DEAD.
 */
public enum a_2 {
    DEAD,
    TRACKING
}
