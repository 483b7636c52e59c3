/*
 * PropertyMap built from text of key=value pairs joined by a separator, ';' by default. parseInto
 * clears a map and fills it from such text, format writes a map back as "key=value;" entries, and
 * toString uses format.
 */
package shared.onyx.util;

import java.util.Enumeration;
import java.util.Iterator;

public class ParsedPropertyMap extends PropertyMap
{
	public ParsedPropertyMap(String value)
	{
		super();

		parseValue(value);
	}

	public ParsedPropertyMap(String str, char separator)
	{
		super();

		parse(str, separator);
	}

	public void parseValue(String value)
	{
		parseInto(this, value);
	}

	public void parse(String str, char separator)
	{

		parseInto(this, str, separator);
	}

	@Override
	public String toString()
	{
		return format(this);
	}

	public ParsedPropertyMap()
	{
		super();
	}

	/**
	 * The text of the named parameter; null when it is missing.
	 */
	public String getParameter(String name)
	{
		return get(name);
	}

	public void copyFrom(ParsedPropertyMap other)
	{

		// Adds or overwrites entries from other without clearing existing ones.
		Iterator iterator = other.keySet().iterator();

		while (iterator.hasNext())
		{
			Object key = iterator.next();
			Object value = other.get(key);
			this.put(key, value);
		}

	}

	// static methods

	// in: "bc=3;hi=6"
	public static void parseInto(PropertyMap map, String str)
	{
		parseInto(map, str, ';');
	}

	public static void parseInto(PropertyMap map, String str, char separator)
	{

		// A null map or null text leaves the map untouched, not even cleared.
		if(map!=null&&str!=null)
		{

		
			map.clear();
	
			String[] splits = StringUtil.splitLimited(str, separator, -1);
	
			for (int i = 0; i < splits.length; i++)
			{
				String[] keyValue = StringUtil.splitOnce(splits[i], '=');
	
				if (keyValue.length > 0)
				{
					// An entry that does not split into two parts is stored with an empty value.
					if (keyValue.length < 2)
					{
						map.put(keyValue[0], "");
					}
					else
					{
						map.put(keyValue[0], keyValue[1]);
					}
	
				}
			}
		}

	}

	public static String format(PropertyMap map)
	{
		Enumeration keys = map.keys();
		StringBuffer buffer = new StringBuffer();

		String key;

		while (keys.hasMoreElements())
		{
			// Keys must be Strings; every entry gets a trailing ';' whatever separator was used
			// for parsing, so {bc=3} becomes "bc=3;".
			key = (String) keys.nextElement();
			buffer.append(key);
			buffer.append("=");
			buffer.append(map.get(key));
			buffer.append(";");
		}

		return buffer.toString();
	}

}
