/*
 * Contract for block ciphers: initialise with a direction and key, then transform single blocks.
 */
package shared.onyx.crypto2;

public interface AsymmetricCipher {
	public void init(boolean forEncryption, CipherParameters params);

	public byte[] processBlock(byte[] in, int inOff, int length);
}
