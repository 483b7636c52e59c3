/*
 * Presents a RandomAccessFile as both an InputStream and a DataInput, so one object can be read
 * byte by byte, read as typed big-endian data, marked, reset and repositioned. Every call goes
 * straight to the RandomAccessFile and shares its single file pointer. Reads, skips, resets and
 * onAdvance therefore all move the same position. FileConnection creates it for read-only
 * connections.
 */
package javax.microedition.io.file;

import java.io.DataInput;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import shared.onyx.file.AdvanceListener;

class SeekableInputStream extends FilterInputStream implements DataInput, AdvanceListener {
    private RandomAccessFile f;
    private long markpos;

    public SeekableInputStream(RandomAccessFile f_) {
        // No stream is given to the filter; each FilterInputStream method that would forward to it
        // is overridden here.
        super(null);
        f = f_;
    }

    @Override
    public long skip( long n) throws IOException {
        // Moves the file pointer but never past the end of the file, so the count returned can be
        // smaller than n.
        return f.skipBytes((int) n);
    }
    
    @Override
    public void onAdvance(long position) {
        try {
            f.seek(position);
        } catch (Throwable thr) {
            throw sneakyThrow(thr);
        }
    }
    
    @Override
    public void mark(int readlimit) {
        // readlimit does not matter, because reset seeks back to the stored position however far
        // reading went. If the pointer cannot be read, the mark falls back to 0, the start of the
        // file.
        try {
            markpos = f.getFilePointer();
        } catch (IOException ioe) {
            markpos = 0L;
        }
    }

    @Override
    public void reset() throws IOException {
        f.seek(markpos);
    }

    @Override
    public void close() throws IOException {
        f.close();
    }

    @Override
    public int available() throws IOException {
        // Bytes between the pointer and the end of the file, e.g. length 100 at position 30 gives
        // 70.
        return (int) (f.length() - f.getFilePointer());
    }

    @Override
    public int read() throws IOException {
        return f.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return f.read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return f.read(buffer, offset, length);
    }

    @Override
    public void readFully(byte[] buffer) throws IOException {
        f.readFully(buffer);
    }

    @Override
    public void readFully(byte[] buffer, int offset, int length) throws IOException {
        f.readFully(buffer, offset, length);
    }

    @Override
    public int skipBytes(int n) throws IOException {
        return f.skipBytes(n);
    }

    @Override
    public boolean readBoolean() throws IOException {
        return f.readBoolean();
    }

    @Override
    public byte readByte() throws IOException {
        return f.readByte();
    }

    @Override
    public int readUnsignedByte() throws IOException {
        return f.readUnsignedByte();
    }

    @Override
    public short readShort() throws IOException {
        return f.readShort();
    }

    @Override
    public int readUnsignedShort() throws IOException {
        return f.readUnsignedShort();
    }

    @Override
    public char readChar() throws IOException {
        return f.readChar();
    }

    @Override
    public int readInt() throws IOException {
        return f.readInt();
    }

    @Override
    public long readLong() throws IOException {
        return f.readLong();
    }

    @Override
    public float readFloat() throws IOException {
        return f.readFloat();
    }

    @Override
    public double readDouble() throws IOException {
        return f.readDouble();
    }

    @Override
    public String readLine() throws IOException {
        // Uses RandomAccessFile line reading, which turns each byte into one char.
        return f.readLine();
    }

    @Override
    public final String readUTF() throws IOException {
        return f.readUTF();
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thr) throws T {
        throw (T) thr;
    }
}
