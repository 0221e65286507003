package com.galtenor.cloudapp.classes;

/**
 * Smooths frame presentation: each frame is held until the largest delay seen over the recent
 * frames (at most maxDelayMs) has passed since it started.
 */
public class JitterBuffer {
    private final int maxDelayMs;
    private final FixedSizeQueue<Long> delays = new FixedSizeQueue<>(30);

    public JitterBuffer(int maxDelayMs) {
        this.maxDelayMs = maxDelayMs;
    }

    public synchronized long getPresentTimeMs(long frameStartMs, long presentTimeMs) {
        delays.add(presentTimeMs - frameStartMs);
        long target = 0;
        for (long delay : delays) {
            target = Math.max(target, delay);
        }
        return Math.max(presentTimeMs, frameStartMs + Math.min(target, maxDelayMs));
    }
}
