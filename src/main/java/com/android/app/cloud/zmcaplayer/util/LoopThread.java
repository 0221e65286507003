package com.android.app.cloud.zmcaplayer.util;

/**
 * A thread that calls loopOnce() until it returns false or quit() is called. waitUntilStarted()
 * blocks until the thread is running; quit() stops the loop and waits for the thread to end.
 */
public abstract class LoopThread extends Thread {
    private boolean started;
    private volatile boolean quit;

    public abstract boolean loopOnce();

    @Override
    public void run() {
        synchronized (this) {
            started = true;
            notifyAll();
        }
        while (!quit && loopOnce()) {
        }
    }

    public synchronized void waitUntilStarted() {
        while (!started) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public void quit() {
        quit = true;
        if (Thread.currentThread() != this) {
            try {
                join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
