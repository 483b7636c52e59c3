package fendelor.records;

public class KeyCompare {
	
	/** Liefert 0, wenn s1 ohne Beachtung der Gro\u00df-/Kleinschreibung mit s2 beginnt, sonst den Vergleich der Gro\u00dfschreibungen. */
	public static int compareIgnoreCase(String s1, String s2) {
		s2 = toUpper(s2);
		// Prefix match: ("Berlin", "ber") gives 0, so a lookup returns every key that starts with
		// the search text.
		return toUpper(s1).regionMatches(true, 0, s2, 0, s2.length())
				? 0
				: compareUpper(s1, s2);
	}
	public static String toUpper(String x) {
		return x.toUpperCase();
	}
	public static int compareUpper(String s1, String s2) {
		return toUpper(s1).compareTo(toUpper(s2));
	}

}
