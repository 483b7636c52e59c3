/*
 * Base key parameters that record only whether the key is private.
 */
package shared.onyx.crypto.params;

import shared.onyx.crypto2.CipherParameters;

public class AsymmetricKeyParameters implements CipherParameters {
	boolean isPrivate;

	public AsymmetricKeyParameters(boolean privateKey) {
		isPrivate = privateKey;
	}
}
