package shared.onyx.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import shared.onyx.util.StringUtil;

/**
 * A simplified BufferedReader.
 *  When an InputStream is passed in the constructor, readLine only fills the buffer
 *  while that stream has bytes available or the source reader is ready.
 *  Added readKeyValue to read properties files a given key=value pair at a time.
 */
public class LineReader extends Reader {

    private Reader source;
    /**
     * When set, readLine refills the buffer only while this stream reports available bytes
     * or the source reader is ready.
     */
    private InputStream stream;

    private char cb[];
    private int bufferPos;
    private int bufferEnd;

    /**
     *  Mark marker -- The present marked position, -1 if there is no mark,
     *  -2 if the mark was invalidated.
     */
    private int markPos = -1;

    /**
     * limit set while mark in effect.
     */
    private int markLimit = 0;

    /**
     * Set after a line ended with '\r', so a '\n' directly after it is dropped and "\r\n" counts
     * as one terminator.
     */
    private boolean skipNewline = false;
    private boolean markedSkipNewline = false;

    /**
     * Buffer size for the Reader-only constructors.
     */
    private static int defaultBufferSize = 2048;
    /**
     * Initial capacity of the builder used when a line spans a buffer refill.
     */
    private static int lineCapacity = 80;

    /**
     * Creates a buffering character-input stream that uses an input buffer of
     * the specified size.
     *
     * @param in
     *            A Reader
     * @param size
     *            Input-buffer size
     *
     */
    public LineReader(Reader in, int size) {
        super(in);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        this.source = in;
        cb = new char[size];
        bufferEnd = bufferPos = 0;
    }

    /**
     * @param is stream checked for available bytes before readLine fills the buffer
     */
    public LineReader(Reader in, InputStream is, int size) {
        super(in);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size <= 0");
        }
        this.source = in;
        stream = is;
        cb = new char[size];
        bufferEnd = bufferPos = 0;
    }

    /**
     * Creates a buffering character-input stream that uses a default-sized
     * input buffer.
     *
     */
    public LineReader(Reader in) {
        this(in, defaultBufferSize);
    }

    /**
     * throws UnsupportedEncodingException
     * @see {@link LineReader#LineReader(Reader)}
     */
    public LineReader(InputStream is) throws UnsupportedEncodingException {
        // ISO-8859-1 maps each byte to exactly one char.
        this(new InputStreamReader(is, "ISO-8859-1"));
    }

    /** Checks to make sure that the stream has not been closed */
    private void ensureOpen() {
        // The IOException is thrown undeclared, so callers without a throws clause still receive
        // it.
        if (source == null)
            throw LineReader.<RuntimeException>sneakyThrow(new IOException("Stream closed"));
    }

    /**
     * Fills the input buffer, taking the mark into account if it is valid.
     */
    private void fill() throws IOException {
        int dst;
        if (markPos > -1) { // Marked chars exists
            // delta is the number of chars kept from the mark onward. Once it reaches markLimit,
            // the mark is invalidated (-2) and nothing is kept.
            int delta = bufferPos - markPos;
            if (delta >= markLimit) { // Gone past read-ahead limit: Invalidate
                // mark
                markPos = -2;
                markLimit = 0;
                dst = 0;
            } else {
                // Kept chars move to the front, so the mark is at index 0 and new data goes after
                // them.
                if (markLimit <= cb.length) {
                    // Shuffle in the current buffer
                    System.arraycopy(cb, markPos, cb, 0, delta);
                    markPos = 0;
                } else {
                    // Reallocate buffer to accomodate read-ahead limit
                    char ncb[] = new char[markLimit];
                    System.arraycopy(cb, markPos, ncb, 0, delta);
                    cb = ncb;
                    markPos = 0;
                }
                bufferEnd = delta;
                bufferPos = delta;
                dst = delta;
            }
        } else
            // No mark exists
            dst = 0;

        // read
        int n;
        // Retries while the source returns 0. On -1, bufferPos and bufferEnd are left so that
        // bufferPos >= bufferEnd, which callers read as end of stream.
        do {
            n = source.read(cb, dst, cb.length - dst);
        } while (n == 0);

        if (n > 0) {
            bufferEnd = dst + n;
            bufferPos = dst;
        }
    }

    /**
     * Reads a single character.
     *
     * @return The character read, or -1 if the end of the stream has been
     *         reached
     *
     * @throws IOException
     *             If an I/O error occurs
     */
    @Override
    public int read() throws IOException {
        synchronized (lock) {
            ensureOpen();
            for (;;) {
                if (bufferPos >= bufferEnd) {
                    fill();
                    if (bufferPos >= bufferEnd)
                        return -1;
                }
                // A '\n' right after a line-ending '\r' is consumed here and not returned.
                if (skipNewline) {
                    skipNewline = false;
                    if (cb[bufferPos] == '\n') {
                        bufferPos++;
                        continue;
                    }
                }
                return cb[bufferPos++];
            }
        }
    }

    /**
     * Reads characters into a portion of an array, reading from the underlying
     * stream at most once if necessary.
     */
    private int readInto(char cbuf[], int off, int len) throws IOException {
        if (bufferPos >= bufferEnd) {
            // A large read with no mark and no pending '\n' goes straight to the source, bypassing
            // the buffer.
            if (len >= cb.length && markPos <= -1 && !skipNewline)
                return source.read(cbuf, off, len);
            fill();
        }
        if (bufferPos >= bufferEnd)
            return -1;
        if (skipNewline) {
            skipNewline = false;
            if (cb[bufferPos] == '\n') {
                bufferPos++;
                // Skipping the '\n' may empty the buffer, so it is refilled before copying.
                if (bufferPos >= bufferEnd)
                    fill();
                if (bufferPos >= bufferEnd)
                    return -1;
            }
        }
        int n = Math.min(len, bufferEnd - bufferPos);
        System.arraycopy(cb, bufferPos, cbuf, off, n);
        bufferPos += n;
        return n;
    }

    /**
     * Reads characters into a portion of an array.
     *
     * @param cbuf
     *            Destination buffer
     * @param off
     *            Offset at which to start storing characters
     * @param len
     *            Maximum number of characters to read
     *
     * @return The number of characters read, or -1 if the end of the stream has
     *         been reached
     *
     * @throws IOException
     *             If an I/O error occurs
     */
    @Override
    public int read(char cbuf[], int off, int len) throws IOException {
        synchronized (lock) {
            ensureOpen();
            // The last check catches int overflow of off + len.
            if ((off < 0) || (off > cbuf.length) || (len < 0)
                    || ((off + len) > cbuf.length) || ((off + len) < 0)) {
                throw new IndexOutOfBoundsException();
            } else if (len == 0) {
                return 0;
            }

            int n = readInto(cbuf, off, len);
            if (n <= 0)
                return n;
            // Further chunks are read only while the source reports that a read will not block.
            while (n < len && source.ready()) {
                int n1 = readInto(cbuf, off + n, len - n);
                if (n1 <= 0)
                    break;
                n += n1;
            }
            return n;
        }
    }

    /**
     * Reads a line of text. A line is considered to be terminated by any one of
     * a line feed ('\n'), a carriage return ('\r'), or a carriage return
     * followed immediately by a linefeed.
     *
     * @return A String containing the contents of the line, not including any
     *         line-termination characters, or null if the end of the stream has
     *         been reached
     *
     * @throws IOException
     *             If an I/O error occurs
     *
     */

    int waitCount = 0;

    /**
     * ignoreLF drops a leading '\n'. A pending skipNewline from an earlier '\r' has the same
     * effect.
     */
    String readLine(boolean ignoreLF) {
        StringBuffer s = null;
        int startChar;
        try {
            if (ignoreLF || skipNewline) {ignoreLF = true;}
    
            synchronized (lock) {
                ensureOpen();
    
                for (;;) {
                    // With a stream and no bytes or reader chars ready, one wait is counted, sleeping 5 ms
                    // once more than ten were counted. The call then returns the partial line or
                    // null below. waitCount is not reset in this class, so after more than 100
                    // waits every empty-buffer call returns null.
                    if (bufferPos >= bufferEnd) {
                        // read more data if no more data in buffer
                        if (stream == null)
                            fill();
                        else if (stream.available() > 0 || source.ready())
                            fill();
                        else if (waitCount > 100) // there is no more data coming
                            return null;
                        else { // wait for new data
                            try {if (waitCount > 10) Thread.sleep(5);} catch(Exception e) {}
                            waitCount++;
                        }
                    }
    
                    if (bufferPos >= bufferEnd) {
                        // stream ended
                        if (s != null && s.length() > 0)
                            return s.toString();
                        else
                            return null;
                    }
    
                    // Only checked at the first position of the call, because ignoreLF is cleared
                    // right after.
                    if (ignoreLF && (cb[bufferPos] == '\n'))
                        bufferPos++;
    
                    skipNewline = false;
                    ignoreLF = false;
                    startChar = bufferPos;
    
                    char ch = 0;
                    int i = bufferPos;
                    boolean found = false;
                    for (; i < bufferEnd; i++) {
                        if ((ch = cb[i]) == '\n' || ch == '\r') {
                            found = true;
                            break;
                        }
                    }
                    
                    // bufferPos now sits on the terminator, or at bufferEnd when none was found.
                    bufferPos = i;
    
                    if (found) {
                        String ret;
                        if (s == null) { // The line did not span buffers
                            ret = new String(cb, startChar, bufferPos - startChar);
                        } else { // it did
                            s.append(cb, startChar, bufferPos - startChar);
                            ret = s.toString();
                        }
                        // Steps past the terminator. After a '\r', a following '\n' is dropped on
                        // the next read.
                        bufferPos++;
                        if (ch == '\r') {
                            skipNewline = true;
                        }
                        return ret;
                    }
    
                    // Otherwise, cache what we've read so far and continue
                    // scanning
                    if (s == null) {
                        s = new StringBuffer(lineCapacity);
                    }
    
                    // No terminator in this buffer, so the partial line is kept and scanning
                    // continues after a refill.
                    s.append(cb, startChar, bufferPos - startChar);
                }
            }
        } catch (IOException e) {
            throw LineReader.<RuntimeException>sneakyThrow(e);
        }
    }

    public String readLine() {
        return readLine(false);
    }

    /**
     * Reads the next properties style key value pair.
     *  Handles section starts, comments and entry end flags.
     * @return null at the end, a one-element array with the name for sections, the key,value pair on defs
     */
    public String[] readKeyValue() {
        // Skips lines starting with ";" and blank lines. A line starting with "[" returns a
        // one-element array holding the section name, and "--end--" returns null like the end of
        // input.
        String line = null;
        do {
            line = readLine();
            if (line == null) break;
            if (line.startsWith("[")) { // section start
                line = line.trim();
                // Trailing whitespace is trimmed first, so "[maps]  " gives "maps". The first and
                // last chars are dropped whatever they are.
                return new String[]{line.substring(1, line.length() - 1)};
            }
            if (line.startsWith("--end--")) return null;
        } while (line.startsWith(";") || line.trim().length() == 0);
        if (line == null) return null;
        String[] keyvalue = line == null ? null : StringUtil.splitOnce(line, '=');
        // A result with one element or fewer is returned as null, the same as the end.
        return (keyvalue.length <= 1) ? null : keyvalue;
    }

    /**
     * Skips characters. This method will block until some characters are
     * available, an I/O error occurs, or the end of the stream is reached.
     *
     * @param n
     *            The number of characters to skip
     *
     * @return The number of characters actually skipped
     *
     * @throws IllegalArgumentException
     *             If <code>n</code> is negative.
     * @throws IOException
     *             If an I/O error occurs
     */
    @Override
    public long skip(long n) throws IOException {
        if (n < 0L)
            throw new IllegalArgumentException("skip value is negative");
        synchronized (lock) {
            ensureOpen();
            long r = n;
            while (r > 0) {
                if (bufferPos >= bufferEnd)
                    fill();
                if (bufferPos >= bufferEnd)
                    break;
                // A pending '\n' is consumed here but not counted toward n.
                if (skipNewline) {
                    skipNewline = false;
                    if (cb[bufferPos] == '\n') {
                        bufferPos++;
                    }
                }
                long d = bufferEnd - bufferPos;
                if (r <= d) {
                    bufferPos += (int)r;
                    r = 0;
                    break;
                }
                else {
                    r -= d;
                    bufferPos = bufferEnd;
                }
            }
            return n - r;
        }
    }

    @Override
    public boolean ready() throws IOException {
        synchronized (lock) {
            ensureOpen();

            /*
             * If newline needs to be skipped and the next char to be read is a
             * newline character, then just skip it right away.
             */
            if (skipNewline) {
                /* Note that in.ready() will return true if and only if the next
                 * read on the stream will not block.
                 */
                if (bufferPos >= bufferEnd && source.ready()) {
                    fill();
                }
                if (bufferPos < bufferEnd) {
                    if (cb[bufferPos] == '\n')
                        bufferPos++;
                    skipNewline = false;
                }
            }
            return (bufferPos < bufferEnd) || source.ready();
        }
    }

    @Override
    public void mark(int readAheadLimit) {
        if (readAheadLimit < 0) {
            throw new IllegalArgumentException("Read-ahead limit < 0");
        }
        synchronized (lock) {
            ensureOpen();
            // The mark survives until markLimit chars are buffered past it. After that, fill()
            // invalidates it.
            this.markLimit = readAheadLimit;
            markPos = bufferPos;
            markedSkipNewline = skipNewline;
        }
    }

    @Override
    public void reset() {
        synchronized (lock) {
            ensureOpen();
            // -2 means the read-ahead limit was exceeded, and -1 means mark() was never called.
            if (markPos < 0)
                throw LineReader.<RuntimeException>sneakyThrow(new IOException(
                        markPos == -2 ? "Mark invalid" : "Stream not marked"));
            bufferPos = markPos;
            skipNewline = markedSkipNewline;
        }
    }

    @Override
    public void close() throws IOException {
        synchronized (lock) {
            if (source == null)
                return;
            source.close();
            // A null source marks the reader closed. Later reads fail in ensureOpen, and a second
            // close returns at once.
            source = null;
            cb = null;
        }
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    // rethrows the exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
