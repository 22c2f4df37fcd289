/*
 * Duplicates every write, flush and close onto two output streams, first then second.
 */
package util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything to two output streams.
 */
public class TeeOutputStream extends OutputStream {
    private final OutputStream _first;
    private final OutputStream _second;

    public TeeOutputStream(OutputStream first, OutputStream second) {
        _first = first;
        _second = second;
    }

    public void write(int b) throws IOException {
        // An IOException from the first stream stops the call before the second stream gets the
        // byte.
        _first.write(b);
        _second.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        _first.write(b, off, len);
        _second.write(b, off, len);
    }

    public void flush() throws IOException {
        _first.flush();
        _second.flush();
    }

    public void close() throws IOException {
        _first.close();
        // If closing the first stream throws, the second stays open.
        _second.close();
    }
}
