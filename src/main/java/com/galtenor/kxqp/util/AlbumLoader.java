package com.galtenor.kxqp.util;

import java.io.File;

public class AlbumLoader {

    /** Deletes the file, or the directory with all it holds. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
