/*
 * Decodes a stream of compressed video frames with MediaCodec and turns each decoded picture into
 * a GL texture that a caller can copy out. queueFrame and onControlMessage append to videoFrames,
 * and InputThread feeds those frames to the codec. OutputThread reserves one of eight pooled
 * textures as a FrameRecord, releases the buffer to a SurfaceTexture, and waits while the render
 * thread draws the picture into that texture. blitToTexture later copies the oldest record into a
 * caller's texture and returns a GPU fence. videoFrames is guarded by its own monitor; the record
 * list and the flags are guarded by this object's monitor.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.android.app.cloud.zmcaplayer.util.LoopThread;
import com.galtenor.cloudapp.player.ZMCAPlayerController;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Four kinds of thread meet here: callers of queueFrame, onControlMessage and blitToTexture;
 * InputThread; OutputThread; and the render HandlerThread, where initGl makes the shared context
 * current and to which GL work is posted. No more than allocTextures.length decoded frames can
 * wait at once, which limits how far decoding runs ahead of blitting.
 */
public class RemoteVideoDecoder extends GlContext implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "RemoteVideoDecoderSync";

    /**
     * Supplies the shared EGL context and receives onFrameDecoded and onOutputEos, each tagged
     * with handle.
     */
    private ZMCAPlayerController.Session controller;
    /**
     * handle is only passed back to the controller; width and height size the codec format, the
     * SurfaceTexture buffer, every pooled texture and each viewport.
     */
    private int handle, width, height;
    private String mimeType;
    private HandlerThread renderThread;
    private Handler renderHandler;
    private SurfaceTexture surfaceTexture;
    private OesTextureRender oesRender;
    private Texture2DRender textureRender;
    private Surface surface;
    /**
     * Obtained from the controller in initGl and handed back in releaseGl; made current only on
     * the render thread.
     */
    private ZMCAPlayerController.Session.SharedEglContext glContext;
    /**
     * -1 means not created yet; blitTexture and renderToTexture create it lazily and share it, and
     * releaseGl deletes it.
     */
    private int fbo = -1;
    private MediaCodec codec;
    private InputThread inputThread;
    private OutputThread outputThread;
    /**
     * FIFO of compressed frames waiting for the codec, locked on the list itself; the head is
     * removed only after the codec has taken it.
     */
    private List<VideoFrame> videoFrames = new ArrayList<>();
    /**
     * Set once under this object's monitor; a second destroy returns early, and renderFrame skips
     * its work once the flag is true.
     */
    private boolean destroyed = false;
    private int renderCount = 0;
    /**
     * Wall-clock time of the first frame copied into a codec input buffer; -1 until then.
     */
    private long firstInputTimeMs = -1;
    /**
     * Pool of eight RGBA textures created in initGl; a texture is in use while some FrameRecord in
     * outputFrames holds its id.
     */
    private int[] allocTextures = new int[8];
    /**
     * Number given to the next decoded frame that gets a texture; stored in its FrameRecord and
     * reported to the controller.
     */
    private int frameSeq = 0;
    /**
     * Decoded frames in decode order, guarded by this object's monitor: OutputThread appends,
     * blitToTexture removes from the front, and onFrameAvailable reads the last entry.
     */
    private List<FrameRecord> outputFrames = new ArrayList<>();
    /**
     * Sequence number blitToTexture expects at the front of outputFrames; a mismatch is only
     * logged.
     */
    private int blitSeq = 0;
    /**
     * Guarded by this object's monitor; cleared before each posted blit and set by the render
     * thread so the waiting caller can return.
     */
    private boolean blitDone = false;    //whether blitTexture done

    /**
     * The render thread and its GL objects must exist first, because configureDecoder hands the
     * codec the Surface that startRenderThread waits for. The output thread is started before the
     * input thread, so decoded buffers can be drained as soon as input is fed. The constructor
     * waits on each thread with waitUntilStarted before moving on.
     */
    public RemoteVideoDecoder(ZMCAPlayerController.Session controller, int handle, int width, int height, String mimeType) {
        this.controller = controller;
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        startRenderThread();

        configureDecoder();
        outputThread = new OutputThread();
        outputThread.start();
        outputThread.waitUntilStarted();
        inputThread = new InputThread();
        inputThread.start();
        inputThread.waitUntilStarted();
    }

    @Override
    public void destroy() {
        // The flag is tested and set under one lock, so only the first of several concurrent calls
        // goes on to tear down.
        synchronized (this) {
            if (destroyed) {
                Log.w(TAG, "call destroy multiple time");
                return;
            }
            destroyed = true;
        }

        // releaseGl is handed to renderHandler because the GL objects live in the context that is
        // current on that thread; quitSafely still runs messages already due before the looper
        // stops.
        HandlerUtils.runOnHandler(renderHandler, new Runnable() {
            @Override
            public void run() {
                releaseGl();
            }
        });
        renderThread.quitSafely();

        // Both loop threads are quit before releaseDecoder stops and releases the codec they use.
        if (inputThread != null) {
            inputThread.quit();
            inputThread = null;
        }
        if (outputThread != null) {
            outputThread.quit();
            outputThread = null;
        }
        releaseDecoder();
    }

    /**
     * Blocks the calling thread until initGl, posted to the new render thread, has built every GL
     * object and published surface under this object's monitor. The loop re-checks surface after
     * every wake-up, including an interrupted one, so a spurious wake cannot let the constructor
     * continue with a null surface.
     */
    private void startRenderThread() {
        renderThread = new HandlerThread("RenderThread");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
        // surface doubles as the ready flag; clearing it before posting initGl makes the loop
        // below wait for this run.
        surface = null;
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                initGl();
            }
        });
        synchronized (this) {
            while (surface == null) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Runs on the render thread. It binds the shared context and builds the OES renderer, whose
     * texture backs the SurfaceTexture, then the 2D renderer used for blits, then the texture
     * pool, throwing on any failure.
     */
    private void initGl() {
        glContext = controller.obtainSharedContext();
        glContext.makeCurrent();

        GLES20.glViewport(0, 0, width, height);
        oesRender = new OesTextureRender(width, height);
        oesRender.setTextureId(glContext.genTexture());
        if (oesRender.getTextureId() == 0) {
            throw new RuntimeException("failed to gen texture");
        }
        oesRender.setup();

        // Decoded pictures reach GL through this SurfaceTexture; its buffer size matches the codec
        // format, and this object's onFrameAvailable is called for each new image.
        surfaceTexture = new SurfaceTexture(oesRender.getTextureId());
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(this);

        textureRender = new Texture2DRender(width, height);
        textureRender.setup();

        // Each pooled texture gets width×height RGBA storage with no initial data, so it can be
        // attached later as an FBO colour target; at 1280×720 that is 1280·720·4 = 3,686,400 bytes
        // per texture.
        for (int i = 0; i < allocTextures.length; i++) {
            allocTextures[i] = glContext.genTexture();
            if (allocTextures[i] == 0) {
                throw new RuntimeException("failed to gen texture for mAllocTextures[" + i + "]");
            }

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, allocTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
                    width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

            int err = GLES20.glGetError();
            if (err != GLES20.GL_NO_ERROR) {
                throw new RuntimeException("failed to init tex, err=" + Integer.toHexString(err));
            }
        }

        // surface is assigned last and under the monitor, so the waiting constructor wakes only
        // after every object above exists.
        synchronized (this) {
            surface = new Surface(surfaceTexture);
            this.notifyAll();
        }
    }

    /**
     * The listener is removed first so no new onFrameAvailable posts arrive while the
     * SurfaceTexture is released. Pool entries are zeroed after deletion, so acquireFreeTexture
     * would then return 0, a case that OutputThread checks.
     */
    private void releaseGl() {
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        oesRender.release();
        textureRender.release();
        for (int i = 0; i < allocTextures.length; i++) {
            if (allocTextures[i] > 0) {
                glContext.deleteTexture(allocTextures[i]);
                allocTextures[i] = 0;
            }
        }
        if (oesRender.getTextureId() > 0) {
            glContext.deleteTexture(oesRender.getTextureId());
        }
        if (fbo > 0) {
            glContext.deleteFramebuffer(fbo);
        }

        glContext.unbind();
        controller.releaseSharedContext(glContext);
        glContext = null;
    }

    /**
     * Must be called with this object's monitor held, since it reads outputFrames. Returns the
     * first pool id that no FrameRecord holds; for example, with pool ids [5, 6, 7, …] and records
     * holding 5 and 7, it returns 6. Throws when the list already holds as many records as the
     * pool has textures.
     */
    private int acquireFreeTexture() {
        if (outputFrames.size() >= allocTextures.length) {
            throw new IllegalStateException("mOutputFrames.size()=" + outputFrames.size() + ", mAllocTextures.length=" + allocTextures.length);
        }
        for (int i = 0; i < allocTextures.length; i++) {
            boolean isFree = true;
            for (int j = 0; j < outputFrames.size(); j++) {
                FrameRecord record = outputFrames.get(j);
                if (record.textureId == allocTextures[i]) {
                    isFree = false;
                    break;
                }
            }
            if (isFree) {
                return allocTextures[i];
            }
        }
        throw new RuntimeException("failed to alloc free TextureBuf");
    }

    /**
     * Draws the SurfaceTexture's latest image through the OES program into whatever framebuffer is
     * bound.
     */
    private void drawOes() {
        oesRender.draw();
    }

    /**
     * With the Surface colour format and the SurfaceTexture's Surface as output, decoded pictures
     * go to the SurfaceTexture when releaseOutputBuffer is called with rendering on, rather than
     * to output byte buffers.
     */
    private void configureDecoder() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        try {
            codec = MediaCodec.createDecoderByType(mimeType);
        } catch (IOException e) {
            Log.w(TAG, "failed to init video decoder:" + e.toString());
        }
        // Needs surface to be set already, which the constructor ensures by calling
        // startRenderThread first.
        codec.configure(format, surface, null, 0);
        codec.start();
    }

    /**
     * A failing stop is only logged, so release still runs and codec is cleared.
     */
    private void releaseDecoder() {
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
     * Runs on the render thread on behalf of blitToTexture. It copies srcTexture into destTexture
     * by attaching destTexture to the shared FBO and drawing srcTexture over the full viewport
     * with Texture2DRender. Returns the handle from glFenceSync, or 0 when either id is not a
     * texture in this context.
     */
    private long blitTexture(int srcTexture, int destTexture) {
        long t1 = System.currentTimeMillis();

        if (fbo == -1) {
            fbo = glContext.genFramebuffer();
            if (fbo == 0) {
                throw new RuntimeException("failed to gen fbo");
            }
        }
        // A 0 returned here gives blitToTexture no fence; the record has already left
        // outputFrames, so that frame is dropped.
        if (!GLES20.glIsTexture(destTexture)) {
            Log.w(TAG, "invalid dest texture id " + destTexture);
            return 0;
        }
        if (!GLES20.glIsTexture(srcTexture)) {
            Log.w(TAG, "invalid src texture id " + srcTexture);
            return 0;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, destTexture, 0);

        int ret = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer throws rather than drawing into an undefined target.
        if (ret != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("failed to setup fbo, status=" + Integer.toHexString(ret) + ", err=" + Integer.toHexString(GLES20.glGetError()));
        }

        GLES20.glViewport(0, 0, width, height);
        textureRender.setTextureId(srcTexture);
        textureRender.draw();
        renderCount++;

        // Detaching the texture and restoring the default framebuffer leaves no FBO bound for
        // later GL work on this thread.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // The fence follows the copy commands, and glFlush submits them so that a waiter on a
        // context sharing these objects can see the fence signal.
        long fence = GLES30.glFenceSync(GLES30.GL_SYNC_GPU_COMMANDS_COMPLETE, 0);
        GLES20.glFlush();

        long t2 = System.currentTimeMillis();
        return fence;
    }

    /**
     * Uses the same FBO steps as blitTexture, but the source is the SurfaceTexture's OES texture
     * and no fence is made; renderFrame calls it after updateTexImage so the newest decoded
     * picture is drawn.
     */
    private void renderToTexture(int destTexture) {
        long t1 = System.currentTimeMillis();

        if (fbo == -1) {
            fbo = glContext.genFramebuffer();
            if (fbo == 0) {
                throw new RuntimeException("failed to gen fbo");
            }
        }
        // An invalid destination leaves the texture unwritten; renderFrame still marks the record
        // rendered afterwards.
        if (!GLES20.glIsTexture(destTexture)) {
            Log.w(TAG, "invalid texture id " + destTexture);
            return;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, destTexture, 0);

        int ret = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (ret != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("failed to setup fbo, status=" + Integer.toHexString(ret) + ", err=" + Integer.toHexString(GLES20.glGetError()));
        }

        GLES20.glViewport(0, 0, width, height);
        drawOes();

        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, 0, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        long t2 = System.currentTimeMillis();
    }

    /**
     * Parses semicolon-separated key=value pairs; only signalEOS is read, and the last parsable
     * value wins. For example, "signalEOS=1;x=2" gives 1 and enqueues an end-of-stream VideoFrame,
     * while "signalEOS=abc" or "signalEOS=0" enqueues nothing.
     */
    @Override
    public void onControlMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            Log.w(TAG, "empty control message");
            return;
        }
        String[] params = message.split(";");
        int signalEOS = 0;
        if (params != null) {
            for (String param : params) {
                String[] kv = param.split("=");
                // Pieces without exactly one '=' are skipped: "a=b=c" splits into three parts, and
                // "signalEOS=" into one, because split drops trailing empty strings.
                if (kv == null || kv.length != 2) {
                    continue;
                }
                if ("signalEOS".equals(kv[0])) {
                    try {
                        signalEOS = Integer.parseInt(kv[1]);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "invalid markNextFrameEOS param format:" + kv[1]);
                    }
                }
            }
        }

        if (signalEOS != 0) {
            // The end-of-stream marker goes through the same queue as data, so it reaches the
            // codec only after every frame queued before it.
            VideoFrame frame = new VideoFrame(null, false, false, 0, true);
            synchronized (videoFrames) {
                videoFrames.add(frame);
                videoFrames.notifyAll();
            }
        }
    }

    @Override
    public void queueFrame(byte[] data, boolean keyFrame, boolean maker, long pts) {
        VideoFrame frame = new VideoFrame(data, keyFrame, maker, pts, false);
        synchronized (videoFrames) {
            videoFrames.add(frame);
            videoFrames.notifyAll();
        }
    }

    /**
     * Takes the oldest decoded frame while holding this object's monitor throughout. It removes
     * the front record, which frees its pool texture and wakes an OutputThread waiting for room,
     * then posts blitTexture to the render thread and waits for blitDone. Returns the fence from
     * blitTexture, or 0 when no frame is ready, a texture id is invalid, or there is no render
     * thread.
     */
    @Override
    public long blitToTexture(int destTexture) {
        synchronized (this) {
            if (outputFrames.size() == 0) {
                Log.w(TAG, "call onBlitToTexture while mOutputFrames.size()=0");
                return 0;
            }
            // The freed texture can be handed out again once the wait below releases the monitor,
            // but any new picture for it is drawn by a renderFrame posted to the same handler
            // after this blit, so the copy reads the old contents first.
            final FrameRecord frame = outputFrames.remove(0);
            this.notifyAll();
            if (frame == null) {
                throw new RuntimeException("FrameRecord = null");
            }

            final int srcTexture = frame.textureId;
            // Records leave in the order OutputThread added them, so the front seq should equal
            // blitSeq; a gap is only logged, and counting continues.
            if (frame.seq != blitSeq) {
                Log.w(TAG, "mismatch frame.mSeq=" + frame.seq + ", mBlitSeq=" + blitSeq);
            }
            blitSeq++;

            // A one-element array lets the posted Runnable hand its result back to this thread.
            final long[] result = {0};
            if (renderHandler != null) {
                blitDone = false;
                renderHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result[0] = blitTexture(srcTexture, destTexture);
                        synchronized (RemoteVideoDecoder.this) {
                            blitDone = true;
                            RemoteVideoDecoder.this.notifyAll();
                        }
                    }
                });

                // wait releases this object's monitor, which the render thread needs in order to
                // set blitDone. The loop re-checks the flag after any wake-up, including notifyAll
                // calls meant for OutputThread.
                while (!blitDone) {
                    try {
                        this.wait();
                    } catch (Exception e) {
                    }
                }
            } else {
                Log.w(TAG, "no RenderThread, ignore blitToTexture");
            }
            return result[0];
        }
    }

    /**
     * Runs on the render thread. updateTexImage latches the newest codec image into the OES
     * texture, and the SurfaceTexture transform is written straight into the renderer's matrix,
     * because the renderer's getTransformMatrix returns that array itself. markRendered then
     * releases OutputThread from awaitRendered; when the decoder is destroyed, the method returns
     * without touching GL or marking the record.
     */
    private void renderFrame(final int destTexture, final FrameRecord frame) {
        synchronized (this) {
            if (destroyed) {
                Log.w(TAG, "new video frame avail while this decoder is destroyed, ignore");
                return;
            }
        }
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(oesRender.getTransformMatrix());

        renderToTexture(destTexture);
        frame.markRendered();
    }

    /**
     * Pairs each new image with the record OutputThread added just before releasing the buffer
     * with rendering on, which is the last entry in outputFrames. The draw is posted to the render
     * thread, where the GL context is current; a missing record or a non-positive texture id
     * throws.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (renderHandler != null) {
            final FrameRecord record;
            synchronized (this) {
                if (outputFrames.size() == 0) {
                    throw new IllegalStateException("mOutputFrames.size() = 0");
                }
                record = outputFrames.get(outputFrames.size() - 1);
            }
            if (record == null) {
                throw new IllegalStateException("record = null");
            }
            final int destTex = record.textureId;
            if (destTex <= 0) {
                throw new IllegalStateException("destTex = " + destTex);
            }
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    renderFrame(destTex, record);
                }
            });
        }
    }

    /**
     * Waits up to 50 ms once and returns the head without removing it, or null if the queue is
     * still empty. The caller removes the head with removeFirstFrame only after the codec accepts
     * it, so a frame that finds no free input buffer is tried again on the next pass.
     */
    private VideoFrame pollFrame() {
        synchronized (videoFrames) {
            if (videoFrames.size() == 0) {
                try {
                    videoFrames.wait(50);
                } catch (InterruptedException e) {
                }
            }
            if (videoFrames.size() == 0) {
                return null;
            }
            return videoFrames.get(0);
        }
    }

    /**
     * Only InputThread removes frames, so the head removed here is the one pollFrame returned.
     */
    private void removeFirstFrame() {
        synchronized (videoFrames) {
            if (videoFrames.size() == 0) {
                Log.w(TAG, "call removeFirstFrame while mVideoFrameList is empty");
                return;
            }
            videoFrames.remove(0);
        }
    }

    /**
     * Feeds at most one queued frame to the codec per loopOnce call.
     */
    class InputThread extends LoopThread {
        @Override
        public boolean loopOnce() {
            feedInput();
            return true;
        }

        /**
         * End-of-stream markers carry no data and are queued as an empty buffer with
         * BUFFER_FLAG_END_OF_STREAM; data frames are copied in with their pts as presentation time
         * and the key-frame flag.
         */
        private void feedInput() {
            VideoFrame frame = pollFrame();
            if (frame == null) {
                Log.w(TAG, "no more video frame avail");
                return;
            }
            byte[] data = frame.data;
            boolean keyFrame = frame.keyFrame;
            boolean eos = frame.endOfStream;
            if (eos) {
                Log.i(TAG, "encounter input eos");
            }

            if (!eos && (data == null || data.length == 0)) {
                Log.w(TAG, "null frame data, ignore");
                return;
            }

            // Waits up to 50,000 µs (50 ms) for an input buffer; when none is free, the frame
            // stays queued for the next call.
            int inputBufIndex = codec.dequeueInputBuffer(50000);
            if (inputBufIndex < 0) {
                Log.w(TAG, "no input buffer avail");
                return;
            }
            ByteBuffer buf = codec.getInputBuffer(inputBufIndex);
            // clear resets position and limit, so the copy starts at offset 0, matching the offset
            // passed to queueInputBuffer.
            buf.clear();

            if (eos) {
                codec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                // Oversized frames are cut to the buffer capacity: with a capacity of 4096 and
                // 5000 bytes of data, copySize is 4096 and the last 904 bytes are not sent.
                int capacity = buf.capacity();
                if (capacity < data.length) {
                    Log.w(TAG, "video frame size " + data.length + " larger than video decoder input buffer size " + capacity);
                }
                int copySize = capacity > data.length ? data.length : capacity;
                buf.put(data, 0, copySize);
                if (firstInputTimeMs == -1) {
                    firstInputTimeMs = System.currentTimeMillis();
                }

                codec.queueInputBuffer(inputBufIndex, 0, copySize, frame.pts, keyFrame ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            }

            // Reached only after a buffer was queued, so the head frame leaves the list once.
            removeFirstFrame();
        }
    }

    /**
     * Drains decoded buffers, pairs each with a free pool texture, and waits for the render thread
     * to draw it before reporting the frame to the controller.
     */
    class OutputThread extends LoopThread {
        /**
         * Reused for every dequeue; when a pending index is replayed, no dequeue happens, so its
         * size, flags and pts still describe that same buffer.
         */
        protected MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        /**
         * Output buffer index held back because no pool texture was free, or -1 when there is
         * none; it is replayed on the next drain instead of dequeuing a new buffer.
         */
        private int pendingIndex = -1;

        @Override
        public boolean loopOnce() {
            drainOutput(50);
            return true;
        }

        /**
         * soTimeoutMs is converted to microseconds for dequeueOutputBuffer, so 50 ms becomes
         * 50,000 µs. Notices of changed buffers or format loop again, while a real buffer is
         * handled and then ends the loop, so each call handles at most one decoded frame.
         */
        private void drainOutput(int soTimeoutMs) {
            for (; ; ) {
                int encoderStatus = -1;
                if (pendingIndex != -1) {
                    encoderStatus = pendingIndex;
                    pendingIndex = -1;
                } else {
                    encoderStatus = codec.dequeueOutputBuffer(bufferInfo, soTimeoutMs * 1000);
                }
                if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    break;
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.i(TAG, "output buffer changed");
                } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.i(TAG, "output format changed");
                } else if (encoderStatus < 0) {
                    Log.w(TAG, "unexpected result from decoder.dequeueOutputBuffer:" + encoderStatus);
                    break;
                } else {
                    FrameRecord frameRecord = null;
                    // Zero-size buffers are released without rendering and get no record, texture
                    // or sequence number.
                    boolean doRender = (bufferInfo.size != 0);

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.i(TAG, "encounter output eos");
                        codec.releaseOutputBuffer(encoderStatus, false);
                        controller.onOutputEos(handle, 1);
                    } else {
                        if (bufferInfo.size != 0) {
                            synchronized (RemoteVideoDecoder.this) {
                                // When every pool texture is held, waits up to 10 ms for
                                // blitToTexture to free one; the wait releases the monitor so
                                // blitToTexture can run.
                                if (outputFrames.size() >= allocTextures.length) {
                                    try {
                                        RemoteVideoDecoder.this.wait(10);
                                    } catch (InterruptedException e) {
                                    }
                                }
                                // Still full: the index is kept in pendingIndex and the buffer is
                                // not released, so the codec holds the frame until a texture frees
                                // up.
                                if (outputFrames.size() >= allocTextures.length) {
                                    pendingIndex = encoderStatus;
                                    break;
                                }
                                int texture = acquireFreeTexture();
                                // Pool entries become 0 after releaseGl, so a non-positive id
                                // during teardown parks the buffer instead of throwing.
                                if (texture <= 0) {
                                    if (!destroyed) {
                                        throw new IllegalStateException("invalid texture buf id " + texture + ", handle=" + handle);
                                    } else {
                                        pendingIndex = encoderStatus;
                                        break;
                                    }
                                }
                                // The record is added before releaseOutputBuffer so that
                                // onFrameAvailable finds it as the last entry.
                                frameRecord = new FrameRecord(texture, bufferInfo.presentationTimeUs, frameSeq);
                                outputFrames.add(frameRecord);
                            }
                        }

                        // With doRender true, the picture goes to the SurfaceTexture, which leads
                        // to onFrameAvailable and then renderFrame on the render thread.
                        codec.releaseOutputBuffer(encoderStatus, doRender);
                        if (frameRecord == null) {
                            //no need to wait render
                        } else {
                            // Waits up to 50 ms for renderFrame; on a timeout it only logs and
                            // still reports the frame, so frameSeq advances either way and matches
                            // the seq stored in the record.
                            boolean rendered = frameRecord.awaitRendered(50);
                            if (!rendered) {
                                Log.w(TAG, "wait timeout for video output frame seq=" + frameRecord.seq + ", pts=" + frameRecord.pts + " to render to texture buf");
                            }
                            controller.onFrameDecoded(handle, frameSeq, bufferInfo.presentationTimeUs);
                            frameSeq++;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * One input queue entry; end-of-stream markers have null data, pts 0 and endOfStream set.
     */
    static class VideoFrame {
        public boolean keyFrame;
        public boolean marker;
        public long pts;
        public byte[] data;
        public boolean endOfStream;

        public VideoFrame(byte[] data, boolean keyFrame, boolean marker, long pts, boolean signalEOS) {
            this.keyFrame = keyFrame;
            this.marker = marker;
            this.pts = pts;
            this.data = data;
            this.endOfStream = signalEOS;
        }
    }

    /**
     * One decoded frame bound to a pool texture; rendered is guarded by the record's own monitor.
     */
    static class FrameRecord {
        public int textureId;
        public long pts;
        public long seq;
        public boolean rendered = false;

        public FrameRecord(int texId, long pts, long seq) {
            this.textureId = texId;
            this.pts = pts;
            this.seq = seq;
        }

        /**
         * A single timed wait: returns true at once if already rendered, otherwise waits up to
         * timeoutMs and returns the flag, which may still be false after a timeout or an
         * interrupt.
         */
        public boolean awaitRendered(long timeoutMs) {
            synchronized (this) {
                if (rendered) {
                    return true;
                }
                try {
                    this.wait(timeoutMs);
                } catch (InterruptedException e) {
                }
                return rendered;
            }
        }

        /**
         * Each record may be marked once, and a second call throws; notifyAll wakes awaitRendered.
         */
        public void markRendered() {
            synchronized (this) {
                if (rendered) {
                    throw new IllegalStateException("call notifyRendered while mRendered=true");
                }
                rendered = true;
                this.notifyAll();
            }
        }
    }

    /**
     * Draws the SurfaceTexture's external OES texture over the whole viewport, applying the
     * SurfaceTexture transform to texture coordinates and flipping y.
     */
    private static class OesTextureRender {
        private float[] mvpMatrix = new float[16];
        /**
         * Identity until renderFrame fills it with the SurfaceTexture transform before each draw.
         */
        private float[] stMatrix = new float[16];

        private int programId = -1;
        private int vertexShader = -1;
        private int fragmentShader = -1;
        private int positionLocation;
        private int texCoordLocation;
        private int mvpMatrixLocation;
        private int stMatrixLocation;
        /**
         * Placeholder until initGl assigns a generated texture.
         */
        private int textureId = -12345;
        /**
         * Source and destination sizes are both set from the constructor and never changed here,
         * so draw's translation is 0 and its scale is 1.
         */
        private int srcWidth;
        private int srcHeight;
        private int dstWidth;
        private int dstHeight;

        public OesTextureRender(int width, int height) {
            Matrix.setIdentityM(stMatrix, 0);
            srcWidth = width;
            srcHeight = height;
            dstWidth = width;
            dstHeight = height;
        }

        public int getTextureId() {
            return textureId;
        }

        public void setTextureId(int texId) {
            textureId = texId;
        }

        public float[] getTransformMatrix() {
            return stMatrix;
        }

        /**
         * Builds the program, looks up attribute and uniform locations, then sets clamp and
         * nearest filtering on the OES texture, so textureId must already be set.
         */
        public void setup() {
            final String vs = "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uSTMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec4 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = uSTMatrix * aTextureCoord;\n"
                    + "}\n";

            final String fs = "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec4 vTextureCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord.xy);"
                    + "}\n";

            // 0 means a compile or link step failed; any shader ids already made are stored so
            // that release can delete them.
            int programId = buildProgram(vs, fs);
            this.programId = programId;
            if (programId == 0) {
                throw new RuntimeException("failed creating program");
            }

            positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
            texCoordLocation = GLES20.glGetAttribLocation(this.programId, "aTextureCoord");
            mvpMatrixLocation = GLES20.glGetUniformLocation(this.programId, "uMVPMatrix");
            stMatrixLocation = GLES20.glGetUniformLocation(this.programId, "uSTMatrix");

            bindExternalTexture();
        }

        public void bindExternalTexture() {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        }

        /**
         * Deletes only the program and shaders, while releaseGl deletes the OES texture through
         * the shared context; ids are reset to -1, so a repeated call does nothing.
         */
        public void release() {
            if (programId > 0) {
                GLES20.glDeleteProgram(programId);
                programId = -1;
            }
            if (vertexShader > 0) {
                GLES20.glDeleteShader(vertexShader);
                vertexShader = -1;
            }
            if (fragmentShader > 0) {
                GLES20.glDeleteShader(fragmentShader);
                fragmentShader = -1;
            }
        }

        public void draw() {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

            GLES20.glUseProgram(programId);
            // Set the vertex positions.
            GLES20.glEnableVertexAttribArray(positionLocation);
            // Strides are 12 bytes for three-float positions and 16 bytes for four-float texture
            // coordinates.
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, VERTEX_BUFFER);
            // Set the texture coordinates.
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            GLES20.glVertexAttribPointer(texCoordLocation, 4, GLES20.GL_FLOAT, false, 16, TEXTURE_BUFFER);

            // For 1280×720, the translation is ((1280−1280)/1280, (720−720)/720) = (0, 0) and the
            // scale is (1, 1), so mvpMatrix stays identity until the flip below makes it diag(1,
            // −1, 1, 1).
            Matrix.setIdentityM(mvpMatrix, 0);
            //tx, ty归一化，
            //tx=(缩放后的宽度-原始宽度的）/原始宽度;
            //ty=(缩放后的高度-原始高度的）/原始高度;
            Matrix.translateM(mvpMatrix, 0, (dstWidth - srcWidth) / ((float) srcWidth), (dstHeight - srcHeight) / ((float) srcHeight), 0);
            //sx, sy归一化
            //sx=缩放后的宽度/原始宽度;
            //sy=缩放后的高度/原始高度;
            Matrix.scaleM(mvpMatrix, 0, dstWidth / ((float) srcWidth), dstHeight / ((float) srcHeight), 1);
            //图片上下颠倒了，让图片正过来
            Matrix.scaleM(mvpMatrix, 0, 1, -1, 1);
            GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, stMatrix, 0);
            // Four vertices in a triangle strip form two triangles covering clip space from (−1,
            // −1) to (1, 1).
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GLES20.glUseProgram(0);
        }

        /**
         * Returns the shader id, or 0 after logging the info log and deleting the shader when
         * compilation fails; a GL error from glCreateShader throws instead.
         */
        private int compileShader(int shaderType, String source) {
            int shader = GLES20.glCreateShader(shaderType);
            checkGlError("glCreateShader type=" + shaderType);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e("TextureRender", "Could not compile shader " + shaderType + ":");
                Log.e("TextureRender", " " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
            return shader;
        }

        /**
         * Shader ids are kept in fields so release can delete them. Returns the linked program id,
         * or 0 when a shader or the link fails; a link failure also deletes the program.
         */
        private int buildProgram(String vertexSource, String fragmentSource) {
            vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
            if (vertexShader == 0) {
                return 0;
            }
            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            if (fragmentShader == 0) {
                return 0;
            }

            int program = GLES20.glCreateProgram();
            checkGlError("glCreateProgram");
            if (program == 0) {
                Log.e("TextureRender", "Could not create program");
            }
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("TextureRender", "Could not link program: ");
                Log.e("TextureRender", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
            return program;
        }

        /**
         * Checks to see if a GLES error has been raised.
         */
        private void checkGlError(String op) {
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                String msg = op + ": glError 0x" + Integer.toHexString(error);
                Log.e("TextureRender", msg);
                throw new RuntimeException(msg);
            }
        }

        /**
         * Buffers given to glVertexAttribPointer are direct and in native byte order, with four
         * bytes per float; position is reset to 0 so GL reads from the first element.
         */
        private static FloatBuffer toFloatBuffer(float[] data) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(data);
            buffer.position(0);
            return buffer;
        }

        /**
         * Corners in strip order, bottom-left, bottom-right, top-left, top-right, each with z = 1.
         */
        private static final float[] VERTEX_COORDS = new float[]{
                -1, -1, 1,
                1, -1, 1,
                -1, 1, 1,
                1, 1, 1,
        };
        private static final FloatBuffer VERTEX_BUFFER = toFloatBuffer(VERTEX_COORDS);
        /**
         * Per-corner (s, t, 1, 1); four components because uSTMatrix is a 4×4 matrix applied to
         * them, and (0, 0) maps to the bottom-left corner.
         */
        private static final float[] TEXTURE_COORDS = new float[]{
                0, 0, 1, 1,
                1, 0, 1, 1,
                0, 1, 1, 1,
                1, 1, 1, 1,
        };
        private static final FloatBuffer TEXTURE_BUFFER = toFloatBuffer(TEXTURE_COORDS);
    }

    /**
     * Same pipeline as OesTextureRender, but it samples an ordinary 2D texture and does not flip
     * y; blitTexture uses it to copy a pooled texture into the caller's texture.
     */
    private static class Texture2DRender {
        private float[] mvpMatrix = new float[16];
        private float[] stMatrix = new float[16];
        private int programId = -1;
        private int vertexShader = -1;
        private int fragmentShader = -1;
        private int positionLocation;
        private int texCoordLocation;
        private int mvpMatrixLocation;
        private int stMatrixLocation;
        /**
         * Placeholder; blitTexture sets the source texture before each draw.
         */
        private int textureId = -12345;
        private int srcWidth;
        private int srcHeight;
        private int dstWidth;
        private int dstHeight;

        public Texture2DRender(int width, int height) {
            Matrix.setIdentityM(stMatrix, 0);
            srcWidth = width;
            srcHeight = height;
            dstWidth = width;
            dstHeight = height;
        }

        public void setTextureId(int texId) {
            textureId = texId;
        }

        /**
         * Unlike OesTextureRender.setup, this sets no texture parameters; draw sets them on
         * whichever texture it binds.
         */
        public void setup() {
            final String vs = "uniform mat4 uMVPMatrix;\n"
                    + "uniform mat4 uSTMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec4 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = uMVPMatrix * aPosition;\n"
                    + "    vTextureCoord = uSTMatrix * aTextureCoord;\n"
                    + "}\n";

            final String fs = "precision mediump float;\n"
                    + "varying vec4 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord.xy);"
                    + "}\n";

            int programId = buildProgram(vs, fs);
            this.programId = programId;
            if (programId == 0) {
                throw new RuntimeException("failed creating program");
            }

            positionLocation = GLES20.glGetAttribLocation(programId, "aPosition");
            texCoordLocation = GLES20.glGetAttribLocation(this.programId, "aTextureCoord");
            mvpMatrixLocation = GLES20.glGetUniformLocation(this.programId, "uMVPMatrix");
            stMatrixLocation = GLES20.glGetUniformLocation(this.programId, "uSTMatrix");
        }

        public void release() {
            if (programId > 0) {
                GLES20.glDeleteProgram(programId);
                programId = -1;
            }
            if (vertexShader > 0) {
                GLES20.glDeleteShader(vertexShader);
                vertexShader = -1;
            }
            if (fragmentShader > 0) {
                GLES20.glDeleteShader(fragmentShader);
                fragmentShader = -1;
            }
        }

        /**
         * Clamp and nearest filtering are applied to the source texture on every draw, and they
         * stay set on that texture afterwards.
         */
        public void draw() {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

            GLES20.glUseProgram(programId);
            // Set the vertex positions.
            GLES20.glEnableVertexAttribArray(positionLocation);
            GLES20.glVertexAttribPointer(positionLocation, 3, GLES20.GL_FLOAT, false, 12, VERTEX_BUFFER);
            // Set the texture coordinates.
            GLES20.glEnableVertexAttribArray(texCoordLocation);
            GLES20.glVertexAttribPointer(texCoordLocation, 4, GLES20.GL_FLOAT, false, 16, TEXTURE_BUFFER);
            // For 1280×720, the translation is (0, 0) and the scale is (1, 1), so mvpMatrix stays
            // identity, with no flip.
            Matrix.setIdentityM(mvpMatrix, 0);
            //tx, ty归一化，
            //tx=(缩放后的宽度-原始宽度的）/原始宽度;
            //ty=(缩放后的高度-原始高度的）/原始高度;
            Matrix.translateM(mvpMatrix, 0, (dstWidth - srcWidth) / ((float) srcWidth), (dstHeight - srcHeight) / ((float) srcHeight), 0);
            //sx, sy归一化
            //sx=缩放后的宽度/原始宽度;
            //sy=缩放后的高度/原始高度;
            Matrix.scaleM(mvpMatrix, 0, dstWidth / ((float) srcWidth), dstHeight / ((float) srcHeight), 1);
            GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(stMatrixLocation, 1, false, stMatrix, 0);
            // Draw the rect.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

            // Done -- disable vertex arrays and program.
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(texCoordLocation);
            GLES20.glUseProgram(0);
        }

        /**
         * Returns the shader id, or 0 after logging and deleting it when compilation fails.
         */
        private int compileShader(int shaderType, String source) {
            int shader = GLES20.glCreateShader(shaderType);
            checkGlError("glCreateShader type=" + shaderType);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e("TextureRender2", "Could not compile shader " + shaderType + ":");
                Log.e("TextureRender2", " " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
            return shader;
        }

        /**
         * Stores shader ids for release and returns 0 when a shader or the link fails.
         */
        private int buildProgram(String vertexSource, String fragmentSource) {
            vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
            if (vertexShader == 0) {
                return 0;
            }
            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
            if (fragmentShader == 0) {
                return 0;
            }

            int program = GLES20.glCreateProgram();
            checkGlError("glCreateProgram");
            if (program == 0) {
                Log.e("TextureRender2", "Could not create program");
            }
            GLES20.glAttachShader(program, vertexShader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("TextureRender2", "Could not link program: ");
                Log.e("TextureRender2", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
            return program;
        }

        /**
         * Checks to see if a GLES error has been raised.
         */
        private void checkGlError(String op) {
            int error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                String msg = op + ": glError 0x" + Integer.toHexString(error);
                Log.e("TextureRender2", msg);
                throw new RuntimeException(msg);
            }
        }

        /**
         * Direct, native-order buffer with its position reset to 0, as glVertexAttribPointer reads
         * it.
         */
        private static FloatBuffer toFloatBuffer(float[] data) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(data);
            buffer.position(0);
            return buffer;
        }

        /**
         * The same quad and strip order as in OesTextureRender.
         */
        private static final float[] VERTEX_COORDS = new float[]{
                -1, -1, 1,
                1, -1, 1,
                -1, 1, 1,
                1, 1, 1,
        };
        private static final FloatBuffer VERTEX_BUFFER = toFloatBuffer(VERTEX_COORDS);
        private static final float[] TEXTURE_COORDS = new float[]{
                0, 0, 1, 1,
                1, 0, 1, 1,
                0, 1, 1, 1,
                1, 1, 1, 1,
        };
        private static final FloatBuffer TEXTURE_BUFFER = toFloatBuffer(TEXTURE_COORDS);
    }

}
