package com.galtenor.kxqp.util;

/** The data-dir file that marks an app start in progress; it is cleared before each delayed start. */
public class DataFileUtil {
    private static final DataFileUtil INSTANCE = new DataFileUtil();

    public static DataFileUtil getInstance() {
        return INSTANCE;
    }

    public String getFileName() {
        return "start_app.dat";
    }
}
