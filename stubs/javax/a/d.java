package javax.a;

/**
 * Stand-in for the JSR-82 Bluetooth API (a device): DiscoveryListener. a(f, b_2) is
 * deviceDiscovered, a(int) inquiryCompleted, a(int, int) serviceSearchCompleted and a(int, g[])
 * servicesDiscovered.
 */
public interface d {
    void a(f btDevice, b_2 deviceClass);

    void a(int discType);

    void a(int transID, int respCode);

    void a(int transID, g[] servRecord);
}
