package com.mibelor.multiaid.support;

/** The marker file in the app's data directory that defers the service start while it exists. */
public class MarkerFile {
    private static final MarkerFile INSTANCE = new MarkerFile();

    public static MarkerFile getInstance() {
        return INSTANCE;
    }

    public String getName() {
        return "smt_marker";
    }
}
