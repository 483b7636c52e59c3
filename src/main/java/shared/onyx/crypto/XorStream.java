/*
 * Xors byte ranges in place with a 20-byte key buffer. setKey fills the buffer and resets the
 * position, and later applyKeystream calls continue cycling from wherever the previous call
 * stopped. Because xor undoes itself, decrypt and encryption are the same operation.
 */
package shared.onyx.crypto;

import java.util.Arrays;

/**
 * Simple stream that xors the data with a 20-byte key buffer.
 */
public class XorStream {

	
	private byte[] keyBuffer;
	private int currentPos;
	private int keyNr;
	public  byte[] verifier;
	
	public XorStream()
	{
		this.keyBuffer = new byte[20];
		this.currentPos = 0;
		this.keyNr = 0;
		this.verifier = null;		
	}
	
	public void rewind()
	{		
		// Start position is offset by 10 from keyNr: with keyNr 15 it is (15+10)%20 = 5.
		this.currentPos = (this.keyNr + 10) % this.keyBuffer.length;
	}
	
	public boolean matchesKey(byte[] verifier)
	{
		if (this.verifier != null && verifier != null )
		{
			return Arrays.equals(this.verifier, verifier);
		}
		else
			return false;
	}
	
	/**
	 * The key must be at most 20 bytes. Each byte is mixed with its index plus keyNr, and a
	 * shorter key leaves the remaining buffer bytes unchanged.
	 */
	public void setKey(byte[] key, int keyNr)
	{
		for (int i=0;i<key.length;i++)
		{
			this.keyBuffer[i] = (byte) ((i + keyNr) ^ key[i]);
		}
		this.keyNr = keyNr;
		
		rewind();
	}
	
	public void applyKeystream(byte[] data, int offset, int len)
	{
		// Clamps the end to the array length, so a len that runs past the data only processes
		// bytes up to the end of the array.
		int end = offset + len;
		if (end > data.length)
		{
			end = data.length;
		}
		
		for (int i=offset;i<end;i++)
		{
			data[i] = (byte) (data[i] ^ this.keyBuffer[this.currentPos]);
			
			this.currentPos++;
			this.currentPos = this.currentPos % this.keyBuffer.length;
		}				
	}
	
	public void decrypt(byte[] data, int offset, int len)
	{
		applyKeystream(data, offset, len);
	}
	
}
