package javax.a;

/**
 * Stand-in for the JSR-82 Bluetooth API (a device): RemoteDevice. a() is the Bluetooth address,
 * a(boolean) the friendly name. A stand-in device also holds the NMEA text its serial port
 * service sends; devices are made by e.register.
 */
public class f {
    private final String address;
    private final String name;
    final String nmea;

    f(String address, String name, String nmea) {
        this.address = address;
        this.name = name;
        this.nmea = nmea;
    }

    public String a() {
        return address;
    }

    public String a(boolean alwaysAsk) {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof f && ((f) other).address.equals(address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
