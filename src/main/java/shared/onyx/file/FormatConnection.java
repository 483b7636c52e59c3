package shared.onyx.file;

/**
 * Tile stream of an unencrypted map (encryption modes 0 and 5). The format flag is 1 for maps of
 * format version 7 and above, else 0.
 */
public class FormatConnection extends ConnectionStream {

	public final int formatFlag;

	public FormatConnection(int formatFlag) {
		this.formatFlag = formatFlag;
	}
}
