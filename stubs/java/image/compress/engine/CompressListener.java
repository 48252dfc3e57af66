package image.compress.engine;

import java.io.File;

/**
 * Part of the small image compressor that stands in for the Luban library: its callbacks, all on
 * the main thread. onSuccess comes once per loaded path, with the compressed file or, for a
 * skipped image, the original one; onError once per image that could not be compressed.
 */
public interface CompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
