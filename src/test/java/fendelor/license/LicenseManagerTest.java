package fendelor.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import shared.onyx.license.SignedLicense;
import shared.onyx.util.StringUtil;

@RunWith(MidletTestRunner.class)
public class LicenseManagerTest {

    public static class TestMidlet extends MIDlet {
    }

    @Before
    public void start() {
        Robolectric.buildActivity(TestMidlet.class).setup();
        LicenseManager.resetAll();
        LicenseManager.getInstance().clearCache();
    }

    /**
     * The line of an apemap.lic for the node: a well-formed license, but signed with a key of its
     * own instead of the license server's.
     */
    private static String foreignSignedLicenseLine(Node node) throws Exception {
        SignedLicense lic = new SignedLicense();
        lic.data = node.contentId.clone();
        lic.nonce = new byte[20];
        lic.signature = new byte[20];
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        lic.writeTo(body);
        byte[] bytes = body.toByteArray();
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(bytes, 0, bytes.length - 20);
        lic.checksum = sha.digest();
        body.reset();
        lic.writeTo(body);

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        RSAPrivateKey key = (RSAPrivateKey) generator.generateKeyPair().getPrivate();
        byte[] block = new BigInteger(1, body.toByteArray())
                .modPow(key.getPrivateExponent(), key.getModulus()).toByteArray();
        if (block[0] == 0) {
            block = Arrays.copyOfRange(block, 1, block.length);
        }
        return StringUtil.bytesToHex(block);
    }

    @Test
    public void licenseFileWithBadSignatureIsRefusedAndUnlocksNothing() throws Exception {
        LicenseManager manager = LicenseManager.getInstance();
        NameHolder added = new NameHolder();

        String line = foreignSignedLicenseLine(NodeRegistry.NODE_1);

        assertNull(manager.installLicense(StringUtil.hexToBytes(line), added));
        assertNull(added.name);
        assertFalse(manager.isReady());
        assertEquals(0, manager.getContents().length);
        assertNull(manager.getContentSet(NodeRegistry.NODE_1.contentId));
    }

    @Test
    public void mapNodeIsNotLicensedByDefault() {
        LicenseManager manager = LicenseManager.getInstance();

        assertFalse(manager.hasLicenseForContent(NodeRegistry.SWISS_MAP));
        assertFalse(manager.isAvailable(NodeRegistry.SWISS_MAP));
        // the answer is kept on the node until clearCache
        assertEquals(1, NodeRegistry.SWISS_MAP.counter);
    }
}
