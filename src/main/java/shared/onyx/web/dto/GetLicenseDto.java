package shared.onyx.web.dto;

/**
 * Asks the licence server to issue the licences of the given groups for one device.
 */
public class GetLicenseDto {
	public String deviceId;
	public long[] groupIds;
	public boolean requestProtection;
	public String info;

	public GetLicenseDto() {
	}

	public GetLicenseDto(String deviceId, long[] groupIds, boolean requestProtection, String info) {
		this.deviceId = deviceId;
		this.groupIds = groupIds;
		this.requestProtection = requestProtection;
		this.info = info;
	}
}
