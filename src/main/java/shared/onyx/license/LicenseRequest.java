/*
 * Holds a license request and moves it to and from a fixed binary layout: writeTo and readFrom
 * handle the same fields in the same order, and subclasses append their own fields after calling
 * super. toEncrypted serializes through writeTo and passes the bytes to crypt, which runs a
 * HashStreamCipher over them in place.
 */
package shared.onyx.license;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import shared.onyx.crypto.CipherUtils;
import shared.onyx.crypto.HashStreamCipher;

public class LicenseRequest extends CipherUtils {

	public int productId = 30001;
	public int issued = 0;
	
	public byte type = 0; 
	public byte version = 0;

	public int level = 0;

	public String licensee = "";
	
	public byte[] nonce = null;
	public byte[] data = null;
	public byte[] signature = null;
	public int count = 0;
	
	protected LicenseRequest() {
	}
	
	public LicenseRequest(byte[] data, byte[] signature, int count, String licensee, byte[] nonce, int lrvlevel) {
		
		// Seconds since the epoch, narrowed to int.
		issued = (int)(new Date().getTime() / 1000l);

		level = lrvlevel;
		version = 1;

		this.data = data;
		this.signature = signature;
		this.count = count;
		
		this.licensee = licensee;
		this.nonce = nonce;
	}
	
	/**
	 * An empty or all-zero array counts as having no data.
	 */
	public boolean hasData() {
		if (data == null) return false;
		for (int i=0; i < data.length; i++) {
			if (data[i] != 0) return true;
		}
		return false;
	}
	
	public int getVersion() {
		return hashOf(signature);
	}

	public static int hashOf(byte[] signature) {
		// The word read at offset 0, shifted left 8 bits, plus the last byte as an unsigned 0 to
		// 255; a null signature throws.
		return (readWordAt(signature, 0) << 8) + (signature[(signature.length-1)]&0xFF);
	}
	
	protected void readFrom(InputStream i) throws Exception {
		try {
			DataInputStream m = asDataInput(i);
	
			// Written with writeShort, so values above 32767 read back negative; the default 30001
			// fits.
			productId = m.readShort();
			issued = m.readInt();
		
			type = m.readByte();
			version = m.readByte();
		
			level = m.readInt();
			
			// Each array is always 20 bytes here, so writeTo needs 20-byte arrays for a round
			// trip.
			nonce = new byte[20];
			data = new byte[20];
			signature = new byte[20];
	
			licensee = m.readUTF();
			
			m.read(nonce);
			m.read(data);
			m.read(signature);
	
			count = m.readInt();
		
		} catch(Exception e) {
			throw new Exception("LicenseRequest.fromStream "+e);
		}
	}
	
	public void writeTo(OutputStream o) throws IOException {
		DataOutputStream m = asDataOutput(o);
		
		m.writeShort(productId);
		m.writeInt(issued);
	
		m.writeByte(type);
		m.writeByte(version);

		m.writeInt(level);

		m.writeUTF(licensee);
		
		m.write(nonce);
		m.write(data);
		m.write(signature);
		
		m.writeInt(count);
	}

	public byte[] toEncrypted() throws IOException {
		byte[] request = toBytes();
		
		return crypt(true, request, 0, request.length, null);
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// writeTo dispatches to any override, so a SignedLicense also writes its key and checksum.
		writeTo(o);
		return o.toByteArray();
	}

	public static byte[] crypt(boolean encrypt, byte[] data, int offset, int length, byte[] checksum) {
		
		// The stream key is derived from a zeroed 20-byte block.
		byte[] ms = CipherUtils.finalMix(new byte[20]);
		
		HashStreamCipher stream = new HashStreamCipher();
		stream.setKey(ms, 0);
		// Transforms data in place and returns the same array.
		if (encrypt) stream.applyKeystream(data, offset, length);
		else stream.decrypt(data, offset, length);

		return data;
	}
}
