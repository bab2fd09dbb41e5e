package com.sun.media.jmc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;

/**
 * Writes the small media files that the tests play.
 */
public class MediaFiles {

    /**
     * An uncompressed SWF ("FWS") whose header asks for the given Flash version and whose frame
     * RECT is width x height pixels.
     */
    public static URI swf(File dir, int version, int width, int height) throws IOException {
        int bits = 15; // bits per value: 5 + 4 * 15 = 65 bits in 9 bytes
        int[] values = {0, width * 20, 0, height * 20};
        // the first 5 bits hold the bit count, the four values follow
        byte[] full = new byte[9];
        int p = 0;
        for (int i = 4; i >= 0; i--, p++) {
            full[p / 8] |= (byte) (((bits >> i) & 1) << (7 - p % 8));
        }
        for (int v : values) {
            for (int i = 14; i >= 0; i--, p++) {
                full[p / 8] |= (byte) (((v >> i) & 1) << (7 - p % 8));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[] {'F', 'W', 'S', (byte) version, 0, 0, 0, 0});
        b.write(full);
        b.write(new byte[] {0, 12, 1, 0, 0, 0}); // 12 fps, 1 frame, End tag
        byte[] data = b.toByteArray();
        putInt(data, 4, data.length);
        return write(dir, "movie.swf", data);
    }

    static void putInt(byte[] a, int at, int v) {
        for (int i = 0; i < 4; i++) {
            a[at + i] = (byte) (v >> (8 * i));
        }
    }

    public static URI write(File dir, String name, byte[] data) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f.toURI();
    }
}
