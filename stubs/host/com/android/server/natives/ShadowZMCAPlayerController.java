// Stand-in for the native player library "zmcaplayer" (a renderer, not in the tree): shadows of the ZMCAPlayerController
// natives the app calls. Each session is a remote device kept in memory: it connects and announces its display, keeps
// the input, clipboard and files the app sends, and sends back what a test asks of it through the controller's dispatch.
package com.android.server.natives;

import android.os.Handler;
import android.os.Looper;

import com.galtenor.cloudapp.player.ZMCAPlayerController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(ZMCAPlayerController.class)
public class ShadowZMCAPlayerController {
    public static final List<Device> devices = new ArrayList<>();
    @RealObject ZMCAPlayerController controller;

    /** The remote device of one session. */
    public static class Device {
        public final int id, port, sessionFlags;
        public final String host, token;
        /** Input in the order it came: "motion ...", "key ...", "ime ...", "clip ...". */
        public final List<String> input = new ArrayList<>();
        public final Map<String, ByteArrayOutputStream> files = new HashMap<>();
        public int backgroundTimeoutSec = -1;
        public boolean closed;
        private final ZMCAPlayerController controller;
        private String[] uploadPaths;
        private int uploadSession, uploadsLeft;

        Device(ZMCAPlayerController controller, int id, String host, int port, String token, int sessionFlags) {
            this.controller = controller;
            this.id = id;
            this.host = host;
            this.port = port;
            this.token = token;
            this.sessionFlags = sessionFlags;
        }

        /** Sends an event to the app, as the library does from its own thread. */
        public void send(int eventType, Object... args) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!closed) {
                    ReflectionHelpers.callInstanceMethod(controller, "dispatchEvent", ClassParameter.from(int.class, id),
                            ClassParameter.from(int.class, eventType), ClassParameter.from(Object[].class, args));
                }
            });
        }

        public void frame(byte[] data, long ptsUs) {
            send(26, data, false, false, ptsUs, 0L, 0L);
        }

        /** The remote screen shows (0) or leaves (1) the activity component. */
        public void activity(int msgType, String component) {
            send(22, msgType, component);
        }

        public void clip(String text) {
            send(16, text);
        }

        public void dropConnection(String error) {
            send(64, error);
        }
    }

    @Implementation
    protected long nativeSetup() {
        return 1;
    }

    @Implementation
    protected int nativeCreateSession(String host, int port, String name, int inetDomain, int inetType, int inetProtocol,
            int inetAddress, String transportAudioMime, String transportVideoMime, int sessionFlags, int videoTransport,
            int audioTransport, String[] sensorPaths, String[] callbackPaths, String localDockerDir, String localAppDir,
            int localDockerEnableOffset, String reversedL, String interDockerIppN, int interDockerPortN, int[] reversedM,
            int[] transportVideoEncParas, int remoteStorageMode, String[] reversedN, String[] reversedO, int networkType,
            int sessionMode, String[] envs) {
        Device device = new Device(controller, devices.size() + 1, host, port, name, sessionFlags);
        devices.add(device);
        int width = transportVideoEncParas != null ? transportVideoEncParas[4] : 0;
        int height = transportVideoEncParas != null ? transportVideoEncParas[5] : 0;
        device.send(1, 0, "{\"wlIp\":\"" + host + "\"}");
        device.send(25, width > 0 ? width : 720, height > 0 ? height : 1280, "video/avc", 0);
        return device.id;
    }

    private static Device device(int sessionId) {
        return devices.get(sessionId - 1);
    }

    @Implementation
    protected void nativeDestroySession(int sessionId) {
        device(sessionId).closed = true;
    }

    @Implementation
    protected void nativeSendMotionEvent(int sessionId, int action, int pointerCount, int[] pointerIds, float[] pointerXs,
            float[] pointerYs, int androidMetaState) {
        device(sessionId).input.add("motion " + action + " " + Arrays.toString(pointerXs) + " " + Arrays.toString(pointerYs));
    }

    @Implementation
    protected void nativeSendKeyEvent(int sessionId, int akeyEvent, int androidMetaState) {
        device(sessionId).input.add("key " + akeyEvent + " " + androidMetaState);
    }

    @Implementation
    protected void nativeSendImeEvent(int sessionId, int type, int[] extras) {
        device(sessionId).input.add("ime " + type + " " + Arrays.toString(extras));
    }

    @Implementation
    protected void nativeSendSimpleClipDataEvent(int sessionId, String text) {
        device(sessionId).input.add("clip " + text);
    }

    @Implementation
    protected void nativeUpdateDockerStateTimeout(int sessionId, int timeoutSec) {
        device(sessionId).backgroundTimeoutSec = timeoutSec;
    }

    /** The app offers files (its upload session id, indexes, remote paths, sizes); the device asks for each from 0. */
    @Implementation
    protected void nativeStartUploadFileSession(int sessionId, int uploadSession, int[] indexes, String[] paths,
            long[] sizes, String[] mimes) {
        Device device = device(sessionId);
        device.uploadSession = uploadSession;
        device.uploadPaths = paths;
        device.uploadsLeft = indexes.length;
        for (int index : indexes) {
            device.files.put(paths[index], new ByteArrayOutputStream());
            device.send(21, uploadSession, index, 0L, 0, "");
        }
    }

    /** A chunk at offset of file index; flag 1 marks its last chunk, flag 2 a data chunk. */
    @Implementation
    protected void nativeSendUploadFileData(int sessionId, int uploadSession, int index, long offset, int flags, byte[] data) {
        Device device = device(sessionId);
        ByteArrayOutputStream file = device.files.get(device.uploadPaths[index]);
        file.write(data, 0, data.length);
        if ((flags & 1) != 0) {
            if (--device.uploadsLeft == 0) {
                device.send(20, uploadSession, 0, "");
            }
        } else {
            device.send(21, uploadSession, index, (long) file.size(), 0, "");
        }
    }

    @Resetter
    public static void reset() {
        devices.clear();
    }
}
