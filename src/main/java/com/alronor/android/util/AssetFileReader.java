/*
 * Loads one asset into a String: the stream is copied in 4 KB blocks into memory and then decoded
 * as UTF-8, and any I/O failure is printed and turned into an empty string.
 */
package com.alronor.android.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file bundled in the app's assets.
 */
public class AssetFileReader {

    /**
     * The whole file as UTF-8 text; "" when it can't be read.
     */
    public String readAssetFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Only count bytes are written from each block, because the last read usually fills
            // just part of the buffer; the loop ends when read returns -1.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // The stream is closed in finally, so it is released on both the success return and
            // the failure return.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
