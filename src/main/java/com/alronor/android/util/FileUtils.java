/*
 * File helpers for the app's folder on external storage and for general file work. The path
 * getters build files under fixed subfolders (data, compress, upload, download, cache) of one
 * folder at the storage root, and every getter except getCacheDir creates the needed directories
 * first. The other methods copy, read, write, delete and measure files and format byte counts for
 * display. I/O errors are printed and turned into false, null or no result instead of being
 * thrown.
 */
package com.alronor.android.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    /**
     * Returns false without touching dst when src is not an existing regular file or dst is a
     * directory. An existing dst is deleted, then bytes are copied in 2 KB chunks; an IOException
     * is printed and yields false.
     */
    public static boolean copyFile(File src, File dst) {
        if (!src.exists() || !src.isFile()) {
            return false;
        }

        if (dst.isDirectory()) {
            return false;
        }

        if (dst.exists()) {
            dst.delete();
        }

        try {
            byte[] buffer = new byte[2048];
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(src));
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(dst));
            int count;
            while ((count = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, count);
            }
            bufferedInputStream.close();
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static File getDataFile(String filename) {
        File rootDir = Environment.getExternalStorageDirectory();
        File dataDir = new File(rootDir, "Lumio");
        File dataFile = new File(new File(dataDir, "data"), filename);
        // Only the parent folders are created, so the caller can open the returned file for
        // writing at once; the file itself is not created.
        dataFile.getParentFile().mkdirs();
        return dataFile;
    }

    /**
     * 获取待压缩文件的目录
     */
    public static String getCompressDir() {
        File rootDir = Environment.getExternalStorageDirectory();
        File dataDir = new File(rootDir, "Lumio");
        File dirFile = new File(dataDir, "compress");
        dirFile.mkdirs();
        return dirFile.getPath();
    }

    public static File getUploadFile(String filename) {
        File rootDir = Environment.getExternalStorageDirectory();
        File dataDir = new File(rootDir, "Lumio");
        File dataFile = new File(new File(dataDir, "upload"), filename);
        dataFile.getParentFile().mkdirs();
        return dataFile;
    }

    /**
     * A missing path does nothing and a plain file is deleted directly. In a directory, files are
     * deleted and subdirectories emptied by recursion before the directory itself, because
     * File.delete removes only empty directories; failed deletions are not reported.
     */
    public static void deleteRecursively(String path) {
        File rootFile = new File(path);
        if (!rootFile.exists()) {
            return;
        }

        if (rootFile.isFile()) {
            rootFile.delete();
            return;
        }

        final String[] list = rootFile.list();
        if (list == null) {
            return;
        }

        for (String name : list) {
            if (name == null) {
                continue;
            }
            final String subPath;
            // Avoids a doubled separator when path already ends with one: "a/" plus "b" gives
            // "a/b".
            if (path.endsWith(File.separator)) {
                subPath = path + name;
            } else {
                subPath = path + File.separator + name;
            }
            final File file = new File(subPath);
            if (file.isFile()) {
                file.delete();
            }
            if (file.isDirectory()) {
                deleteRecursively(subPath);
            }
        }
        rootFile.delete();
    }

    /**
     * Sums byte lengths over a file or a whole directory tree by recursion, including each
     * directory's own length(); an empty or missing path gives 0.
     */
    public static long calculateSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (!file.exists()) {
            return 0;
        }

        long sizeInBytes = file.length();
        if (file.isDirectory()) {
            final File[] subFiles = file.listFiles();
            if (subFiles != null) {
                for (File subFile : subFiles) {
                    // If recursion overflows the stack or runs out of memory, the error is
                    // printed, this level's total becomes 0 and its remaining entries are skipped;
                    // the caller one level up adds that 0 and carries on.
                    try {
                        sizeInBytes += calculateSize(subFile.getAbsolutePath());
                    } catch (StackOverflowError e) {
                        e.printStackTrace();
                        sizeInBytes = 0;
                        break;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        sizeInBytes = 0;
                        break;
                    }
                }
            }
        }
        return sizeInBytes;
    }

    /**
     * Only builds the cache path; the directory is not created here, so callers must create it
     * before use.
     */
    public static String getCacheDir() {
        File rootDir = Environment.getExternalStorageDirectory();
        File dataDir = new File(rootDir, "Lumio");
        File dirFile = new File(dataDir, "cache");
        return dirFile.getPath();
    }

    public static File getDownloadFile(String filename) {
        File rootDir = Environment.getExternalStorageDirectory();
        File dataDir = new File(rootDir, "Lumio");
        File dataFile = new File(new File(dataDir, "download"), filename);
        dataFile.getParentFile().mkdirs();
        return dataFile;
    }

    /**
     * Decodes with charsetName and appends lines without their line breaks, so a file holding "a",
     * a newline and "b" comes back as "ab". A missing file, a directory or an IOException gives
     * null, and the reader is closed in every case.
     */
    public static String readFileText(File file, String charsetName) {
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        StringBuilder text = new StringBuilder("");
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
            }
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Replaces any existing content; errors are printed, not thrown, so the caller cannot tell
     * whether the write succeeded.
     */
    public static void writeFile(File file, byte[] content) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the largest unit of 1024 the value reaches, with one decimal: 1536 gives "1.5KB" and
     * 1048576 gives "1.0MB", while values under 1024 print as whole bytes, such as "512B".
     */
    public static String formatSize(long sizeInBytes) {
        if (sizeInBytes >= 1024 * 1024 * 1024L) {
            return String.format("%1$.1fGB", sizeInBytes / (1024f * 1024f * 1024f));
        }
        if (sizeInBytes >= 1024 * 1024L) {
            return String.format("%1$.1fMB", sizeInBytes / (1024f * 1024f));
        }
        if (sizeInBytes >= 1024) {
            return String.format("%1$.1fKB", sizeInBytes / 1024f);
        }
        return String.format("%1$dB", sizeInBytes);
    }

    public static File getApkDownloadFile() {
        final File rootDir = Environment.getExternalStorageDirectory();
        final File dataDir = new File(rootDir, "Lumio");
        final File downloadDir = new File(dataDir, "download");
        // The current time in milliseconds makes the name differ from call to call, so an earlier
        // downloaded file is not reused.
        final File downloadFile = new File(downloadDir, "app_latest_" + System.currentTimeMillis() + ".apk");
        downloadFile.getParentFile().mkdirs();
        return downloadFile;
    }

    public static File getCacheFile(String filename) {
        File rootDir = Environment.getExternalStorageDirectory();
        File dataDir = new File(rootDir, "Lumio");
        File dataFile = new File(new File(dataDir, "cache"), filename);
        dataFile.getParentFile().mkdirs();
        return dataFile;
    }
}
