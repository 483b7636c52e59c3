package javax.microedition.midlet;

import android.content.Intent;

/**
 * Receives the result of an activity started for a result, registered with MIDlet.a(int, a_2)
 * under the request code.
 */
public interface a_2 {
	void a(int requestCode, int resultCode, Intent data);
}
