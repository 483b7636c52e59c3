/*
 * Builds a byte packet made of a two-byte code, a two-byte payload length and the payload itself.
 * create is the only entry point: it constructs a packet and serializes it through toByteArray,
 * writeTo and writeHeader in turn.
 */
package fendelor.license;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import shared.onyx.crypto.CipherUtils;

public class DataPacket {
    public short code;
    public short dataLength;
    public byte[] payload;

    public static byte[] create(short code, byte[] payload) throws Exception {
        final DataPacket dgp = new DataPacket(code, payload);
        byte[] data = dgp.toByteArray();
        return data;
    }

    private DataPacket(short code, byte[] payload) throws Exception {
        this.code = code;
        this.dataLength = (short) payload.length;
        this.payload = payload;
        // The check runs on the length after the cast to short, so payloads over 256 bytes are
        // rejected; for example, a 300-byte payload throws with datalen 300.
        if (this.dataLength > 256) {
            throw new Exception("Too much data found! datalen: " + this.dataLength + " max: 256");
        }
    }

    private void writeHeader(OutputStream os) throws IOException {
        final DataOutputStream tmp = CipherUtils.asDataOutput(os);
        tmp.writeShort(code);
        tmp.writeShort(dataLength);
    }

    private void writeTo(OutputStream os) throws IOException {
        writeHeader(os);
        os.write(payload);
    }

    private byte[] toByteArray() throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        writeTo(bos);
        return bos.toByteArray();
    }


}
