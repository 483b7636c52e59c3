/*
 * Turns bytes into a Base64 string with NO_WRAP, so the output has no line breaks.
 */
package onyx.platform;

import android.util.Base64;

import shared.onyx.util.BytesDecoder;

public class Base64Encoder implements BytesDecoder {

	@Override
	public String decode(byte[] bytes) {
		return new String(Base64.encode(bytes, Base64.NO_WRAP));
	}

}
