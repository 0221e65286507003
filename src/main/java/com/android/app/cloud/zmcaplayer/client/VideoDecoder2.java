/*
 * Decodes compressed video frames with an Android MediaCodec onto a Surface, using two loop
 * threads that share the codec. queueFrame appends frames to receiveQueue; the input worker feeds
 * them into codec input buffers and records each frame's timing in timingQueue. The output worker
 * drains decoded buffers, matches each one back to its timing by timestamp, and releases it for
 * display in one of three ways: directly, through the present-time adjuster callback, or through a
 * vsync-paced scheduler. configure must succeed or fail before destroy can proceed, and destroy
 * blocks until then. Receive and decode counters are reported by getStats in windows of at least
 * 500 ms.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Choreographer;
import android.view.Surface;

import com.galtenor.cloudapp.classes.FixedSizeQueue;
import com.android.app.cloud.zmcaplayer.util.LoopThread;
import com.galtenor.cloudapp.player.ZMCAPlayerController;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public class VideoDecoder2 {

    private static final String TAG = "VideoDecoder";

    /**
     * A decoded output buffer that the vsync scheduler holds until its present time comes due;
     * presentTimeMs is compared with System.nanoTime values converted to milliseconds.
     */
    static class PendingOutput {
        public int bufferIndex;
        public long presentTimeMs;

        PendingOutput(int bufferIndex, long presentTimeMs) {
            this.bufferIndex = bufferIndex;
            this.presentTimeMs = presentTimeMs;
        }
    }

    /**
     * One compressed frame as handed to queueFrame; queueFrame passes its isCSD argument into
     * isPartial, and the timing record starts with receiveTime set when the frame is built.
     */
    static class ReceivedFrame {
        public final boolean isKeyFrame;
        public final boolean isPartial;
        public final FrameTiming timing;
        public final byte[] data;

        public ReceivedFrame(byte[] data, boolean isKeyFrame, boolean isPartial,
                             long timestampMs, long captureTime, long sendTime) {
            this.isKeyFrame = isKeyFrame;
            this.isPartial = isPartial;
            this.data = data;
            this.timing = new FrameTiming(timestampMs, captureTime, sendTime);
        }
    }

    /**
     * Per-frame timestamps in milliseconds. timestamp is the key that links input to output: it
     * goes into the codec as microseconds (times 1000) and is recovered from the output's
     * presentationTimeUs divided by 1000.
     */
    static class FrameTiming {
        public final long timestamp;
        public final long captureTime;
        public final long sendTime;
        public final long receiveTime;
        public long enqueueTime;
        public long decodeStartTime;
        public long decodeEndTime;
        public long decodeDelay;
        public long presentTimeMs;
        public long captureTimeMs;

        public FrameTiming(long timestamp, long captureTime, long sendTime) {
            this.timestamp = timestamp;
            this.captureTime = captureTime;
            this.sendTime = sendTime;
            this.receiveTime = System.currentTimeMillis();
        }

        /**
         * decodeDelay is measured from the offset-adjusted capture time; for example, capture 1000
         * plus offset 50 gives 1050, and a decode end of 1120 gives a delay of 70 ms.
         */
        public void update(long decodeStartTime, long decodeEndTime,
                           long captureTimeMs, long presentTimeMs) {
            this.decodeStartTime = decodeStartTime;
            this.decodeEndTime = decodeEndTime;
            this.captureTimeMs = captureTimeMs;
            this.presentTimeMs = presentTimeMs;
            this.decodeDelay = decodeEndTime - captureTimeMs;
        }
    }

    /**
     * Counters are cumulative; the prev* fields hold their values at the window start, so rates
     * are deltas over the window. lock guards every counter and the timings list, which is written
     * by the output thread and read by getStats callers.
     */
    class DecodeStats {
        private long receivedCount = 0;
        private long decodedCount = 0;
        private long receivedBytes = 0;
        private long windowStartMs = 0;
        private long prevReceivedCount = 0;
        private long prevDecodedCount = 0;
        private long prevReceivedBytes = 0;
        int bitrate = 0;
        float receiveFps = 0.0f;
        float decodeFps = 0.0f;
        private final Object lock = new Object();
        private final ArrayList<FrameTiming> timings = new ArrayList<>();

        /**
         * The caller must hold lock. It moves the window start, rebases the counters and discards
         * the collected timings.
         */
        private void resetWindow(long currentTimeMs) {
            windowStartMs = currentTimeMs;
            prevReceivedBytes = receivedBytes;
            prevReceivedCount = receivedCount;
            prevDecodedCount = decodedCount;
            timings.clear();
        }

        void onBytesReceived(int bytes) {
            synchronized (lock) {
                receivedCount++;
                receivedBytes += bytes;
            }
        }

        void onFrameDecoded(FrameTiming timing) {
            synchronized (lock) {
                decodedCount++;
                // Only frames whose offset-adjusted capture time is positive are kept for the
                // delay figures.
                if (timing != null && timing.captureTimeMs > 0) {
                    timings.add(timing);
                }
                // Past 300 entries the whole window restarts, counter baselines included, so the
                // next snapshot's rates cover only the time since this reset.
                if (timings.size() > 300) {
                    Log.w(TAG, "drop stat history due to history limit"
                            + ", current stat item size " + timings.size());
                    resetWindow(System.currentTimeMillis());
                }
            }
        }

        /**
         * Read without taking lock.
         */
        long getReceivedFrames() {
            return receivedCount;
        }

        /**
         * Returns null until at least 500 ms have passed since the window start. For example,
         * 62,500 bytes in 500 ms gives a bitrate of 8*62500*1000/500 = 1,000,000, and 15 frames in
         * 500 ms gives a receive fps of 30.0.
         */
        Map snapshot() {
            Map stats = null;
            long currentTimeMs = System.currentTimeMillis();
            float currentReceiveFPS = 0.0f;
            FrameTiming firstDecodeStat = null;
            FrameTiming lastDecodeStat = null;
            int decoderPendingFrames = 0;
            ArrayList<FrameTiming> cloneDecodeStats = new ArrayList<>();
            boolean statCleared = false;

            synchronized (lock) {
                // windowStartMs starts at 0, so the first qualifying call divides by the full
                // wall-clock time and reports rates near zero.
                long deltaMs = currentTimeMs - windowStartMs;
                if (deltaMs >= 500) {
                    stats = new HashMap();
                    bitrate = (int) (8 * (receivedBytes - prevReceivedBytes) * 1000 / deltaMs);
                    receiveFps = (receivedCount - prevReceivedCount) * 1000.0f / deltaMs;
                    decodeFps = (decodedCount - prevDecodedCount) * 1000.0f / deltaMs;
                    // The receive queue's monitor is taken while lock is held, to read the backlog
                    // size.
                    synchronized (receiveQueue) {
                        decoderPendingFrames = receiveQueue.size();
                    }
                    // Copies the timings so the delay statistics below are computed outside lock,
                    // after resetWindow has cleared the list.
                    cloneDecodeStats.addAll(timings);
                    stats.put("timestamp", currentTimeMs);
                    stats.put("width", width);
                    stats.put("height", height);
                    // A mime such as "video/avc" is reported as "avc".
                    stats.put("mime", mime.replace("video/", "").toLowerCase());
                    stats.put("rcvfps", receiveFps);
                    stats.put("decfps", decodeFps);
                    stats.put("bitrate", bitrate);
                    stats.put("pending", decoderPendingFrames);
                    resetWindow(currentTimeMs);
                    statCleared = true;
                }
            }
            // timeBase is the capture time of the first kept timing. Entries captured before it,
            // or with a negative decode delay, are logged and skipped. The loop picks the frames
            // with the smallest and largest decode delay.
            if (statCleared && !cloneDecodeStats.isEmpty()) {
                long timeBase = cloneDecodeStats.get(0).captureTimeMs;
                long minDecodeDelta = Long.MAX_VALUE;
                long maxDecodeDelta = Long.MIN_VALUE;
                for (FrameTiming t : cloneDecodeStats) {
                    if (t.captureTimeMs >= timeBase && t.decodeDelay >= 0) {
                        if (t.decodeDelay < minDecodeDelta) {
                            minDecodeDelta = t.decodeDelay;
                            firstDecodeStat = t;
                        }
                        if (t.decodeDelay > maxDecodeDelta) {
                            maxDecodeDelta = t.decodeDelay;
                            lastDecodeStat = t;
                        }
                    } else {
                        Log.w(TAG, "Invalid local captureTimeMs "
                                + t.captureTimeMs + ", timeBase " + timeBase);
                    }
                }
                // The first valid entry sets both the minimum and the maximum, so this list ends
                // up with none or two items, possibly the same frame twice.
                ArrayList<FrameTiming> edgeStats = new ArrayList<FrameTiming>(2);
                if (firstDecodeStat != null) edgeStats.add(firstDecodeStat);
                if (lastDecodeStat != null) edgeStats.add(lastDecodeStat);
                // Orders the pair by capture time; the difference is cast to int for the
                // comparison.
                Collections.sort(edgeStats, new Comparator<FrameTiming>() {
                    public int compare(FrameTiming e1, FrameTiming e2) {
                        return (int) (e1.captureTimeMs - e2.captureTimeMs);
                    }
                });

                ArrayList<Integer> captureDeltaMsEdge = new ArrayList<>(2);
                ArrayList<Integer> presentDeltaMsEdge = new ArrayList<>(2);
                ArrayList<Integer> sendDeltaMsEdge = new ArrayList<>(2);
                ArrayList<Integer> receiveDeltaMsEdge = new ArrayList<>(2);
                ArrayList<Integer> enqueueDeltaMsEdge = new ArrayList<>(2);
                ArrayList<Integer> decodeStartDeltaMsEdge = new ArrayList<>(2);
                ArrayList<Integer> decodeEndDeltaMsEdge = new ArrayList<>(2);

                stats.put("captimebase", timeBase);

                // Each delta is taken from that frame's own adjusted capture time, except
                // capturedelta, which is taken from timeBase.
                for (FrameTiming t : edgeStats) {
                    captureDeltaMsEdge.add((int) (t.captureTimeMs - timeBase));
                    presentDeltaMsEdge.add((int) (t.presentTimeMs - t.captureTimeMs));
                    sendDeltaMsEdge.add((int) (t.sendTime - t.captureTimeMs));
                    receiveDeltaMsEdge.add((int) (t.receiveTime - t.captureTimeMs));
                    enqueueDeltaMsEdge.add((int) (t.enqueueTime - t.captureTimeMs));
                    decodeStartDeltaMsEdge.add((int) (t.decodeStartTime - t.captureTimeMs));
                    decodeEndDeltaMsEdge.add((int) (t.decodeEndTime - t.captureTimeMs));
                }
                stats.put("capturedelta", captureDeltaMsEdge);
                stats.put("senddelta", sendDeltaMsEdge);
                stats.put("receivedelta", receiveDeltaMsEdge);
                stats.put("enqueuedelta", enqueueDeltaMsEdge);
                stats.put("decodesdelta", decodeStartDeltaMsEdge);
                stats.put("decodefdelta", decodeEndDeltaMsEdge);

                // Encoder fps is the number of frames divided by the capture-time span between the
                // first and last kept frames; above 10 frames the count is reduced by one. For
                // example, 31 frames spanning 1000 ms gives 30*1000/1000 = 30.0.
                if (cloneDecodeStats.size() >= 2) {
                    long lastTimeStamp = cloneDecodeStats.get(cloneDecodeStats.size() - 1).captureTimeMs;
                    int statCount = cloneDecodeStats.size();
                    if (statCount > 10) {
                        statCount--;
                    }
                    stats.put("encfps", statCount * 1000.0f / (lastTimeStamp - timeBase));
                    stats.put("encfpsts", lastTimeStamp);
                }
            }
            return stats;
        }
    }

    /**
     * mime, width, height and rotation are set by configure before initCodec reads them.
     */
    private String mime;
    private int width;
    private int height;
    /**
     * Created in initCodec and released in releaseCodec. The input worker, the output worker and
     * the vsync scheduler all call into it.
     */
    private MediaCodec codec;
    /**
     * started and destroyed are guarded by this object's monitor; configure sets one or the other
     * and wakes destroy.
     */
    private boolean started = false;
    private boolean destroyed = false;
    /**
     * Timings of queued input frames in input order. The input thread appends to it and the output
     * thread consumes it, under its own monitor.
     */
    private final List<FrameTiming> timingQueue = new LinkedList<>();
    private final DecodeStats stats = new DecodeStats();
    /**
     * Filled only below Lollipop; on later versions they stay null and buffers are fetched per
     * index.
     */
    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;
    /**
     * Milliseconds added to capture and present times on output; it can be set from any thread.
     */
    private final AtomicLong timeOffset = new AtomicLong(0);
    private final FixedSizeQueue<Long> recentTimestamps = new FixedSizeQueue<>(10);
    /**
     * Reused on the output thread as the in/out array for the present-time adjuster.
     */
    private final long[] frameTimes = new long[2];
    private VsyncFrameScheduler vsyncScheduler = null;
    private InputWorker inputThread;
    private OutputWorker outputThread;
    /**
     * A threshold for the backlog warning only; the queue itself is unbounded.
     */
    private static int maxPendingFrames = 5;
    private Surface outputSurface;
    private final ErrorCallback errorCallback;
    private final ZMCAPlayerController.FramePresentAdjuster frameCallback;
    private final boolean useVsync;
    private int frameRate;
    private int rotation;
    private final List<ReceivedFrame> receiveQueue = new LinkedList<>();

    public interface ErrorCallback {
        void onError(Exception e);
    }

    /**
     * Only stores the settings; the codec and worker threads are created by configure.
     */
    public VideoDecoder2(Surface outputSurface, int frameRateFixed, boolean useVsync,
                         ErrorCallback errorCallback,
                         ZMCAPlayerController.FramePresentAdjuster callback) {
        this.frameRate = frameRateFixed;
        this.outputSurface = outputSurface;
        this.errorCallback = errorCallback;
        this.frameCallback = callback;
        this.useVsync = useVsync;
    }

    /**
     * Returns false when the codec could not be configured or started. On success the workers are
     * already running when started is set, and the vsync scheduler is created after that.
     */
    public boolean configure(int rotation, int width, int height, String mime) {
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.mime = mime;
        if (!initCodec()) {
            // A decoder that failed to start has nothing to release: a destroy call waiting for
            // the start, or any later one, returns.
            synchronized (this) {
                destroyed = true;
                notifyAll();
            }
            return false;
        }
        synchronized (this) {
            started = true;
            notifyAll();
        }
        if (useVsync) {
            vsyncScheduler = new VsyncFrameScheduler();
        }
        return true;
    }

    /**
     * Can be called from any thread. It wakes peekFrame's timed wait, and the byte count for the
     * statistics treats null data as 0 bytes.
     */
    public void queueFrame(byte[] frameData, boolean isKeyFrame, boolean isCSD,
                           long timestamp, long captureTime, long sendTime) {
        ReceivedFrame frame = new ReceivedFrame(frameData, isKeyFrame,
                isCSD, timestamp, captureTime, sendTime);
        synchronized (receiveQueue) {
            receiveQueue.add(frame);
            receiveQueue.notifyAll();
            int pendingFrames = receiveQueue.size();
            if (pendingFrames >= maxPendingFrames) {
                Log.w(TAG, "mVideoFrameReceiveQueue has "
                        + pendingFrames + " pending frames");
            }
        }
        int frameSize = (frameData != null) ? frameData.length : 0;
        stats.onBytesReceived(frameSize);
    }

    public Map getStats() {
        return stats.snapshot();
    }

    /**
     * Truncates the long counter to int.
     */
    public int getReceivedFrameCount() {
        return (int) stats.getReceivedFrames();
    }

    public void setTimeOffset(long timeOffset) {
        this.timeOffset.set(timeOffset);
    }

    public void destroy() {
        synchronized (this) {
            // Waits until configure has started the decoder or failed to; destroy called before
            // configure blocks until it ends.
            while (!started && !destroyed) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
            // A second destroy call, or one after a failed configure, only logs and returns.
            if (destroyed) {
                Log.w(TAG, "call destroy multiple time");
                return;
            }
            destroyed = true;
        }
        // Stops the workers and then the scheduler, which all call into the codec, before the
        // codec is released.
        if (inputThread != null) {
            inputThread.quit();
            inputThread = null;
        }
        if (outputThread != null) {
            outputThread.quit();
            outputThread = null;
        }
        if (useVsync) {
            vsyncScheduler.release();
            vsyncScheduler = null;
        }
        releaseCodec();
    }

    /**
     * Throws if a codec already exists. A failure to create the codec is rethrown as a
     * RuntimeException, while a failure to configure or start it releases the codec and returns
     * false. Rotation codes 1, 2 and 3 map to 270, 180 and 90 degrees; any other code sets no
     * rotation.
     */
    private boolean initCodec() {
        if (codec != null) {
            throw new IllegalStateException("mCodec has created");
        }
        try {
            codec = MediaCodec.createDecoderByType(mime);
        } catch (IOException e) {
            throw new RuntimeException("failed to create codec for mime " + mime + ", caused by:" + e.toString());
        }
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        switch (rotation) {
            case 1:
                format.setInteger("rotation-degrees", 270);
                break;
            case 2:
                format.setInteger("rotation-degrees", 180);
                break;
            case 3:
                format.setInteger("rotation-degrees", 90);
                break;
            default:
                break;
        }
        try {
            codec.configure(format, outputSurface, null, 0);
            codec.start();
        } catch (Exception e) {
            Log.e(TAG, "Fatal error occurred in codec configure/start, surface may be released", e);
            releaseCodec();
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            inputBuffers = codec.getInputBuffers();
            outputBuffers = codec.getOutputBuffers();
        }
        // The output worker is started before the input worker, so decoded buffers are drained
        // from the moment input begins.
        outputThread = new OutputWorker();
        outputThread.start();
        outputThread.waitUntilStarted();

        inputThread = new InputWorker();
        inputThread.start();
        inputThread.waitUntilStarted();
        return true;
    }

    /**
     * Does nothing when no codec exists. A failure in stop is only logged, and the codec is still
     * released and cleared.
     */
    private void releaseCodec() {
        if (codec == null) {
            return;
        }
        try {
            codec.stop();
        } catch (Exception e) {
            Log.w(TAG, "failed to stop video decoder:" + e.toString());
        }
        codec.release();
        codec = null;
    }

    /**
     * Waits once, for up to 50 ms, when the queue is empty, then returns null if it is still
     * empty. The head stays queued so that a frame with no free input buffer is retried on the
     * next loop.
     */
    private ReceivedFrame peekFrame() {
        synchronized (receiveQueue) {
            if (receiveQueue.size() == 0) {
                try {
                    receiveQueue.wait(50);
                } catch (InterruptedException e) {
                }
            }
            if (receiveQueue.size() == 0) {
                return null;
            }
            // Keep in queue, remove only after it's used
            return receiveQueue.get(0);
        }
    }

    /**
     * The input worker calls this once the head frame has been copied into the codec, or skipped
     * because it was empty.
     */
    private void removeFirstFrame() {
        synchronized (receiveQueue) {
            if (receiveQueue.size() == 0) {
                Log.w(TAG, "call removeFirstFrameFromReceiveQueue while"
                        + " mVideoFrameReceiveQueue is empty");
                return;
            }
            receiveQueue.remove(0);
        }
    }

    private void addTiming(FrameTiming timing) {
        Objects.requireNonNull(timing);
        synchronized (timingQueue) {
            timingQueue.add(timing);
        }
    }

    /**
     * Timings are queued in input order, so entries older than the output's timestamp belong to
     * frames that produced no output and are discarded. For example, with [100, 133, 166] an
     * output at 133 drops 100 and returns 133; an output at 120 drops 100 and returns null,
     * leaving 133 queued.
     */
    private FrameTiming removeTimingFor(long timestamp) {
        if (timestamp == 0) {
            throw new IllegalArgumentException("invalid timestamp 0");
        }
        synchronized (timingQueue) {
            while (!timingQueue.isEmpty()
                    && timingQueue.get(0).timestamp < timestamp) {
                Log.w(TAG, "Remove obsolete frame, timestamp "
                        + timingQueue.get(0).timestamp
                        + ", current " + timestamp);
                timingQueue.remove(0);
            }
            if (timingQueue.isEmpty()
                    || timingQueue.get(0).timestamp != timestamp) {
                return null;
            }
            return timingQueue.remove(0);
        }
    }

    /**
     * Runtime errors are passed to errorCallback when one is set, otherwise rethrown.
     */
    class InputWorker extends LoopThread {
        @Override
        public boolean loopOnce() {
            try {
                queueInput();
                return true;
            } catch (RuntimeException e) {
                if (errorCallback == null) {
                    throw e;
                }
                errorCallback.onError(e);
                return true;
            }
        }

        /**
         * Feeds at most one frame per call. If no input buffer frees up within 50 ms, the frame
         * stays queued. Frames larger than the buffer are cut to its capacity.
         */
        private void queueInput() {
            ReceivedFrame frame = peekFrame();
            if (frame == null) {
                Log.w(TAG, "no more video frame avail");
                return;
            }
            byte[] frameData = frame.data;
            boolean isKeyFrame = frame.isKeyFrame;
            if (frameData == null || frameData.length == 0) {
                Log.w(TAG, "null frame data, ignore");
                removeFirstFrame();
                return;
            }
            int index = codec.dequeueInputBuffer(50 * 1000);
            if (index < 0) {
                Log.w(TAG, "no input buffer avail");
                return;
            }
            ByteBuffer inputBuffer;
            if (inputBuffers != null) {
                inputBuffer = inputBuffers[index];
            } else {
                inputBuffer = codec.getInputBuffer(index);
            }
            inputBuffer.clear();
            int capacity = inputBuffer.capacity();
            if (capacity < frameData.length) {
                Log.w(TAG, "video frame size " + frameData.length
                        + " larger than video decoder input buffer size " + capacity);
            }
            int sampleSize = (capacity > frameData.length) ? frameData.length : capacity;
            inputBuffer.put(frameData, 0, sampleSize);
            removeFirstFrame();
            // Timings are recorded only for nonzero timestamps, matching removeTimingFor's
            // rejection of 0.
            if (frame.timing.timestamp != 0) {
                frame.timing.enqueueTime = System.currentTimeMillis();
                addTiming(frame.timing);
            }
            // Milliseconds are converted to the microseconds MediaCodec expects; key frames carry
            // the sync flag.
            long timestamp = frame.timing.timestamp * 1000;
            int bufferFlags = isKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0;
            codec.queueInputBuffer(index, 0, sampleSize, timestamp, bufferFlags);
        }
    }

    /**
     * Renders at most one frame per vsync. It runs on its own HandlerThread, where the
     * Choreographer is obtained, so enqueueFrame, doFrame and releaseAllFrames all touch
     * pendingFrames, lastVsyncNs and awaitingFrame on that one thread.
     */
    class VsyncFrameScheduler {
        private HandlerThread thread = null;
        private Handler handler = null;
        private Choreographer choreographer = null;
        /**
         * Reposts itself after every vsync until released is set.
         */
        private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (released) {
                    return;
                }
                onVsync(frameTimeNanos);
                choreographer.postFrameCallback(frameCallback);
            }
        };
        private long lastVsyncNs = 0;
        private final List<PendingOutput> pendingFrames = new ArrayList<>();
        private boolean awaitingFrame = false;
        private boolean released = false;

        VsyncFrameScheduler() {
            thread = new HandlerThread("VsyncFrameSchedulePolicy");
            thread.start();
            handler = new Handler(thread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    choreographer = Choreographer.getInstance();
                    choreographer.postFrameCallback(frameCallback);
                }
            });
        }

        /**
         * Returns the held buffers on the scheduler thread, then lets that thread's looper finish
         * its pending messages and quit.
         */
        void release() {
            HandlerUtils.runOnHandler(handler, new Runnable() {
                @Override
                public void run() {
                    releaseAllFrames();
                }
            });
            thread.quitSafely();
            thread = null;
            handler = null;
            return;
        }

        /**
         * Setting released stops the vsync callback chain. Held buffers go back to the codec
         * without being rendered.
         */
        private void releaseAllFrames() {
            released = true;
            for (int i = 0; i < pendingFrames.size(); i++) {
                codec.releaseOutputBuffer(pendingFrames.get(i).bufferIndex, false);
            }
            pendingFrames.clear();
        }

        /**
         * Called from the output worker; the frame is handed over to the scheduler thread.
         */
        void scheduleFrame(final int bufferIndex, final long presentTimeMs) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    enqueueFrame(bufferIndex, presentTimeMs);
                }
            });
        }

        /**
         * Keeps pendingFrames sorted by present time. A new frame drops any held frames that are
         * due later than itself. For example, [100, 120, 140] plus 110 drops 140 and 120, leaving
         * [100, 110].
         */
        private void enqueueFrame(int bufferIndex, long presentTimeMs) {
            final PendingOutput pendingOutput = new PendingOutput(bufferIndex, presentTimeMs);
            if (!pendingFrames.isEmpty()) {
                for (int i = pendingFrames.size() - 1;
                     i >= 0 && pendingFrames.get(i).presentTimeMs > presentTimeMs; i--) {
                    PendingOutput last = pendingFrames.get(i);
                    Log.w(TAG, "drop frame with presentTimeMs=" + last.presentTimeMs
                            + " as later frame has earlier presentTimeMs=" + presentTimeMs);
                    codec.releaseOutputBuffer(last.bufferIndex, false);
                    pendingFrames.remove(i);
                }
            }
            pendingFrames.add(pendingOutput);
            scheduleRelease();
        }

        /**
         * Finds the newest frame due by minPresentTimeMs and drops all frames before it, keeping
         * that one. For example, [90, 95, 100, 130] with a minimum of 101 stops at 100 and drops
         * 95 and 90, leaving [100, 130]. When only the first frame is due, nothing is dropped.
         */
        private void dropStaleFrames(long minPresentTimeMs) {
            int lastStaleFrameIndex = pendingFrames.size() - 1;
            while (lastStaleFrameIndex >= 0
                    && pendingFrames.get(lastStaleFrameIndex).presentTimeMs > minPresentTimeMs) {
                lastStaleFrameIndex--;
            }
            if (lastStaleFrameIndex > 0) {
                while (--lastStaleFrameIndex >= 0) {
                    // drop frames with present time before last frame's present time
                    Log.i(TAG, "drop stale output buffer: minPresentTimeMs=" + minPresentTimeMs
                            + ", index=" + pendingFrames.get(lastStaleFrameIndex).bufferIndex
                            + ", presentTimeMs=" + pendingFrames.get(lastStaleFrameIndex).presentTimeMs
                    );
                    codec.releaseOutputBuffer(pendingFrames.get(lastStaleFrameIndex).bufferIndex, false);
                    pendingFrames.remove(lastStaleFrameIndex);
                }
            }
        }

        /**
         * 8333333 ns is half of a 60 Hz frame of 16666666 ns. Outside that window, or when a frame
         * was already released for this vsync, it only drops frames that are stale against the
         * current time. Inside it, it aims at the next vsync: with lastVsync at 1,000,000,000 ns
         * and now at 1,005,000,000 ns, the target is 1016 ms, and a head frame due at 1010 ms is
         * released with a timestamp of 1,010,000,000 ns.
         */
        private void scheduleRelease() {
            long nowNs = System.nanoTime();
            // Only render right after a vsync (within half a 60 Hz frame) and once per vsync
            if (lastVsyncNs == 0
                    || pendingFrames.isEmpty()
                    || awaitingFrame
                    || (nowNs > lastVsyncNs + 8333333)) {
                if (pendingFrames.isEmpty()) {
                    return;
                }
                long minPresentTimeTs = nowNs / 1000000;
                dropStaleFrames(minPresentTimeTs);
                return;
            }
            long nextVsyncNs = lastVsyncNs + 16666666;
            long minPresentTimeMs = nextVsyncNs / 1000000;
            dropStaleFrames(minPresentTimeMs);
            // dropStaleFrames always leaves at least one frame in a non-empty list, and the list
            // was checked non-empty above.
            if (pendingFrames.isEmpty()) {
                throw new IllegalStateException("mOutputBufferQueue.isEmpty()");
            }
            PendingOutput firstOutput = pendingFrames.get(0);
            if (firstOutput.presentTimeMs <= minPresentTimeMs) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    codec.releaseOutputBuffer(firstOutput.bufferIndex,
                            firstOutput.presentTimeMs * 1000000);
                } else {
                    codec.releaseOutputBuffer(firstOutput.bufferIndex, true);
                }
                pendingFrames.remove(0);
                awaitingFrame = true;
            }
        }

        /**
         * Choreographer frame times use the System.nanoTime base, matching the clock used in
         * scheduleRelease.
         */
        private void onVsync(long frameTimeNs) {
            lastVsyncNs = frameTimeNs;
            awaitingFrame = false;
            scheduleRelease();
        }
    }

    /**
     * bufferInfo is reused for every dequeue on this thread.
     */
    class OutputWorker extends LoopThread {
        private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        @Override
        public boolean loopOnce() {
            try {
                dequeueOutput(50);
                return true;
            } catch (RuntimeException e) {
                if (errorCallback == null) {
                    throw e;
                }
                errorCallback.onError(e);
                return true;
            }
        }

        /**
         * Loops past buffer-changed and format-changed notices until it gets a buffer, a timeout
         * or another negative status. Buffer changes refresh the array only below Lollipop.
         */
        private void dequeueOutput(int timeoutMs) {
            int status = -1;
            while (true) {
                status = codec.dequeueOutputBuffer(bufferInfo, timeoutMs * 1000);
                if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                }
                if (status == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.i(TAG, "output buffer changed");
                    if (Build.VERSION.SDK_INT
                            < Build.VERSION_CODES.LOLLIPOP
                    ) {
                        outputBuffers = codec.getOutputBuffers();
                    }
                    continue;
                } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.i(TAG, "output format changed");
                    continue;
                }
                break;
            }
            if (status < 0) {
                Log.w(TAG, "unexpected result from decoder.dequeueOutputBuffer:"
                        + status);
                return;
            }
            long decodeTimeMs = 0;
            // presentationTimeUs divided by 1000 is the frame's original timestamp, the key into
            // timingQueue; a zero timestamp never got a timing record.
            if (bufferInfo.presentationTimeUs != 0) {
                long decodeStartTime = bufferInfo.presentationTimeUs / 1000;
                FrameTiming timing = removeTimingFor(decodeStartTime);
                if (timing != null) {
                    long decodeEndTime = System.currentTimeMillis();
                    long timeOffset2 = timeOffset.get();
                    long captureTimeMs = timing.captureTime + timeOffset2;
                    long sendTime = timing.sendTime;
                    long receiveTime = timing.receiveTime;
                    long enqueueTime = timing.enqueueTime;
                    // The present time is the frame timestamp shifted by the same offset as the
                    // capture time.
                    long presentTimeMs = decodeStartTime + timeOffset2;
                    timing.update(decodeEndTime,
                            decodeEndTime,
                            captureTimeMs, presentTimeMs);
                    stats.onFrameDecoded(timing);
                    if (frameCallback != null) {
                        // Decode time runs from frame arrival to decode end; it stays 0 when no
                        // timing matched.
                        decodeTimeMs = decodeEndTime - receiveTime;
                    }
                } else {
                    Log.w(TAG, "Cna't find frame @ timestamp "
                            + decodeStartTime + " from decode queue");
                }
            }
            // Buffers with no data are returned to the codec without rendering.
            if (bufferInfo.size == 0) {
                codec.releaseOutputBuffer(status, false);
                return;
            }
            if (frameCallback != null) {
                frameTimes[0] = bufferInfo.presentationTimeUs / 1000;
                frameTimes[1] = decodeTimeMs;
                /*
                 * frameTimes[0]: original presentation time
                 * frameTimes[1]: frame decode time
                 */
                boolean shouldRender = frameCallback.adjustFramePresentTime(frameTimes);
                if (shouldRender) {
                    if (useVsync) {
                        vsyncScheduler.scheduleFrame(status, frameTimes[0]);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        codec.releaseOutputBuffer(status, frameTimes[0] * 1000000);
                    } else {
                        codec.releaseOutputBuffer(status, true);
                    }
                } else {
                    codec.releaseOutputBuffer(status, false);
                }
            } else {
                // Without an adjuster, streams below 60 fps and pre-Lollipop devices render
                // immediately; otherwise the buffer is released with the current System.nanoTime
                // as its render time.
                if (frameRate == 0 || frameRate < 60 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    codec.releaseOutputBuffer(status, true);
                } else {
                    codec.releaseOutputBuffer(status, System.nanoTime());
                }
            }
        }
    }

}
