package javax.a;

import java.io.IOException;

/**
 * Stand-in for the JSR-82 Bluetooth API (a device): BluetoothStateException, the Bluetooth
 * system cannot do what was asked.
 */
public class a_2 extends IOException {
    public a_2(String message) {
        super(message);
    }
}
