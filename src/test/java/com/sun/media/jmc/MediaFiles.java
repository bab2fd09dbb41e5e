package com.sun.media.jmc;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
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
        // 5 bits giving the size of the four values that follow (xmin, xmax, ymin, ymax in
        // twips): 5 + 4 * 15 = 65 bits in 9 bytes
        int[] fields = {15, 0, width * 20, 0, height * 20};
        // 5 + 4 * 15 = 65 bits, rounded up to whole bytes, is 72 bits in 9 bytes.
        byte[] full = new byte[9];
        int p = 0;
        for (int f = 0; f < fields.length; f++) {
            // The first field takes 5 bits and the others 15, each written from its highest bit
            // down.
            for (int i = (f == 0 ? 5 : 15) - 1; i >= 0; i--, p++) {
                // Bit p goes to byte p / 8, counted from the top bit; for example, p = 5 is bit 2
                // of byte 0.
                full[p / 8] |= (byte) (((fields[f] >> i) & 1) << (7 - p % 8));
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The four zero bytes reserve the file length, which putInt fills in once the size is
        // known.
        b.write(new byte[] {'F', 'W', 'S', (byte) version, 0, 0, 0, 0});
        b.write(full);
        b.write(new byte[] {0, 12, 1, 0, 0, 0}); // 12 fps, 1 frame, End tag
        byte[] data = b.toByteArray();
        // The length covers the whole file, header included, and is little-endian.
        putInt(data, 4, data.length);
        return write(dir, "movie.swf", data);
    }

    /**
     * A PCM WAV file: 2 channels, 8000 Hz, 16 bits, half a second long, titled "Test tone".
     */
    public static URI wav(File dir) throws IOException {
        // PCM format 1, 2 channels, 8000 Hz, 8000 * 4 = 32000 bytes a second, blocks of 2 * 2 = 4
        // bytes, 16 bits; 16000 data bytes last 0.5 s.
        byte[] fmt = le(16).putShort((short) 1).putShort((short) 2).putInt(8000).putInt(32000)
                .putShort((short) 4).putShort((short) 16).array();
        return write(dir, "tone.wav", riff("WAVE", chunk("fmt ", fmt),
                list("INFO", chunk("INAM", text("Test tone"))), chunk("data", new byte[16000])));
    }

    /**
     * An indexed AVI file of uncompressed 24-bit video, width x height at fps frames a second, and
     * no audio. Frame i is colours[i] in its top half and black below, stored bottom-up as in a DIB.
     */
    public static URI avi(File dir, int fps, int width, int height, Color... colours) throws IOException {
        // Rows are padded to a multiple of 4 bytes: 16 * 3 = 48 stays 48, and 5 * 3 = 15 becomes
        // 16.
        int rowBytes = (width * 3 + 3) & ~3;
        // Microseconds per frame, for example 1000000 / 4 = 250000; fps 0 throws
        // ArithmeticException. 0x10 marks the file as indexed.
        byte[] avih = le(56).putInt(1000000 / fps).putInt(0).putInt(0).putInt(0x10).putInt(colours.length)
                .putInt(0).putInt(1).putInt(rowBytes * height).putInt(width).putInt(height).array();
        // Scale 1 and rate fps give fps frames a second; the stream length is the frame count.
        byte[] strh = le(56).put("vids".getBytes()).putInt(0).putInt(0).putInt(0).putInt(0).putInt(1)
                .putInt(fps).putInt(0).putInt(colours.length).array();
        // A 40-byte bitmap header with 1 plane, 24 bits and compression 0, meaning uncompressed.
        byte[] strf = le(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                .putShort((short) 24).putInt(0).putInt(rowBytes * height).array();
        byte[][] frames = new byte[colours.length][];
        ByteBuffer index = le(16 * colours.length); // idx1: offsets from the "movi" type
        for (int i = 0; i < colours.length; i++) {
            // Every frame chunk is 8 header bytes plus an even data size, so there is no pad; for
            // 16 x 8, frame 1 sits at 4 + 392 = 396.
            index.put("00db".getBytes()).putInt(0x10).putInt(4 + i * (8 + rowBytes * height))
                    .putInt(rowBytes * height);
            byte[] frame = new byte[rowBytes * height];
            // bottom-up: the top half of the picture is the last rows of the data
            for (int y = height / 2; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // DIB pixels are stored blue, green, red.
                    frame[y * rowBytes + 3 * x] = (byte) colours[i].getBlue();
                    frame[y * rowBytes + 3 * x + 1] = (byte) colours[i].getGreen();
                    frame[y * rowBytes + 3 * x + 2] = (byte) colours[i].getRed();
                }
            }
            frames[i] = chunk("00db", frame);
        }
        return write(dir, "colours.avi", riff("AVI ",
                list("hdrl", chunk("avih", avih), list("strl", chunk("strh", strh), chunk("strf", strf))),
                list("INFO", chunk("INAM", text("Colours"))), list("movi", frames),
                chunk("idx1", index.array())));
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] text(String s) {
        // A null-terminated ISO-8859-1 string, as RIFF INFO values are stored.
        return (s + "\0").getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] chunk(String id, byte[]... parts) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            b.writeBytes(part);
        }
        byte[] body = b.toByteArray();
        ByteArrayOutputStream c = new ByteArrayOutputStream();
        // The id must be 4 ASCII bytes; the size counts the body but not the pad byte.
        c.writeBytes(le(8).put(id.getBytes()).putInt(body.length).array());
        c.writeBytes(body);
        // The pad byte is written but not counted in the size.
        if (body.length % 2 == 1) {
            c.write(0); // chunks start on even offsets
        }
        return c.toByteArray();
    }

    static byte[] list(String type, byte[]... chunks) {
        return named("LIST", type, chunks);
    }

    static byte[] riff(String type, byte[]... chunks) {
        return named("RIFF", type, chunks);
    }

    static byte[] named(String id, String type, byte[][] chunks) {
        byte[][] parts = new byte[chunks.length + 1][];
        // The 4-byte type comes first in the body, so it counts in the LIST or RIFF size.
        parts[0] = type.getBytes();
        System.arraycopy(chunks, 0, parts, 1, chunks.length);
        return chunk(id, parts);
    }

    static void putInt(byte[] a, int at, int v) {
        for (int i = 0; i < 4; i++) {
            // Little-endian, overwriting the 4 bytes at the given offset.
            a[at + i] = (byte) (v >> (8 * i));
        }
    }

    public static URI write(File dir, String name, byte[] data) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), data);
        return f.toURI();
    }
}
