package shared.onyx.license;

/**
 * Supplies the licensed contents handed to LicenseReceiver instances.
 */
public interface ContentsProvider {

	public String[] getContents();
}
