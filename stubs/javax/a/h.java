package javax.a;

/**
 * Stand-in for the JSR-82 Bluetooth API (a device): UUID of a service class, from its short
 * value (0x100 is L2CAP, 0x1101 the serial port profile).
 */
public class h {
    private final long value;

    public h(long value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof h && ((h) other).value == value;
    }

    @Override
    public int hashCode() {
        return (int) value;
    }
}
