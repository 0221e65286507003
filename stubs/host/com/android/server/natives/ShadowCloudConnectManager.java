// Stand-in for CloudConnectManager's methods declared native (their bodies are not in the tree): the ones the player's
// session, input, album upload, log upload and error paths call, written from their names, callers and comments.
package com.android.server.natives;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.app.cloud.json.ToastUtils;
import com.android.app.cloud.manager.CloudLogUploader;
import com.android.app.cloud.zmcaplayer.client.CloudConnectManager;
import com.android.app.cloud.zmcaplayer.client.VideoActivity;
import com.android.app.cloud.zmcaplayer.client.VideoDecoder2;

import com.android.app.logcat.LogcatHelper;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@Implements(CloudConnectManager.class)
public class ShadowCloudConnectManager {
    @RealObject CloudConnectManager manager;

    /** The listener a session's token update reports to: it knows the manager, which the static failure needs. */
    private static final class TokenListener implements CloudConnectManager.ActivityStateListener {
        final CloudConnectManager manager;

        TokenListener(CloudConnectManager manager) {
            this.manager = manager;
        }

        @Override
        public void onAdded(String ui) {
        }

        @Override
        public void onRemoved(String ui) {
        }
    }

    private <T> T get(String field) {
        return ReflectionHelpers.getField(manager, field);
    }

    private void set(String field, Object value) {
        ReflectionHelpers.setField(manager, field, value);
    }

    private void call(String method, ClassParameter<?>... args) {
        ReflectionHelpers.callInstanceMethod(manager, method, args);
    }

    /** Takes the system services the manager works with. */
    @Implementation
    protected void init(Context context) {
        set("mClipboardManager", context.getSystemService(Context.CLIPBOARD_SERVICE));
        set("mSensorManager", context.getSystemService(Context.SENSOR_SERVICE));
        set("mLocationManager", context.getSystemService(Context.LOCATION_SERVICE));
        set("mInputMethodManager", context.getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    /** Registers the manager's receivers and starts the session's log capture. */
    @Implementation
    protected void onCreate(Context context) {
        call("register");
        call("startLogcat", ClassParameter.from(Context.class, context));
    }

    /** Ends the log capture with the session's result, at once. */
    @Implementation
    protected void stopLogcat(String resultDir) {
        call("stopLogcat", ClassParameter.from(String.class, resultDir), ClassParameter.from(int.class, 0));
    }

    /** The upload token was pulled: the capture ends, and its callback uploads the log. */
    @Implementation
    protected void onStopLogcatDone() {
        LogcatHelper.getInstance(get("applicationContext")).stop(get("logcatKey"));
    }

    /** The log is in the storage under key: the server is told of it, and the local file goes. */
    @Implementation
    protected void onLogUploaded(String logFilePath, String key) throws Exception {
        CloudLogUploader.uploadLogFile(get("applicationContext"), new JSONObject().put("key", key)
                .put("token_id", manager.mTokenId).put("uid", manager.mUid));
        new File(logFilePath).delete();
    }

    @Implementation
    protected void onResume() {
        set("resumeStatus", true);
    }

    @Implementation
    protected void onPause() {
        set("resumeStatus", false);
    }

    /** The surface is ready: connects with the launch's token, or asks the server for an engine first. */
    @Implementation
    protected void initConnection(int width, int height) {
        manager.mWidth = width;
        manager.mHeight = height;
        if ((boolean) get("mHasSession")) {
            return;
        }
        if (TextUtils.isEmpty(manager.mServerAddr) || TextUtils.isEmpty((String) get("mToken"))) {
            call("updateToken", ClassParameter.from(CloudConnectManager.ActivityStateListener.class, new TokenListener(manager)),
                    ClassParameter.from(String.class, "initConnection"));
            return;
        }
        set("mSeq", (int) get("mSeq") + 1);
        call("createSession");
        set("mHasSession", get("mSession") != null);
    }

    @Implementation
    protected void onTokenUpdated(CloudConnectManager.ActivityStateListener listener) {
        initConnection(manager.mWidth, manager.mHeight);
    }

    /** The server refused the engine: no session can start, which the code's error dialog tells. */
    @Implementation
    protected static void onTokenUpdateFailed(CloudConnectManager.ActivityStateListener listener) {
        ReflectionHelpers.callInstanceMethod(((TokenListener) listener).manager, "showErrorMessage",
                ClassParameter.from(String.class, "CLIENT_ERROR:No token from server"));
    }

    @Implementation
    protected void destroyConnection(int seq) {
        call("destroyConnection", ClassParameter.from(int.class, seq), ClassParameter.from(String.class, null));
    }

    /** Ends the session and lets go of the activity, the clipboard and the network receiver. */
    @Implementation
    protected void destroy() {
        destroyConnection((int) get("mSeq"));
        ((ClipboardManager) get("mClipboardManager")).removePrimaryClipChangedListener(manager);
        if ((boolean) get("hasRegisterNetReceiver")) {
            set("hasRegisterNetReceiver", false);
            ((Context) get("applicationContext")).unregisterReceiver(get("mNetworkChangeReceiver"));
        }
        set("activity", null);
    }

    /** A lost connection ends the session with the error, which shows the error dialog. */
    @Implementation
    protected void handleNetworkError(String error) {
        call("destroyConnection", ClassParameter.from(int.class, (int) get("mSeq")), ClassParameter.from(String.class, error));
    }

    /** A video frame goes to the raw decoder; the first one shown hides the progress layout. */
    @Implementation
    protected Object onVideoFrame(byte[] data, boolean decodeOnly, boolean hasMoreData, long ptsUs, long renderDelayMs,
            long jitterMs) {
        VideoDecoder2 decoder = get("mRawVideoDecoder");
        if (decoder == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        decoder.queueFrame(data, false, decodeOnly, ptsUs, now - renderDelayMs, now);
        Activity activity = get("activity");
        if (!decodeOnly && activity instanceof VideoActivity) {
            activity.runOnUiThread(() -> ((VideoActivity) activity).progressBarLayout.setVisibility(View.GONE));
        }
        return null;
    }

    /** Stops the raw decoder's threads and codec. */
    @Implementation
    protected void closeRawVideoDecoder(VideoDecoder2 decoder) {
        if (decoder != null) {
            decoder.destroy();
        }
    }

    /** The remote clipboard changed: the local one takes the text, which is then not sent back. */
    @Implementation
    protected Object onSimpleClipDataOp(String text) {
        set("mLastRxSimpleClipData", text);
        ClipboardManager clipboard = get("mClipboardManager");
        ((Handler) get("mH")).post(() -> clipboard.setPrimaryClip(ClipData.newPlainText("remote", text)));
        return null;
    }

    /** The device asks for a picked file from offset on. */
    @Implementation
    protected Object onUploadFileAckOp(int sessionId, int index, long offset, int flags, String msg) throws Exception {
        synchronized ((Object) get("mUploadFileLock")) {
            Object file = ((Map<?, ?>) get("mUploadFiles")).get(index);
            if (sessionId != (int) get("mCurrentUploadFileSessionId") || file == null) {
                return null;
            }
            ReflectionHelpers.callInstanceMethod(file, "sendChunks", ClassParameter.from(long.class, offset));
            long size = ReflectionHelpers.getField(file, "size");
            set("mUploadFileProgress", size > 0 ? (int) (Math.min(offset, size) * 100 / size) : 0);
        }
        return null;
    }

    /** Resolves the engine's host for a WebRTC session, then lets the waiting session go on. */
    @Implementation
    protected static void lookupIpAddr(String[] result, String host, ConditionVariable done) {
        try {
            result[0] = InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            result[0] = null;
        } finally {
            done.open();
        }
    }

    /** The upload session ended: the user is told. */
    @Implementation
    protected void onUploadFileSessionDone() {
        ToastUtils.showToast(get("applicationContext"), "上传完成");
    }

    /** The WeChat screens the session listens for: its album preview, where the upload button shows. */
    @Implementation
    protected void createMMUIList() {
        set("MMUIList", new ArrayList<>(Collections.singletonList(
                ReflectionHelpers.<String>getStaticField(CloudConnectManager.class, "MM_APUI"))));
    }

    /** Shows the upload button while the remote shows its album preview. */
    @Implementation
    protected void adjustAlbumPreviewLayout(int visibility) {
        Activity activity = get("activity");
        if (activity instanceof VideoActivity) {
            ((VideoActivity) activity).uploadFileButton.setVisibility(visibility);
        }
    }

    @Implementation
    protected char getAction(MotionEvent e) {
        return (char) e.getActionMasked();
    }

    /** Back goes to the remote app; a second back within 2 s leaves the player. */
    @Implementation
    protected void onBackPress() {
        long now = SystemClock.uptimeMillis();
        Activity activity = get("activity");
        long last = get("lastBackPressTime");
        if (last != 0 && now - last < 2000 && activity != null) {
            activity.finish();
            return;
        }
        set("lastBackPressTime", now);
        manager.sendRemoteKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        manager.sendRemoteKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
    }
}
