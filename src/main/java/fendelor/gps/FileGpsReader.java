/*
 * Wraps a path as a TrackFile whose stream is a TrackStream opened on that path; write swaps in a
 * new stream and closes the old one. readName always gives null and hasMore always gives false.
 */
package fendelor.gps;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

public class FileGpsReader implements TrackFile {
    private String path = null;
    private InputStream input = null;

    public FileGpsReader() {
    }

    public FileGpsReader(String path) throws IOException {
        this.path = path;
        write(path);
    }

    @Override
    public InputStream openStream() {
        return input;
    }

    @Override
    public String toString() {
        return path;
    }

    @Override
    public void write(String path) throws IOException {
        InputStream previous = input;
        input = new TrackStream(path);
        // The old stream is closed only after the new TrackStream was built, so if opening throws,
        // the previous stream stays in place.
        if (previous != null) {
            previous.close();
        }
    }

    @Override
    @SneakyThrows
    public void close() {
        input.close();
    }

    @Override
    public String readName() {
        return null;
    }

    @Override
    public boolean hasMore() {
        return false;
    }
}
