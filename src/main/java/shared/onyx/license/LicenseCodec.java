package shared.onyx.license;

import shared.onyx.crypto.CipherUtils;

/**
 * Reads a licence id as numbers: the id, brought to 20 bytes as CipherUtils.normalizeKey does,
 * gives five little-endian words. The first one is the licence code shown to the user.
 */
public final class LicenseCodec {

	private LicenseCodec() {
	}

	public static int[] decode(byte[] id) {
		return CipherUtils.toWords(CipherUtils.normalizeKey(id));
	}
}
