package com.sun.media.jmcimpl.plugins.flash;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the bytes of a Flash media stream.
 */
class BitStream {

    private final InputStream is;

    BitStream(InputStream is) {
        this.is = is;
    }

    /**
     * Returns the next byte, 0..255; the end of the stream is an EOFException.
     */
    int read8() throws IOException {
        int b = is.read();
        // InputStream.read gives -1 at the end; throwing here means every returned value is a real
        // byte.
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }
}
