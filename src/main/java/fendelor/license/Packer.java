package fendelor.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

import shared.onyx.crypto.CipherUtils;
import shared.onyx.crypto.KeyConstants;
import shared.onyx.crypto2.RsaEngine;
import shared.onyx.license.LicenseRecord;
import shared.onyx.license.LicenseRequest;
import shared.onyx.license.SignedLicense;

/**
 * Reads and checks signed licenses and packs license requests.
 * <p>
 * A signed license is one RSA block (SignedLicense.keyBits = 128 bytes, which is why writeTo cuts
 * the encoded key to 26 characters): the license server turns the written SignedLicense with its
 * private key, and the public key of KeyConstants.defaultParams gives it back. The license then
 * checks itself: its product id is this app's and its checksum is the SHA-1 of everything written
 * before it. Only the holder of the private key can make a block that passes.
 */
public class Packer {

    private Packer() {
    }

    /**
     * The license in the block, or null when the block does not open with the app's public key
     * into a license.
     */
    static SignedLicense load(byte[] in) {
        try {
            RsaEngine rsa = new RsaEngine();
            rsa.init(false, KeyConstants.defaultParams);
            byte[] plain = rsa.processBlock(in, 0, in.length);
            SignedLicense lic = new SignedLicense();
            lic.readFrom(new ByteArrayInputStream(plain));
            return lic;
        } catch (Exception ex) {
            return null;
        }
    }

    static boolean verify(SignedLicense lic) {
        if (lic == null || lic.productId != new SignedLicense().productId) {
            return false;
        }
        try {
            return SignedLicense.sameBytes(lic.checksum, checksumOf(lic));
        } catch (Exception ex) {
            return false;
        }
    }

    /** SHA-1 of the license as writeTo writes it, without the checksum at its end. */
    private static byte[] checksumOf(SignedLicense lic) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        lic.writeTo(bos);
        byte[] all = bos.toByteArray();
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(all, 0, all.length - lic.checksum.length);
        return sha.digest();
    }

    /**
     * The 20-byte content key of a license: the key sent in the request (its nonce), as the server
     * signed it back; a stored entry keeps it.
     */
    static byte[] serialize(LicenseRecord rs) {
        if (rs instanceof LicenseEntry) {
            return ((LicenseEntry) rs).key;
        }
        return CipherUtils.normalizeKey(((SignedLicense) rs).nonce);
    }

    /**
     * The request for the license of a content: its id, the owner and the content key, each
     * brought to 20 bytes.
     */
    public static LicenseRequest pack(byte[] ownerId, byte[] licenseId, byte[] key) {
        return new LicenseRequest(block(licenseId), block(ownerId), 0, "", block(key), 0);
    }

    private static byte[] block(byte[] id) {
        return id == null || id.length == 0 ? new byte[20] : CipherUtils.normalizeKey(id);
    }
}
