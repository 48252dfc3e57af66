/*
 * Turns a raw PCM file into a playable WAV file by writing a 44-byte little-endian RIFF header
 * built from the caller's format values, then streaming the PCM bytes unchanged after it. pcmToWav
 * takes the data length from the source file's size before copying. buildHeader lays the fields
 * out at fixed offsets through the writeText, writeInt and writeShort helpers. closeQuietly
 * releases both streams whatever happens.
 */
package com.alronor.android.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wraps raw PCM audio (what the recognizer writes to its outfile) into a WAV file.
 */
public class AudioConverter {

    /**
     * Writes wavFile as a 44-byte RIFF/WAVE header followed by the bytes of pcmFile. Returns false
     * when pcmFile cannot be read or wavFile cannot be written.
     */
    public static boolean pcmToWav(File pcmFile, File wavFile, int sampleRate, int channels,
                                   int bitsPerSample) {
        // A missing source, a directory or a null target fails before any stream is opened, so
        // wavFile is neither created nor truncated.
        if (pcmFile == null || !pcmFile.isFile() || wavFile == null) {
            return false;
        }

        long dataLength = pcmFile.length();
        // Bytes per second of audio; for example 16000 Hz, 1 channel and 16 bits give 16000 * 1 *
        // 16 / 8 = 32000.
        int byteRate = sampleRate * channels * bitsPerSample / 8;

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(pcmFile));
            out = new BufferedOutputStream(new FileOutputStream(wavFile));
            // The header is sized from the length read earlier, so the PCM file has to keep that
            // length until the copy is done.
            out.write(buildHeader(dataLength, sampleRate, channels, byteRate, bitsPerSample));

            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static byte[] buildHeader(long dataLength, int sampleRate, int channels, int byteRate,
                                      int bitsPerSample) {
        byte[] header = new byte[44];
        writeText(header, 0, "RIFF");
        // The RIFF size counts everything after this field, which is the 36 remaining header bytes
        // plus the data; 64000 data bytes give 64036.
        writeInt(header, 4, dataLength + 36);
        writeText(header, 8, "WAVE");
        writeText(header, 12, "fmt ");
        // Length of the fmt chunk body, bytes 20 to 35, for plain PCM.
        writeInt(header, 16, 16);
        // Format 1 = uncompressed PCM.
        writeShort(header, 20, 1);
        writeShort(header, 22, channels);
        writeInt(header, 24, sampleRate);
        writeInt(header, 28, byteRate);
        // Block align is the number of bytes in one frame across all channels; 2 channels of 16
        // bits give 4.
        writeShort(header, 32, channels * bitsPerSample / 8);
        writeShort(header, 34, bitsPerSample);
        writeText(header, 36, "data");
        writeInt(header, 40, dataLength);
        return header;
    }

    private static void writeText(byte[] header, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            header[offset + i] = (byte) text.charAt(i);
        }
    }

    /**
     * Stores the low 32 bits of value little-endian, lowest byte first; any higher bits are not
     * written.
     */
    private static void writeInt(byte[] header, int offset, long value) {
        header[offset] = (byte) (value & 0xff);
        header[offset + 1] = (byte) ((value >> 8) & 0xff);
        header[offset + 2] = (byte) ((value >> 16) & 0xff);
        header[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    private static void writeShort(byte[] header, int offset, int value) {
        header[offset] = (byte) (value & 0xff);
        header[offset + 1] = (byte) ((value >> 8) & 0xff);
    }

    /**
     * Close errors are ignored so that one failing close neither skips the other nor replaces the
     * result already returned.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
