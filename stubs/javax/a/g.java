package javax.a;

/**
 * Stand-in for the JSR-82 Bluetooth API (a device): ServiceRecord of the serial port service of
 * a registered device. a(security, master) is getConnectionURL.
 */
public class g {
    private final f device;

    g(f device) {
        this.device = device;
    }

    public String a(int requiredSecurity, boolean mustBeMaster) {
        return "btspp://" + device.a() + ":1;authenticate=" + (requiredSecurity != 0) + ";encrypt="
                + (requiredSecurity == 2) + ";master=" + mustBeMaster;
    }
}
