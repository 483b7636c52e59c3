/*
 * Holds one stored license record and converts it to and from an encrypted byte form. An entry is
 * built either from a verified SignedLicense or by decrypting stored bytes with a key, which by
 * default is the device's defaultContentId. serialize writes the same fields back and encrypts
 * everything after the first 20 bytes. Through LicenseRecord, the getters expose the content id,
 * the bounding box, the expiry and a hash of extraData.
 */
package fendelor.license;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import onyx.android.AndroidPlatform;

import shared.onyx.geo.BoundingBox;
import shared.onyx.license.LicenseRecord;
import shared.onyx.license.SignedLicense;
import shared.onyx.util.StringUtil;

import fendelor.apps.common.DeviceId;

class LicenseEntry implements LicenseRecord {
    public int index;
    /**
     * Defaults to 4 and is overwritten only when the decrypted data is long enough to carry a
     * version.
     */
    public short version = 4;
    public byte[] contentId;
    public byte[] key;
    public int flags;
    public byte[] extraData;
    public long startTime;
    public long endTime;
    public BoundingBox boxInfo;

    public LicenseEntry() {
    }

    public LicenseEntry(SignedLicense aEntry) throws Exception {
        this.contentId = aEntry.data;
        key = Packer.serialize(aEntry);
        flags = aEntry.count;
        this.extraData = aEntry.signature;
        startTime = aEntry.getCreated();
        endTime = aEntry.getExpiry();
        boxInfo = aEntry.getKey();
    }

    public LicenseEntry(byte[] data, byte[] key) throws IOException {
        // Everything after the first 20 bytes is decrypted, and the length of the decrypted array
        // decides which optional fields are present. At 62 bytes or more a leading version short
        // is read; at 82 or more a 20-byte extraData block follows the flags.
        final byte[] arr = SignedLicense.crypt(false, data, 20, data.length - 20, key);
        boolean hasVersion = arr.length >= 62;
        final DataInputStream in = SignedLicense.asDataInput(new ByteArrayInputStream(arr));
        this.contentId = new byte[20];
        this.key = new byte[20];

        if (hasVersion) {
            this.version = in.readShort();
        }
        in.read(this.contentId);
        in.read(this.key);
        this.flags = in.readInt();
        if (arr.length >= 82) {
            this.extraData = new byte[20];
            in.read(extraData);
        }
        // The times and the bounding box are optional. A read past the end throws and is
        // swallowed, which leaves the times at 0 and boxInfo null.
        try {
            this.startTime = in.readLong();
            this.endTime = in.readLong();
            int k = in.readByte();
            // Bounds from entries of version 3 or older are translated, unless the platform does
            // not support the extended format.
            boolean translateBounds = version <= 3;
            if (k == 1) {
                if (!AndroidPlatform.instance.supportsExtendedFormat()) {
                    translateBounds = false;
                }
                boxInfo = new BoundingBox(in, translateBounds);
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    @Override
    public String toString() {
        String s2 = "";
        try {
            final BoundingBox mr = getKey();
            if (mr != null) {
                s2 = "box: " + mr;
            }
        } catch (Exception ex1) {
            s2 = ex1.toString();
        }
        return "LicRS contentId: \"" + StringUtil.bytesToHex(getChecksum()) + "\" " + s2;
    }

    public LicenseEntry(byte[] data) throws IOException {
        this(data, DeviceId.getInstance().defaultContentId());
    }

    public byte[] serializeWithKey() throws IOException {
        return serialize(DeviceId.getInstance().defaultContentId());
    }

    public byte[] serialize(byte[] key) throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final DataOutputStream out = SignedLicense.asDataOutput(bos);
        out.writeShort(version);
        out.write(contentId);
        out.write(this.key);
        out.writeInt(this.flags);
        // extraData is written only for versions above 2, so with the default version 4 it must be
        // non-null or the write fails.
        if (version > 2) {
            out.write(extraData);
        }

        out.writeLong(startTime);
        out.writeLong(endTime);
        out.writeByte(boxInfo != null ? 1 : 0);
        if (boxInfo != null) {
            boxInfo.write(out);
        }

        final byte[] arr = bos.toByteArray();
        return SignedLicense.crypt(true, arr, 20, arr.length - 20, key);
    }

    @Override
    public byte[] getChecksum() {
        return contentId;
    }

    @Override
    public BoundingBox getKey() {
        return boxInfo;
    }

    @Override
    public long getExpiry() {
        return this.endTime;
    }

    @Override
    public int getVersion() {
        return extraData != null ? SignedLicense.hashOf(extraData) : 0;
    }
}
