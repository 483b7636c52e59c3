/*
 * Scores how alike two place names are by folding spellings to a common form and comparing.
 * normalize lowercases, turns punctuation into spaces and applies an ordered chain of replacements
 * that merge accents, doubled letters and similar sounds, then drops a trailing parenthetical.
 * similarity normalizes both names without spaces, removes the folded form of "gasthaus", and
 * scores by the length of the shared prefix and suffix.
 */
package shared.onyx.util;

public class NameSimilarity
{

	static int matchCount;

	private static String stripPunctuation(String str)
	{
		if (str != null)
			return str.replace('-', ' ').replace('.', ' ').replace('/', ' ').replace('\'', ' ');
		else
			return str;
	}

	private static String stripSpaces(String str)
	{
		if (str != null)
			return str = stripPunctuation(str).replaceAll(" ", "");
		else
			return str;
	}

	public static String normalize(String str)
	{

		if (str == null || str.length() == 0)
			return str;

		str = str.toLowerCase();

		str = stripPunctuation(str);

		// Order matters because each step sees the previous output: "gasthof" first becomes
		// "gasthaus", then "th" to "t" and 'g' to 'k' turn it into "kastaus", the token that
		// similarity removes.
		str = str
		.replaceAll("`", "")
		.replaceAll("'", "")
		.replaceAll("hütte", "alm")
		.replace("gasthof", "gasthaus")
		.replace("wirtshaus", "gasthaus")
		.replace("restaurant", "gasthaus")
		.replace('à', 'a')
		.replace('á', 'a')
		.replace('é', 'e')
		.replace('ó', 'o')
		.replace('ú', 'u')
		.replace('č', 'c')
		.replace('ç', 'c')
		.replace('ś', 's')
		.replace('ż', 'z')
		.replaceAll("sankt ", "st ")
		.replaceAll("saint ", "st ")
		.replaceAll("st. ", "st ")
		.replaceAll("äu", "eu")
		.replaceAll("oi", "eu")
		.replaceAll("oy", "eu")
		.replace('ž', 'z')
		.replaceAll("zz", "z")
		.replaceAll("z", "ts")
		.replace('d', 't')
		.replace("dt", "t")
		.replaceAll("th", "t")
		.replaceAll("tt", "t")
		.replaceAll("nn", "n")
		.replace('š', 's')
		.replace('ß', 's')
		.replaceAll("sch", "s")
		.replaceAll("sh", "s")
		.replaceAll("ss", "s")
		.replaceAll("ah", "a")
		.replaceAll("aa", "a")
		.replaceAll("rh", "r")
		.replaceAll("rr", "r")
		.replaceAll("el", "l")
		.replaceAll("ll", "l")
		.replaceAll("öh", "ö")
		.replace('v', 'f')
		.replaceAll("ph", "f")
		.replaceAll("ff", "f")
		.replaceAll("gh", "g")
		.replaceAll("gg", "g")
		.replace('g', 'k')
		.replaceAll("ck", "k")
		.replaceAll("kk", "k")
		.replaceAll("mm", "m")
		.replaceAll("bb", "b")
		.replace('b', 'p')
		.replaceAll("pp", "p")
		.replaceAll("ei", "ai")
		.replaceAll("ieh", "i")
		.replaceAll("ie", "i")
		.replaceAll("ih", "i")
		.replace('y', 'i')
		.replaceAll("ii", "i")
		.replaceAll("eh", "e")
		.replaceAll("ee", "e")
		.replaceAll("uh", "u")
		.replaceAll("ou", "u")
		.replaceAll("uu", "u")
		.replaceAll("üh", "ü")
		.replaceAll("eau", "o")
		.replaceAll("oh", "o")
		.replaceAll("oo", "o")
		.replaceAll("x", "ks")
		.replaceAll("ff", "f")
		.replaceAll("qu", "q")
		.replaceAll("wh", "w")
		;

		// A bracket at position 0 is kept, and the cut happens only when ")" is the last
		// character, so "alm (neu)" becomes "alm".
		int bracketIndex = str.lastIndexOf('(');

		if(bracketIndex > 0) {
			int closeIndex = str.indexOf(')',bracketIndex);

			if(closeIndex == str.length() - 1)
				str = str.substring(0, bracketIndex).trim();
		}

		return str;
	}


	/**
	 * 
	 * @param str1
	 * @param str2
	 * @return how much str1 and str2 match (0 = no match, 1 = perfect match)
	 */
	public static double similarity(String str1, String str2)
	{
		double score = 0f;

		// Two nulls score 1, a single null scores 0, and a name starting with "{o" on either side
		// scores 0.
		if (str1 == null || str2 == null)
		{
			if (str1 == str2)
				return 1;
		}
		else if (!str1.startsWith("{o") && !str2.startsWith("{o")) 
		{
			str1 = normalize(stripSpaces(str1));
			str2 = normalize(stripSpaces(str2));

			// E.g. "Gasthof Müller" becomes "kastausmüler" and then "müler", so the business type
			// adds nothing to the score.
			str1 = str1.replaceAll("kastaus", "");
			str2 = str2.replaceAll("kastaus", "");

			int indexA = 0;

			for (; indexA < str1.length() && indexA < str2.length(); indexA++)
			{
				if (str1.charAt(indexA) != str2.charAt(indexA))
					break;
			}

			int indexZ1 = str1.length() - 1;
			int indexZ2 = str2.length() - 1;
			for (; indexZ1 >= indexA && indexZ2 >= indexA; indexZ1--, indexZ2--)
			{
				if (str1.charAt(indexZ1) != str2.charAt(indexZ2))
					break;
			}
			// Common prefix plus the common suffix that does not overlap it; the score works out
			// to matching divided by the longer length. E.g. "abcd" vs "abxd": prefix 2, suffix 1,
			// so 3/4 = 0.75.
			int matchingElements = indexA + (str1.length() - 1 - indexZ1);

			// Two names that are both empty after folding leave the score at 0.
			if (Math.max(str1.length(), str2.length()) > 0)
				score = 1f - (Math.max(str1.length(), str2.length()) - matchingElements) / (double) Math.max(str1.length(), str2.length());
		}

		return score;
	}



}
