/*
 * Measures a WAV file's duration by parsing its RIFF chunks with a RandomAccessFile instead of
 * decoding audio. getDuration checks the 12-byte RIFF/WAVE preamble, then walks the chunk list: it
 * remembers the byte rate from the fmt chunk and divides the data chunk's length by it. readInt
 * decodes the little-endian 32-bit fields, and every failure path returns 0 rather than throwing.
 */
package com.alronor.android.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Audio file helpers.
 */
public class AudioUtil {

    /**
     * Length in milliseconds of a PCM WAV file, worked out from its header (data size / byte
     * rate). A missing or unreadable file, or one that is not WAV, gives 0.
     */
    public static long getDuration(File wavFile) {
        if (wavFile == null || !wavFile.isFile()) {
            return 0;
        }

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(wavFile, "r");
            byte[] riff = new byte[12];
            file.readFully(riff);
            if (!"RIFF".equals(new String(riff, 0, 4, "US-ASCII"))
                    || !"WAVE".equals(new String(riff, 8, 4, "US-ASCII"))) {
                return 0;
            }

            long byteRate = 0;
            // Walks the chunks: "fmt " gives the byte rate, "data" the length of the samples.
            byte[] chunkHeader = new byte[8];
            // A chunk header is read only while 8 bytes remain, so a short tail ends the walk with
            // 0.
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunkHeader);
                String id = new String(chunkHeader, 0, 4, "US-ASCII");
                long size = readInt(chunkHeader, 4);
                if ("fmt ".equals(id)) {
                    byte[] fmt = new byte[12];
                    file.readFully(fmt);
                    // The byte rate sits 8 bytes into the fmt body, after the format, channel and
                    // sample-rate fields; the seek then skips the rest of the chunk.
                    byteRate = readInt(fmt, 8);
                    file.seek(file.getFilePointer() + size - 12);
                } else if ("data".equals(id)) {
                    // The data size is capped at what the file really holds, so a header claiming
                    // more bytes does not stretch the result; 96000 bytes at 32000 bytes/s give
                    // 3000 ms.
                    long available = file.length() - file.getFilePointer();
                    long dataSize = Math.min(size, available);
                    // A data chunk met before any fmt chunk leaves byteRate at 0 and gives 0
                    // instead of a division by zero.
                    return byteRate > 0 ? dataSize * 1000 / byteRate : 0;
                } else {
                    file.seek(file.getFilePointer() + size);
                }
            }
            return 0;
        } catch (IOException e) {
            return 0;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Masking each byte with 0xffL stops sign extension, so the result is unsigned, from 0 to
     * 4294967295.
     */
    private static long readInt(byte[] bytes, int offset) {
        return (bytes[offset] & 0xffL)
                | (bytes[offset + 1] & 0xffL) << 8
                | (bytes[offset + 2] & 0xffL) << 16
                | (bytes[offset + 3] & 0xffL) << 24;
    }
}
