/*
 * Export formats, each paired with a numeric code held privately.
 */
package shared.onyx.track;

public enum TrackFormat
{
	FORMAT_BINARY(1),
	FORMAT_STRING(2),
	FORMAT_GPX(3);
	
	private int code;
	
	private TrackFormat(int id)
	{
		code=id;
	}
}
