/*
 * Builds zlib-compressed pixel data in memory, then writes the signature and the IHDR, IDAT and
 * IEND chunks in that order. chunk gives each one its length, type, data and CRC.
 */
package com.alronor.android.testing;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Writes small real PNG files (8-bit RGB) for tests that pick or upload images. */
public final class Png {
    private Png() {
    }

    /** Writes a PNG of the given size to file, making its folders, and returns the file. */
    public static File write(File file, int width, int height) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            // Every row starts with filter byte 0, meaning no filtering, as PNG requires.
            z.write(0);
            for (int x = 0; x < width * 3; x++) {
                // Three bytes per pixel. The pattern varies the content: byte 2 of row 1 is 2*7 +
                // 1*3 = 17.
                z.write((x * 7 + y * 3) & 0xff);
            }
        }
        // Closing finishes the deflate stream, so pixels holds complete IDAT data only after this
        // point.
        z.close();

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(width);
        ihdr.writeInt(height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});

        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        out.close();
        return file;
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes("US-ASCII");
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        // The CRC covers the type and the data but not the length; the cast keeps its low 32 bits,
        // which are written big-endian.
        out.writeInt((int) crc.getValue());
    }
}
