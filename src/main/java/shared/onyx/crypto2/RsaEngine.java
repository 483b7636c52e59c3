/*
 * Byte-array front end for RsaCoreEngine: each block passes through convertInput, processBlock and
 * convertOutput in that order.
 */
package shared.onyx.crypto2;

public class RsaEngine implements AsymmetricCipher {
	private RsaCoreEngine engine;

	public RsaEngine() {
	}

	public void init(boolean forEncryption, CipherParameters param) {
		// The core engine is created once and re-initialised on later calls.
		if (this.engine == null) {
			this.engine = new RsaCoreEngine();
		}

		this.engine.init(forEncryption, param);

	}

	public byte[] processBlock(byte[] in, int inOff, int inLen) {
		if (this.engine == null) {
			throw new IllegalStateException("RSA engine not initialised");
		}

		return this.engine.convertOutput(this.engine.processBlock(this.engine
				.convertInput(in, inOff, inLen)));
	}
}
