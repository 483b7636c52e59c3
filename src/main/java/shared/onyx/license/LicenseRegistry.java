package shared.onyx.license;

public class LicenseRegistry {
	private static ContentsProvider provider;

	public static void setProvider(ContentsProvider value) {
		provider = value;
	}
	
	private static ContentsProvider getProvider() {
		return provider;
	}
	
	/**
	 * Hands the provider's licensed contents to the value if it is a LicenseReceiver.
	 */
	public static void apply(Object value) {
		if (value instanceof LicenseReceiver) {
			ContentsProvider provider = getProvider();
			if (provider != null)
				((LicenseReceiver)value).setLicensedContents(provider.getContents());
		}
	}
}
