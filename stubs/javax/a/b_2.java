package javax.a;

/**
 * Stand-in for the JSR-82 Bluetooth API (a device): DeviceClass, the class of a discovered
 * device as passed to DiscoveryListener.deviceDiscovered. The stand-in keeps the raw record.
 */
public class b_2 {
    private final int record;

    public b_2(int record) {
        this.record = record;
    }

    @Override
    public String toString() {
        return "DeviceClass 0x" + Integer.toHexString(record);
    }
}
