/*
 * Holds an RSA modulus and exponent beside the private flag; RsaCoreEngine reads the modulus to
 * size blocks and both values to exponentiate.
 */
package shared.onyx.crypto.params;

import shared.onyx.crypto2.HexNumber;

public class RsaKeyParameters extends AsymmetricKeyParameters {
	private HexNumber modulus;
	private HexNumber exponent;

	public RsaKeyParameters(boolean isPrivate, HexNumber mod, HexNumber exp) {
		super(isPrivate);

		this.modulus = mod;
		this.exponent = exp;
	}

	public HexNumber getModulus() {
		return this.modulus;
	}

	public HexNumber getExponent() {
		return this.exponent;
	}
}
