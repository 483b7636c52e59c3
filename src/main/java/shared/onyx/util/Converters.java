/*
 * Turns text into an Integer or Double chosen by the requested class: convert looks up a shared
 * Lookup for that class and applies it, throwing when the class has none.
 */
package shared.onyx.util;

public class Converters
{
	private static Lookup intConverter = new Lookup()
	{
		@Override
		public Object lookup(String key) {
			return Integer.valueOf(key);
		}
	};
	
	private static Lookup doubleConverter = new Lookup()
	{
		@Override
		public Object lookup(String key) {
			return Double.valueOf(key);
		}
	};
	
	
	public static<DestinationType> DestinationType convert(String value, Class valueType) throws Exception
	{
		Lookup converter = findConverter(valueType);
		
		if(converter == null)
			throw new Exception("No converter found for type \""+valueType+"\"!");
		
		// The cast is unchecked, so a mismatched DestinationType fails where the caller uses the
		// result; bad text surfaces as NumberFormatException from valueOf.
		return (DestinationType) converter.lookup(value);
	}

	private static Lookup findConverter(Class valueType)
	{
		
		if(valueType == Integer.class) {
			return intConverter;
		} else if(valueType == Double.class) {
			return doubleConverter;
		}
		
		return null;
	}
}
