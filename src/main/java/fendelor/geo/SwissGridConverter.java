package fendelor.geo;

public class SwissGridConverter extends Projection2
{
	/**
	 * Created on first use by the static helpers and then shared.
	 */
	private static SwissGridConverter grid;

	public SwissGridConverter(String[] args, ReferenceSection[] sections)
	{
		super(sections);
		computeBounds();
	}

	private SwissGridConverter()
	{
		// empty constructor
	}

	/**
	 * Formatiert eine GPS-Position in Schweizer Landeskoordinate
	 * 
	 * @param lat
	 *            Breite in dez Grad
	 * @param lng
	 *            Länge in dez Grad
	 * @param sep
	 *            Separator
	 * @return die Landeskoordinate, oder "ERR-CH1903!" im Falle eines
	 *         Konvertierungsfehlers
	 */
	public static String formatSwissGrid(double lat, double lng, char sep)
	{
		// Any exception during conversion yields the error string instead.
		try
		{
			double cord[] = wgsToGrid(lat, lng);
			return "E " + String.valueOf((int) cord[0]) + sep + "N "
					+ String.valueOf((int) cord[1]);
		} catch (Exception ex)
		{
			return "ERR-CH1903!";
		}
	}

	/**
	 * Liefert eine GPS-Position als Schweizer Landeskoordinate in Teilen
	 * 
	 * @param lat
	 *            Breite in dez Grad
	 * @param lng
	 *            Länge in dez Grad
	 * @return die Bestandteile der Koordinatenangabe
	 */
	public static String[] formatSwissGridParts(double lat, double lng)
	{
		try
		{
			double cord[] = wgsToGrid(lat, lng);
			StringBuffer sb = new StringBuffer();
			return new String[]
			{ "E", //$NON-NLS-1$
			String.valueOf((int) cord[0]), "N", //$NON-NLS-1$
			String.valueOf((int) cord[1]) };
		} catch (Exception ex)
		{
			return new String[]
			{ "ERR-CH1903(2)!", "" }; //$NON-NLS-1$
		}
	}

	public static double[] wgsToGrid(double lat, double lng)
	{
		if (grid == null)
		{
			grid = new SwissGridConverter();
		}
		return grid.project(lat, lng);
	}

	public static double[] gridToWgs(double east, double north)
	{
		if (grid == null)
		{
			grid = new SwissGridConverter();
		}
		return grid.unproject(east, north);
	}

	@Override
	protected double[] project(double lat, double lon)
	{
		// Input in decimal degrees is turned into arc-seconds; b and l are offsets scaled by
		// 10000.
		lat *= 3600d; // arc-s
		lon *= 3600; // arc-s
		double b = (lat - 169028.66d) / 10000d; // aux
		double l = (lon - 26782.5d) / 10000d; // aux
		// At b = l = 0 the results are 600072.37 and 200147.07; index 0 (around 600000) is
		// labelled E, index 1 (around 200000) is labelled N.
		double n = 211455.93d * l + 600072.37d - 10938.51d * l * b - 0.36d * l
				* b * b - 44.54d * l * l * l;
		double e = 308807.95d * b + 200147.07d + 3745.25d * l * l + 76.63d * b
				* b + 119.79d * b * b * b - 194.56d * l * l * b;
		return new double[]
		{ n, e };
	}

	@Override
	protected double[] unproject(double n, double e)
	{
		// Arguments are in the same order as project returns them: the 600000-centred value first.
		e = (e - 200000d) / 1000000d; // aux
		n = (n - 600000d) / 1000000d; // aux
		double lat = (3.238272d * e + 16.9023892d - 0.270978d * n * n
				- 0.002528d * e * e - 0.0447d * n * n * e - 0.0140d * e * e * e);
		double lon = (4.728982d * n + 2.6779094d + 0.791484d * n * e + 0.1306d
				* n * e * e - 0.0436d * n * n * n);
		// Results are in units of 10000 arc-seconds; 10000 / 3600 = 100 / 36 converts them to
		// degrees.
		lat = lat * 100d / 36d;
		lon = lon * 100d / 36d;
		return new double[]
		{ lat, lon };
	}
}
