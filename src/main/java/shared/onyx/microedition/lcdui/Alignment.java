/*
 * Two fixed Alignment instances; the private constructor prevents any others.
 */
package shared.onyx.microedition.lcdui;

public class Alignment
{
	public static final Alignment start = new Alignment();
	public static final Alignment end = new Alignment();

	private Alignment()
	{
	}
}
