package javax.a;

/**
 * Stand-in for the JSR-82 Bluetooth API (a device): DiscoveryAgent. Like a real agent it answers
 * on its own thread: a(access, listener) (startInquiry) reports every registered device and then
 * the end of the inquiry; a(attrs, uuids, device, listener) (searchServices) reports the serial
 * port service of a registered device.
 */
public class c {
    private static int nextTransaction = 1;

    c() {
    }

    public boolean a(int accessCode, final d listener) {
        final f[] found = e.devices();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (f device : found) {
                    listener.a(device, new b_2(0x1f00));
                }
                listener.a(0); // INQUIRY_COMPLETED
            }
        }, "BT inquiry").start();
        return true;
    }

    public int a(int[] attrSet, h[] uuidSet, final f btDev, final d listener) {
        final int transaction;
        synchronized (c.class) {
            transaction = nextTransaction++;
        }
        final boolean known = e.isRegistered(btDev);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (known) {
                    listener.a(transaction, new g[] { new g(btDev) });
                    listener.a(transaction, 1); // SERVICE_SEARCH_COMPLETED
                } else {
                    listener.a(transaction, 6); // SERVICE_SEARCH_DEVICE_NOT_REACHABLE
                }
            }
        }, "BT service search").start();
        return transaction;
    }
}
