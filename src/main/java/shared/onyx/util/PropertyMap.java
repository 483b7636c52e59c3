/*
 * String-keyed property store over a Hashtable, with typed getters, key=value text parsing, and
 * several ways to write entries out or read them from a stream. Getters go through get(String),
 * which turns stored values into text, and the numeric getters fall back to defaults or throw
 * depending on whether the key is required. Every writer enumerates through keys(), so a subclass
 * that overrides keys() controls output order.
 */
package shared.onyx.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import shared.onyx.file.LineReader;
import shared.onyx.langjava.StringTable;

public class PropertyMap
{
	/**
	 * Hashtable rejects null keys and values with NullPointerException, so put cannot store null.
	 */
	private Hashtable map;

	public PropertyMap(int initialCapacity)
	{
		map = new Hashtable(initialCapacity);
	}

	public PropertyMap()
	{
		map = new Hashtable();
	}

	public PropertyMap(String pairs)
	{
		map = new Hashtable();
		
		// Blank segments are skipped and each other segment must contain '=', e.g. "a=1; b=2"
		// gives a to "1" and b to "2", with keys trimmed and values kept as written.
		String[] splits = StringUtil.splitLimited(pairs, ';', 999);;

		for (int i = 0; i < splits.length; i++)
		{

			if (splits[i].trim().length() > 0)
			{
				putPairString(splits[i]);
			}
		}

	}

	public Object put(Object key, Object value)
	{
		return map.put(key, value);
	}

	public Object get(Object key)
	{
		return map.get(key);
	}

	public void put(String key, String value)
	{
		// The casts pick the Object overload, so a subclass overriding put(Object, Object) sees
		// this call too.
		put((Object) key, (Object) value);
	}

	/**
	 * The value stored under key as text; null when the key is missing.
	 */
	public String get(String key)
	{
		Object value = get((Object) key);
		// Values are converted with toString, so non-String values come back as text.
		return value == null ? null : value.toString();
	}

	public String getRequired(String key)
	{
		Object value = get(key);

		if (value == null)
			throw new RuntimeException(StringTable.property+" \"" + key + "\" "+StringTable.notFound+"!");

		return value.toString();
	}

	public String getOrEmpty(String key)
	{
		Object value = get(key);

		if (value == null)
			return "";
		else
			return value.toString();
	}

	public boolean has(String key)
	{
		return get(key) != null;
	}

	private static int parseValue(String strValue)
	{
		// "#ff" and "0xff" both read as hex 255; anything else is decimal, and only a lowercase
		// "0x" prefix is treated as hex.
		if (strValue.startsWith("#"))
			return Integer.parseInt(strValue.substring(1), 16);
		else if (strValue.startsWith("0x"))
			return Integer.parseInt(strValue.substring(2), 16);
		else
			return Integer.parseInt(strValue);

	}

	/*
	 * PUBLIC METHODS
	 */

	public int getRequiredInt(String key)
	{
		String strValue = getRequired(key);

		try
		{
			return parseValue(strValue);
		}
		catch (Exception ex)
		{
			// The NumberFormatException is replaced by a localized message naming the key.
			throw new RuntimeException(StringTable.property+" \"" + key + "\" "+StringTable.notInteger+"!");
		}

	}

	public int getInt(String key)
	{
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue)
	{
		// getOrEmpty never returns null, so a missing key and an empty value both end at the
		// default.
		String strValue = getOrEmpty(key);

		if (strValue == null)
			return defaultValue;

		if (strValue.length() == 0)
			return defaultValue;

		try
		{
			return parseValue(strValue);
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	public boolean getBoolean(String key)
	{
		String strValue = getOrEmpty(key);

		if (strValue == null)
			return false;

		if (strValue.length() == 0)
			return false;

		// Case-insensitive, so "TRUE" is true and any other text is false.
		return strValue.toLowerCase().equals("true");
	}
	
	public long getLong(String key)
	{
		String strValue = getOrEmpty(key);

		if (strValue == null)
			return 0;

		if (strValue.length() == 0)
			return 0;

		try
		{

			// Decimal only, unlike getInt; unparseable text gives 0.
			return Long.parseLong(strValue);
		}
		catch (Exception ex)
		{
			return 0;
		}
	}

	public double getDouble(String key, double defaultValue)
	{
		String strValue = getOrEmpty(key);

		if (strValue == null)
			return defaultValue;

		if (strValue.length() == 0)
			return defaultValue;

		try
		{

			return Double.parseDouble(strValue);
		}
		catch (Exception ex)
		{
			return defaultValue;
		}
	}

	public int getIntValue(String key) throws Exception
	{
		// Throws when the key is missing; the text is parsed by StringUtil.parseHexColor.
		return StringUtil.parseHexColor(getRequired(key));
	}
	
	public void putPairString(String keyValuePair)
	{
		String[] splits = StringUtil.splitOnce(keyValuePair, '=');

		
		if (splits.length != 2)
			throw new IllegalArgumentException("MyHashtable.setValueString(\""+keyValuePair+"\") missing \"=\"?");

		// The key is trimmed but the value is not, and text that does not split into two parts
		// throws IllegalArgumentException.
		String key = splits[0].trim();
		String strValue = splits[1];

		put(key, strValue);
		
	}

	public Enumeration keys()
	{
		return map.keys();
	}

	public void clear()
	{
		map.clear();
	}

	public boolean containsKey(Object key)
	{
		return map.containsKey(key);
	}

	public Set keySet()
	{
		return map.keySet();
	}

	public int size()
	{
		return map.size();
	}

	public Object remove(Object key)
	{
		return map.remove(key);
	}

	public void printTo(PrintStream ps) throws IOException
	{
		Enumeration e = this.keys();
		
		while (e.hasMoreElements())
		{
			
			Object key = e.nextElement();
			
			ps.println(key+"="+this.get(key));
			
			// PrintStream does not throw on write failures, so its error flag is checked after
			// each line and turned into an IOException.
			if ( ps.checkError() )
				throw new IOException("Hash writing error!");
		}
		
	}
	
	@Override
	public String toString() 
	{
		StringBuffer output = new StringBuffer();
		
		Enumeration e = this.keys();
		while (e.hasMoreElements())
		{
			
			Object key = e.nextElement();
			
			// Each entry is preceded by a line break and ends with ';'.
			output.append("\r\n" + key + "="+this.get(key)+";");
		}
		
		return output.toString();
	}

	public void writeTo(OutputStreamWriter osw) throws IOException
	{
		Enumeration e = this.keys();
		String outStr;
		while (e.hasMoreElements())
		{
			
			Object key = e.nextElement();
			outStr = key + "="+this.get(key);
			osw.write(outStr,0,outStr.length());
			outStr = "\r\n";
			// Each entry ends with "\r\n"; the writer is not flushed here, so callers such as
			// toBytes must flush it.
			osw.write(outStr,0,2);
		}
		
	}
	
	public byte[] toBytes(String encoding) throws IOException
	{
		ByteArrayOutputStream bao=new ByteArrayOutputStream();
		OutputStreamWriter osw;
		
		// A null encoding uses the platform default charset.
		if(encoding!=null)
			osw=new OutputStreamWriter(bao, encoding);
		else
			osw=new OutputStreamWriter(bao);
		
		this.writeTo(osw);
		osw.flush();
		return bao.toByteArray();
	}
	
	public PropertyMap load(InputStream inputStream)
	{
		load(inputStream,null);
	
		return this;
	}

	public void load(InputStream inputStream, DynamicArray<String> keys)
	{
		
		try
		{	
			
			// Reads as ISO-8859-1; any failure, including a checked one, is passed on through
			// rethrow.
			load(new InputStreamReader(inputStream,"ISO-8859-1"),keys);
		}
		catch(Throwable throwable)
		{
			throw rethrow(throwable);
		}
		
	}


	public void load(InputStreamReader osr, DynamicArray<String> keys) 
	{
		LineReader lineReader=new LineReader(osr);
		String[] nextLine;
		
		
		// Pairs arrive in file order; a repeated key is appended to keys each time, while the map
		// keeps its last value.
		while ((nextLine = lineReader.readKeyValue()) != null) 
		{
			if(keys!=null)
				keys.append(nextLine[0]);
			
		    put(nextLine[0], nextLine[1]);			
		}

	}

	// rethrows the given throwable unchanged, even if it is a checked exception
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The generic cast lets a checked Throwable leave without a throws clause; the
		// RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}
	
}
