package com.baidu.aip.asrwakeup3.core.recog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.aip.asrwakeup3.core.recog.listener.IRecogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the speech sample's MyRecognizer (the speech SDK is not served here). This host has
 * no microphone and no recognition service: start creates the "outfile" (when
 * "accept-audio-data" is true) and stop fills it with silent 16 kHz 16-bit mono PCM for the time
 * that passed, so the callers' WAV conversion and duration work; then the listener hears, on the
 * main thread, the end of speech, a final result with no text, and the exit.
 */
public class MyRecognizer {
    private static final int SAMPLE_RATE = 16000;
    private static final int BYTES_PER_SAMPLE = 2;

    private final IRecogListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File outFile;
    private long startTime;
    private boolean running;
    private boolean released;

    public MyRecognizer(Context context, IRecogListener listener) {
        this.listener = listener;
    }

    public void start(Map<String, Object> params) {
        if (released) {
            return;
        }
        outFile = null;
        Object acceptAudio = params.get("accept-audio-data");
        Object path = params.get("outfile");
        if (Boolean.TRUE.equals(acceptAudio) && path != null) {
            outFile = new File(path.toString());
            writeSilence(0);
        }
        startTime = System.currentTimeMillis();
        running = true;
        listener.onAsrBegin();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (outFile != null) {
            long millis = System.currentTimeMillis() - startTime;
            // Stands in for the recorded audio: 1500 ms gives 1500 × 16000 / 1000 × 2 = 48000 zero
            // bytes, appended to the file that start emptied; the real recognizer saves the
            // microphone's audio there.
            writeSilence(millis * SAMPLE_RATE / 1000 * BYTES_PER_SAMPLE);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAsrEnd();
                listener.onAsrFinalResult(new String[0], new RecogResult(new String[0], 0));
                listener.onAsrExit();
            }
        });
    }

    public void release() {
        stop();
        released = true;
    }

    private void writeSilence(long bytes) {
        File parent = outFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outFile, bytes > 0);
            byte[] block = new byte[4096];
            while (bytes > 0) {
                int n = (int) Math.min(block.length, bytes);
                out.write(block, 0, n);
                bytes -= n;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
