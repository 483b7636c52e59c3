package shared.onyx.crypto2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shared.onyx.crypto.params.RsaKeyParameters;

@RunWith(RobolectricTestRunner.class)
public class RsaEngineTest {

  private static final Random RANDOM = new Random(42);
  private static final BigInteger P = BigInteger.probablePrime(512, RANDOM);
  private static final BigInteger Q = BigInteger.probablePrime(512, RANDOM);
  private static final BigInteger N = P.multiply(Q);
  private static final BigInteger E = BigInteger.valueOf(65537);
  private static final BigInteger D =
      E.modInverse(P.subtract(BigInteger.ONE).multiply(Q.subtract(BigInteger.ONE)));

  private static HexNumber hex(BigInteger value) {
    return new HexNumber(value.toString(16), 16);
  }

  private static RsaEngine engine(boolean forEncryption, BigInteger exponent) {
    RsaEngine engine = new RsaEngine();
    engine.init(forEncryption, new RsaKeyParameters(!forEncryption, hex(N), hex(exponent)));
    return engine;
  }

  @Test
  public void blockRoundTripsThroughPublicAndPrivateKey() {
    byte[] block = new byte[engineBlockSize()];
    RANDOM.nextBytes(block);
    block[0] = 0x35;

    byte[] cipher = engine(true, E).processBlock(block, 0, block.length);
    assertEquals(engineBlockSize() + 1, cipher.length);

    byte[] plain = engine(false, D).processBlock(cipher, 0, cipher.length);
    assertArrayEquals(block, plain);
  }

  @Test
  public void inputNotBelowModulusIsRejected() {
    byte[] signed = N.toByteArray();
    byte[] tooLarge = java.util.Arrays.copyOfRange(signed, signed.length - engineBlockSize() - 1, signed.length);
    try {
      engine(false, D).processBlock(tooLarge, 0, tooLarge.length);
      fail();
    } catch (DataLengthException expected) {
    }
  }

  private static int engineBlockSize() {
    return (N.bitLength() + 7) / 8 - 1;
  }
}
