package shared.onyx.crypto;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CipherUtils
{
	
	
	public static byte[] keyFromString(String key)
	{
		byte[] octetKey = null;
		if (key != null)
		{
			// the key is doubled until it has at least 20 characters
			int keyLength = key.length();
			while (keyLength < 20)
			{
				key += key;
				keyLength = key.length();
			}
			if (keyLength > 20)
				keyLength = 20;
		
			byte[] okey = new byte[keyLength];
			for (int i=0;i<okey.length;i++)
			{
				okey[i] = (byte) key.charAt(i);
			}
			
			octetKey = normalizeKey(okey);
		}
		
		return octetKey;
	}
	
	public byte[] defaultContentId()
	{
		return null;
	}
	
	
	/**
	 * @param data the block to transform, normalized to 20 bytes
	 * @param mode 2 and 3 select their own mask, any other value the default mask
	 * @return the masked 20-byte block
	 */
	public static byte[] transformBlock(int mode, byte[] data)
	{
		byte[] openText = data;
		byte[] okey = normalizeKey(openText);
        byte[] textBlock    = okey;
		byte[] transformed     = null;
		int [] intBlock     = toWords(textBlock);

		if (mode == 2)
		{
			intBlock[0] = intBlock[0] ^ 0xCC365534;
			intBlock[1] = intBlock[1] ^ 0x114455AA;
			intBlock[2] = intBlock[2] ^ 0x1332DDCC;
			intBlock[3] = intBlock[3] ^ 0xB12134EE;
			intBlock[4] = intBlock[4] ^ 0x902133CD;
			transformed = toBytes(intBlock);
			return transformed;
		}
		else if (mode == 3)
		{
			intBlock[0] = intBlock[0] ^ 0xCC362E12;
			intBlock[1] = intBlock[1] ^ 0xFE1067EF;
			intBlock[2] = intBlock[2] ^ 0x81D38D12;
			intBlock[3] = intBlock[3] ^ 0xB55DEA14;
			intBlock[4] = intBlock[4] ^ 0x12AAFAFF;
			transformed = toBytes(intBlock);
			return transformed;
		}
		else
		{
			intBlock[0] = intBlock[0] ^ 0xC3D2E1F0;
			intBlock[1] = intBlock[1] ^ 0x8796A5B4;
			intBlock[2] = intBlock[2] ^ 0x4B5A6978;
			intBlock[3] = intBlock[3] ^ 0x0f1e2d3c;
			intBlock[4] = intBlock[4] ^ 0x4B5A6978;			

			transformed = toBytes(intBlock);
			return transformed;
		}		
	}
	
	public static class Result {
		public byte[] data;
		public int checksum;
	}
	
	public Result encrypt(byte[] keyIn, int mode) throws Exception
	{
		byte[] keyData = keyIn;                  // array for key
		if (keyData == null)
		{
			keyData = defaultContentId();
		}
		
		if (keyData == null)
		{
			throw new Exception("No content_id passed and not device_id available!");
		}
		
		byte[] octetKey      = normalizeKey(keyData);
		Result result        = new Result();
		result.data          = transformBlock(mode, octetKey);
		result.checksum      = checksumOf(result.data);
		return result;
	}
	
	/**
	 * Reads the first 20 bytes of the buffer as five little-endian words
	 * @param buf the buffer of bytes
	 * @return the five words
	 */
	public static int[] toWords(byte[] buf)
	{
		int numBlockLength = 5;  // in ints!
		
		int[] ibuf = new int[numBlockLength];
		for (int i = 0; i < numBlockLength; i++)
		{
			ibuf[i] = 0;
			for (int j = 0; j < 4; j++)
			{
				ibuf[i] = (buf[(i * 4) + j] & 0x000000ff) << (j * 8) ^ ibuf[i];
			}
		}
		return ibuf;
	}
	
	/**
	 * Reads the first four bytes as a little-endian word; the offset is not used.
	 */
	public static int readWordAt(byte[] data, int offset)
	{
		int word = 0;
		for ( int j = 0; j < 4; j++ )
			word = (data[j] & 0x000000ff) << (j*8) ^ word;
		return word;
	}

	/**
	 * Converts a word array to a buffer of 8 bit bytes
	 */
	public static byte[] toBytes(int[] buf)
	{
		byte[] octetBuf = new byte[buf.length * 4];

		for (int i=0;i<octetBuf.length;i++)
			octetBuf[i] = 0;
		
		for (int i = 0; i < buf.length; i++)
		{
			octetBuf[i*4+0] = (byte) (buf[i] >>> 0);
			octetBuf[i*4+1] = (byte) (buf[i] >>> 8);
			octetBuf[i*4+2] = (byte) (buf[i] >>> 16);
			octetBuf[i*4+3] = (byte) (buf[i] >>> 24);
		}
		return octetBuf;
	}
	
	/**
	 * @param data a byte buffer
	 * @return the checksum for this buffer - it always yields the same result
	 */
	public static int checksumOf(byte[] data)
	{
		byte[] okey = normalizeKey(data);
		int[]  ibuf = toWords(okey);		
		int check = 0;
		for (int i=0;i<ibuf.length;i++)
		{
			check = check ^ ibuf[i];
		}
		return check;
	}
	
	public static byte[] normalizeKey(byte[] key)
	{
		byte[] result = key;
		if (key.length != 20)
		{
			int orgLen = key.length;
			byte[] okey = new byte[20];
			for (int i=0;i<okey.length;i++)
			{
				okey[i] = key[i % orgLen]; 
			}
			result = okey;
		}
		return result;
	}
	
	private static String padString(String str, int len)
	{
		if (str == null || str.trim().length() == 0)
			str = "xxxxx";

		if (str.length() >= len)
			return str;
		
		StringBuffer sb = new StringBuffer();
		int orgLen = str.length();
		for (int i=0;i<len;i++)
		{
			sb.append(str.charAt(i % orgLen));
		}
		return sb.toString();
	}
	
	public static byte[] xorBytes(byte[] left, byte[] right)
	{
		byte[] result = new byte[20];
		for (int i=0;i<result.length;i++)
		{
			result[i] = (byte) (left[i] ^ right[i]);
		}
		
		return result;
	}
	
	public static byte[] stringToKey(String palindrome)
	{
		String padded = padString(palindrome, 20);
		
		byte[] keyData = new byte[20];
		for (int i=0;i<keyData.length;i++)
		{
			keyData[i] = (byte) padded.charAt(i);
		}
		return keyData;
	}
	
	public static DataOutputStream asDataOutput(OutputStream out)
	{
		if (out instanceof DataOutputStream)
			return (DataOutputStream) out;
		else
			return new DataOutputStream(out);
	}
	
	public static DataInputStream asDataInput(InputStream in)
	{
		if (in instanceof DataInputStream)
			return (DataInputStream) in;
		else
			return new DataInputStream(in);
	}
	
	/**
	 * Xors the normalized 20-byte block with a fixed mask.
	 */
	public static byte[] finalMix(byte[] data)
	{
		byte[] okey = normalizeKey(data);		
		int[] ibuf = toWords(okey);

		ibuf[0] = ibuf[0] ^ 0xCC36AEFA;
		ibuf[1] = ibuf[1] ^ 0xFE1067EF;
		ibuf[2] = ibuf[2] ^ 0x12AE8F23;
		ibuf[3] = ibuf[3] ^ 0xb0cDEA98;
		ibuf[4] = ibuf[4] ^ 0x1Be8B3A0;
		return toBytes(ibuf);
	}
}
