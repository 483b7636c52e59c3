package javax.b;

import android.os.Bundle;

/**
 * Stand-in for the Wireless Messaging API (a host service): TextMessage. a(String) is
 * setPayloadText. a() gives the message as an Android Bundle ("address", "text"), the form in
 * which ServiceBinder.attach hands a record to the outside service.
 */
public class e extends b_2 {
    private String text;

    e(String address) {
        super(address);
    }

    public void a(String text) {
        this.text = text;
    }

    public String getPayloadText() {
        return text;
    }

    public Bundle a() {
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        bundle.putString("text", text);
        return bundle;
    }

    @Override
    b_2 arrived() {
        e copy = new e(address);
        copy.text = text;
        copy.timestamp = new java.util.Date();
        return copy;
    }
}
