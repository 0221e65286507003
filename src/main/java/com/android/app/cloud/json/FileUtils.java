/*
 * File helpers: a readable size formatter, an app-private unzip cache directory and a zip
 * extractor. unzipFile walks the archive's entries in order and rejects any entry whose canonical
 * path would land outside the target directory. It writes files through writeEntry and creates
 * directories through ensureDirExists, returning false on the first failure. Output already
 * written stays in place when extraction stops early.
 */
package com.android.app.cloud.json;

import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * G is the largest unit; larger sizes stay in G with a bigger integer part.
     */
    private static final String[] SIZE_UNITS = new String[]{
            "B",
            "K",
            "M",
            "G",
    };

    public static String formatSize(long size) {
        // Scaled by 10 to keep one decimal digit through integer division. Example: 1536 bytes
        // gives 15360, then 15360 / 1024 = 15 at K, printed 1.5K; 500 bytes gives 5000 > 1024,
        // then 4, printed 0.4K; 100 bytes gives 1000, which stays at B as 100.0B.
        long measureSize = size * 10;
        int unitIndex = 0;
        // 如果 measureSize > 1024, 转换为较高精度的单位
        while (measureSize > 1024 && unitIndex < SIZE_UNITS.length - 1) {
            unitIndex++;
            measureSize = measureSize / 1024;
        }
        // Prints the integer part and the tenths digit, which truncates rather than rounds.
        return String.format(Locale.getDefault(),
                "%1$d.%2$d%3$s", measureSize / 10, measureSize % 10, SIZE_UNITS[unitIndex]);
    }

    /**
     * Resolves <dataDir>/unzip_cache to a canonical path, falling back to a
     * /data/data/<package>/unzip_cache string if that throws, then creates the directory; the path
     * is returned whether or not creation succeeded.
     */
    public static String getUnzipCacheDir(Context context) {
        File file = new File(context.getApplicationInfo().dataDir,
                "/unzip_cache");
        String cachePath;
        try {
            cachePath = file.getCanonicalPath();
        } catch (IOException e) {
            cachePath = "/data/data/" + context.getApplicationInfo().packageName +
                    "/unzip_cache";
        }
        ensureDirExists(cachePath);
        return cachePath;
    }

    public static boolean ensureDirExists(String dirPath) {
        File dir = new File(dirPath);
        // True if the directory already exists or mkdirs creates it with any missing parents;
        // false if a regular file holds the path or creation fails.
        return (dir.exists() && dir.isDirectory()) || dir.mkdirs();
    }

    public static boolean unzipFile(String zipPath, String unzipPath) {
        File unzipFile = new File(unzipPath);
        // mkdir creates only the last path element and its result is ignored; the per-entry code
        // creates missing parents as needed.
        if (!unzipFile.exists()) {
            unzipFile.mkdir();
        }

        try (
                ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));) {
            // 基于ZIP文件创建的输入流；

            ZipEntry entry = zin.getNextEntry();
            while (entry != null) {
                String name = entry.getName(); // 获取压缩包内文件名字
                String outPath = unzipPath + File.separator + name;
                // 条目路径不能跳出解压目录
                if (!new File(outPath).getCanonicalPath()
                        .startsWith(unzipFile.getCanonicalPath() + File.separator)) {
                    return false;
                }
                if (!entry.isDirectory()) {
                    if (!writeEntry(zin, outPath)) {
                        return false;
                    }
                } else { // 如果是目录
                    File file = new File(outPath);
                    // Missing parents are created, and an existing directory is accepted.
                    if (!ensureDirExists(file.getPath())) {
                        return false;
                    }
                }

                // closeEntry then getNextEntry move to the next entry; the loop ends when
                // getNextEntry returns null.
                zin.closeEntry();
                entry = zin.getNextEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("upZipFile", "unzip: has exception = " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Copies the current entry in 4 KB chunks until read returns -1 at the entry's end. Only the
     * output stream is closed by try-with-resources; zin stays open for the caller's later
     * entries.
     */
    private static boolean writeEntry(ZipInputStream zin, String outPath) {
        File parent = new File(outPath).getParentFile();
        if (parent != null) {
            // The result of parent creation is ignored; if it failed, opening the output stream
            // throws an IOException and this returns false.
            ensureDirExists(parent.getPath());
        }
        try (BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(outPath))) {
            byte[] bys = new byte[4096];
            int len;
            while ((len = zin.read(bys)) != -1) {
                bout.write(bys, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
