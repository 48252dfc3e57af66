package image.compress.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A small image compressor standing in for the Luban library (not served here), with the same
 * builder. Each loaded image is decoded with a power-of-two inSampleSize that keeps its long side
 * at 1280 px or more, turned upright by its EXIF orientation, and written as a JPEG (quality 60)
 * into the target directory. Images the filter rejects, or no bigger than ignoreBy kilobytes, are
 * handed back as they are. The work runs on a background thread; the listener hears on the main
 * thread.
 */
public class ImageCompressor {
    private static final int MIN_LONG_SIDE = 1280;
    private static final int QUALITY = 60;
    private static int fileCounter;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<String>();
        private int ignoreSizeKb = 100;
        private String targetDir;
        private CompressFilter filter;
        private CompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        public Builder load(List<String> list) {
            paths.addAll(list);
            return this;
        }

        public Builder ignoreBy(int sizeKb) {
            ignoreSizeKb = sizeKb;
            return this;
        }

        public Builder setTargetDir(String dir) {
            targetDir = dir;
            return this;
        }

        public Builder filter(CompressFilter compressFilter) {
            filter = compressFilter;
            return this;
        }

        public Builder setCompressListener(CompressListener compressListener) {
            listener = compressListener;
            return this;
        }

        public void launch() {
            final List<String> work = new ArrayList<String>(paths);
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final File dir = targetDir != null ? new File(targetDir)
                    : new File(context.getCacheDir(), "image_compress");
            // onStart is posted once for the whole launch, even when no path was loaded. Luban's
            // launch posts it once for each loaded image, and for an empty load it reports onError
            // instead.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
            // Every path runs in turn on one new thread per launch. Luban queues each image on
            // AsyncTask's shared serial executor, so separate Luban launches also run one after
            // another.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (String path : work) {
                        try {
                            deliver(mainHandler, compress(path, dir), null);
                        } catch (Throwable e) {
                            deliver(mainHandler, null, e);
                        }
                    }
                }
            }, "image-compress").start();
        }

        private void deliver(Handler mainHandler, final File file, final Throwable error) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    if (error != null) {
                        listener.onError(error);
                    } else {
                        listener.onSuccess(file);
                    }
                }
            });
        }

        private File compress(String path, File dir) throws IOException {
            File source = new File(path);
            if (!source.isFile()) {
                throw new IOException("no image at " + path);
            }
            if ((filter != null && !filter.apply(path)) || source.length() <= ignoreSizeKb * 1024L) {
                return source;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            if (longSide <= 0) {
                throw new IOException("not an image: " + path);
            }
            int sampleSize = 1;
            while (longSide / (sampleSize * 2) >= MIN_LONG_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            int degrees = rotationOf(path);
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                    bitmap = rotated;
                }
            }

            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File target = new File(dir, System.currentTimeMillis() + "_" + nextFileNumber() + ".jpg");
            FileOutputStream out = new FileOutputStream(target);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                    throw new IOException("cannot encode " + path);
                }
            } finally {
                out.close();
                bitmap.recycle();
            }
            return target;
        }

        private static synchronized int nextFileNumber() {
            return ++fileCounter;
        }

        private static int rotationOf(String path) {
            try {
                int orientation = new ExifInterface(path).getAttributeInt(
                        ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    return 90;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    return 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    return 270;
                }
            } catch (IOException ignore) {
            }
            return 0;
        }
    }
}
