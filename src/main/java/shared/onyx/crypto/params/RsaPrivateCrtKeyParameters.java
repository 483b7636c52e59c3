/*
 * Extends the RSA key with the factors p and q, the exponents dP and dQ, and qInv, which
 * RsaCoreEngine.processBlock uses for Chinese Remainder exponentiation.
 */
package shared.onyx.crypto.params;

import shared.onyx.crypto2.HexNumber;

public class RsaPrivateCrtKeyParameters extends RsaKeyParameters {
	private HexNumber p;
	private HexNumber q;
	private HexNumber dP;
	private HexNumber dQ;
	private HexNumber qInv;

	public HexNumber getP() {
		return this.p;
	}

	public HexNumber getQ() {
		return this.q;
	}

	public HexNumber getDP() {
		return this.dP;
	}

	public HexNumber getDQ() {
		return this.dQ;
	}

	public HexNumber getQInv() {
		return this.qInv;
	}

	protected RsaPrivateCrtKeyParameters() {
		super(false, null, null);
	}
}
