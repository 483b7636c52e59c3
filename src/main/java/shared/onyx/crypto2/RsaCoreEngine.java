/*
 * Carries out raw RSA on a single block held as a HexNumber. init stores the key and the
 * direction, which every other method reads, so it must be called first. convertInput checks the
 * byte length and the value against the modulus. processBlock exponentiates, either directly or
 * through the Chinese Remainder Theorem when the key carries CRT parts. convertOutput then fits
 * the result bytes to the block size; no padding scheme is applied or removed.
 */
package shared.onyx.crypto2;

import shared.onyx.crypto.params.RsaKeyParameters;
import shared.onyx.crypto.params.RsaPrivateCrtKeyParameters;

class RsaCoreEngine {

    private RsaKeyParameters key;
    private boolean forEncryption;

    public RsaCoreEngine() {
    }

    public void init(boolean forEncryption, CipherParameters param) {
        // The cast throws ClassCastException for parameters that are not RsaKeyParameters.
        this.key = (RsaKeyParameters) param;
        this.forEncryption = forEncryption;
    }

    /**
     * Sizes follow the modulus byte length: a 1024-bit modulus gives 128 bytes, so encryption
     * takes 127 and emits 128, while decryption takes 128 and emits 127.
     */
    public int getInputBlockSize() {
        int bitSize = key.getModulus().bitLength();

        if (forEncryption) {
            return ((bitSize + 7) / 8) - 1;
        } else {
            return (bitSize + 7) / 8;
        }
    }

    public int getOutputBlockSize() {
        int bitSize = key.getModulus().bitLength();

        if (forEncryption) {
            return (bitSize + 7) / 8;
        } else {
            return ((bitSize + 7) / 8) - 1;
        }
    }

    public HexNumber convertInput(byte[] in, int inOff, int length) {

        // Encryption accepts up to the full modulus length and leaves too-large numbers to the
        // value test below; decryption accepts at most the input block size.
        if (length > (getInputBlockSize() + 1)) {
            throw new DataLengthException("input too large for RSA cipher.");
        } else if (length == (getInputBlockSize() + 1) && !forEncryption) {
            throw new DataLengthException("input too large for RSA cipher.");
        }

        // Only a whole array at offset 0 is used directly; any slice is copied out first, and a
        // slice past the array end makes System.arraycopy throw.
        if ((inOff != 0) || (length != in.length)) {
            byte[] tmp = new byte[length];

            System.arraycopy(in, inOff, tmp, 0, tmp.length);
            in = tmp;
        }

        HexNumber res = new HexNumber(1, in);
        // Values at or above the modulus are rejected, since the result is only defined modulo it.
        if (res.compareTo(key.getModulus()) >= 0) {
            throw new DataLengthException("input too large for RSA cipher.");
        }

        return res;
    }

    public byte[] convertOutput(HexNumber result) {
        // Encryption output is normalised to exactly getOutputBlockSize bytes; decryption only
        // loses a single leading zero.
        byte[] output = result.toByteArray();

        if (forEncryption) {
            // With a 128-byte block, a 129-byte array starting with 0 drops that first byte.
            if ((output[0] == 0) && (output.length > getOutputBlockSize())) {
                // have ended up with an extra zero byte, copy down.

                byte[] tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);

                return tmp;
            }

            // A 126-byte result is copied right-aligned into 128 bytes, leaving two leading zeros.
            if (output.length < getOutputBlockSize()) {
                // have ended up with less bytes than normal, lengthen

                byte[] tmp = new byte[getOutputBlockSize()];

                System.arraycopy(output, 0, tmp,
                        tmp.length - output.length, output.length);

                return tmp;
            }
        } else {
            // Decryption strips one leading zero whatever the length and never pads, so its output
            // can be shorter than getOutputBlockSize.
            if (output[0] == 0) {
                // have ended up with an extra zero byte, copy down.

                byte[] tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);

                return tmp;
            }
        }

        return output;
    }

    public HexNumber processBlock(HexNumber input) {
        // Example with p=11, q=13, dP=3, dQ=7, qInv=6 and input 47: mP = 3^3 mod 11 = 5, mQ = 8^7
        // mod 13 = 5, h = 0 and m = 5, the same as 47^103 mod 143.
        if (key instanceof RsaPrivateCrtKeyParameters) {
            // We can do this using the Chinese Remainder Theorem.

          RsaPrivateCrtKeyParameters crtKey = (RsaPrivateCrtKeyParameters) key;
        
            HexNumber p = crtKey.getP();
            HexNumber q = crtKey.getQ();
            HexNumber dP = crtKey.getDP();
            HexNumber dQ = crtKey.getDQ();
            HexNumber qInv = crtKey.getQInv();
            HexNumber mP, mQ, h, m;

            // mP = ((input mod p) ^ dP)) mod p

            mP = (input.remainder(p)).modPow(dP, p);

            // mQ = ((input mod q) ^ dQ)) mod q

            mQ = (input.remainder(q)).modPow(dQ, q);

            // h = qInv(mP - mQ) mod p

            h = mP.subtract(mQ);

            h = h.multiply(qInv);
            h = h.mod(p);

            // m = h * q + mQ

            m = h.multiply(q).add(mQ);


            return m;
        } else {
            // Any key that is not RsaPrivateCrtKeyParameters uses input^exponent mod modulus
            // directly.
            return input.modPow(key.getExponent(), key.getModulus());
        }
    }
}
