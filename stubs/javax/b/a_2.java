package javax.b;

/**
 * Stand-in for the Wireless Messaging API (a host service): BinaryMessage. a(byte[]) is
 * setPayloadData.
 */
public class a_2 extends b_2 {
    private byte[] data;

    a_2(String address) {
        super(address);
    }

    public void a(byte[] data) {
        this.data = data == null ? null : data.clone();
    }

    public byte[] getPayloadData() {
        return data == null ? null : data.clone();
    }

    @Override
    b_2 arrived() {
        a_2 copy = new a_2(address);
        copy.data = data == null ? null : data.clone();
        copy.timestamp = new java.util.Date();
        return copy;
    }
}
