/*
 * Maps flight levels to integer values read from a comma-separated key=value string; a bare number
 * becomes a default for every level, and keys starting with '<' or '>' expand into one entry per
 * level.
 */
package shared.onyx.airspace;

import shared.onyx.util.ParsedPropertyMap;

public class FlightLevelTable
{
	private ParsedPropertyMap levels;

	/**
	 * Upper bound used when expanding a '>n' key; for example, ">22=7" fills levels 23 and 24.
	 */
	private static int maxLevel = 24;

	public FlightLevelTable(String raw)
	{
		if( raw != null )
		{
			if( raw.length() > 0 )
			{
				// A string without '=' is a single number stored under key "x", which levelFor
				// returns for every level; non-numeric input throws NumberFormatException.
				if( raw.indexOf('=') < 0 )
				{
					int level = Integer.valueOf(raw);

					levels = new ParsedPropertyMap("x="+level,',');
				}
				else levels = expandRanges(new ParsedPropertyMap(raw,','));
			}
		}
	}

	// Expands "<n" and ">n" keys into one entry per level; plain keys are copied last.
	private ParsedPropertyMap expandRanges(ParsedPropertyMap map)
	{
		ParsedPropertyMap next = new ParsedPropertyMap();
		ParsedPropertyMap work = new ParsedPropertyMap();
		for (Object o : map.keySet())
		{
			String name = o.toString();
			String value = (String) map.get(o);
			if( name.startsWith("<") )
			{
				// "<n" covers levels 1 to n-1; for example, "<3=5" maps levels 1 and 2 to 5.
				int high = Integer.valueOf(name.substring(1));
				for(int level = 1;level<high;level++) next.put(""+level,value);
			}
			else if( name.startsWith(">") )
			{
				int low = Integer.valueOf(name.substring(1));
				for(int level = low+1;level<=maxLevel;level++) next.put(""+level,value);
			}
			else work.put(name,value);
		}
		next.copyFrom(work);
		return next;
	}

	public Integer levelFor(int flightLevel)
	{
		// A null or empty raw string leaves levels null, so every lookup returns null.
		if( levels == null ) return null;

		// -1 marks a missing key, so a stored value of -1 is treated as absent and falls through
		// to the "x" default.
		int value = levels.getInt(String.valueOf(flightLevel),-1);
		if( value != -1 ) return value;

		int x = levels.getInt("x",-1);
		if( x != -1 ) return x;

		return null;
	}

	@Override
	public String toString()
	{
		return levels != null ? levels.toString() : "";
	}
}
