package org.oscim.h.a.a;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the vector map renderer (not the real library): reads the big-endian and
 * variable-byte (LEB128) fields of a mapsforge map file from a byte array.
 */
public class ReadBuffer {
    private final byte[] data;
    private int position;

    public ReadBuffer(byte[] data) {
        this.data = data;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int newPosition) throws IOException {
        if (newPosition < 0 || newPosition > data.length) {
            throw new IOException("position " + newPosition + " outside " + data.length + " bytes");
        }
        position = newPosition;
    }

    public void skip(int count) throws IOException {
        setPosition(position + count);
    }

    public int readByte() throws IOException {
        need(1);
        return data[position++];
    }

    public int readShort() throws IOException {
        need(2);
        int value = (data[position] << 8) | (data[position + 1] & 0xff);
        position += 2;
        return (short) value;
    }

    public int readInt() throws IOException {
        need(4);
        int value = ((data[position] & 0xff) << 24) | ((data[position + 1] & 0xff) << 16)
                | ((data[position + 2] & 0xff) << 8) | (data[position + 3] & 0xff);
        position += 4;
        return value;
    }

    public long readLong() throws IOException {
        long high = readInt() & 0xffffffffL;
        long low = readInt() & 0xffffffffL;
        return (high << 32) | low;
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    /** Unsigned LEB128: 7 bits a byte, low bits first, high bit set on all but the last byte. */
    public int readUnsignedInt() throws IOException {
        int value = 0;
        int shift = 0;
        int b;
        do {
            b = readByte();
            value |= (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0 && shift < 35);
        return value;
    }

    /**
     * Signed variable-byte value: like the unsigned one, but the last byte holds 6 bits and the
     * sign (0x40 set for negative).
     */
    public int readSignedInt() throws IOException {
        int value = 0;
        int shift = 0;
        int b = readByte();
        while ((b & 0x80) != 0 && shift < 28) {
            value |= (b & 0x7f) << shift;
            shift += 7;
            b = readByte();
        }
        value |= (b & 0x3f) << shift;
        return (b & 0x40) != 0 ? -value : value;
    }

    /** A string: its UTF-8 length as an unsigned variable-byte value, then the bytes. */
    public String readUTF8() throws IOException {
        int length = readUnsignedInt();
        need(length);
        String value = new String(data, position, length, StandardCharsets.UTF_8);
        position += length;
        return value;
    }

    private void need(int count) throws IOException {
        if (count < 0 || position + count > data.length) {
            throw new IOException("read of " + count + " bytes at " + position + " past the end ("
                    + data.length + ")");
        }
    }
}
