package shared.onyx.web.dto;

/**
 * Asks the licence server for the licence infos of either account tokens or licence groups.
 */
public class WebLicenseInfoSearchDto {
	public String[] tokens;
	public long[] groupIds;

	public WebLicenseInfoSearchDto() {
	}

	public WebLicenseInfoSearchDto(String[] tokens) {
		this.tokens = tokens;
	}

	public WebLicenseInfoSearchDto(long[] groupIds) {
		this.groupIds = groupIds;
	}
}
