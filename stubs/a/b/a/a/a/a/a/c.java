package a.b.a.a.a.a.a;

/**
 * Stand-in for the ANT+ plug-in library (a device): RequestAccessResult. The stand-in answers
 * SUCCESS or DEPENDENCY_NOT_INSTALLED; the other values are those the code tells apart.
 */
public enum c {
    SUCCESS,
    CHANNEL_NOT_AVAILABLE,
    OTHER_FAILURE,
    DEPENDENCY_NOT_INSTALLED,
    USER_CANCELLED,
    UNRECOGNIZED
}
