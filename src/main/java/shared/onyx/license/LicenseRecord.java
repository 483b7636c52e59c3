/*
 * Read-only view of a license's checksum, BoundingBox key, expiry and version.
 */
package shared.onyx.license;

import shared.onyx.geo.BoundingBox;

public interface LicenseRecord {
	byte[] getChecksum();
	BoundingBox getKey();
	long getExpiry();
	int getVersion();
}
