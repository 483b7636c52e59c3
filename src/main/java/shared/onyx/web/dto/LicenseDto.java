package shared.onyx.web.dto;

/**
 * One licence the server issued: the signed licence record as hex, or the server's error text
 * for this licence.
 */
public class LicenseDto {
	public WebLicenseInfoDto licenseInfo;
	public String license;
	public String errorInfo;

	public LicenseDto() {
	}

	public WebLicenseInfoDto getLicenseInfo() {
		return licenseInfo;
	}
}
