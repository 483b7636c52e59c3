/*
 * Extends a license request with an encoded key string and a 20-byte checksum, written after the
 * request fields. The key's prefix chooses its meaning: "#01#" followed by text parsed as a
 * BoundingBox, or "#00#" followed by two four-character little-endian second counts for creation
 * and expiry. Static helpers pack ints into bytes and compare or XOR 20-byte arrays.
 */
package shared.onyx.license;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import shared.onyx.geo.BoundingBox;

public class SignedLicense extends LicenseRequest implements LicenseRecord {
	
	static int keyBits = 128;

	public byte[] checksum = new byte[20];
	public String encodedKey = "";
	private Object cachedKey;
	
	public static byte[] xorBytes2(byte[] b1, byte[] b2) {
		byte[] result = new byte[20];
		for (int i=0; i<20; i++) {
			result[i] = (byte) (b1[i] ^ b2[i]); 
		}
		return result;
	}

	/**
	 * Caches only a successful parse; a key without the #01# prefix is parsed again on every call
	 * and returns null.
	 */
	public BoundingBox getKey() {
		if (cachedKey != null && cachedKey instanceof BoundingBox)
			return (BoundingBox)cachedKey;
		BoundingBox v = parseKey(encodedKey);
		if (v != null) cachedKey = v;
		return v;
	}

	public static BoundingBox parseKey(String key) {
		if (key.startsWith("#01#")) return new BoundingBox(key.substring("#01#".length()));
		return null;
	}

	public long getCreated() {
		return parseCreated(encodedKey);
	}
	
	public static long parseCreated(String key) {
		// Characters 4 to 7 each keep their low byte; e.g. chars 0x10, 0x27, 0, 0 give 10000
		// seconds, returned as 10000000 ms.
		if (key.startsWith("#00#")) return padString(key, "#00#".length()) * 1000l;
		return 0;
	}
	
	public long getExpiry() {
		return parseExpiry(encodedKey);
	}
	
	public static long parseExpiry(String key) {
		if (key.startsWith("#00#")) return padString(key, "#00#".length()+4) * 1000l;
		return 0;
	}

	public void readFrom(InputStream i) throws Exception {
		super.readFrom(i);
		DataInputStream di = asDataInput(i);
		
		encodedKey = di.readUTF();
		
		di.read(checksum);
	}
	
	public void writeTo(OutputStream o) throws IOException {
		super.writeTo(o);
		
		DataOutputStream dout = asDataOutput(o);
		
		String encK = encodedKey;
		// Cut to 26 characters, enough for the 12 characters of a #00# key.
		if (encK.length() > 26) encK = encK.substring(0, 26);
		dout.writeUTF(encK);
		
		dout.write(checksum);
	}

	public static boolean sameBytes(byte[] a, byte[] b) {
		if (a.length != b.length) return false;
		for (int i=0; i < a.length; i++) {
			if (a[i] != b[i]) return false;
		}
		return true;
	}


	public static byte[] repeatKey(int lookup) {
		// Five copies give 20 bytes, the checksum width.
		return packInts(new int[] {lookup, lookup, lookup, lookup, lookup });
	}
	
	private static int bytesToInt(byte[] bytes) {
		int value = 0;
		for (int index=0; index < 4; index++) {
			value = value ^ ((bytes[index] & 0xff) << (8 * index));
		}
		return value;
	}
	
	public static byte[] packInts(int[] source) {
		// Each int is stored little-endian in four consecutive bytes.
		byte[] key = new byte[source.length * 4];
		for (int index=0; index < key.length; index++) key[index] = 0;
		for (int j=0; j < source.length; j++) {
			int s = source[j];
			int p = j*4;
			key[p+0] ^= s >>> 0;
			key[p+1] ^= s >>> 8;
			key[p+2] ^= s >>> 16;
			key[p+3] ^= s >>> 24;
		}
		return key;
	}
	
	private static int padString(String src, int offset) {
		byte[] key = new byte[4];
		// Throws StringIndexOutOfBoundsException when src is shorter than offset plus 4.
		for (int j=0; j < key.length; j++) key[j] = (byte)src.charAt((offset) + j);
		return bytesToInt(key);
	}

	public byte[] getChecksum() {
		return data;
	}

}
