package shared.onyx.license;

/**
 * Implementations receive licensed contents through LicenseRegistry.apply.
 */
public interface LicenseReceiver {
	void setLicensedContents(String[] contents);
}
