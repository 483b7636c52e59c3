package shared.onyx.web.dto;

/**
 * What the licence server knows about one web licence: its group, product, and how often and
 * since when it is bound to devices. Public fields, so RestClient reads and writes them.
 */
public class WebLicenseInfoDto {
	public long groupIdShort;
	public String contentId;
	public int curBindCount;
	public int maxBindCount;
	/** milliseconds since the epoch */
	public long firstBindTimeStamp;
	/** in days from the first binding */
	public int maxBindDuration;
	/** the device ids bound so far, each between '-' characters */
	public String deviceIdHistory;

	public WebLicenseInfoDto() {
	}

	public long getGroupIdShort() {
		return groupIdShort;
	}

	public String getContentId() {
		return contentId;
	}

	public int getCurBindCount() {
		return curBindCount;
	}

	public int getMaxBindCount() {
		return maxBindCount;
	}

	public long getFirstBindTimeStamp() {
		return firstBindTimeStamp;
	}

	public int getMaxBindDuration() {
		return maxBindDuration;
	}
}
