package shared.onyx.file;

/**
 * Encapsulates transfer statistics with formatting helpers.
 */
public class TransferStats {

	// in tenths of a percent
	public int progress;
	public int speed;
	public boolean running;
	
	
	public String describeSpeed() {
		return speed + "KB/s";
	}
	
	public String describeProgress() {
		// Example: progress 125 becomes "12.5%" and progress 100 becomes "10.0%".
		String ret = String.valueOf(progress / 10d).replace(',', '.');
		if (ret.indexOf('.') < 0) ret += ".0";
		ret += '%';
		return ret;
	}

	public static TransferStats create() {
		TransferStats ret = new TransferStats();
		ret.running = true;
		return ret;
	}
}
