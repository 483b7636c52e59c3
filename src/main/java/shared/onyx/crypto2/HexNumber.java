package shared.onyx.crypto2;

import java.math.BigInteger;

/**
 * An arbitrary-size integer for the RSA code: a BigInteger whose arithmetic results stay
 * HexNumbers, so the engine can chain them.
 */
public class HexNumber extends BigInteger {
	private static final long serialVersionUID = 1L;

	/**
	 * Parses digits in the given radix, e.g. a hex key with radix 16.
	 */
	public HexNumber(String digits, int radix) {
		super(digits, radix);
	}

	/**
	 * Builds the number from its sign (-1, 0 or 1) and big-endian magnitude bytes.
	 */
	public HexNumber(int signum, byte[] magnitude) {
		super(signum, magnitude);
	}

	private static HexNumber of(BigInteger value) {
		return new HexNumber(value.signum(), value.abs().toByteArray());
	}

	@Override
	public HexNumber add(BigInteger val) {
		return of(super.add(val));
	}

	@Override
	public HexNumber subtract(BigInteger val) {
		return of(super.subtract(val));
	}

	@Override
	public HexNumber multiply(BigInteger val) {
		return of(super.multiply(val));
	}

	@Override
	public HexNumber remainder(BigInteger val) {
		return of(super.remainder(val));
	}

	@Override
	public HexNumber mod(BigInteger m) {
		return of(super.mod(m));
	}

	@Override
	public HexNumber modPow(BigInteger exponent, BigInteger m) {
		return of(super.modPow(exponent, m));
	}
}
