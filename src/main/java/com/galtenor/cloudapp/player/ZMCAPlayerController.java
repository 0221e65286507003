/*
 * Connects the app to the native zmcaplayer library. A lazily created singleton owns the native
 * object and turns SessionParams into the long argument list of nativeCreateSession. It keeps a
 * map from native session id to Session, so native callbacks that come in through dispatchEvent
 * reach the right listener. Each Session forwards input, sensor, camera, file and decoder traffic
 * to native methods tagged with its id. For WebRTC modes a Session also runs a peer connection
 * whose signaling passes through native code in both directions, measures frame timing and FPS,
 * and can hold frames back with a jitter buffer; close() tears all of this down before the native
 * session is destroyed.
 */
package com.galtenor.cloudapp.player;

import android.content.Context;
import android.hardware.Sensor;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceView;

import com.galtenor.cloudapp.classes.FixedSizeQueue;
import com.galtenor.cloudapp.classes.IpAddressUtils;
import com.galtenor.cloudapp.classes.JitterBuffer;
import com.galtenor.cloudapp.classes.VideoFrameUtil;
import com.galtenor.cloudapp.webrtc.EglBase;
import com.galtenor.cloudapp.webrtc.EncodedImage;
import com.galtenor.cloudapp.webrtc.IceCandidate;
import com.galtenor.cloudapp.webrtc.PeerConnection;
import com.galtenor.cloudapp.webrtc.PeerConnectionFactory;
import com.galtenor.cloudapp.webrtc.RTCStats;
import com.galtenor.cloudapp.webrtc.RTCStatsReport;
import com.galtenor.cloudapp.webrtc.RendererCommon;
import com.galtenor.cloudapp.webrtc.RtcPeerConnectionClient;
import com.galtenor.cloudapp.webrtc.RtcPeerConnectionEvents;
import com.galtenor.cloudapp.webrtc.RtcSignalingBuilder;
import com.galtenor.cloudapp.webrtc.SessionDescription;
import com.galtenor.cloudapp.webrtc.SurfaceViewRenderer;
import com.galtenor.cloudapp.webrtc.VideoDecoder;
import com.galtenor.cloudapp.webrtc.VideoFrame;
import com.galtenor.cloudapp.webrtc.VideoFrameTimingInfo;
import com.galtenor.cloudapp.webrtc.VideoSink;

import java.math.BigInteger;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton utility class for all CloudAPlayer Native functions.
 *
 * Methods which manipulate single session should be placed in {@link Session},
 * and global methods should placed in this class. Inner interface also defined
 * in this class.
 */
public class ZMCAPlayerController {
    private static final boolean DEBUG_FRAME_STAT = true;
    private static final String TAG = ZMCAPlayerController.class.getSimpleName();
    public static final boolean ENABLE_ATRACE = false;
    public static final int GL_DATA_BUFFER = 1;
    public static final int GL_DATA_SKIA = 32;
    public static final int GL_DATA_TEXTURE = 0;
    public static final int GL_DATA_VERTEX = 2;
    private static final boolean JITTER_BUFFER_DEBUG = true;
    private static final boolean WEBRTC_LOG_VV = false;
    /**
     * Maps native session ids to live Session objects. Every access synchronizes on the map
     * itself, so registration in createSession, removal in destroySession and lookup from native
     * callbacks can run on different threads.
     */
    private final HashMap<Integer, Session> mSessions = new HashMap<>();
    /**
     * Value returned by nativeSetup when the singleton is constructed; it is assigned once and
     * kept for the object's lifetime.
     */
    private final long mNativeObject;

    /**
     * MIME strings a caller can place in SessionParams.transportAudioMime; createSession passes
     * that field to native code unchanged.
     */
    public static final String TRANSPORT_AUDIO_MIME_AAC_LC = "audio/aac-lc";
    public static final String TRANSPORT_AUDIO_MIME_AAC_ELD = "audio/aac-eld";
    public static final String TRANSPORT_AUDIO_MIME_OPUS = "audio/opus";

    private static ZMCAPlayerController sInstance = null;

    static {
        // Runs once when the class is first initialized, so the native library is loaded before
        // the constructor's nativeSetup call or any other native method can run.
        System.loadLibrary("zmcaplayer");
    }

    /**
     * Private so that instances come only from getInstance; it creates the native counterpart at
     * once.
     */
    private ZMCAPlayerController() {
        mNativeObject = nativeSetup();
    }

    private native long nativeSetup();

    /**
     * Returns the native session id, and createSession treats any negative result as failure. The
     * argument order must match the native signature, so createSession lists the SessionParams
     * fields and derived arrays in exactly this order.
     */
    private native int nativeCreateSession(String host, int port, String name,
            int inetDomain,
            int inetType,
            int inetProtocol,
            int inetAddress,
            String transportAudioMime, String transportVideoMime, int sessionFlags, int videoTransport,
            int audioTransport, String[] sensorPaths, String[] callbackPaths,
            String localDockerDir, String localAppDir, int localDockerEnableOffset,
            String reversedL, String interDockerIppN, int interDockerPortN,
            int[] reversedM, int[] transportVideoEncParas, int remoteStorageMode, String[] reversedN,
            String[] reversedO, int networkType, int sessionMode, String[] envs);

    /**
     * Called only from destroySession, after the id has been removed from mSessions so that no
     * further callbacks are routed to the closing Session.
     */
    private native void nativeDestroySession(int sessionId);

    private native void nativeSendSensorEvent(int sessionId, int sensorType, int sensorIdx,
            int accuracy, long eventTimestampNs, float[] sensorValues);

    private native void nativeSendLocationEvent(int sessionId,
                                                       String provider,
                                                       double latitude,
                                                       double longitude,
                                                       float accuracy,
                                                       long eventTimestampMs,
                                                       long eventRealTimeNs,
                                                       double altitude,
                                                       float bearing,
                                                       float speed,
                                                       float bearingAccuracy,
                                                       float speedAccuracy,
                                                       float verticalAccuracy);

    private native void nativeSendCameraCallbackMsg(int sessionId,
            int cameraIndex, int callbackMsgType,
            int callbackMsgExtra1, int callbackMsgExtra2);

    private native void nativeSendCameraPreviewFrame(int sessionId, int cameraIndex,
            boolean isDataBorrowed, boolean isRGBA8888, byte[] data);

    private native void nativeSendCameraJpegFrame(int sessionId, int cameraIndex, byte[] data);

    private native void nativeSendCameraPreviewUrl(int sessionId, int cameraIndex, String url, byte[] serializedCameraParams);

    private native void nativeSendVideoStreamEncOp(int sessionId, boolean enable);

    private native void nativeSendAudioStreamEncOp(int sessionId, boolean enable);

    private native void nativeSendQosEvent(int sessionId, int eventType, int arg1, int arg2);

    private native byte[] nativeUiAutomationCall(int sessionId, byte[] command);

    private native void nativeSendKeyEvent(int sessionId, int akeyEvent, int androidMetaState);

    private native void nativeSendMotionEvent(int sessionId, int action, int pointerCount,
            int[] pointerIds, float[] pointerXs, float[] pointerYs, int androidMetaState);

    private native void nativeSendImeEvent(int sessionId, int type, int[] extras);

    private native void nativeSendOnActivityResult(int sessionId, int requestCode,
            int resultCode, String resultUri, String resultParams);

    private native boolean nativeSendBroadcast(int sessionId, String action);

    private native void nativeSendSimpleClipDataEvent(int sessionId, String text);

    private native void nativeSendMediaScanEvent(int sessionId, int eventType, String path);

    private native void nativeSendRemoteStorageUpdateFiles(int sessionId, String files);

    /**
     * Carries outgoing WebRTC signaling JSON. Every call in this file passes 0 as the flag.
     * Incoming signaling comes back as a WebRTCSignaling event, which
     * Session.handleSignalingMessage handles.
     */
    private native void nativeSendWebRTCSignalingMessage(int sessionId, int flag, String message);

    private native void nativeUpdateActivityListener(int sessionId, int listenerType, String uri);

    private native void nativeUpdateAppMessageListener(int sessionId, String match, String checkIn);

    private native void nativeUpdateRemoteActivityFilter(int sessionId, int operatorType,
            String categories);

    private native void nativeUpdateVideoStreamEncCfg(int sessionId, int minQuality, int bitrateKbps,
            int bitrateUpdatePercent, int forceResync, int width, int height,
            int adaptiveParam1, int adaptiveParam2, int adaptiveParam3);

    private native void nativeUpdateDockerStateTimeout(int sessionId, int timeoutMs);

    /**
     * Public natives that take no session id and can be called directly on the singleton.
     */
    public native int nativeCheckNetwork(String peerIp, int peerPort, String protocol,
            int checkTimes);

    public native void nativeStartRouteLocalNetwork(int routerIp, int routerPort, String protocol,
        String localSrc, String localRoute);

    private native void nativeUpdateSessionDisplay(int sessionId, Surface previewSurface,
            int jpegTop, int jpegLeft);

    private native void nativeWaitRemoteFenceSync(int sessionId, long glSync);

    private native void nativeWaitLocalFenceSync(int sessionId, long glSync, boolean restore);

    public native int nativeGetGLCacheObjectIds(String programCacheDir, Object[] result);

    public native int nativeDeleteGLCacheObjects(String programCacheDir, Object[] objectIds);

    public native boolean nativeTrimGLCache(String programCacheDir);

    private native void nativeSendUploadFileData(int sessionId, int offset, int sizePerExtraInfo,
            long chunkIdx, int fileIdx, byte[] buffer);

    private native void nativeStartUploadFileSession(int sessionId,
            int numFiles, int[] fileIds, String[] remotePaths, long[] chunkCounts,
            String[] remoteShellCmds);

    private native void nativeNoteNetworkChanged(int sessionId);

    /**
     * The remote-decoder EGL natives are reached through private Session helpers
     * (initDecoderEglContext, genRemoteTexture, deleteRemoteTexture, genRemoteFramebuffer,
     * deleteRemoteFramebuffer, unbindDecoderEglContext, destroyDecoderEglContext), and each helper
     * passes the session id as the first argument.
     */
    private native void nativeDeleteRemoteDecoderFramebuffer(int pipeFileDescriptor, int contextId,
            int checkCallback);

    private native void nativeDeleteRemoteDecoderTexture(int contextId, int textureId,
            int checkCallback);

    private native boolean nativeUnbindRemoteDecoderEGLContext(int contextId, int assertNonBinded);

    private native int nativeGenRemoteDecoderFramebuffer(int numBuffer, int queryNumBuffer);

    private native int nativeGenRemoteDecoderTexture(int pipeFie, int queryAvailTexture);

    private native boolean nativeDestroyRemoteDecoderEGLContext(int contextId, int discardChanges);

    private native boolean nativeInitRemoteDecoderEGLContext(int requestId, int sessionId,
            boolean monitorInput);

    private native void nativeSendRemoteDocViewSessionEndEvent(int sessionId, int errCode, boolean released);

    private native void nativeSendRemoteVideoDecoderErrorEvent(int sessionId, int errno, int errMessage);

    private native void nativeSendRemoteVideoDecoderFrameDecodedEvent(int sessionId, int fingerId, long startMs, long endMs);

    private native void nativeSendRemoteVideoEncoderFrame(int sessionId, int fingerId, boolean isVulkan, boolean encoderType, boolean isIDR, long frameNum, byte[] encodedFrame);

    private native void nativeSendAudioRecordFrame(int sessionId, boolean flush, byte[] cdrPdu);

    private native void nativeInjectNetworkError(int sessionId, int errorNum);
    
    private native void nativeSetVideoStreamKcpJitterBufferDelayMs(int sessionId, int min, int max);

    private native long nativeGetGlRenderTotalRxBytes(int sessionId);

    private native long nativeGetGlRenderTotalRxUncompressedBytes(int sessionId);

    private native long nativeGetGlRenderTotalTxUncompressedBytes(int sessionId);

    private native long nativeGetGlRenderTotalRxGlDataBytes(int spid, int channelId);

    private native int nativeAddMediaFileToRemoteStorage(String spid,
                                                         String yuchengAbsolutePath,
                                                         String usageIdentifier,
                                                         byte[] md5,
                                                         byte[] sha256,
                                                         byte[] mediaFdToRemoteAgent);

    private native int nativeRemoveMediaFileFromRemoteStorage(String spid);

    private native String nativeGetMediaFileUniqueId(String yuchengAbsolutePath);

    public native boolean nativeInstallGLCaches(String yuchengAbsolutePath,
            String yuchengServerIpAndType);

    public native long nativeGetGLCacheSize(String programCacheDir);

    /**
     * Lazily creates the single controller. The method is synchronized on the class, so concurrent
     * first calls still build exactly one instance and run nativeSetup once.
     */
    public synchronized static ZMCAPlayerController getInstance() {
        if (sInstance == null) {
            sInstance = new ZMCAPlayerController();
        }
        return sInstance;
    }

    /**
     * Thin wrappers around the remote-storage natives; the int and String results go back to the
     * caller without interpretation.
     */
    public int addMediaFileToRemoteStorage(String spid, String yuchengAbsolutePath, String usageIdentifier,
            byte[] md5, byte[] sha256, byte[] mediaFdToRemoteAgent) {
        return nativeAddMediaFileToRemoteStorage(spid, yuchengAbsolutePath, usageIdentifier, md5, sha256,
                mediaFdToRemoteAgent);
    }

    public String getMediaFileUniqueId(String yuchengAbsolutePath) {
        return nativeGetMediaFileUniqueId(yuchengAbsolutePath);
    }

    public int removeMediaFileFromRemoteStorage(String spid) {
        return nativeRemoveMediaFileFromRemoteStorage(spid);
    }

    /**
     * Validates the input, converts list fields to arrays, adds WebRTC setup signals to envs when
     * needed, then asks native code for a session. It throws IllegalArgumentException for a null
     * context or params, an empty host or name, or a WebRTC session without a valid serverIp. It
     * returns null when the native id is negative. For WebRTC sessions the caller's SessionParams
     * object is modified in place: some flags are cleared and the signals are inserted into envs.
     */
    public Session createSession(Context androidAppContext, SessionParams sessionParams, Session.SessionListener sessionListener) {
        if (
                androidAppContext == null ||
                sessionParams == null ||
                TextUtils.isEmpty(sessionParams.host) ||
                TextUtils.isEmpty(sessionParams.name)) {
            throw new IllegalArgumentException("Invalid sessionParams!");
        }

        // Each sensor is serialized to a JSON string. If toJson throws, the stack trace is printed
        // and that slot stays null while the rest are still filled. A null or empty list becomes a
        // zero-length array, not null.
        String[] sensorInfos;
        if (sessionParams.sensorInfos != null && !sessionParams.sensorInfos.isEmpty()) {
            sensorInfos = new String[sessionParams.sensorInfos.size()];
            for (int i = 0; i < sessionParams.sensorInfos.size(); i++) {
                try {
                    sensorInfos[i] = sessionParams.sensorInfos.get(i).toJson().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            sensorInfos = new String[0];
        }

        // Camera infos follow the same rule as sensors: one JSON string per entry, a null slot
        // when serialization fails, and an empty array for a null or empty list.
        String[] cameraInfos;
        if (sessionParams.cameraInfos != null && !sessionParams.cameraInfos.isEmpty()) {
            cameraInfos = new String[sessionParams.cameraInfos.size()];
            for (int i = 0; i < sessionParams.cameraInfos.size(); i++) {
                try {
                    cameraInfos[i] = sessionParams.cameraInfos.get(i).toJson().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            cameraInfos = new String[0];
        }

        // extraNativeArgs and webRtcArgs are copied verbatim into phoneNameN and inGameName.
        // Native code receives those arrays in the reversedN and reversedO positions.
        String[] phoneNameN;
        if (sessionParams.extraNativeArgs != null && !sessionParams.extraNativeArgs.isEmpty()) {
            phoneNameN = new String[sessionParams.extraNativeArgs.size()];
            for (int i = 0; i < sessionParams.extraNativeArgs.size(); i++) {
                phoneNameN[i] = sessionParams.extraNativeArgs.get(i);
            }
        } else {
            phoneNameN = new String[0];
        }

        String[] inGameName;
        if (sessionParams.webRtcArgs != null && !sessionParams.webRtcArgs.isEmpty()) {
            inGameName = new String[sessionParams.webRtcArgs.size()];
            for (int i = 0; i < sessionParams.webRtcArgs.size(); i++) {
                inGameName[i] = sessionParams.webRtcArgs.get(i);
            }
        } else {
            inGameName = new String[0];
        }

        // videoRotation carries displaySize as a two-element {width, height} array, or null when
        // displaySize is absent. Native code receives it in the reversedM position.
        int[] videoRotation;
        if (sessionParams.displaySize != null) {
            videoRotation = new int[]{sessionParams.displaySize.width, sessionParams.displaySize.height};
        } else {
            videoRotation = null;
        }

        // videoSize packs the nine VideoEncConfig fields in a fixed order: minQuality,
        // bitrateKbps, bitrateUpdatePercent, forceResync, width, height, then adaptiveParam1 to
        // adaptiveParam3. This is the same order nativeUpdateVideoStreamEncCfg takes, so
        // bitrateKbps 4000 sits at index 1. The array is null when no config is given.
        int[] videoSize;
        if (sessionParams.videoEncConfig != null) {
            videoSize = new int[]{
                    sessionParams.videoEncConfig.minQuality, sessionParams.videoEncConfig.bitrateKbps,
                    sessionParams.videoEncConfig.bitrateUpdatePercent, sessionParams.videoEncConfig.forceResync,
                    sessionParams.videoEncConfig.width, sessionParams.videoEncConfig.height,
                    sessionParams.videoEncConfig.adaptiveParam1, sessionParams.videoEncConfig.adaptiveParam2,
                    sessionParams.videoEncConfig.adaptiveParam3};
        } else {
            videoSize = null;
        }

        // WebRTC sessions (video or audio in WebRTC mode) build a list of JSON signals that ends
        // up at the front of envs, so native code sees them before any env strings the caller
        // supplied. The serverip signal is always the first element of that list.
        if (sessionParams.isWebRtcSession()) {
            List<String> webrtcInitialSignals = new ArrayList<>();

            // server ip signaling
            if (!TextUtils.isEmpty(sessionParams.serverIp) && IpAddressUtils.isValidIpAddress(sessionParams.serverIp)) {
                Map<String, Object> serverIpSignaling = new HashMap<>();
                serverIpSignaling.put("ip", sessionParams.serverIp);
                webrtcInitialSignals.add(RtcSignalingBuilder.buildSignaling("serverip", serverIpSignaling).toString());
            } else {
                throw new IllegalArgumentException(String.format("\"%s\" isn't a valid ip address!", sessionParams.serverIp));
            }

            // setting from sessionParams
            if (sessionParams.videoMode == SessionParams.VideoMode.VideoWebRTC) {
                // With video on WebRTC, flags 0x80, 0x400, 0x200 and 0x100 are cleared on the
                // caller's SessionParams. This happens before sessionFlags is read for the native
                // call, so native code never sees those bits for such a session.
                sessionParams.setFlag128(false);
                sessionParams.setFlag1024(false);
                sessionParams.setFlag512(false);
                sessionParams.setFlag256(false);

                // enable videochannel signaling
                Map<String, Object> videochannelSignaling = new HashMap<>();
                videochannelSignaling.put("enable", 1);
                webrtcInitialSignals.add(RtcSignalingBuilder.buildSignaling("videochannel", videochannelSignaling).toString());
            }
            if (sessionParams.audioMode == SessionParams.AudioMode.AudioWebRTC) {
                Map<String, Object> audiochannelSignaling = new HashMap<>();
                audiochannelSignaling.put("enable", 1);
                webrtcInitialSignals.add(RtcSignalingBuilder.buildSignaling("audiochannel", audiochannelSignaling).toString());
            }
            // videoStartBitFactor defaults to 1.0, so this signal is sent unless the caller sets
            // the factor to exactly 0.
            if (sessionParams.videoStartBitFactor != 0) {
                Map<String, Object> videoBitFactor = new HashMap<>();
                videoBitFactor.put("factor", sessionParams.videoStartBitFactor);
                webrtcInitialSignals.add(RtcSignalingBuilder.buildSignaling("videostartbitfactor", videoBitFactor).toString());
            }
            // The zero-render bit is tested in sessionMode, not in sessionFlags. When it is set, a
            // directsurface signal with enable 0 is added.
            if ((sessionParams.sessionMode & SessionParams.FLAG_OPTIMIZATION_FEATURE_ENABLE_ZERORENDER) != 0) {
                Map<String, Object> directSurface = new HashMap<>();
                directSurface.put("enable", 0);
                webrtcInitialSignals.add(RtcSignalingBuilder.buildSignaling("directsurface", directSurface).toString());
            }
            // The BWE-improve bit 0x8000 is tested in sessionFlags. The optFeatures and optMode
            // signals below are added only when those values are non-zero.
            if ((sessionParams.sessionFlags & SessionParams.SESSION_FLAG_ENABLE_WEBRTC_BWEIMPROVE) != 0) {
                Map<String, Object> directSurface = new HashMap<>();
                directSurface.put("enable", 1);
                webrtcInitialSignals.add(RtcSignalingBuilder.buildSignaling("bweimprovereq", directSurface).toString());
            }
            if (sessionParams.optFeatures != 0) {
                Map<String, Object> directSurface = new HashMap<>();
                directSurface.put("optfeatures", sessionParams.optFeatures);
                webrtcInitialSignals.add(RtcSignalingBuilder.buildSignaling("optfeaturesreq", directSurface).toString());
            }
            if (sessionParams.optMode != 0) {
                Map<String, Object> directSurface = new HashMap<>();
                directSurface.put("optmode", sessionParams.optMode);
                webrtcInitialSignals.add(RtcSignalingBuilder.buildSignaling("optmodereq", directSurface).toString());
            }
            // Sessions without the 0x10000 encrypted-frame flag send a connencrypt false signal.
            // startPeerConnection applies the same rule locally through disableEncryption.
            if (!sessionParams.isEncrypted()) {
                // disable encrypt
                Map<String, Object> connencrypt = new HashMap<>();
                connencrypt.put("connencrypt", false);
                webrtcInitialSignals.add(RtcSignalingBuilder.buildSignaling("connencrypt", connencrypt).toString());
            }
            // When envs already exists, the signals are inserted at index 0 in their build order,
            // ahead of the existing entries. When envs is null, the signal list itself becomes
            // envs.
            if (sessionParams.envs == null) {
                sessionParams.envs = webrtcInitialSignals;
            } else {
                sessionParams.envs.addAll(0, webrtcInitialSignals);
            }
        }

        // envs is copied into an array after the WebRTC step, so the native call receives the
        // inserted signals.
        String[] extraFlagParas;
        if (sessionParams.envs != null && !sessionParams.envs.isEmpty()) {
            extraFlagParas = new String[sessionParams.envs.size()];
            for (int i = 0; i < sessionParams.envs.size(); i++) {
                extraFlagParas[i] = sessionParams.envs.get(i);
            }
        } else {
            extraFlagParas = new String[0];
        }
        // getVideoModeValue and getAudioModeValue send a null mode as Disabled (0) and otherwise
        // send the enum's value; for example, VideoWebRTC becomes 4.
        int sessionId = nativeCreateSession(
                sessionParams.host,
                sessionParams.port,
                sessionParams.name,
                sessionParams.inetDomain,
                sessionParams.inetType,
                sessionParams.inetProtocol,
                sessionParams.inetAddress,
                sessionParams.transportAudioMime,
                sessionParams.transportVideoMime,
                sessionParams.sessionFlags,
                sessionParams.getVideoModeValue(),
                sessionParams.getAudioModeValue(),
                sensorInfos,
                cameraInfos,
                sessionParams.localDockerDir,
                sessionParams.localAppDir,
                sessionParams.localDockerEnableOffset,
                sessionParams.reservedString,
                sessionParams.interDockerIp,
                sessionParams.interDockerPort,
                videoRotation,
                videoSize,
                sessionParams.remoteStorageMode,
                phoneNameN,
                inGameName,
                sessionParams.networkType,
                sessionParams.sessionMode,
                extraFlagParas
        );

        // A negative id means native creation failed. The method then returns null without
        // registering anything or starting a peer connection.
        Session session = null;
        if (sessionId >= 0) {
            session = new Session(
                sessionId,
                androidAppContext.getApplicationContext(),
                sessionListener,
                sessionParams);
        }
        // The session is registered before startPeerConnection runs. As a result, a native event
        // for this id, such as the WebRTC answer to the offer created during startup, can be
        // routed to it.
        if (session != null) {
            synchronized (mSessions) {
                mSessions.put(sessionId, session);
            }
            // isWebRtcVideoDirect decides whether a DecoderCallback is installed. For non-WebRTC
            // sessions startPeerConnection returns at once.
            session.startPeerConnection(sessionParams.isWebRtcVideoDirect());
        }
        return session;
    }

    // Called from native code to deliver session events.
    private Object dispatchEvent(int sessionId, int eventType, Object[] eventArgs) {
        // Looks up the session under the map lock but calls it outside the lock, so a slow
        // listener does not block registration or removal. Events for unknown or already removed
        // ids return null.
        Session session;
        synchronized (mSessions) {
            session = mSessions.get(sessionId);
        }
        if (session != null) {
            return session.dispatchEvent(eventType, eventArgs);
        }
        return null;
    }

    /**
     * Removal comes first, so a callback arriving during teardown finds no session and returns
     * null instead of reaching a Session whose native side is being destroyed.
     */
    private void destroySession(int sessionId) {
        synchronized (mSessions) {
            mSessions.remove(sessionId);
        }
        nativeDestroySession(sessionId);
    }

    /**
     * Receives a two-element long array that the implementation may rewrite in place.
     * DecoderCallback implements it: it reads {captureMs, decodeTimeMs} and writes the chosen
     * present time, in milliseconds, into index 0. DecoderCallback also hands itself to listeners
     * through onDisplayConfigChanged.
     */
    public interface FramePresentAdjuster {
        boolean adjustFramePresentTime(long[] framePresentTimestamps);
    }

    /**
     * One live native session plus, in WebRTC modes, its peer connection. Only createSession
     * builds it. Native code calls in through dispatchEvent, and the Session calls out through the
     * singleton's natives with its own sessionId. Renderer attachment, pooled EGL contexts and
     * frame statistics belong to this object, and close() tears them down in a fixed order.
     */
    public static class Session extends RtcPeerConnectionEvents {
        private final int sessionId;
        private final Context appContext;
        private final SessionParams params;
        private final SessionListener listener;
        /**
         * Pool of decoder EGL contexts. A context can be reused once released, and every access to
         * the list synchronizes on it.
         */
        private final ArrayList<SharedEglContext> sharedContexts = new ArrayList<>();
        /**
         * Latest delay reported by the EchoDelay event. It is atomic because dispatchEvent writes
         * it while frame and decoder callbacks read it.
         */
        private final AtomicLong echoDelayNs = new AtomicLong(0);
        /**
         * Stays null for non-WebRTC sessions; attachRenderer, detachRenderer and close check this
         * before touching WebRTC.
         */
        private RtcPeerConnectionClient peerClient = null;
        /**
         * Registered as the peer connection's video sink in startPeerConnection.
         */
        private final FrameProxy frameProxy = new FrameProxy();
        private final InboundStats inboundStats = new InboundStats();
        /**
         * Non-null only when startPeerConnection was asked for direct video. Its presence switches
         * attachRenderer and FrameProxy.onFrame away from the SurfaceViewRenderer path.
         */
        private DecoderCallback decoderCallback = null;
        private long startTimeMs = System.currentTimeMillis();

        /**
         * Pairs the id stamped on a frame with its start time on the System.nanoTime millisecond
         * clock, so a later present-time callback can find the frame by id.
         */
        static class PresentFrame {
            long frameId;
            long startMs;
        }
        
        /**
         * Snapshot of the last inbound video RTP stats, plus a bitrate derived from the byte delta
         * since the previous update.
         */
        private static class InboundStats {
            long bytesReceived = 0;
            long headerBytesReceived = 0;
            long framesReceived = 0;
            long framesDecoded = 0;
            double jitterBufferDelay = 0.0;
            double framesPerSecond = 0.0;
            int bitrate = 0;
            private long lastUpdateTime = System.currentTimeMillis();

            @Override
            public String toString() {
                return "RtcInboundStatistics{" +
                        "mBytesReceived=" + bytesReceived +
                        ", mHeaderBytesReceived=" + headerBytesReceived +
                        ", mFramesReceived=" + framesReceived +
                        ", mFramesDecoded=" + framesDecoded +
                        ", mJitterBufferDelay=" + jitterBufferDelay +
                        ", mFramesPerSecond=" + framesPerSecond +
                        ", mBitrate=" + bitrate +
                        ", mLastUpdateTime=" + lastUpdateTime +
                        '}';
            }

            /**
             * bitrate is in kbit/s with a 1024 divisor. For example, 1,280,000 new bytes over 1000
             * ms gives 1,280,000 * 8 / 1.0 / 1024 = 10,000. The time base is the previous update,
             * or object construction for the first call, so the first value spans the time since
             * the Session was built.
             */
            void update(long mBytesReceived, long mHeaderBytesReceived, long mFramesReceived, long mFramesDecoded, double mJitterBufferDelay, double mFramesPerSecond) {
                long current = System.currentTimeMillis();
                this.bitrate = (int) ((float) (mBytesReceived - this.bytesReceived) * 8 / ((float)(current - lastUpdateTime) / 1000) / 1024);
                this.lastUpdateTime = current;
                this.bytesReceived = mBytesReceived;
                this.headerBytesReceived = mHeaderBytesReceived;
                this.framesReceived = mFramesReceived;
                this.framesDecoded = mFramesDecoded;
                this.jitterBufferDelay = mJitterBufferDelay;
                this.framesPerSecond = mFramesPerSecond;
            }
        }

        /**
         * Counts frames through update and converts the count since the previous sample into
         * frames per second. Both methods synchronize on the counter, so frame producers and the
         * stats reporter can call it from different threads.
         */
        private static class FpsCounter {
            final String name;
            long lastTimeMs = System.currentTimeMillis();
            long frameCount = 0;
            long lastFrameCount = 0;
            FpsCounter (String name) {
                this.name = name;
            }
            /**
             * Negative increments throw, so frameCount only grows.
             */
            synchronized void update(int incFrames) {
                if (incFrames < 0) {
                    throw new IllegalArgumentException("invalid incFrames " + incFrames);
                }
                frameCount += incFrames;
            }
            /**
             * Returns (sample time, fps) and moves the window start to now. For example, 30 frames
             * over 500 ms give 30 * 1000 / 500 = 60 fps. If the wall clock has not advanced or
             * went backwards, it returns 0 and keeps the window, so those frames count toward the
             * next sample.
             */
            synchronized Pair<Long, Float> sample() {
                long current = System.currentTimeMillis();
                if (current <= lastTimeMs) {
                    return new Pair<>(current, 0.f);
                } else {
                    float fps = (frameCount - lastFrameCount) * 1000.f / (current - lastTimeMs);
                    Pair<Long, Float> result = new Pair<>(current, fps);
                    lastFrameCount = frameCount;
                    lastTimeMs = current;
                    return result;
                }
            }
        }

        /**
         * App-facing callbacks, and each return value goes back to native code through
         * dispatchEvent. Most methods match one EventType. onRtcStatsupdate and onRtcNetworkJitter
         * come from statinfo signaling instead, and DecoderCallback also calls
         * onDisplayConfigChanged and onVideoFrame directly.
         */
        public interface SessionListener {
            Object onSessionConnected(int status, String message);
            Object onSessionFrame(int width, int height, byte[] data);
            Object onSessionFrame(int width, int height, int textureId, long timestamp);
            Object onEchoDelay(int sequence, long delay);
            Object onSensorOp(int sensorType, int sensorIdx, int op, int arg);
            Object onLocationUpdateOp(boolean enable, long intervalMs);
            Object onPackageNotificationOp(String packageName, int op, int flags, String[] extras);
            Object onAudioRecordOp(boolean enable);
            Object onCameraOp(int cameraIndex, int op, String params);
            Object onImeShowOp(int op, int inputType, int imeOptions, int extra);
            Object onAudioFrame(byte[] data, boolean flush);
            Object onStartActivityUri(String uri, String packageName, String className, String extras);
            Object onRemoteVideoDecoderOp(int contextId, int op, int arg, long timestamp, byte[] data);
            Object onRemoteCameraPreviewOp(int spid, int sequenceId, int rotationAngle, long captureTimeMs, byte[] data);
            Object onRemoteVideoEncoderOp(int encoderId, int op, int arg, long timestamp, long frameNum, byte[] data);
            Object onRemoteStorageMediaFileOp(String path, int op, byte[] data, int arg, long size);
            Object onSimpleClipDataOp(String text);
            Object onVideoAudioUrl(String videoUrl, String audioUrl);
            Object onRemoteSingleDocViewSessionStartOp(int docSessionId, int docType, String path, long size, String mimeType);
            Object onRemoteDocData(int docSessionId, int sequence, long offset, boolean last, byte[] data);
            Object onUploadFileSessionEndOp(int uploadSessionId, int result, String message);
            Object onUploadFileAckOp(int fileId, int status, long chunkIdx, int arg, String message);
            Object onNotifyActivityLifecycle(int state, String component);
            Object onAudioDeviceRoute(int route);
            Object onAppMessageReport(String spid, String view_id, String json_str);
            Object onDisplayConfigChanged(int width, int height, String mineType, int rotation, FramePresentAdjuster adjuster);
            Object onVideoFrame(byte[] frame, boolean keyFrame, boolean config, long captureTimeMs, long sendTimeMs, long receiveTimeMs);
            Object onAudioOutputConfigChanged(String config);
            Object onStartActivityForResult(int requestCode, int flags, String uri, String extras);
            Object onRxPktStatsUpdate(int received, int lost, int recovered, int intervalMs);
            Object onRtcStatsupdate(int bwe);
            Object onRtcNetworkJitter(JSONObject jitter);
            Object onSetDisplayBrightness(int brightness);
            Object onNetworkError(String desc);
        }

        /**
         * Used across JNI, do NOT modify the value
         */
        enum EventType {
            /**
             * The codes are not contiguous: NetworkError is 64, and 0 is reserved for none. A code
             * added here also needs a case in fromCode and in dispatchEvent.
             */
            SessionConnected(1),
            SessionFrame(2),
            EchoDelay(3),
            SensorOp(4),
            LocationUpdateOp(5),
            PackageNotificationOp(6),
            AudioRecordOp(7),
            CameraOp(8),
            ImeShowOp(9),
            AudioFrame(10),
            StartActivityUri(11),
            RemoteVideoDecoderOp(12),
            RemoteCameraPreviewOp(13),
            RemoteVideoEncoderOp(14),
            RemoteStorageMediaFileOp(15),
            SimpleClipDataOp(16),
            VideoAudioUrl(17),
            RemoteSingleDocViewSessionStartOp(18),
            RemoteDocDataOp(19),
            UploadFileSessionEndOp(20),
            UploadFileAckOp(21),
            NotifyActivityLifecycleOp(22),
            AudioDeviceRoute(23),
            AppMessageReport(24),
            DisplayConfigChanged(25),
            VideoFrame(26),
            UiAutomationOp(27),
            AudioOutputConfigChanged(28),
            StartActivityForResult(29),
            RxPktStatsUpdate(30),
            WebRTCSignaling(31),
            SetDisplayBrightness(32),
            NetworkError(64),
            none(0);

            private final int code;

            EventType(int code) {
                this.code = code;
            }

            /**
             * Maps an event code to its EventType.
             */
            static EventType fromCode(int eventCode) {
                // Unknown codes, including 0, map to none. dispatchEvent's switch has no case for
                // none, so the native caller gets null back. This switch must stay in step with
                // the constructor codes above.
                switch (eventCode) {
                    case 1: return SessionConnected;
                    case 2: return SessionFrame;
                    case 3: return EchoDelay;
                    case 4: return SensorOp;
                    case 5: return LocationUpdateOp;
                    case 6: return PackageNotificationOp;
                    case 7: return AudioRecordOp;
                    case 8: return CameraOp;
                    case 9: return ImeShowOp;
                    case 10: return AudioFrame;
                    case 11: return StartActivityUri;
                    case 12: return RemoteVideoDecoderOp;
                    case 13: return RemoteCameraPreviewOp;
                    case 14: return RemoteVideoEncoderOp;
                    case 15: return RemoteStorageMediaFileOp;
                    case 16: return SimpleClipDataOp;
                    case 17: return VideoAudioUrl;
                    case 18: return RemoteSingleDocViewSessionStartOp;
                    case 19: return RemoteDocDataOp;
                    case 20: return UploadFileSessionEndOp;
                    case 21: return UploadFileAckOp;
                    case 22: return NotifyActivityLifecycleOp;
                    case 23: return AudioDeviceRoute;
                    case 24: return AppMessageReport;
                    case 25: return DisplayConfigChanged;
                    case 26: return VideoFrame;
                    case 27: return UiAutomationOp;
                    case 28: return AudioOutputConfigChanged;
                    case 29: return StartActivityForResult;
                    case 30: return RxPktStatsUpdate;
                    case 31: return WebRTCSignaling;
                    case 32: return SetDisplayBrightness;
                    case 64: return NetworkError;
                    default: return none;
                }
            }
        }

        /**
         * Package-private, because only createSession builds sessions, and only after the native
         * id is known.
         */
        Session(int sessionId, Context appContext, SessionListener listener, SessionParams params) {
            this.sessionId = sessionId;
            this.appContext = appContext;
            this.listener = listener;
            this.params = params;
        }

        public SessionParams getParams() {
            return params;
        }

        /**
         * Video sink that WebRTC hands decoded frames to. It counts FPS, can tag frames with
         * present ids for the jitter buffer, logs per-frame travel time, and collects timing infos
         * for reportStatistics. It then forwards each frame to the attached renderer. Methods that
         * touch target and rotation synchronize on the proxy; jitter-buffer state is guarded by
         * presentFrames, and timing samples by timings.
         */
        private class FrameProxy implements VideoSink {
            private final String tag = FrameProxy.class.getSimpleName();
            private final FpsCounter receiveFps = new FpsCounter("receive");
            private final FpsCounter presentFps = new FpsCounter("present");
            private int rotation;
            private VideoSink target;
            private final ArrayList<VideoFrameTimingInfo> timings = new ArrayList<>();
            /**
             * Recent end-to-end travel times in ms, averaged on every frame for the trAvg log
             * value.
             */
            private final FixedSizeQueue<Long> travelTimes = new FixedSizeQueue<>(10);
            /**
             * Given to the SurfaceViewRenderer only when a non-zero max delay is requested, which
             * lets the proxy push a frame's present time later.
             */
            private RendererCommon.RendererCallback rendererCallback = new RendererCommon.RendererCallback() {
                @Override
                public boolean onFramePresentTimeAdjust(long[] framePresentTimestamps) {
                    return adjustFramePresentTime(framePresentTimestamps);
                }
            };
            private JitterBuffer jitterBuffer;
            /**
             * Holds the most recent present ids, trimmed to five entries in onFrame. A renderer
             * callback for an id older than that is no longer found and leaves the time unchanged.
             */
            private final List<PresentFrame> presentFrames = new ArrayList<>();
            private long frameCount = 0;

            /**
             * framePresentTimestamps holds {presentId, presentTimeNs}. The method finds the
             * matching PresentFrame and asks the jitter buffer for a present time based on its
             * start; the array changes only when that time is later. For example, 5,000,000,000 ns
             * is 5000 ms, and a jitter result of 5012 ms rewrites index 1 to 5,012,000,000.
             * Returns false when no jitter buffer exists or the id is unknown.
             */
            private boolean adjustFramePresentTime(long[] framePresentTimestamps) {
                synchronized (presentFrames) {
                    if (jitterBuffer == null) {
                        return false;
                    }
                    int index = -1;
                    for (int i = 0, size = presentFrames.size(); i < size; i++) {
                        PresentFrame pf = presentFrames.get(i);
                        if (pf.frameId == framePresentTimestamps[0]) {
                            index = i;
                            break;
                        }
                    }
                    if (index == -1) {
                        return false;
                    }
                    long framePresentTimeMs = framePresentTimestamps[1] / 1000000;
                    long frameStartMs = presentFrames.get(index).startMs;
                    long framePresentTimeMsWithJitterBuffer = jitterBuffer.getPresentTimeMs(frameStartMs, framePresentTimeMs);
                    Log.d(tag, "framePresentId=" + framePresentTimestamps[0]
                            + ", frameStartMs=" + frameStartMs
                            + ", framePresentTimeMs=" + framePresentTimeMs
                            + ", framePresentTimeMsWithJitterBuffer=" + framePresentTimeMsWithJitterBuffer
                            + ", delayMs=" + (framePresentTimeMsWithJitterBuffer > framePresentTimeMs ? framePresentTimeMsWithJitterBuffer - frameStartMs : framePresentTimeMs - frameStartMs)
                            + ", waitMs=" + (framePresentTimeMsWithJitterBuffer - framePresentTimeMs));
                    if (framePresentTimeMsWithJitterBuffer > framePresentTimeMs) {
                        framePresentTimestamps[1] = framePresentTimeMsWithJitterBuffer * 1000000;
                    }
                    return true;
                }
            }

            /**
             * Only a SurfaceViewRenderer target is released; any other target, or none, is left as
             * it is. After the release the target is cleared, so on the renderer path onFrame
             * drops frames until a new renderer is attached.
             */
            public synchronized void releaseTarget() {
                if (!SurfaceViewRenderer.class.isInstance(target)) {
                    return;
                }
                ((SurfaceViewRenderer)target).release();
                setTarget(null, 0);
            }

            /**
             * 0 leaves any existing jitter buffer untouched, negative values throw, and values
             * above 100 are clamped; for example, 250 becomes 100. Each accepted call replaces the
             * jitter buffer under the presentFrames lock, which adjustFramePresentTime also takes.
             */
            public void setMaxDelayMs(int delayMs) {
                if (delayMs == 0) {
                    return;
                }
                if (delayMs < 0) {
                    throw new IllegalArgumentException("maxDelayMs=" + delayMs);
                }
                int maxAllowMs = 100;
                if (delayMs > maxAllowMs) {
                    Log.w(tag, "maxDelayMs=" + delayMs + ", limit to maxAllowMs=" + maxAllowMs);
                    delayMs = maxAllowMs;
                }
                synchronized (presentFrames) {
                    Log.d(tag, "create WebRTC jitter buffer with max delayMs=" + delayMs);
                    jitterBuffer = new JitterBuffer(delayMs);
                }
            }

            /**
             * rotation is the extra degrees added to each frame in onFrame; attachRenderer has
             * already converted it from a display rotation index.
             */
            public synchronized void setTarget(VideoSink target, int rotation) {
                this.target = target;
                this.rotation = rotation;
            }

            RendererCommon.RendererCallback getRendererCallback() {
                return rendererCallback;
            }

            /**
             * Fed with the framesReceived delta from each stats report, so receive FPS reflects
             * what WebRTC counted rather than what reached onFrame.
             */
            public void onFramesReceived(int num) {
                receiveFps.update(num);
            }

            /**
             * Called once per stats report. It sends one fpsstat signal for the receive counter
             * and one for the present counter. It then drains the collected timing infos and, if
             * there are any, sends a frametravelstat signal describing the fastest and slowest
             * frames of that batch.
             */
            public void reportStatistics(int sessionId) {
                Pair<Long, Float> receiveFpsValue = receiveFps.sample();
                Pair<Long, Float> presentFpsValue = presentFps.sample();

                List<Pair<String, Pair<Long, Float>>> fpsStatList = Arrays.asList(
                        new Pair<>(receiveFps.name, receiveFpsValue),
                        new Pair<>(presentFps.name, presentFpsValue));
                for (Pair<String, Pair<Long, Float>> entry : fpsStatList) {
                    Log.d(tag, String.format("FpsStatistics: %s, timestampMs %d, fps %.2f", entry.first, entry.second.first, entry.second.second));

                    Map<String, Object> signalingParams = new HashMap<>();
                    signalingParams.put("type", entry.first);
                    signalingParams.put("timestampms", entry.second.first);
                    signalingParams.put("fps", entry.second.second);
                    JSONObject signaling = RtcSignalingBuilder.buildSignaling("fpsstat", signalingParams);
                    ZMCAPlayerController.getInstance().nativeSendWebRTCSignalingMessage(sessionId, 0, signaling.toString());
                }

                // The batch is copied and cleared under the lock, so onFrame can keep adding
                // entries while the statistics are computed.
                ArrayList<VideoFrameTimingInfo> localTiming = new ArrayList<>();
                synchronized (timings) {
                    localTiming.addAll(timings);
                    timings.clear();
                }

                if (!localTiming.isEmpty()) {
                    long echo = getEchoDelay();
                    long arrivalMs = SystemClock.uptimeMillis();
                    // arrivalTimeMs is the wall-clock time at uptime zero, so adding it to an
                    // uptimeMillis-based value gives a wall-clock time. For example, wall 10,000
                    // and uptime 600 give 9,400, and a receiveFinishMs of 580 then maps to 9,980.
                    long arrivalTimeMs = System.currentTimeMillis() - arrivalMs;
                    // The first frame's capture time is the floor: a later entry with an earlier
                    // capture time is logged and skipped.
                    long expectCaptureMs = localTiming.get(0).captureTimeMs;
                    long minTravelTime = Long.MAX_VALUE;
                    long maxTravelTime = Long.MIN_VALUE;
                    VideoFrameTimingInfo minTravel = null;
                    VideoFrameTimingInfo maxTravel = null;
                    for (VideoFrameTimingInfo info : localTiming) {
                        if (info.captureTimeMs < expectCaptureMs) {
                            Log.w(tag, "Invalid local captureTimeMs " + info.captureTimeMs + ", timeBase " + expectCaptureMs);
                            continue;
                        }
                        // travel is the decode-finish wall time minus the capture time shifted by
                        // the echo delay. For example, decodeFinishMs 590 plus arrivalTimeMs 9,400
                        // is 9,990, and capture 9,900 with echo 20 gives 9,990 - 9,920 = 70 ms.
                        long travel = (info.decodeFinishMs + arrivalTimeMs) - (info.captureTimeMs + echo);
                        if (travel < minTravelTime) {
                            minTravelTime = travel;
                            minTravel = info;
                        }
                        if (travel > maxTravelTime) {
                            maxTravelTime = travel;
                            maxTravel = info;
                        }
                    }

                    // If only one frame qualifies, minTravel and maxTravel are the same object and
                    // it appears twice. The pair is then sorted by capture time, so index 0 is the
                    // earlier frame.
                    ArrayList<VideoFrameTimingInfo> comparedFrames = new ArrayList<>();
                    if (minTravel != null) {
                        comparedFrames.add(minTravel);
                    }
                    if (maxTravel != null) {
                        comparedFrames.add(maxTravel);
                    }
                    Collections.sort(comparedFrames, new Comparator<VideoFrameTimingInfo>() {
                        public int compareCaptureTime(VideoFrameTimingInfo lhs, VideoFrameTimingInfo rhs) {
                            return (int) (lhs.captureTimeMs - rhs.captureTimeMs);
                        }
                        @Override
                        public int compare(VideoFrameTimingInfo lhs, VideoFrameTimingInfo rhs) {
                            return compareCaptureTime(lhs, rhs);
                        }
                    });

                    ArrayList<Long> localCaptureTime = new ArrayList<>(2);
                    ArrayList<Integer> localCaptureToSendDelta = new ArrayList<>(2);
                    ArrayList<Long> receiveTime = new ArrayList<>(2);
                    ArrayList<Integer> receiveToDecoderStartDelta = new ArrayList<>(2);
                    ArrayList<Integer> receiveToDecoderFinishDelta = new ArrayList<>(2);
                    ArrayList<Integer> networkDelta = new ArrayList<>(2);
                    // For each compared frame, every list gets one entry: capture time,
                    // capture-to-pacer delta, wall-clock receive time, receive-to-decode-start
                    // delta and receive-to-decode-finish delta. The lists are indexed like
                    // comparedFrames.
                    for (VideoFrameTimingInfo info : comparedFrames) {
                        long captureMs = info.captureTimeMs;
                        long pacerMs = info.pacerExitMs;
                        long receiveMs = info.receiveFinishMs;
                        long decodeStartMs = info.decodeStartMs;
                        long decodeFinishMs = info.decodeFinishMs;

                        localCaptureTime.add(captureMs);
                        localCaptureToSendDelta.add((int)(pacerMs - captureMs));
                        receiveTime.add(arrivalTimeMs + receiveMs);
                        receiveToDecoderStartDelta.add((int)(decodeStartMs - receiveMs));
                        receiveToDecoderFinishDelta.add((int)(decodeFinishMs - receiveMs));
                        networkDelta.add((int)(arrivalMs - receiveMs));
                    }

                    // Only these five lists go into the frametravelstat signal.
                    Map<String, Object> timingSignaling = new HashMap<>();
                    timingSignaling.put("capturetime", localCaptureTime);
                    timingSignaling.put("senddelta", localCaptureToSendDelta);
                    timingSignaling.put("receivetime", receiveTime);
                    timingSignaling.put("decodesdelta", receiveToDecoderStartDelta);
                    timingSignaling.put("decodefdelta", receiveToDecoderFinishDelta);
                    JSONObject signaling1 = RtcSignalingBuilder.buildSignaling("frametravelstat", timingSignaling);
                    ZMCAPlayerController.getInstance().nativeSendWebRTCSignalingMessage(sessionId, 0, signaling1.toString());
                }
            }

            /**
             * Runs for every decoded frame under the proxy lock. With no renderer and no
             * DecoderCallback, the frame is dropped before anything is counted. Otherwise
             * frameCount and present FPS advance, even on the DecoderCallback path, where the
             * frame is not forwarded at the end.
             */
            @Override
            public synchronized void onFrame(VideoFrame frame) {
                if (target == null && decoderCallback == null) {
                    Log.d(tag, "Dropping frame in proxy because target is null.");
                    return;
                }

                frameCount++;
                presentFps.update(1);

                // Apply the extra rotation before the frame is forwarded
                if (rotation != 0) {
                    // For example, a frame rotation of 90 with an extra 270 becomes (90 + 270) %
                    // 360 = 0.
                    VideoFrameUtil.INSTANCE.setRotation(frame, (frame.getRotation() + rotation) % 360);
                }

                VideoFrameTimingInfo info = frame.getFrameTimingInfo();
                if (info != null) {
                    long echo = getEchoDelay();
                    long nowMs = System.currentTimeMillis();
                    long captureMs = info.captureTimeMs;

                    // Present ids are stamped only on the renderer path when a jitter buffer
                    // exists. The id is the running frameCount, which the renderer later passes
                    // back to adjustFramePresentTime.
                    if (decoderCallback == null && jitterBuffer != null) {
                        // Converts the sender capture time (capture plus echo) from the wall clock
                        // to the System.nanoTime millisecond clock: now_mono - (now_wall -
                        // (capture + echo)). For example, mono 50,000, wall 10,000, capture 9,900
                        // and echo 20 give 50,000 - 80 = 49,920.
                        long jitterMs = System.nanoTime() / 1000000 - (nowMs - ( captureMs + echo));
                        long id = frameCount;
                        PresentFrame pf = new PresentFrame();
                        pf.frameId = id;
                        pf.startMs = jitterMs;
                        synchronized (presentFrames) {
                            presentFrames.add(pf);
                            while (presentFrames.size() > 5) {
                                presentFrames.remove(0);
                            }
                        }
                        frame.setFramePresentId(id);
                    }

                    // senderMs is the capture time plus the echo delay, and totalMs is the wall
                    // time elapsed since then. For example, capture 1,000, echo 20 and now 1,100
                    // give 80 ms.
                    long senderMs = captureMs + echo;
                    long decoderMs = info.decodeFinishMs - info.decodeStartMs;
                    long encoderMs = 0;
                    long networkMs = 0;
                    // Encoder and network times need full timing info, and for invalid info they
                    // stay 0. networkMs compares the receive time, mapped to the wall clock, with
                    // the pacer exit time plus echo.
                    if (!info.isInvalid()) {
                        long estimateReceiveMs = SystemClock.uptimeMillis() - info.receiveFinishMs;
                        long encodeFrameMs = info.pacerExitMs + echo;
                        long receiveFrameMs = nowMs - estimateReceiveMs;
                        encoderMs = info.encodeFinishMs - info.encodeStartMs;
                        networkMs = receiveFrameMs - encodeFrameMs;
                    }
                    long totalMs = nowMs - senderMs;
                    travelTimes.add(totalMs);
                    long avgMs = 0, sumTravelTime = 0;
                    Iterator<Long> iterator = travelTimes.iterator();
                    while (iterator.hasNext()) {
                        sumTravelTime += iterator.next();
                    }
                    avgMs = sumTravelTime / travelTimes.size();
                    Log.i(tag, "FrameTravelStat: enc " + encoderMs
                            + ", net " + networkMs
                            + ", dec " + decoderMs
                            + ", tr " + totalMs
                            + ", trAvg " + avgMs);

                    // Only valid timing infos are queued, so the frametravelstat batch holds only
                    // frames with complete timing.
                    if (!info.isInvalid()) {
                        synchronized (timings) {
                            timings.add(info);
                        }
                    }
                }

                // When a DecoderCallback exists the frame is not forwarded here. Otherwise target
                // is non-null at this point, because the early return above covers a null target
                // with no callback.
                if (decoderCallback == null) {
                    target.onFrame(frame);
                }
            }
        }

        /**
         * Hands out a free pooled context or creates a new one. New handles are 1-based and equal
         * to the pool size after adding, so the third context gets handle 3. Right after
         * initDecoderEglContext the code reads the thread's current EGL display, context and
         * surfaces, so it relies on that call leaving the new context current. It then unbinds the
         * context, so the caller must call makeCurrent before gen or delete. Throws
         * RuntimeException if native init fails.
         */
        public SharedEglContext obtainSharedContext() {
            synchronized (sharedContexts) {
                for (SharedEglContext item : sharedContexts) {
                    if (item.inUse) {
                        continue;
                    }
                    item.obtain();
                    return item;
                }
                int handle = sharedContexts.size() + 1;
                if (!initDecoderEglContext(handle, true)) {
                    throw new RuntimeException("failed to init shared EGLContext for handle " + handle);
                }
                SharedEglContext item = new SharedEglContext(handle,
                        EGL14.eglGetCurrentDisplay(),
                        EGL14.eglGetCurrentContext(),
                        EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW),
                        EGL14.eglGetCurrentSurface(EGL14.EGL_READ));
                sharedContexts.add(item);

                unbindDecoderEglContext(handle);
                item.obtain();
                return item;
            }
        }

        /**
         * Marks the context free for reuse, then checks that every texture and framebuffer created
         * through it was deleted. Leftovers throw IllegalStateException, but by then the context
         * is already marked free.
         */
        public void releaseSharedContext(SharedEglContext context) {
            if (context == null) {
                throw new IllegalArgumentException("null shared EGLContext");
            }
            synchronized (sharedContexts) {
                context.release();
                context.checkNoLeaks();
            }
        }

        /**
         * Written only from the EchoDelay case in dispatchEvent.
         */
        private void setEchoDelay(long echoDelayNs) {
            this.echoDelayNs.set(echoDelayNs);
        }

        public long getEchoDelay() {
            return echoDelayNs.get();
        }

        /**
         * A null result from buildPeerEvent sends nothing.
         */
        private void sendPeerEvent(String eventType, String eventMsg) {
            JSONObject event = RtcSignalingBuilder.buildPeerEvent(eventType, eventMsg);
            if (event != null) {
                ZMCAPlayerController.getInstance().nativeSendWebRTCSignalingMessage(
                        sessionId, 0, event.toString());
            }
        }

        /**
         * Local ICE candidates and the local description go to the remote side as JSON through
         * native signaling. Remote answers and candidates come back through
         * handleSignalingMessage.
         */
        @Override
        public void onIceCandidate(IceCandidate iceCandidate) {
            super.onIceCandidate(iceCandidate);
            if (iceCandidate != null) {
                JSONObject json = RtcSignalingBuilder.buildCandidate(iceCandidate);
                ZMCAPlayerController.getInstance().nativeSendWebRTCSignalingMessage(
                        sessionId, 0, json.toString());
            }
        }

        /**
         * The local description is wrapped by buildOffer, matching the offer created in
         * startPeerConnection.
         */
        @Override
        public void onLocalDescription(SessionDescription sessionDescription) {
            super.onLocalDescription(sessionDescription);
            if (sessionDescription != null) {
                JSONObject json = RtcSignalingBuilder.buildOffer(sessionDescription);
                ZMCAPlayerController.getInstance().nativeSendWebRTCSignalingMessage(
                        sessionId, 0, json.toString());
            }
        }

        /**
         * Connection lifecycle callbacks are reported to the remote side as peer events that carry
         * the state's string form; a null state sends nothing.
         */
        @Override
        public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
            super.onIceCandidatesRemoved(iceCandidates);
            sendPeerEvent("onIceCandidatesRemoved", Arrays.toString(iceCandidates));
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            super.onConnectionChange(newState);
            if (newState != null) {
                sendPeerEvent("onConnectionChange", newState.toString());
            }
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            super.onSignalingChange(newState);
            if (newState != null) {
                sendPeerEvent("onSignalingChange", newState.toString());
            }
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            super.onIceConnectionChange(newState);
            if (newState != null) {
                sendPeerEvent("onIceConnectionChange", newState.toString());
            }
        }

        @Override
        public void onPeerConnectionClosed() {
            super.onPeerConnectionClosed();
            sendPeerEvent("onPeerConnectionClosed", null);
        }

        @Override
        public void onPeerConnectionError(String errMessage) {
            super.onPeerConnectionError(errMessage);
            sendPeerEvent("onPeerConnectionError", errMessage);
        }

        @Override
        public void onDecodeVideoFrame(long timestamp, boolean isKeyFrame) {
        }

        /**
         * Pulls inbound video RTP counters from each report. Each member is type-checked:
         * BigInteger for byte counts, Integer for framesReceived, Long for framesDecoded and
         * Double for the rest. A missing value or one of another type falls back to 0 with an
         * error log. reportStatistics runs once per report even when no matching entry was found.
         */
        @Override
        public void onPeerConnectionStatsReady(RTCStatsReport report) {
            Map<String, RTCStats> statsMap = report.getStatsMap();
            if (statsMap == null) {
                return;
            }
            for (RTCStats stats : statsMap.values()) {
                if ("inbound-rtp".equals(stats.getType()) && stats.getId().contains("RTCInboundRTPVideoStream")) {
                    Map<String, Object> members = stats.getMembers();
                    Object bytesValue = members.get("bytesReceived");
                    long bytesReceived;
                    if (bytesValue instanceof BigInteger) {
                        bytesReceived = ((BigInteger) bytesValue).longValue();
                    } else {
                        Log.e(TAG, "failed to get bytesReceived from stat");
                        bytesReceived = 0;
                    }
                    Object headerBytesValue = members.get("headerBytesReceived");
                    long headerBytesReceived;
                    if (headerBytesValue instanceof BigInteger) {
                        headerBytesReceived = ((BigInteger) headerBytesValue).longValue();
                    } else {
                        Log.e(TAG, "failed to get headerBytesReceived from stat");
                        headerBytesReceived = 0;
                    }
                    Object framesReceivedValue = members.get("framesReceived");
                    long framesReceived;
                    if (framesReceivedValue instanceof Integer) {
                        framesReceived = ((Integer) framesReceivedValue).longValue();
                    } else {
                        Log.e(TAG, "failed to get framesReceived from stat");
                        framesReceived = 0;
                    }
                    Object framesDecodedValue = members.get("framesDecoded");
                    long framesDecoded = 0;
                    if (framesDecodedValue instanceof Long) {
                        framesDecoded = (Long) framesDecodedValue;
                    } else {
                        Log.e(TAG, "failed to get framesDecoded from stat");
                    }
                    Object jitterBufferDelayValue = members.get("jitterBufferDelay");
                    double jitterBufferDelay;
                    if (jitterBufferDelayValue instanceof Double) {
                        jitterBufferDelay = (Double) jitterBufferDelayValue;
                    } else {
                        Log.e(TAG, "failed to get jitterBufferDelay from stat");
                        jitterBufferDelay = 0.0;
                    }
                    Object framesPerSecondValue = members.get("framesPerSecond");
                    double framesPerSecond;
                    if (framesPerSecondValue instanceof Double) {
                        framesPerSecond = (Double) framesPerSecondValue;
                    } else {
                        Log.e(TAG, "failed to get framesPerSecond from stat");
                        framesPerSecond = 0.0;
                    }
                    // Only a positive delta feeds the receive counter, so a value read as 0 or a
                    // counter that went down never produces the negative increment
                    // FpsCounter.update rejects.
                    long lastFramesReceived = inboundStats.framesReceived;
                    if (framesReceived > lastFramesReceived) {
                        frameProxy.onFramesReceived((int) (framesReceived - lastFramesReceived));
                    }
                    inboundStats.update(bytesReceived, headerBytesReceived, framesReceived, framesDecoded,
                            jitterBufferDelay, framesPerSecond);
                    Log.d(TAG, "" + inboundStats);
                }
            }
            frameProxy.reportStatistics(sessionId);
        }

        /**
         * Handles incoming signaling. An answer sets the remote description, and a candidate adds
         * a remote ICE candidate. A statinfo message reports bweo as an int bandwidth estimate and
         * networkjitter as JSON to the listener. Other types and messages without a payload are
         * ignored, and any exception during parsing or handling is caught and logged. peerClient
         * is set in startPeerConnection, which createSession runs right after registering the
         * session.
         */
        private void handleSignalingMessage(int reversedX, String jsonString) {
            Log.d(TAG, "onWebRTCSignalingMessage: flag " + reversedX + ", msg " + jsonString);
            if (TextUtils.isEmpty(jsonString)) {
                return;
            }
            try {
                JSONObject signaling = new JSONObject(jsonString);
                String type = signaling.optString("type");
                JSONObject payload = signaling.optJSONObject("payload");
                if ("answer".equals(type) && payload != null) {
                    SessionDescription sdp = RtcSignalingBuilder.toSdp(payload);
                    if (sdp != null) {
                        peerClient.setRemoteDescription(sdp);
                    }
                } else if ("candidate".equals(type) && payload != null) {
                    IceCandidate candidate = RtcSignalingBuilder.toCandidate(payload);
                    if (candidate != null) {
                        peerClient.addRemoteIceCandidate(candidate);
                    }
                }
                else if ("statinfo".equals(type) && payload != null){
                    // NaN marks a missing value, so a bweo of 0 is still reported. The int cast
                    // truncates, so 1234.9 becomes 1234.
                    double bwe = payload.optDouble("bweo", Double.NaN);
                    if(!Double.isNaN(bwe)){
                        listener.onRtcStatsupdate((int)bwe);
                    }
                    JSONObject jitter = payload.optJSONObject("networkjitter");
                    if(jitter != null){
                        listener.onRtcNetworkJitter(jitter);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "failed to parse signaling json message:" + e.toString());
            }
        }

        /**
         * Builds the WebRTC client with the session's webRtcArgs and the opus codec. It creates a
         * factory, then a peer connection whose only sink is frameProxy, then the offer, and
         * finally enables stats events with 1000. With enableJitterBuffer true, a DecoderCallback
         * is created first and passed in the parameters, which moves presentation timing from
         * FrameProxy to the decoder-callback path.
         */
        void startPeerConnection(boolean enableJitterBuffer) {
            if (!params.isWebRtcSession()) {
                return;
            }
            if (enableJitterBuffer) {
                decoderCallback = new DecoderCallback();
            }
            RtcPeerConnectionClient.PeerConnectionParameters parameters = new RtcPeerConnectionClient.PeerConnectionParameters(
                    true, true, false,
                    params.webRtcArgs,
                    true, true, 0,
                    "opus",
                    false, false, false,
                    decoderCallback,
                    false, null
            );
            peerClient = new RtcPeerConnectionClient(appContext, EglBase.create(), parameters, this);
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            options.networkIgnoreMask = 1 << 4;
            // Encryption is disabled exactly when the session lacks the encrypted-frame flag,
            // mirroring the connencrypt signal added in createSession.
            options.disableEncryption = !params.isEncrypted();
            peerClient.createPeerConnectionFactory(options);
            peerClient.createPeerConnection(Arrays.asList(frameProxy), null);
            // The offer must come after createPeerConnection. The resulting local description
            // reaches onLocalDescription and is sent through native signaling.
            peerClient.createOffer();
            peerClient.enableStatsEvents(true, 1000);
        }

        /**
         * Dispatch events to listener.
         * @return any object be returned from listener
         */
        public Object dispatchEvent(int eventType, Object[] eventArgs) {
            // With no listener every event, including WebRTC signaling, is dropped and null is
            // returned. Arguments are unboxed by position, so a wrong type from native code throws
            // ClassCastException. The finally block logs any dispatch that takes 10 ms or more,
            // including one that throws.
            if (listener == null) {
                return null;
            }
            long start = System.currentTimeMillis();
            try {
                switch (EventType.fromCode(eventType)) {
                    case SessionConnected:
                        return listener.onSessionConnected(
                                (int) eventArgs[0],
                                (String) eventArgs[1]);
                    case SessionFrame:
                        // SessionFrame arrives in two shapes. An Integer third argument means a
                        // texture id plus a timestamp; anything else is treated as a byte array.
                        if (eventArgs[2] instanceof Integer) {
                            return listener.onSessionFrame(
                                    (int) eventArgs[0],
                                    (int) eventArgs[1],
                                    (int) eventArgs[2],
                                    (long) eventArgs[3]);
                        } else {
                            return listener.onSessionFrame(
                                    (int) eventArgs[0],
                                    (int) eventArgs[1],
                                    (byte[]) eventArgs[2]);
                        }
                    case EchoDelay:
                        // The delay is stored before the listener sees it, so frame timing already
                        // uses the new value while the listener runs.
                        setEchoDelay((long) eventArgs[1]);
                        return listener.onEchoDelay(
                                (int) eventArgs[0],
                                (long) eventArgs[1]);
                    case SensorOp:
                        return listener.onSensorOp(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (int) eventArgs[2],
                                (int) eventArgs[3]);
                    case LocationUpdateOp:
                        return listener.onLocationUpdateOp(
                                (boolean) eventArgs[0],
                                (long) eventArgs[1]);
                    case PackageNotificationOp:
                        return listener.onPackageNotificationOp(
                                (String) eventArgs[0],
                                (int) eventArgs[1],
                                (int) eventArgs[2],
                                (String[]) eventArgs[3]);
                    case AudioRecordOp:
                        return listener.onAudioRecordOp(
                                (boolean) eventArgs[0]);
                    case CameraOp:
                        return listener.onCameraOp(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (String) eventArgs[2]);
                    case ImeShowOp:
                        return listener.onImeShowOp(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (int) eventArgs[2],
                                (int) eventArgs[3]);
                    case AudioFrame:
                        return listener.onAudioFrame(
                                (byte[]) eventArgs[0],
                                (boolean) eventArgs[1]);
                    case StartActivityUri:
                        return listener.onStartActivityUri(
                                (String) eventArgs[0],
                                (String) eventArgs[1],
                                (String) eventArgs[2],
                                (String) eventArgs[3]);
                    case RemoteVideoDecoderOp:
                        return listener.onRemoteVideoDecoderOp(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (int) eventArgs[2],
                                (long) eventArgs[3],
                                (byte[]) eventArgs[4]);
                    case RemoteCameraPreviewOp:
                        return listener.onRemoteCameraPreviewOp(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (int) eventArgs[2],
                                (long) eventArgs[3],
                                (byte[]) eventArgs[4]);
                    case RemoteVideoEncoderOp:
                        return listener.onRemoteVideoEncoderOp(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (int) eventArgs[2],
                                (long) eventArgs[3],
                                (long) eventArgs[4],
                                (byte[]) eventArgs[5]);
                    case RemoteStorageMediaFileOp:
                        return listener.onRemoteStorageMediaFileOp(
                                (String) eventArgs[0],
                                (int) eventArgs[1],
                                (byte[]) eventArgs[2],
                                (int) eventArgs[3],
                                (long) eventArgs[4]);
                    case SimpleClipDataOp:
                        return listener.onSimpleClipDataOp(
                                (String) eventArgs[0]);
                    case VideoAudioUrl:
                        return listener.onVideoAudioUrl(
                                (String) eventArgs[0],
                                (String)eventArgs[1]);
                    case RemoteSingleDocViewSessionStartOp:
                        return listener.onRemoteSingleDocViewSessionStartOp(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (String) eventArgs[2],
                                (long) eventArgs[3],
                                (String)eventArgs[4]);
                    case RemoteDocDataOp:
                        return listener.onRemoteDocData(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (long) eventArgs[2],
                                (boolean) eventArgs[3],
                                (byte[]) eventArgs[4]);
                    case UploadFileSessionEndOp:
                        return listener.onUploadFileSessionEndOp(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (String) eventArgs[2]);
                    case UploadFileAckOp:
                        return listener.onUploadFileAckOp(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (long) eventArgs[2],
                                (int) eventArgs[3],
                                (String) eventArgs[4]);
                    case NotifyActivityLifecycleOp:
                        return listener.onNotifyActivityLifecycle(
                                (int) eventArgs[0],
                                (String) eventArgs[1]);
                    case AudioDeviceRoute:
                        return listener.onAudioDeviceRoute(
                                (int) eventArgs[0]);
                    case AppMessageReport:
                        return listener.onAppMessageReport(
                                (String) eventArgs[0],
                                (String) eventArgs[1],
                                (String) eventArgs[2]);
                    case DisplayConfigChanged:
                        // The adjuster argument is null on this native path; DecoderCallback
                        // passes itself when it raises the same callback.
                        return listener.onDisplayConfigChanged(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (String) eventArgs[2],
                                (int) eventArgs[3],
                                null);
                    case VideoFrame:
                        return listener.onVideoFrame(
                                (byte[]) eventArgs[0],
                                (boolean) eventArgs[1],
                                (boolean) eventArgs[2],
                                (long) eventArgs[3],
                                (long) eventArgs[4],
                                (long) eventArgs[5]);
                    case UiAutomationOp:
                        // Throws instead of returning, so the native caller gets an exception; the
                        // finally block still logs the timing.
                        throw new IllegalStateException("UiAutomation isn't enabled");
                    case AudioOutputConfigChanged:
                        return listener.onAudioOutputConfigChanged(
                                (String) eventArgs[0]);
                    case StartActivityForResult:
                        return listener.onStartActivityForResult(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (String) eventArgs[2],
                                (String) eventArgs[3]);
                    case RxPktStatsUpdate:
                        return listener.onRxPktStatsUpdate(
                                (int) eventArgs[0],
                                (int) eventArgs[1],
                                (int) eventArgs[2],
                                (int) eventArgs[3]);
                    case WebRTCSignaling:
                        // Signaling is handled inside the session and never goes to the listener
                        // directly.
                        handleSignalingMessage((int) eventArgs[0], (String) eventArgs[1]);
                        return null;
                    case SetDisplayBrightness:
                        return listener.onSetDisplayBrightness(
                                (int) eventArgs[0]);
                    case NetworkError:
                        return listener.onNetworkError((String) eventArgs[0]);
                }
            } finally {
                long elapsed = System.currentTimeMillis() - start;
                if (elapsed >= 10) {
                    Log.w(TAG, "dispatchEvent: event=" + EventType.fromCode(eventType) + " took " + elapsed + "ms");
                }
            }
            // Reached for the none event, that is, for codes fromCode does not know.
            return null;
        }

        /**
         * The public send, update and query methods below are one-line forwards to the singleton's
         * natives with this session's id as the first argument.
         */
        public void waitRemoteFenceSync(long glSync) {
            ZMCAPlayerController.getInstance().nativeWaitRemoteFenceSync(sessionId, glSync);
        }

        public void waitLocalFenceSync(long glSync, boolean restore) {
            ZMCAPlayerController.getInstance().nativeWaitLocalFenceSync(sessionId, glSync, restore);
        }

        /**
         * isSendEvnet is passed as the native flush argument.
         */
        public void sendAudioRecordFrame(boolean isSendEvnet, byte[] cdrPdu) {
            ZMCAPlayerController.getInstance().nativeSendAudioRecordFrame(sessionId, isSendEvnet, cdrPdu);
        }

        public void sendQosEvent(int lastFrameId, int consumeTime, int dropFrames) {
            ZMCAPlayerController.getInstance().nativeSendQosEvent(
                    sessionId, lastFrameId, consumeTime, dropFrames);
        }

        public void sendSimpleClipDataEvent(String paste) {
            ZMCAPlayerController.getInstance().nativeSendSimpleClipDataEvent(sessionId, paste);
        }

        public void sendCameraJpegFrame(int receiverId, byte[] jpegBytes) {
            ZMCAPlayerController.getInstance().nativeSendCameraJpegFrame(sessionId, receiverId, jpegBytes);
        }

        public void sendSensorEvent(int sensorType, int sensorPathIdx, int accuracy, long captureTimeNs, float[] sensorValues) {
            ZMCAPlayerController.getInstance().nativeSendSensorEvent(sessionId, sensorType, sensorPathIdx, accuracy, captureTimeNs, sensorValues);
        }

        public void sendLocationEvent(String provider,
                                      double lat,
                                      double lng,
                                      float accuracy,
                                      long captureTimeMs,
                                      long captureTimeNs,
                                      double altitude,
                                      float bearing,
                                      float speed,
                                      float speedAccuracy,
                                      float bearingAccuracy,
                                      float verticalAccuracy) {
            ZMCAPlayerController.getInstance().nativeSendLocationEvent(sessionId,
                    provider,
                    lat,
                    lng,
                    accuracy,
                    captureTimeMs,
                    captureTimeNs,
                    altitude,
                    bearing,
                    speed,
                    bearingAccuracy,
                    speedAccuracy,
                    verticalAccuracy);
        }

        public void sendCameraPreviewFrame(int receiverId, boolean isDataBorrowed, boolean isRGBA8888, byte[] yuvBytes) {
            ZMCAPlayerController.getInstance().nativeSendCameraPreviewFrame(
                    sessionId, receiverId, isDataBorrowed, isRGBA8888, yuvBytes);
        }

        public void sendRemoteVideoEncoderFrame(int fingerId, boolean isVulkan, boolean encoderType, boolean isIDR, long frameNum, byte[] encodedFrame) {
            ZMCAPlayerController.getInstance().nativeSendRemoteVideoEncoderFrame(
                    sessionId, fingerId, isVulkan, encoderType, isIDR, frameNum, encodedFrame);
        }

        public void sendRemoteVideoDecoderFrameDecoded(int fingerId, long startMs, long endMs) {
            ZMCAPlayerController.getInstance().nativeSendRemoteVideoDecoderFrameDecodedEvent(
                    sessionId, fingerId, startMs, endMs);
        }

        /**
         * Reuses the decoded-frame event: handle goes in the fingerId position, frameSeq in
         * startMs and ptsUs in endMs.
         */
        public void onFrameDecoded(int handle, int frameSeq, long ptsUs) {
            sendRemoteVideoDecoderFrameDecoded(handle, frameSeq, ptsUs);
        }

        /**
         * End of stream is reported with -1 in the startMs position and eos in endMs.
         */
        public void onOutputEos(int handle, int eos) {
            sendRemoteVideoDecoderFrameDecoded(handle, -1, eos);
        }

        public void sendRemoteVideoDecoderErrorEvent(int errno, int errMessage) {
            ZMCAPlayerController.getInstance().nativeSendRemoteVideoDecoderErrorEvent(
                    sessionId, errno, errMessage);
        }

        public void sendMotionEvent(int source, int pointerCount, int[] pointerIdentifiers, float[] pointerCoords, float[] pointerVec, int metaState) {
            ZMCAPlayerController.getInstance().nativeSendMotionEvent(sessionId, source, pointerCount,
                    pointerIdentifiers, pointerCoords, pointerVec, metaState);
        }

        public void sendKeyEvent(int akeyEvent, int androidMetaState) {
            ZMCAPlayerController.getInstance().nativeSendKeyEvent(sessionId, akeyEvent, androidMetaState);
        }

        public void sendImeEvent(int type, int[] extras) {
            ZMCAPlayerController.getInstance().nativeSendImeEvent(sessionId, type, extras);
        }

        public void sendOnActivityResult(int requestCode, int resultCode, String resultData, String intentUri) {
            ZMCAPlayerController.getInstance().nativeSendOnActivityResult(
                    sessionId, requestCode, resultCode, resultData, intentUri);
        }

        public void sendCameraCallbackMsg(int receiverId, int callbackMsgType, int callbackMsgExtra1, int callbackMsgExtra2) {
            ZMCAPlayerController.getInstance().nativeSendCameraCallbackMsg(
                    sessionId, receiverId, callbackMsgType, callbackMsgExtra1, callbackMsgExtra2);
        }

        public void updateActivityListener(int listenerType, String activities) {
            ZMCAPlayerController.getInstance().nativeUpdateActivityListener(sessionId, listenerType, activities);
        }

        public void updateAppMessageListener(String view_ids, String jsonFilter) {
            ZMCAPlayerController.getInstance().nativeUpdateAppMessageListener(sessionId, view_ids, jsonFilter);
        }

        public void updateDockerStateTimeout(int dockerStateTimeoutMs) {
            ZMCAPlayerController.getInstance().nativeUpdateDockerStateTimeout(sessionId, dockerStateTimeoutMs);
        }

        public void updateSessionDisplay(Surface previewSurface, int jpegWidth, int jpegHeight) {
            ZMCAPlayerController.getInstance().nativeUpdateSessionDisplay(sessionId, previewSurface, jpegWidth, jpegHeight);
        }

        public void startUploadFileSession(int numFiles, int[] fileIds, String[] remotePaths, long[] chunkCounts, String[] remoteShellCmds) {
            ZMCAPlayerController.getInstance().nativeStartUploadFileSession(
                    sessionId, numFiles, fileIds, remotePaths, chunkCounts, remoteShellCmds);
        }

        public void sendUploadFileData(int offset, int sizePerExtraInfo, long chunkIdx, int fileIdx, byte[] chunks) {
            ZMCAPlayerController.getInstance().nativeSendUploadFileData(
                    sessionId, offset, sizePerExtraInfo, chunkIdx, fileIdx, chunks);
        }

        public void sendCameraPreviewUrl(int receiverId, String url, byte[] cameraParametersBytes) {
            ZMCAPlayerController.getInstance().nativeSendCameraPreviewUrl(sessionId, receiverId, url, cameraParametersBytes);
        }

        /**
         * Tears down in a fixed order: shared EGL contexts, then the renderer, then the peer
         * connection (flushAndWait with 2000), and finally the native session. If any shared
         * context is still obtained, releaseSharedContexts throws before anything else is
         * released, and the session stays registered.
         */
        public void close() {
            releaseSharedContexts();
            frameProxy.releaseTarget();
            if (peerClient != null) {
                peerClient.close();
                peerClient.flushAndWait(2000);
            }
            ZMCAPlayerController.getInstance().destroySession(sessionId);
        }

        public void sendRemoteDocViewSessionEnd(int errCode, boolean released) {
            ZMCAPlayerController.getInstance().nativeSendRemoteDocViewSessionEndEvent(sessionId, errCode, released);
        }

        /**
         * Refuses to go on while any context is obtained, and logs the stack from its last obtain.
         * Each free context must have no tracked textures or framebuffers before its native
         * context is destroyed. The pool is cleared only after every context passes.
         */
        private void releaseSharedContexts() {
            synchronized (sharedContexts) {
                for (SharedEglContext item : sharedContexts) {
                    if (item.inUse) {
                        Log.w(TAG, "shared EGLContext last obtain:", item.obtainTrace);
                        throw new IllegalStateException("shared EGLContext is still in use");
                    }
                    item.checkNoLeaks();
                    destroyDecoderEglContext(item.handle);
                }
                sharedContexts.clear();
            }
        }

        public void noteNetworkChanged() {
            ZMCAPlayerController.getInstance().nativeNoteNetworkChanged(sessionId);
        }

        public long getGlRenderTotalRxGlDataBytes(int dataType) {
            return ZMCAPlayerController.getInstance().nativeGetGlRenderTotalRxGlDataBytes(sessionId, dataType);
        }

        public long getGlRenderTotalRxBytes() {
            return ZMCAPlayerController.getInstance().nativeGetGlRenderTotalRxBytes(sessionId);
        }

        public long getGlRenderTotalRxUncompressedBytes() {
            return ZMCAPlayerController.getInstance().nativeGetGlRenderTotalRxUncompressedBytes(sessionId);
        }

        public long getGlRenderTotalTxUncompressedBytes() {
            return ZMCAPlayerController.getInstance().nativeGetGlRenderTotalTxUncompressedBytes(sessionId);
        }

        /**
         * Private helpers that tie the remote-decoder natives to this session by passing sessionId
         * first; SharedEglContext calls them with its handle.
         */
        private boolean initDecoderEglContext(int handle, boolean shared) {
            return ZMCAPlayerController.getInstance().nativeInitRemoteDecoderEGLContext(sessionId,
                    handle, shared);
        }

        private int genRemoteTexture(int handle) {
            return ZMCAPlayerController.getInstance().nativeGenRemoteDecoderTexture(sessionId,
                    handle);
        }

        private void deleteRemoteTexture(int handle, int texture) {
            ZMCAPlayerController.getInstance().nativeDeleteRemoteDecoderTexture(sessionId,
                    handle, texture);
        }

        private boolean unbindDecoderEglContext(int handle) {
            return ZMCAPlayerController.getInstance().nativeUnbindRemoteDecoderEGLContext(sessionId,
                    handle);
        }

        private void deleteRemoteFramebuffer(int handle, int framebuffer) {
            ZMCAPlayerController.getInstance().nativeDeleteRemoteDecoderFramebuffer(sessionId,
                    handle, framebuffer);
        }

        private boolean destroyDecoderEglContext(int handle) {
            return ZMCAPlayerController.getInstance().nativeDestroyRemoteDecoderEGLContext(sessionId,
                    handle);
        }

        private int genRemoteFramebuffer(int handle) {
            return ZMCAPlayerController.getInstance().nativeGenRemoteDecoderFramebuffer(sessionId,
                    handle);
        }

        public void setKcpJitterBufferDelayMs(int min, int max) {
            ZMCAPlayerController.getInstance().nativeSetVideoStreamKcpJitterBufferDelayMs(sessionId, min, max);
        }

        /**
         * These getters read the latest InboundStats snapshot without locking; the values change
         * once per stats report.
         */
        public int getBitrate() {
            return inboundStats.bitrate;
        }

        public long getFramesReceived() {
            return inboundStats.framesReceived;
        }

        public double getFramesPerSecond() {
            return inboundStats.framesPerSecond;
        }

        /**
         * Does nothing for non-WebRTC sessions or on the DecoderCallback path. Otherwise the
         * argument must be a SurfaceViewRenderer, and the proxy releases its own current target
         * rather than the view passed in.
         */
        public void detachRenderer(SurfaceView renderer) {
            if (peerClient == null) {
                return;
            }
            if (decoderCallback != null) {
                return;
            }
            if (!SurfaceViewRenderer.class.isInstance(renderer)) {
                throw new IllegalArgumentException("invalid SurfaceViewRenderer");
            }
            frameProxy.releaseTarget();
        }

        /**
         * On the DecoderCallback path only the jitter delay is applied, and the view is not used.
         * Otherwise the renderer is initialized on the peer client's root EGL context with
         * aspect-fill scaling, and the proxy's jitter buffer is configured. The renderer callback
         * is installed only for a non-zero delay. rotation is a display rotation index: 1, 2 and 3
         * become 270, 180 and 90 degrees, and any other value becomes 0.
         */
        public void attachRenderer(SurfaceView renderer, int rotation, int maxDelayMs) {
            if (peerClient == null) {
                return;
            }
            if (decoderCallback != null) {
                decoderCallback.setMaxDelayMs(maxDelayMs);
                return;
            }
            if (!SurfaceViewRenderer.class.isInstance(renderer)) {
                throw new IllegalArgumentException("invalid SurfaceViewRenderer");
            }
            SurfaceViewRenderer r = (SurfaceViewRenderer) renderer;
            r.init(peerClient.getRootEglBase().getEglBaseContext(), null);
            r.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            r.setEnableHardwareScaler(false);
            int computed = 0;
            frameProxy.setMaxDelayMs(maxDelayMs);
            if (maxDelayMs != 0) {
                r.setRendererCallback(frameProxy.getRendererCallback());
            }
            switch (rotation) {
                case 1:
                    computed = 270;
                    break;
                case 2:
                    computed = 180;
                    break;
                case 3:
                    computed = 90;
                    break;
            }
            frameProxy.setTarget(r, computed);
        }

        /**
         * Inverse of the mapping in attachRenderer: 0, 90, 180 and 270 degrees map to indexes 0,
         * 3, 2 and 1. A value that is negative, above 270 or not a multiple of 90 throws; 45 is
         * one example.
         */
        private int rotationToIndex(int rotation) {
            if (rotation < 0 || rotation > 270 || rotation % 90 != 0) {
                throw new IllegalArgumentException("webRTCRotation=" + rotation);
            }
            switch (rotation) {
                case 0:
                    return 0;
                case 90:
                    return 3;
                case 180:
                    return 2;
                case 270:
                    return 1;
            }
            throw new IllegalArgumentException("webRTCRotation=" + rotation);
        }

        /**
         * A pooled decoder EGL context together with the EGL objects captured when it was created.
         * It tracks the texture and framebuffer names it hands out, so release can detect any left
         * undeleted. Gen and delete calls require this context to be current on the calling
         * thread.
         */
        public class SharedEglContext {
            public int handle;
            public EGLDisplay display;
            public EGLContext context;
            public EGLSurface drawSurface;
            public EGLSurface readSurface;
            private final ArrayList<Integer> textureHandles = new ArrayList<>();
            private final ArrayList<Integer> framebufferHandles = new ArrayList<>();
            /**
             * Set by obtain and cleared by release; the Session pool reads it under the
             * sharedContexts lock.
             */
            private boolean inUse = false;
            /**
             * Stack captured at the last obtain, logged when close finds the context still in use.
             */
            private Throwable obtainTrace;

            public SharedEglContext(int handle, EGLDisplay display, EGLContext context, EGLSurface drawSurface, EGLSurface readSurface) {
                this.handle = handle;
                this.display = display;
                this.context = context;
                this.drawSurface = drawSurface;
                this.readSurface = readSurface;
            }

            @Override
            public String toString() {
                return "SharedEglContext{" +
                        "mHandle=" + handle +
                        ", mEGLDisplay=" + display +
                        ", mEGLContext=" + context +
                        ", mEGLDrawSurface=" + drawSurface +
                        ", mEGLReadSurface=" + readSurface +
                        '}';
            }

            private void checkNoLeaks() {
                synchronized (this) {
                    if (!textureHandles.isEmpty() || !framebufferHandles.isEmpty()) {
                        throw new IllegalStateException("resource leak detected in " + this);
                    }
                }
            }

            /**
             * A second obtain without a release throws, so this method never hands the context to
             * two owners at once.
             */
            public void obtain() {
                if (inUse) {
                    throw new IllegalStateException("obtain while already in use");
                }
                inUse = true;
                obtainTrace = new Throwable("obtain");
            }

            /**
             * Checks neither the owner nor the EGL binding; unbinding is a separate call.
             */
            public void release() {
                inUse = false;
            }

            /**
             * Compares against the context current on the calling thread, so gen or delete before
             * makeCurrent throws IllegalStateException.
             */
            private void checkCurrentContext() {
                if (!Objects.equals(EGL14.eglGetCurrentContext(), context)) {
                    throw new IllegalStateException("Invalid EGLContext");
                }
            }

            public int genTexture() {
                checkCurrentContext();
                int texture = genRemoteTexture(handle);
                synchronized (this) {
                    textureHandles.add(texture);
                }
                return texture;
            }

            /**
             * Deletes the texture natively first, then removes the name from tracking. The Integer
             * cast makes ArrayList remove by value rather than by index.
             */
            public void deleteTexture(int texture) {
                checkCurrentContext();
                deleteRemoteTexture(handle, texture);
                synchronized (this) {
                    textureHandles.remove((Integer)texture);
                }
            }

            public int genFramebuffer() {
                checkCurrentContext();
                int framebuffer = genRemoteFramebuffer(handle);
                synchronized (this) {
                    framebufferHandles.add(framebuffer);
                }
                return framebuffer;
            }

            public void deleteFramebuffer(int framebuffer) {
                checkCurrentContext();
                deleteRemoteFramebuffer(handle, framebuffer);
                synchronized (this) {
                    framebufferHandles.remove((Integer)framebuffer);
                }
            }

            /**
             * Binds this context with the draw and read surfaces captured at creation; an EGL
             * failure throws.
             */
            public void makeCurrent() {
                if (!EGL14.eglMakeCurrent(display, drawSurface, readSurface, context)) {
                    throw new IllegalStateException("bind shared EGLContext to current thread failed!");
                }
            }

            /**
             * Leaves the calling thread with no current context or surfaces; an EGL failure
             * throws.
             */
            public void unbind() {
                if (!EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)) {
                    throw new IllegalStateException("unbind shared EGLContext from current thread failed!");
                }
            }
        }

        /**
         * Per-frame data that onDecodeFrame queues and adjustFramePresentTime consumes. captureMs
         * is the key used to match them. arrivalMs holds the jitter start time computed in
         * onDecodeFrame, which is 0 without a jitter buffer or timing info. hasTiming tells
         * whether the encoded image carried timing info.
         */
        private static class FrameInfo {
            boolean hasTiming;
            long captureMs;
            long arrivalMs;
            long captureNs;
            FrameInfo(boolean hasTiming, long captureMs, long arrivalMs, long captureNs) {
                this.hasTiming = hasTiming;
                this.captureMs = captureMs;
                this.arrivalMs = arrivalMs;
                this.captureNs = captureNs;
            }
        }

        /**
         * Placeholder buffer that carries only dimensions, used for the frame reported back to the
         * decoder callback. toI420 returns null, cropAndScale returns this buffer unchanged, and
         * retain and release do nothing because there is no pixel data.
         */
        private static class DummyBuffer implements VideoFrame.Buffer {
            private final int width;
            private final int height;

            DummyBuffer(int width, int height) {
                this.width = width;
                this.height = height;
            }
            @Override
            public int getBufferType() {
                return 0;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public VideoFrame.I420Buffer toI420() {
                Log.w(TAG, "DummyBufferImpl.toI420() not supported");
                return null;
            }

            @Override
            public void retain() {

            }

            @Override
            public void release() {

            }

            @Override
            public VideoFrame.Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight) {
                Log.w(TAG, "DummyBufferImpl.cropAndScale() not supported");
                return this;
            }
        }

        /**
         * Used for direct video. WebRTC gives each encoded frame to onDecodeFrame, which queues a
         * FrameInfo and passes the bytes to the listener's onVideoFrame. The listener, which
         * received this object as its FramePresentAdjuster, later calls adjustFramePresentTime;
         * that call applies the jitter buffer and reports a decoded frame to the decoder callback.
         * pendingFrames is the shared queue and is guarded by its own lock.
         */
        private class DecoderCallback implements FramePresentAdjuster, VideoDecoder.Callback2 {
            private String mime = null;
            private int width = 0;
            private int height = 0;
            private int rotation = 0;
            private VideoDecoder.Callback callback;
            private final FixedSizeQueue<Long> frameIds = new FixedSizeQueue<>(10);
            private JitterBuffer jitterBuffer;
            private final List<FrameInfo> pendingFrames = new LinkedList<>();

            /**
             * The caller must hold the pendingFrames lock. Drops queued frames older than
             * captureMs, then returns the head if its time matches exactly. For example, with
             * capture times 100, 133 and 166 and captureMs 133, 100 is dropped, 133 is returned
             * and 166 stays. If 133 were missing, 100 would still be dropped and null returned.
             */
            private FrameInfo pollFrame(long captureMs) {
                while (!pendingFrames.isEmpty() && pendingFrames.get(0).captureMs < captureMs) {
                    Log.w(TAG, "Remove obsolete frame, timestamp " + pendingFrames.get(0).captureMs + ", current " + captureMs);
                    pendingFrames.remove(0);
                }

                if (!pendingFrames.isEmpty() && pendingFrames.get(0).captureMs == captureMs) {
                    return pendingFrames.remove(0);
                } else {
                    return null;
                }
            }

            private void enqueueFrame(FrameInfo info) {
                synchronized (pendingFrames) {
                    pendingFrames.add(info);
                }
            }

            /**
             * Same rules as FrameProxy.setMaxDelayMs: 0 is ignored, a negative value throws, and
             * anything above 100 is clamped to 100.
             */
            public void setMaxDelayMs(int delayMs) {
                if (delayMs == 0) {
                    return;
                }
                if (delayMs < 0) {
                    throw new IllegalArgumentException("maxDelayMs=" + delayMs);
                }
                int maxAllowMs = 100;
                if (delayMs > maxAllowMs) {
                    Log.w(TAG, "maxDelayMs=" + delayMs + ", limit to maxAllowMs=" + maxAllowMs);
                    delayMs = maxAllowMs;
                }
                synchronized (pendingFrames) {
                    Log.d(TAG, "create WebRTC jitter buffer with max delayMs=" + delayMs);
                    jitterBuffer = new JitterBuffer(delayMs);
                }
            }

            /**
             * Stores the stream's format and the callback that adjustFramePresentTime later uses,
             * then announces the display config with this object as the adjuster. The rotation
             * index reported is that of the rotation field, which is 0 until a frame changes it.
             */
            @Override
            public boolean onDecoderInit(VideoDecoder decoder, String mineType, int width, int height, VideoDecoder.Callback callback) {
                this.width = width;
                this.height = height;
                this.mime = mineType;
                this.callback = callback;
                Log.i(TAG, "onDecoderInit mime=" + mineType + ", width=" + width + ", height=" + height);
                listener.onDisplayConfigChanged(this.width, this.height,
                        this.mime, rotationToIndex(this.rotation), this);
                return true;
            }

            /**
             * Runs for each encoded frame. It first updates the stream config if needed, then
             * queues the frame's timing key and finally hands the encoded bytes to the listener.
             */
            @Override
            public void onDecodeFrame(VideoDecoder decoder, EncodedImage encodedImage, VideoDecoder.DecodeInfo decodeInfo) {
                boolean configChanged = false;
                // A change is noted only when the encoded area is positive, so a frame reporting 0
                // x 720 keeps the current config.
                if (encodedImage.encodedWidth * encodedImage.encodedHeight > 0 &&
                        (width != encodedImage.encodedWidth ||
                                height != encodedImage.encodedHeight ||
                                rotation != encodedImage.rotation)) {
                    Log.i(TAG, "video config changed from {width=" + width + ", height=" + height + ", rotation=" + rotation
                    + "} to {width=" + encodedImage.encodedWidth + ", height=" + encodedImage.encodedHeight + ", rotation=" + encodedImage.rotation + "}");
                    configChanged = true;
                    width = encodedImage.encodedWidth;
                    height = encodedImage.encodedHeight;
                    rotation = encodedImage.rotation;
                }
                if (configChanged) {
                    listener.onDisplayConfigChanged(width, height, mime, rotationToIndex(rotation), this);
                }

                VideoFrameTimingInfo timingInfo = encodedImage.frameTimingInfo;
                long nowMs = System.currentTimeMillis();
                long arrivalMs = SystemClock.uptimeMillis();
                long jitterMs = 0;
                // Computed the same way as in FrameProxy.onFrame. It stays 0 without a jitter
                // buffer or timing info, and adjustFramePresentTime uses it only when hasTiming is
                // true.
                if (jitterBuffer != null && timingInfo != null) {
                    jitterMs = System.nanoTime() / 1000000 - (nowMs -(timingInfo.captureTimeMs + getEchoDelay()));
                }

                FrameInfo frameInfo;
                if (timingInfo != null) {
                    // With timing info the queue key is timingInfo.captureTimeMs; otherwise it is
                    // the encoded image's own captureTimeMs. The listener must pass back the same
                    // value as timestamps[0], or pollFrame finds nothing.
                    frameInfo = new FrameInfo(true, timingInfo.captureTimeMs, jitterMs, encodedImage.captureTimeNs);
                } else {
                    frameInfo = new FrameInfo(false, encodedImage.captureTimeMs, jitterMs, encodedImage.captureTimeNs);
                }
                enqueueFrame(frameInfo);

                // Empty buffers are queued but not delivered. mark and reset around the copy put
                // the buffer position back where it was, so the encoded image is unchanged for the
                // next reader.
                if (encodedImage.buffer.remaining() != 0) {
                    byte[] frame = new byte[encodedImage.buffer.remaining()];
                    ((Buffer) encodedImage.buffer).mark();
                    encodedImage.buffer.get(frame);
                    ((Buffer) encodedImage.buffer).reset();
                    if (timingInfo != null) {
                        // Maps the uptime receive time to the wall clock: nowMs - (arrivalMs -
                        // receiveFinishMs). For example, wall 10,000, uptime 600 and receive 580
                        // give 9,980.
                        long realKey = nowMs - (arrivalMs - timingInfo.receiveFinishMs);
                        listener.onVideoFrame(frame, false, false, timingInfo.captureTimeMs,
                                timingInfo.pacerExitMs, realKey);
                    } else {
                        // Without timing info the receive time is reported as the current time
                        listener.onVideoFrame(frame, false, false,
                                encodedImage.captureTimeMs,
                                encodedImage.captureTimeMs,
                                nowMs);
                    }
                }
            }

            /**
             * Input is {captureMs, decodeTimeMs}. On return, index 0 holds the present time in
             * System.nanoTime milliseconds: either now or a later jitter-buffer time. If no queued
             * frame matches, index 0 is now, true is returned and no decoded frame is reported.
             * Otherwise a dimension-only frame carrying the queued captureNs goes to
             * callback.onDecodedFrame along with the decode time. The method returns true on every
             * path.
             */
            @Override
            public boolean adjustFramePresentTime(long[] timestamps) {
                boolean applyToPresent = true;
                long captureMs = timestamps[0];
                int decodeTimeMs = (int)timestamps[1];
                FrameInfo info;
                synchronized (pendingFrames) {
                    long nowMs = System.nanoTime() / 1000000;
                    timestamps[0] = nowMs;
                    info = pollFrame(captureMs);
                    if (info == null) {
                        Log.w(TAG, "no info exist for timestamp " + captureMs);
                        return true;
                    }
                    long frameStartMs = info.arrivalMs;
                    if (jitterBuffer != null) {
                        if (info.hasTiming) {
                            long jitterMs = jitterBuffer.getPresentTimeMs(frameStartMs, nowMs);
                            Log.d(TAG,
                                    ", frameStartMs=" + frameStartMs
                                            + ", framePresentTimeMs=" + nowMs
                                            + ", framePresentTimeMsWithJitterBuffer=" + jitterMs
                                            + ", delayMs=" + (jitterMs > nowMs ? jitterMs - frameStartMs : nowMs - frameStartMs)
                                            + ", waitMs=" + (jitterMs - nowMs));
                            if (jitterMs > nowMs) {
                                timestamps[0] = jitterMs; // adjust to specific timestamp
                            }
                        } else {
                            Log.w(TAG, "no valid frame start time exist, ignore jitter buffer wait");
                        }
                    }
                }
                // Runs outside the pendingFrames lock. width, height and rotation are the values
                // as of the latest config change.
                VideoFrame frame = new VideoFrame(new DummyBuffer(width, height), rotation, info.captureNs);
                callback.onDecodedFrame(frame, decodeTimeMs, null);
                return applyToPresent;
            }
        }
    }

    /**
     * Mutable set of session settings that createSession reads. sessionFlags is a bit set edited
     * through setFlagN helpers, where N is the bit value; for example, setFlag1024 toggles 0x400.
     * For WebRTC sessions, createSession rewrites some of these fields.
     */
    public static class SessionParams {
        public SessionParams() {
        }

        /**
         * Sets or clears the given bits without touching the others; for example, clearing 0x100
         * from 0x1F00 gives 0x1E00.
         */
        private void setFlagBits(int bit, boolean set) {
            if (set) {
                sessionFlags |= bit;
            } else {
                sessionFlags &= ~bit;
            }
        }

        /**
         * True only when every bit of the mask is set; for example, mask 0x3 against flags 0x1
         * gives false.
         */
        private boolean hasFlagBits(int bit) {
            return ((sessionFlags & bit) == bit);
        }

        public void setFlag1(boolean value) {
            setFlagBits(0x1, value);
        }

        public void setFlag2(boolean value) {
            setFlagBits(0x2, value);
        }

        public void setFlag4(boolean value) {
            setFlagBits(0x4, value);
        }

        public void setFlag8(boolean value) {
            setFlagBits(0x8, value);
        }

        public void setFlag128(boolean value) {
            setFlagBits(0x80, value);
        }

        public void setFlag256(boolean value) {
            setFlagBits(0x100, value);
        }

        public void setFlag512(boolean value) {
            setFlagBits(0x200, value);
        }

        public void setFlag1024(boolean value) {
            setFlagBits(0x400, value);
        }

        public void setFlag2048(boolean value) {
            setFlagBits(0x800, value);
        }

        public void setFlag4096(boolean value) {
            setFlagBits(0x1000, value);
        }

        public void setFlag8192(boolean value) {
            setFlagBits(0x2000, value);
        }

        public void setFlag16384(boolean value) {
            setFlagBits(0x4000, value);
        }

        /**
         * Native code receives the value, not the ordinal, so the numbers must match the native
         * side. SessionParams defaults to VideoOnSocket.
         */
        public enum VideoMode {
            Disabled(0),
            VideoOnSocket(2), // default
            VideoDrop(3),
            VideoWebRTC(4);
            private final int value;

            VideoMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }

        /**
         * Synchronized, and writes Disabled back into the field when it was null, so a null mode
         * is sent as 0 and stays Disabled afterwards.
         */
        synchronized int getVideoModeValue() {
            if (videoMode == null) {
                videoMode = VideoMode.Disabled;
            }
            return videoMode.getValue();
        }

        /**
         * Either WebRTC video or WebRTC audio makes this a WebRTC session, which triggers the
         * serverIp requirement in createSession.
         */
        boolean isWebRtcSession() {
            return videoMode == VideoMode.VideoWebRTC || audioMode == AudioMode.AudioWebRTC;
        }

        /**
         * Direct video needs both WebRTC video mode and the webRtcVideoDirect switch; it decides
         * whether a DecoderCallback is used.
         */
        boolean isWebRtcVideoDirect() {
            return videoMode == VideoMode.VideoWebRTC && webRtcVideoDirect;
        }

        /**
         * Checks the 0x10000 bit; createSession and startPeerConnection both read it to decide
         * about encryption.
         */
        boolean isEncrypted() {
            return hasFlagBits(
                    SessionParams.SESSION_FLAG_ENCRYPTED_FRAME_TRANSFER);
        }

        public enum AudioMode {
            Disabled(0),
            AudioOnSocket(2), // default
            AudioDrop(3),
            AudioWebRTC(4);
            private final int value;

            AudioMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }

        /**
         * Same rule as getVideoModeValue: a null mode is stored and sent as Disabled (0).
         */
        synchronized int getAudioModeValue() {
            if (audioMode == null) {
                audioMode = AudioMode.Disabled;
            }
            return audioMode.getValue();
        }

        public String host;
        public int port;
        public String name;
        public int inetDomain;
        public int inetType;
        public int inetProtocol;
        public int inetAddress;
        public String transportAudioMime;
        public String transportVideoMime;
        public int sessionFlags;
        public VideoMode videoMode = VideoMode.VideoOnSocket;
        public AudioMode audioMode = AudioMode.AudioOnSocket;
        public List<SensorInfo> sensorInfos;
        public List<CameraInfo> cameraInfos;
        public String localDockerDir;
        public String localAppDir;
        public int localDockerEnableOffset;
        public String reservedString;
        public String interDockerIp;
        public int interDockerPort;
        public Size displaySize;
        public VideoEncConfig videoEncConfig;
        public List<String> extraNativeArgs;
        public List<String> webRtcArgs;
        public int remoteStorageMode;
        public int networkType;
        public int sessionMode;
        public List<String> envs;
        public boolean webRtcVideoDirect;
        public String serverIp;
        public int optMode;
        public int optFeatures;
        /**
         * Non-zero by default, so the videostartbitfactor signal is sent for WebRTC sessions
         * unless the factor is set to 0.
         */
        public float videoStartBitFactor = 1.0f;
        public int width, height, densityDpi, displayFps, bufferSize, transportType, audioOptions;
        public int jitterBufferMode, jitterBufferMaxDelay, fixedVideoDimension, videoStreamEncCfg;
        public String homePackage, launchArgs, extraGuestOptions, glDataCacheDir, guestEnv, dnsServers;
        public Size intervalRange;
        public List<String> audioCodecs, videoCodecs;
        /**
         * SESSION_FLAG_ bits are tested in sessionFlags, while FLAG_OPTIMIZATION_FEATURE_ bits are
         * tested in sessionMode.
         */
        public static final int SESSION_FLAG_ENCRYPTED_FRAME_TRANSFER = 0x10000;
        public final static int FLAG_OPTIMIZATION_FEATURE_ENABLE_ZERORENDER  = 0x01;
        public final static int SESSION_FLAG_ENABLE_WEBRTC_BWEIMPROVE = 0x08000;

        /**
         * Copy of an Android Sensor's description, serialized as JSON for native code.
         */
        public static class SensorInfo {
            private String name;
            private String vendor;
            private int version;
            private int handle;
            private int type;
            private float maximumRange;
            private float resolution;
            private float power;
            private int minDelay;
            private int fifoReservedEventCount;
            private int fifoMaxEventCount;
            private String stringType;
            private int maxDelay;

            /**
             * The caller supplies handle; it is not read from the sensor. stringType and maxDelay
             * are filled only on API 21 and above; below that they stay null and 0.
             */
            public static SensorInfo fromSensor(Sensor src, int handle) {
                SensorInfo dst = new SensorInfo();
                dst.name = src.getName();
                dst.vendor = src.getVendor();
                dst.version = src.getVersion();
                dst.handle = handle;
                dst.type = src.getType();
                dst.maximumRange = src.getMaximumRange();
                dst.resolution = src.getResolution();
                dst.power = src.getPower();
                dst.minDelay = src.getMinDelay();
                dst.fifoReservedEventCount = src.getFifoReservedEventCount();
                dst.fifoMaxEventCount = src.getFifoMaxEventCount();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dst.stringType = src.getStringType();
                    dst.maxDelay = src.getMaxDelay();
                }
                return dst;
            }

            /**
             * Keys are snake_case. JSONObject.put with a null value removes the key, so a null
             * stringType leaves string_type out of the JSON.
             */
            public JSONObject toJson() throws JSONException {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", name);
                jsonObject.put("vendor", vendor);
                jsonObject.put("version", version);
                jsonObject.put("handle", handle);
                jsonObject.put("type", type);
                jsonObject.put("maximum_range", maximumRange);
                jsonObject.put("resolution", resolution);
                jsonObject.put("power", power);
                jsonObject.put("min_delay", minDelay);
                jsonObject.put("fifo_reserved_event_count", fifoReservedEventCount);
                jsonObject.put("fifo_max_event_count", fifoMaxEventCount);
                jsonObject.put("string_type", stringType);
                jsonObject.put("max_delay", maxDelay);
                return jsonObject;
            }
        }

        public static class CameraInfo {
            private int cameraId;
            private int facing;
            private int orientation;
            private String parameters;

            public static CameraInfo create(int cameraId, int facing, int orientation, String parameters) {
                CameraInfo info = new CameraInfo();
                info.cameraId = cameraId;
                info.facing = facing;
                info.orientation = orientation;
                info.parameters = parameters;
                return info;
            }

            /**
             * Nests facing and orientation under camera_info, with camera_id and camera_parameters
             * at the top level.
             */
            public JSONObject toJson() throws JSONException {
                JSONObject cameraInfo = new JSONObject();
                cameraInfo.put("facing", facing);
                cameraInfo.put("orientation", orientation);

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("camera_id", cameraId);
                jsonObj.put("camera_info", cameraInfo);
                jsonObj.put("camera_parameters", parameters);
                return jsonObj;
            }
        }

        /**
         * width and height are package-private; createSession reads them when packing displaySize.
         */
        public static class Size {
            int width;
            int height;
            public Size(int w, int h) {
                width = w;
                height = h;
            }
        }

        /**
         * createSession packs only the first nine fields into the native array.
         */
        public static class VideoEncConfig {
            public int minQuality;
            public int bitrateKbps;
            public int bitrateUpdatePercent;
            public int forceResync;
            public int width;
            public int height;
            public int adaptiveParam1;
            public int adaptiveParam2;
            public int adaptiveParam3;
            public int rcMode, bitrate, peakBitrate, iFrameInterval, rateControl, fps;

        }

        /**
         * Sets or clears bit 0x20000, the bit just above SESSION_FLAG_ENCRYPTED_FRAME_TRANSFER.
         */
        public void setFlag131072(boolean value) {
            setFlagBits(0x20000, value);
        }

    }

}
