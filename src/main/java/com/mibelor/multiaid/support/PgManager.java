package com.mibelor.multiaid.support;

/** Keeps the engine mode and speed mode the main screen sets. */
public class PgManager {
    private static final PgManager INSTANCE = new PgManager();
    private int mode = -1;
    private int speedMode = -1;

    public static PgManager getInstance() {
        return INSTANCE;
    }

    /** Returns 0 once set up, or -1 for a negative mode. */
    public synchronized int init(int mode, int flags) {
        if (mode < 0) {
            return -1;
        }
        this.mode = mode;
        return 0;
    }

    public synchronized void enableSpeedMode(int mode) {
        speedMode = mode;
    }
}
