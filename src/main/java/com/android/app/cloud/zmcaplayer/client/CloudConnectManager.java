/*
 * Runs the client side of a streamed remote Android session. It builds session parameters from
 * shared preferences and launch fields, opens a ZMCAPlayerController session, and then acts as
 * that session's listener, turning remote requests into local work: display reconfiguration,
 * camera, microphone, IME, document views, file uploads and activity lifecycle notes. Local input
 * flows the other way through the sendRemote* methods and through the clipboard, sensor, location,
 * camera and audio listeners, each of which drops its data while mSession is null. Surface
 * callbacks hand the view's surface to whichever consumer the mode uses: the session itself in
 * remote-render mode, a WebRTC renderer, or a raw H.264/H.265 decoder. Teardown goes through
 * destroyConnection, which acts only for the current mSeq and while mHasSession is set, and launch
 * outcomes are reported through BiReport and tied to a captured log that stopLogcat closes and
 * startLogcat's callback uploads.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.app.cloud.account.CloudStatusManager;
import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.data.UploadToken;
import com.android.app.cloud.json.ToastUtils;
import com.android.app.cloud.manager.CloudLogUploader;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.service.CloudClientService;
import com.android.app.cloud.zmcaplayer.config.launch.LaunchParams;
import com.android.app.cloud.zmcaplayer.ime.ImeInput;
import com.android.app.cloud.zmcaplayer.launch.AppLauncher;
import com.android.app.cloud.zmcaplayer.support.GlDataCache;
import com.android.app.cloud.zmcaplayer.support.GlobalLayoutProvider;
import com.android.app.cloudPhone.server.R;
import com.android.app.logcat.LogcatHelper;
import com.android.app.upload.UploadRequest;
import com.android.app.upload.Uploader;
import com.android.photo_picker.PickerConfig;
import com.android.photo_picker.album.AlbumPicker;
import com.android.photo_picker.album.ImageLoader;
import com.android.photo_picker.album.MediaMeta;
import com.example.bytedancebi.BiReport;
import com.galtenor.cloudapp.player.ZMCAPlayerController;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.ProcessInfo;
import com.elnovan.wxdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object receives clipboard, surface, layout, keyboard and session callbacks, so they all
 * share the same fields. Locking is limited to the synchronized token and log methods, the two
 * codec maps, the document-session map and mUploadFileLock; every other field is read and written
 * without a lock.
 */
public class CloudConnectManager implements
        ClipboardManager.OnPrimaryClipChangedListener,
        SurfaceHolder.Callback,
        GlobalLayoutProvider.DisplayListener,
        GlobalLayoutProvider.KeyboardListener,
        ZMCAPlayerController.Session.SessionListener {
    public static final boolean DEBUG = true;
    public static final boolean DEBUG_VV = false;
    private static final String TAG = "CloudConnectManager";
    private static final String JSON_KEY_ADDRESS = "address";
    private static final String JSON_KEY_PHONE = "phone";
    private static final String JSON_KEY_SMS_BODY = "sms_body";
    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_DATA1 = "data1";
    private static final String JSON_KEY_DATA2 = "data2";
    private static final String JSON_KEY_DATA4 = "data4";
    private static final String JSON_KEY_NAME = "name";
    private static final String JSON_KEY_MVALUES = "mValues";

    private static final String JSON_KEY_MIME_TYPE = "mimetype";
    private static final String JSON_KEY_EXTRA_EMAIL = "android.intent.extra.EMAIL";
    private static final String JSON_KEY_EXTRA_TEXT = "android.intent.extra.TEXT";

    public static final String EXTRA_SERVER_ADDR = "server_addr";
    public static final String EXTRA_SERVER_PORT = "server_port";
    public static final String EXTRA_SESSION_TOKEN = "session_token";
    public static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";
    public static final int DEFAULT_UID = 0;
    public static final int DEFAULT_SERVER_PORT = 10355;


    public static final String EXTRA_APP_NAME = "app_name";
    public static final String EXTRA_ICON_URL = "icon_url";
    public static final String EXTRA_HOME_PACKAGE = "home_package";
    public static final String EXTRA_CONFIG_PARAMS = "config_params";
    public static final String EXTRA_IS_DEBUG = "isDebug";
    public static final String EXTRA_UID = "uid";
    public static final String EXTRA_TOKEN_ID = "token_id";
    public static final String EXTRA_REGION_ID = "region_id";
    public static final String EXTRA_IS_RECORD_VIDEO = "is_record_video";
    public static final String EXTRA_IS_SCREENSHOT = "is_screenshot";
    public static final String EXTRA_IS_VIDEO = "is_video";
    public static final String EXTRA_C_RID = "c_rid";
    public static final String EXTRA_DIR_ID = "dirId";
    public static final String EXTRA_VIP_FLAG = "vipFlag";
    public static final String EXTRA_CLOUD_VIP_TYPE = "cloud_vip_type";
    public static final String EXTRA_SESSION_TOKEN_TIME = "tokenOriginTime";
    public static final String EXTRA_SCREEN_BACKGROUNDSTATETIMEOUTSEC = "backgroundStateTimeoutSec";
    public static final String EXTRA_IS_WEBRTC = "is_webrtc";
    public static final String EXTRA_IS_REMOTENETPROXY = "is_RemoteNetProxy";

    public int mRequestScreenOrientation; //屏幕方向选择
    /**
     * mWidth and mHeight are the unrotated display size. createSession sends them to the remote
     * side, and sendRemoteMotionEvent divides by them to normalize touches. mDisplayRotation holds
     * a Surface.ROTATION_* value from 0 to 3 and is added to the remote rotation in
     * onDisplayConfigChanged.
     */
    public int mWidth, mHeight, mDisplayRotation, mDisplayDensityDpi, mUid;
    public String mServerAddr, mToken, mTokenId, mRegionId, mHomePackage, mDirId, mCRid;
    public long mTokenOriginTime;
    public String cloudVipType;
    public boolean isDebug;
    public int vipFlag;
    private String launchMode;
    public GlobalLayoutProvider mGlobalLayoutProvider;
    private Surface lastSurface;
    public int mServerPort;
    private Context applicationContext = null;
    Activity activity = null;
    private SurfaceView mSurface;
    /**
     * applyPermissionIng and applyRecordPermissionIng gate the camera and microphone permission
     * requests, and resumeStatus must be true before either request can start.
     * hasDestroyConnection is set at the top of every destroyConnection call, including calls that
     * are then ignored.
     */
    private boolean applyPermissionIng = false, applyRecordPermissionIng = false, resumeStatus, hasDestroyConnection;
    private boolean hasRegisterNetReceiver;
    private AudioEncoder mAudioRecordEncoder;
    private AudioCodec mAudioDecoder = null;
    private CameraProxy mCameraProxy;
    private ClipboardManager mClipboardManager;
    private SensorManager mSensorManager;
    private List<Sensor> mSensorList;
    LocationManager mLocationManager;
    private ImeInput mImeInput;
    private InputMethodManager mInputMethodManager;
    private ReleaseListener mReleaseCloudPhoneListener;
    private boolean mMockLocation = false;
    private LocationMock mLocationMockTest = null;
    /**
     * True selects remote rendering, where the session draws straight into the surface through
     * updateSessionDisplay. False selects video mode, in which mVideoOverWebRTC chooses a WebRTC
     * transport over plain socket video.
     */
    public boolean mRemoteRender = false;
    public boolean mVideoOverWebRTC = false;
    public boolean screenshot = false, recordVideo = false;
    private int mVideoOverWebRTCJitterBufferMaxDelayMs = 0;
    public boolean mWebRTCDirectVideo = false;
    /**
     * True while a session's resources are live. destroyConnection clears it before closing the
     * decoder and the session, so decoder errors and network errors raised during teardown are
     * dropped by their handlers.
     */
    private boolean mHasSession = false;
    /**
     * Sequence number checked in destroyConnection. A call that carries any other value is
     * ignored, so a teardown delayed from an earlier connection cannot close the current one.
     */
    int mSeq = 0;
    private ZMCAPlayerController.Session mSession = null;
    /**
     * mLastUpdateTime stays 0 until the first updateStatistic call, and that first call therefore
     * shows no rates. connectDiffTime is the number of milliseconds from createSession to
     * onSessionConnected.
     */
    private long mLastResumeTime = 0, mLastUpdateTime = 0, connectDiffTime;
    private long createSessionTime;
    private long lastToastTime;
    private int mNetworkFps, mCurDelay = 0;
    /**
     * These counters hold the session's cumulative byte totals as they stood at the previous
     * statRemoteRenderMode call. Each call turns the difference into a rate and then overwrites
     * them.
     */
    private long mTotalRxBytes = 0,
            mTotalRxUncompressedBytes = 0,
            mTotalRxTextureBytes = 0,
            mTotalRxBufferBytes = 0,
            mTotalRxVertexBytes = 0,
            mTotalRxSkiaBytes = 0,
            mTotalTxUncompressedBytes = 0;
    private int mLastImeHeight = 0;
    /**
     * Codec maps keyed by remote handle. destroyConnection locks each map on itself while it walks
     * and clears it.
     */
    private final Map<Integer, RemoteVideoDecoder> mRemoteVideoDecoderMap = new HashMap<>();
    private final Map<Integer, List<EncodedFrame>> mCachedVideoFramesMap = new HashMap<>();
    private final Map<Integer, RemoteVideoEncoder> mRemoteVideoEncoderMap = new HashMap<>();
    private int lastType = 0;
    private String errMsg, lastStatus;
    /**
     * Last clip text received from the remote side. onPrimaryClipChanged does not send text equal
     * to it, so a clip that came from the remote side is not sent straight back.
     */
    private String mLastRxSimpleClipData = null;
    private VideoDecoder2 mRawVideoDecoder = null;
    private boolean mEnableVideoDump = false;
    private VideoDumper mVideoDumper = null;
    private float mLastRxPktLostRate = 0.0f;
    private float mLastRxPktFecRec = 0.0f;
    private int mLastRxRttMs = 0;
    private boolean mEnableRxPktStats = false;
    /**
     * When true, the raw decoder renders into mRawVideoSurfaceRenderer's SurfaceTexture and
     * survives surface destruction. When false, it draws directly to the SurfaceView and is closed
     * together with the surface.
     */
    private boolean mUseSurfaceTextureForRawVideDecoder = false;
    private RawVideoSurfaceRenderer mRawVideoSurfaceRenderer = null;
    private TextureRenderer mGLFramebuffer = null;
    private HashMap<Integer, SensorState> mSensorsState = new HashMap<>();
    public boolean mEnableLocalNetworkRouter = false;
    private String mRemoteWlIp = null;
    private String mRemoteDvIp = null;
    public String launchActivityStatus = "default";

    private static final boolean REMOTERENDER_FB_POST_MODE = false;

    boolean requestLocation = false;

    private boolean onSessionConnected = false;
    /**
     * Redraws the document download dialog every REMOTE_DOC_PROGRESS_UPDATE_INTERVAL ms until
     * mRemoteDocProgress reaches mMaxRemoteDocProgress. onRemoteDocData forces the progress to the
     * maximum on completion or error, and that is what ends the loop and dismisses the dialog.
     */
    private Runnable mRemoteDocProgressR = new Runnable() {
        @Override
        public void run() {
            if (mRemoteDocProgress >= mMaxRemoteDocProgress) {
                getRemoteDocProgressDialog().dismiss();
                return;
            }
            getRemoteDocProgressDialog().show();
            getRemoteDocProgressDialog().setProgress(mRemoteDocProgress);
            mH.postDelayed(this, REMOTE_DOC_PROGRESS_UPDATE_INTERVAL);
        }
    };
    /**
     * Maps remote view-session ids to downloads in progress. The map also serves as the lock for
     * every *Locked document method and for mCurrentDocViewSessionId.
     */
    private final HashMap<Integer, DocViewSession> mSingleDocViewSessions =
            new HashMap<>();
    private boolean mRemoteDocDirInit = false;
    /**
     * -1 means no document viewer is tracked. Otherwise it holds the id of the last fully received
     * document whose viewer intent was generated.
     */
    private int mCurrentDocViewSessionId = -1;
    private ProgressDialog mRemoteDocProgressDialog = null;
    private int mMaxRemoteDocProgress = 100;
    private int mRemoteDocProgress = 0;
    /**
     * Read by onSessionConnected after createMMUIList is called, whenever the list is null or
     * empty. It is a separate list from mmUIList below.
     */
    private List<String> MMUIList = null;
    /**
     * Guards mCurrentUploadFileSessionId, mNextUploadFileSessionId, mUploadFiles and the progress
     * reset, shared between the picker callback in openAlbum and onUploadFileSessionEndOp.
     */
    private final Object mUploadFileLock = new Object();
    private final HashMap<Integer, UploadFile> mUploadFiles = new HashMap<>();
    private int mNextUploadFileSessionId = 1;
    /**
     * -1 means no upload session is running. openAlbum will not start a new upload until
     * onUploadFileSessionEndOp resets this value for the matching id.
     */
    private int mCurrentUploadFileSessionId = -1;
    private ProgressDialog mUploadFileProgressDialog = null;
    private int mUploadFileProgress = 0;
    /**
     * Key returned by LogcatHelper.start. While it is empty, stopLogcat does nothing.
     */
    private String logcatKey;
    /**
     * Fetched in stopLogcat(String, int). The log-complete callback in startLogcat returns without
     * uploading while this is null.
     */
    private UploadToken uploadToken;
    /**
     * Launch result (success, fail or cancel) that becomes a folder in the log's upload key.
     * stopLogcat keeps only the first result per session, and createSession resets it to null.
     */
    private String resultDir;
    private long lastMMLoginTime;
    private boolean pullNewTokening;
    private long lastPullNewTokenTime;
    private boolean reportSuccess;
    public int mBackgroundStateTimeoutSec = 0;
    public SharedPreferences mPrefs;
    /**
     * 50 MiB is 52,428,800 bytes. Remote documents with a size of 0 or above this limit are
     * refused in onRemoteSingleDocViewSessionStartOp.
     */
    private static final long CONFIG_MAX_REMOTE_DOC_SIZE = 50*1024*1024;
    /**
     * Milliseconds between progress-dialog refreshes, shared by the document and upload dialogs.
     */
    private static final int REMOTE_DOC_PROGRESS_UPDATE_INTERVAL = 200;
    private static final String REMOTE_DOC_TEMP_DIR = "/docs/";
    private static final String WX_CLEAN_APP = "com.eg.cleanmaster";
    private static final String MM_APUI = "com.tencent.mm.plugin.gallery.ui.AlbumPreviewUI";
    private static final String FUSED_PROVIDER = "fused";
    /**
     * onDisplayConfigChanged builds a local decoder only for these two raw mimes. The RTMP mime is
     * declared but not matched there.
     */
    private static final String REMOTE_DISPLAY_TRANSPORT_MIME_RAW_H264 = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String REMOTE_DISPLAY_TRANSPORT_MIME_RAW_H265 = MediaFormat.MIMETYPE_VIDEO_HEVC;
    private static final String REMOTE_DISPLAY_TRANSPORT_MIME_RTMP= "video/rtmp";
    private static final String RESULT_SUCCESS = "success";
    private static final String RESULT_FAIL = "fail";
    private static final String RESULT_CANCEL = "cancel";
    /**
     * Suffixes that callers prefix with the app's package name, as onSessionConnected does for
     * ACTION_CHECK_CONNECT, so the action string is unique to this app.
     */
    public static final String ACTION_LAUNCH_FAILED = ".action.cloud.launch.failed";
    public static final String ACTION_CHECK_CONNECT = ".action.check.Connect";
    /**
     * Component strings that onNotifyActivityLifecycle has seen added (type 0) and not yet removed
     * (type 1). A name is never stored twice.
     */
    private List<String> mmUIList = new ArrayList<>();
    private boolean remoteNetProxy;
    private static final int PACKAGE_NOTIFICATION_ID = 0x123456;
    private static CloudConnectManager instance;
    public static boolean sCloudConnectSuccess;
    /**
     * Fatal decoder errors are posted to the main thread only while mHasSession is true. Errors
     * raised after destroyConnection has cleared that flag are logged and dropped.
     */
    private final VideoDecoder2.ErrorCallback mVideoDecocerErrorHandler = new VideoDecoder2.ErrorCallback() {
        @Override
        public void onError(Exception e) {
            Log.e(TAG, "VideoDecoder.FatalErrorHandler.onError(), mHasSession=" + mHasSession, e);
            if (!mHasSession) {
                return;
            }
            mH.post(CloudConnectManager.this::onVideoDecoderFatalError);
        }
    };
    long lastBackPressTime = 0L;
    /**
     * Main-looper handler. All delayed and cross-thread UI work in this class is posted through
     * it.
     */
    private final Handler mH = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every second until it is removed with mH.removeCallbacks(mR). Each run
     * sends QoS only when a raw decoder exists.
     */
    private final Runnable mR = new Runnable() {
        @Override
        public void run() {
            updateQos();
            mH.postDelayed(mR, 1 * 1000L);
        }
    };

    /**
     * Emits one synthetic location per second while mock mode is on and a LocationMock exists.
     * Once mMockLocation is false, the next run does not reschedule itself.
     */
    private final Runnable mMockLocationR = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mMockLocationR run, mMockLocation = " + mMockLocation + ", mLocationMockTest = " + mLocationMockTest);
            if (mMockLocation && mLocationMockTest != null) {
                Location nextLocation = mLocationMockTest.nextLocation();
                sendRemoteLocationEvent(nextLocation);
                mH.postDelayed(this, 1 * 1000L);
            }
        }
    };

    /**
     * Forwards encoded microphone frames. Frames that arrive after the encoder has been cleared or
     * the session closed are dropped. The bit with value 2 in flags becomes the boolean first
     * argument of sendAudioRecordFrame: flags 3 gives true and flags 1 gives false.
     */
    private final AudioEncoder.FrameListener mAudioFrameListener = new AudioEncoder.FrameListener() {
        @Override
        public void onFrame(byte[] data, int flags) {
            LogUtil.print(TAG, "onNewAudioFrame: flags = " + flags + ", buf.length = " + ((data != null) ? data.length : null));
            if (mAudioRecordEncoder == null) {
                Log.w(TAG, "audio recording disabled, ignore");
                return;
            }
            if (mSession == null) {
                return;
            }
            mSession.sendAudioRecordFrame((flags & 2) != 0, data);
        }
    };

    boolean webRTCVideoUsed = false;
    /**
     * Relays camera JPEG frames, preview frames and callback messages from CameraProxy to the
     * session, keeping the camera index. Each method returns true whether or not a session exists.
     */
    private final CameraProxy.MessageListener mMessageListener = new CameraProxy.MessageListener() {
        @Override
        public boolean onJpegFrame(int cam, byte[] data) {
            if (mSession == null) {
                return true;
            }
            mSession.sendCameraJpegFrame(cam, data);
            return true;
        }

        @Override
        public boolean onPreviewFrame(int cam, boolean config, boolean eos, byte[] data) {
            if (mSession == null) {
                return true;
            }
            mSession.sendCameraPreviewFrame(cam, config, eos, data);
            return true;
        }

        @Override
        public boolean onCallbackMessage(int cam, int msg, int arg1, int arg2) {
            if (mSession == null) {
                return true;
            }
            mSession.sendCameraCallbackMsg(cam, msg, arg1, arg2);
            return true;
        }
    };

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            sendRemoteSensorEvent(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Log.i(TAG, "onAccuracyChanged to " + accuracy + " on sensor:" + sensor.toString());
        }
    };

    /**
     * In mock mode, the first real fix creates mLocationMockTest and restarts mMockLocationR. That
     * fix and every later real fix are then not forwarded. With mock mode off, each fix goes
     * straight to sendRemoteLocationEvent.
     */
    final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "mLocationListener onLocationChanged:" + location.toString());
            if (mMockLocation) {
                if (mLocationMockTest == null) {
                    mLocationMockTest = new LocationMock(location);
                    mH.removeCallbacks(mMockLocationR);
                    mH.post(mMockLocationR);
                }
                return;
            }
            sendRemoteLocationEvent(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            LogUtil.print(TAG, "mLocationListener onStatusChanged: " + provider + ", status = " + status + ", extras = " + extras);
        }

        @Override
        public void onProviderEnabled(String provider) {
            LogUtil.print(TAG, "mLocationListener onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.print(TAG, "mLocationListener onProviderDisabled: " + provider);
        }
    };

    /**
     * Shows a toast for the network type or for lost connectivity, then tells the session the
     * network changed.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system service is fetched from applicationContext rather than from the
            // receiver's context. The toast only appears while an attached activity is not
            // finishing.
            ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            if (activity != null && !activity.isFinishing()) {
                if (activeInfo != null && activeInfo.isAvailable()) {
                    int type = activeInfo.getType();
                    switch (type) {
                        case ConnectivityManager.TYPE_WIFI:
                            Toast.makeText(context, "正在使用wifi上网", Toast.LENGTH_SHORT).show();
                            break;
                        case ConnectivityManager.TYPE_MOBILE:
                            Toast.makeText(context, "正在使用2G/3G/4G网络", Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    Toast.makeText(context, "当前无网络连接", Toast.LENGTH_SHORT).show();
                }
            }
            // Registering for CONNECTIVITY_ACTION delivers the current sticky broadcast once.
            // Returning here keeps that first delivery from being reported to the session as a
            // change.
            if (isInitialStickyBroadcast()) {
                return;
            }
            if (mSession != null) { mSession.noteNetworkChanged(); }
        }
    }

    /**
     * Callers treat a false result as leave to act at once. On true they leave the work to the
     * onGranted or onDenied runnable they passed in.
     */
    private native boolean applyPermission(Runnable onGranted, Runnable onDenied);

    private native boolean applyRecordPermission(Runnable onGranted, Runnable onDenied);

    /**
     * One picked image in an upload session. index is its position in the arrays sent to
     * startUploadFileSession, size is the file length read when it was picked, and the stream
     * stays open across sendChunks calls so each call reads on from where the last one stopped.
     */
    class UploadFile {
        final long size;
        final int index;
        long offset = 0;
        final MediaMeta meta;
        private ParcelFileDescriptor.AutoCloseInputStream stream;
        UploadFile(int index, MediaMeta media, long size) {
            this.index = index;
            this.meta = media;
            this.size = size;
            try {
                // If opening fails, stream stays null and every later sendChunks call returns
                // false.
                ParcelFileDescriptor parcel = ParcelFileDescriptor.open(new File(media.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
                stream = new ParcelFileDescriptor.AutoCloseInputStream(parcel);
            } catch (Exception exception) {
                Log.e(TAG, "Create inputStream failed", exception);
            }
        }
        /**
         * Loops because InputStream.read may return fewer bytes than requested. It stops at end of
         * stream and returns the count actually read: len 131072 with 40000 bytes left returns
         * 40000.
         */
        private int readFully(InputStream in, byte[] data, int len) throws IOException {
            if (len > data.length) {
                throw new IllegalArgumentException("invalid args: data.length=" + data.length + ", len=" + len);
            }
            int read = 0;
            while (read < len) {
                int r = in.read(data, read, len - read);
                if (r < 0) break;
                read += r;
            }
            return read;
        }
        /**
         * Returns false when the stream is missing or the channel position is already at or past
         * size, and true after at least one chunk was sent. chunkOffset comes from the channel
         * position, so nextOffset only bounds how far this call reads ahead; it is also stored in
         * offset.
         */
        boolean sendChunks(long nextOffset) throws IOException {
            long chunkOffset;
            long fileSize;
            boolean eof;
            offset = nextOffset;
            if (stream == null) {
                Log.e(TAG, "Invalid null inputStream: ");
                return false;
            }
            // sends 128 KiB chunks until the end of file or 256 KiB past the acknowledged offset
            do {
                chunkOffset = stream.getChannel().position();
                if (chunkOffset >= size) {
                    return false;
                }
                byte[] data = new byte[131072];
                int len = readFully(stream, data, 131072);
                fileSize = chunkOffset + len;
                eof = fileSize >= size;
                // The bit with value 2 is set on every chunk and the bit with value 1 marks the
                // last one, so a final chunk carries flags 3.
                int flags = 2;
                if (eof) {
                    flags |= 1;
                }
                byte[] buf = data;
                // A short final read is copied into an exact-size array so the receiver gets no
                // trailing zero padding.
                if (len != 131072) {
                    buf = new byte[len];
                    System.arraycopy(data, 0, buf, 0, len);
                }
                mSession.sendUploadFileData(mCurrentUploadFileSessionId, index, chunkOffset, flags, buf);
            } while (!eof && fileSize <= 262144L + nextOffset);
            return true;
        }
    }

    /**
     * Passed through updateToken to onTokenUpdated or onTokenUpdateFailed, both invoked on the UI
     * thread.
     */
    public interface ActivityStateListener {
        void onAdded(String ui);
        void onRemoved(String ui);
    }

    /**
     * Refreshes the server address, port and session token from a new EngineInfo request. It does
     * nothing without a live activity, and the synchronized modifier serializes only the throttle
     * check, not the background work.
     */
    private synchronized void updateToken(ActivityStateListener listener, String from) {
        Log.d(TAG, "updateToken: " + from);
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "updateToken: activity is null or activity is finish");
            return;
        }
        // While a refresh is in flight, repeat calls within 5 s are dropped. After 5 s a new
        // request is allowed even if the first one has not finished.
        if (pullNewTokening && Math.abs(System.currentTimeMillis() - lastPullNewTokenTime) < 5 * 1000) {
            Log.d(TAG, "updateToken: pullNewTokening = true && diffTime < 5s.");
            return;
        }
        pullNewTokening = true;
        lastPullNewTokenTime = System.currentTimeMillis();
        // The engine request runs off the UI thread. pullNewTokening is cleared at the end of this
        // block whether the request succeeded or not.
        ThreadUtil.runInBackground(() -> {
            EngineInfo engineInfo = CloudStatusManager.getInstance().requestEngineInfo(false, mHomePackage, mUid, mRemoteRender, vipFlag, isDebug);
            if (engineInfo != null && EngineInfo.isValid(engineInfo)) {
                // Token fields are persisted only when the returned token is non-empty. The server
                // address, port and a freshly built session token are updated for any valid
                // EngineInfo.
                if (engineInfo.tokenInfo != null && !TextUtils.isEmpty(engineInfo.tokenInfo.token)) {
                    CloudUserInfoManager.getInstance().saveToken(engineInfo.tokenInfo.token, mUid);
                    CloudUserInfoManager.getInstance().saveTokenId(engineInfo.tokenId, mUid);
                    CloudUserInfoManager.getInstance().saveVideoUnBanSwitch(engineInfo.startParams.video_switch_account_unban);
                    CloudUserInfoManager.getInstance().saveVideoDirectSwitch(engineInfo.startParams.video_switch_start_cloud_direct);
                }
                mServerAddr = engineInfo.ip;
                mServerPort = Integer.valueOf(engineInfo.port);
                // mToken is built locally from the WAN IP and uid. mTokenId is read back from
                // storage, so it holds the id saved in this run if one was saved, and the earlier
                // stored id otherwise.
                mToken = AppLauncher.createToken(activity, engineInfo.wanIP, mUid);
                mTokenOriginTime = System.currentTimeMillis() ;
                mTokenId = CloudUserInfoManager.getInstance().getTokenId(mUid);
                LogUtil.print(TAG, "updateToken: new token=" + mToken
                        + ", new serverAddr=" + mServerAddr
                        + ", new serverPort=" + mServerPort);
                if(listener != null) {
                    ThreadUtil.runOnUiThread(() -> onTokenUpdated(listener));
                }
            } else {
                if(listener != null) {
                    ThreadUtil.runOnUiThread(() -> onTokenUpdateFailed(listener));
                }
            }
            pullNewTokening = false;
        });
    }

    private native void onTokenUpdated(ActivityStateListener listener);

    private static native void onTokenUpdateFailed(ActivityStateListener listener);

    private final ImeListener mImeListener = new ImeListener();
    private final NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();

    public native void initParams(Context context, LaunchParams config);

    private synchronized void startLogcat(Context context) {
        Log.d(TAG, "startLogcat: " + context + ", mRemoteRender = " + mRemoteRender + ", mVideoOverWebRTC = " + mVideoOverWebRTC);
        // Logs are captured only in video mode over WebRTC. In remote-render mode or socket video
        // this returns before any report or capture.
        if (mRemoteRender || !mVideoOverWebRTC) {
            Log.d(TAG, "startLogcat: is not video webRTC");
            return;
        }
        BiReport.builder()
                .putKey("da_pkg", mHomePackage).putKey("da_uid", mUid)
                .putKey("da_cloud_vip_type", cloudVipType)
                .putKey("da_token_id", mTokenId)
                .putKey("da_cloud_ip", mServerAddr)
                .putKey("da_cloud_port", mServerPort)
                .putKey("da_region_id", mRegionId)
                .putKey("da_launch_mode", launchMode + ":" +resultDir)
                .putKey("da_launch_status", "report_log:start")
                .putKey("da_event_status", launchActivityStatus)
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .putKey("da_diff_time", connectDiffTime)
                .putKey("da_cloud_type", mRemoteRender ? "指令模式" : "视频模式")
                .apply("da_launch_app");
        // The completion callback waits 200 ms on the UI thread. It then uploads only if
        // stopLogcat has already fetched uploadToken and the log file exists with a non-zero
        // length.
        logcatKey = LogcatHelper.getInstance(context.getApplicationContext()).start(null, (key, logFilePath) -> {
            Log.d(TAG, "onLogComplete: key = " + key + ", filePath = " + logFilePath + ", " + uploadToken);
            ThreadUtil.runOnUiThreadDelayed(() -> {
                if (uploadToken == null) {
                    return;
                }
                Log.d(TAG, "onLogComplete: logFilePath = " + logFilePath);
                if (!new File(logFilePath).exists() || new File(logFilePath).length() <= 0 ) {
                    Log.e(TAG, "onLogComplete: logFilePath not exits");
                    return;
                }
                ThreadUtil.runInBackground(() -> {
                    StringBuilder builder = new StringBuilder();
                    // Builds the object key as key prefix, then version name, launch mode and
                    // resultDir as folders, then a file named Log_, main channel, sub channel,
                    // package, version tag and current millis, ending in .log. resultDir is
                    // whatever stopLogcat stored.
                    builder.append(uploadToken.key_prefix)
                            .append(DualaidApkInfoUser.getApkVersionName(applicationContext))
                            .append(File.separator)
                            .append(launchMode)
                            .append(File.separator)
                            .append(resultDir)
                            .append(File.separator)
                            .append("Log_")
                            .append(DualaidApkInfoUser.getMainChId(applicationContext))
                            .append("_")
                            .append(DualaidApkInfoUser.getSubChId(applicationContext))
                            .append("_")
                            .append(applicationContext.getPackageName())
                            .append("_")
                            .append(AppInfoUtil.getVersionTag(applicationContext))
                            .append("_")
                            .append(System.currentTimeMillis())
                            .append(".log");
                    String logFileName = builder.toString();
                    Log.d(TAG, "onLogComplete: logFileName = " + logFileName);
                    UploadRequest uploadFile = new UploadRequest(null, logFileName, null,
                            uploadToken.token, uploadToken.upload, 1);
                    // The upload call sits inside a log statement, so its return value is only
                    // logged. Success is handled in the callback, which, for a non-empty key,
                    // reports report_log:over and then passes the path and key to onLogUploaded
                    // off the UI thread.
                    Log.d(TAG, "startLogcat: uploadFile = " + Uploader.getInstance().upload(applicationContext, uploadFile, logFilePath, uploadKey -> {
                        Log.d(TAG, "onUploadSuccess: key = " + uploadKey);
                        if (!TextUtils.isEmpty(uploadKey)) {
                            BiReport.builder()
                                    .putKey("da_pkg", mHomePackage).putKey("da_uid", mUid)
                                    .putKey("da_cloud_vip_type", cloudVipType)
                                    .putKey("da_token_id", mTokenId)
                                    .putKey("da_cloud_ip", mServerAddr)
                                    .putKey("da_cloud_port", mServerPort)
                                    .putKey("da_region_id", mRegionId)
                                    .putKey("da_launch_mode", launchMode + ":" + resultDir)
                                    .putKey("da_launch_status", "report_log:over")
                                    .putKey("da_event_status", launchActivityStatus)
                                    .putKey("da_launch_position", "主界面ICON")
                                    .putKey("da_app_type", "云分身")
                                    .putKey("da_diff_time", connectDiffTime)
                                    .putKey("da_cloud_type", mRemoteRender ? "指令模式" : "视频模式")
                                    .apply("da_launch_app");
                            ThreadUtil.runInBackground(() -> onLogUploaded(logFilePath, uploadKey));
                        }
                    }));
                });
            }, 200);
        });
    }

    private native void onLogUploaded(String logFilePath, String key);

    private native void stopLogcat(String resultDir);

    private native void onStopLogcatDone();

    /**
     * Records the launch result, reports it, and fetches the upload token the log upload needs.
     * The result string also becomes a folder in the uploaded log's key.
     */
    private synchronized void stopLogcat(String resultDir, int delay) {
        Log.d(TAG, "stopLogcat: " + resultDir + ", logcatKey = " + logcatKey + ", " + delay);
        if (TextUtils.isEmpty(logcatKey)) {
            Log.d(TAG, "stopLogcat: logcatKey is empty");
            return;
        }
        // Only the first result per session is kept. A later success after a failure, or the
        // reverse, is ignored until createSession clears resultDir.
        if (!TextUtils.isEmpty(this.resultDir)) {
            Log.e(TAG, "stopLogcat: resultDir has value = " + this.resultDir);
            return;
        }
        this.resultDir = resultDir;
        BiReport.builder()
                .putKey("da_pkg", mHomePackage).putKey("da_uid", mUid)
                .putKey("da_cloud_vip_type", cloudVipType)
                .putKey("da_token_id", mTokenId)
                .putKey("da_cloud_ip", mServerAddr)
                .putKey("da_cloud_port", mServerPort)
                .putKey("da_region_id", mRegionId)
                .putKey("da_launch_mode", launchMode + ":" + this.resultDir)
                .putKey("da_launch_status", "report_log:stop")
                .putKey("da_event_status", launchActivityStatus)
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .putKey("da_diff_time", connectDiffTime)
                .putKey("da_cloud_type", mRemoteRender ? "指令模式" : "视频模式")
                .apply("da_launch_app");
        // A cancel also sends a separate launch_cancel event, timed from createSessionTime rather
        // than from connectDiffTime.
        if (TextUtils.equals(resultDir, RESULT_CANCEL)) {
            BiReport.builder()
                    .putKey("da_pkg", mHomePackage).putKey("da_uid", mUid)
                    .putKey("da_cloud_vip_type", cloudVipType)
                    .putKey("da_token_id", mTokenId)
                    .putKey("da_cloud_ip", mServerAddr)
                    .putKey("da_cloud_port", mServerPort)
                    .putKey("da_region_id", mRegionId)
                    .putKey("da_launch_status", "launch_cancel")
                    .putKey("da_event_status", launchActivityStatus)
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "云分身")
                    .putKey("da_diff_time", Math.abs(System.currentTimeMillis() - createSessionTime))
                    .putKey("da_cloud_type", mRemoteRender ? "指令模式" : "视频模式")
                    .apply("da_launch_app");
        }

        // The upload token is fetched off the UI thread. onStopLogcatDone is scheduled only after
        // the token is stored, delay ms later; onSessionConnected passes either 1000 or 3000.
        ThreadUtil.runInBackground(() -> {
            uploadToken = CloudLogUploader.pullUploadToken(applicationContext, mUid, mTokenId);
            ThreadUtil.runOnUiThreadDelayed(this::onStopLogcatDone, delay);
        });
    }

    /**
     * Builds the status overlay text and writes it to VideoActivity.statusText. The frame count
     * comes from the raw decoder if one exists, else from the WebRTC session, else it is 0.
     */
    private void updateStatistic() {
        String status = "Frame rx:0";
        if (mRawVideoDecoder != null) {
            status = "Frame rx:" + mRawVideoDecoder.getReceivedFrameCount();
        } else if (mVideoOverWebRTC) {
            long framesReceived = (mSession != null) ? mSession.getFramesReceived() : 0;
            status = "Frame rx:" + framesReceived;
        }
        long now = System.currentTimeMillis();
        // Rates need a previous sample, so the first call after creation shows only the frame
        // count and the connection details.
        if (mLastUpdateTime != 0) {
            status += "  Rtt:" + mCurDelay + "ms";
            if (mRemoteRender) {
                status += statRemoteRenderMode(now);
            } else if (mVideoOverWebRTC) {
                if (mSession != null) {
                    status += "  Bitrate:" + mSession.getBitrate() + "kbps";
                    status += "  Fps:" + String.format("%.2f", mSession.getFramesPerSecond());
                }
            } else if (mRawVideoDecoder != null) {
                Map stats = mRawVideoDecoder.getStats();
                if (stats != null) {
                    Object obj = stats.get("bitrate");
                    // Stats values are used only if they have the expected boxed types; a missing
                    // or mistyped entry gives 0. A bitrate of 2500000 is shown as 2500kbps.
                    int bitrate = (obj != null && (obj instanceof Integer)) ? (int)obj : 0;
                    obj = stats.get("rcvfps");
                    float fps = (obj != null && (obj instanceof Float)) ? (float)obj : 0.0f;
                    status += "  Bitrate:" + bitrate / 1000 + "kbps";
                    status += "  Fps:" + String.format("%.2f", fps);

                    // The decoder's stats map is extended with the encoder config and network
                    // figures and then logged as a single JSON line. The encode mode is cbr when
                    // rcMode is 2.
                    ZMCAPlayerController.SessionParams.VideoEncConfig videoEncCfg = mSession.getParams().videoEncConfig;
                    stats.put("nettype", "wifi-2.4g");
                    stats.put("vsync", videoEncCfg.fps);
                    stats.put("encmode", videoEncCfg.rcMode == 2 ? "cbr" : "vbr");
                    stats.put("bitratecfg", videoEncCfg.bitrate);
                    stats.put("rtt1", mCurDelay);
                    stats.put("rtt2", mLastRxRttMs);
                    stats.put("rxpktloss", mLastRxPktLostRate);
                    stats.put("rxpktfecrec", mLastRxPktFecRec);
                    JSONObject jo = new JSONObject(stats);
                    String jstats = jo.toString();

                    LogUtil.print(TAG, "FinalStat: " + jstats + ", size " + jstats.length());
                }
            }
        }
        if (mEnableRxPktStats) {
            // The loss rate is a fraction and is cast after scaling, so 0.035 prints as 3%.
            status += "  Lost:" + (int)(mLastRxPktLostRate * 100.0f) + "%";
            status += "  Rtt2:" + mLastRxRttMs + "ms";
        }

        status += "\n\tIP:" + mServerAddr + ":" + mServerPort;
        status += "\n\t DirId = " + mDirId + ", CRid = " + mCRid;
        status += "\n\t " + (mRemoteRender ? "指令模式" : "视频模式") + ", " + (mVideoOverWebRTC ? "WebRTC" : "非WebRTC");
        status += ", 链接耗时:" + connectDiffTime + "ms";
        status += "";
        status += "\n\t tokenId:" + mTokenId + ", \t spaceId:" + mUid;

        // The timestamp is stored on every call, so the next call's rates cover exactly the gap
        // since this one.
        mLastUpdateTime = now;
        if (activity != null && activity instanceof VideoActivity) {
            ((VideoActivity) activity).statusText.setText(status);
        }
    }

    /**
     * Sends the raw decoder's received frame count. With no raw decoder, as in WebRTC or
     * remote-render mode, nothing is sent.
     */
    private void updateQos() {
        if (mSession != null && mRawVideoDecoder != null) {
            mSession.sendQosEvent(mRawVideoDecoder.getReceivedFrameCount(), 0, 0);
        }
    }

    /**
     * Only valid in remote-render mode, and only meaningful once mLastUpdateTime holds an earlier
     * sample, which updateStatistic ensures before calling it.
     */
    private String statRemoteRenderMode(long now) {
        if (!mRemoteRender) {
            throw new IllegalStateException("Should not get here");
        }

        long rxTotalBytes = mSession == null ? 0 : mSession.getGlRenderTotalRxBytes();
        long rxTotalUncompressedBytes = mSession == null ? 0 : mSession.getGlRenderTotalRxUncompressedBytes();
        // Indices 0, 1, 2 and 32 select the categories shown below as texture, buffer, vertex and
        // Skia.
        long rxTextureBytes = mSession == null ? 0 : mSession.getGlRenderTotalRxGlDataBytes(0);
        long rxBufferBytes = mSession == null ? 0 : mSession.getGlRenderTotalRxGlDataBytes(1);
        long rxVertexBytes = mSession == null ? 0 : mSession.getGlRenderTotalRxGlDataBytes(2);
        long rxSkiaBytes = mSession == null ? 0 : mSession.getGlRenderTotalRxGlDataBytes(32);
        long txTotalUncompressedBytes = mSession == null ? 0 : mSession.getGlRenderTotalTxUncompressedBytes();

        // Each rate is the bytes since the last call times 8, divided by the elapsed seconds and
        // by 1024. For example, 256000 bytes over 2000 ms give 2048000 / 2 / 1024 = 1000 kbps.
        int bitrate = (int) ((rxTotalBytes - mTotalRxBytes) * 8f / ((now - mLastUpdateTime) / 1000f) / 1024f);
        String status = "  Bitrate:" + bitrate + "kbps";
        int comp = (int) ((rxTotalUncompressedBytes - mTotalRxUncompressedBytes) * 8f / ((now - mLastUpdateTime) / 1000f) / 1024f);
        // Comp is the same rate computed on uncompressed bytes, so the percentage compares bytes
        // on the wire with raw bytes: 1000 kbps sent for 4000 kbps raw shows 25%.
        status += "  Comp:" + (int) (100f * bitrate / comp) + "%";
        int textureBitrate = (int)((rxTextureBytes - mTotalRxTextureBytes) * 8f / ((now - mLastUpdateTime) / 1000f) / 1024f);
        int bufferBitrate = (int)((rxBufferBytes - mTotalRxBufferBytes) * 8f / ((now - mLastUpdateTime) / 1000f) / 1024f);
        int vertexBitrate = (int)((rxVertexBytes - mTotalRxVertexBytes) * 8f / ((now - mLastUpdateTime) / 1000f) / 1024f);
        int skiaBitrate = (int)((rxSkiaBytes - mTotalRxSkiaBytes) * 8f / ((now - mLastUpdateTime) / 1000f) / 1024f);
        int txBitrate = (int) ((txTotalUncompressedBytes - mTotalTxUncompressedBytes) * 8f / ((now - mLastUpdateTime) / 1000f) / 1024f);
        status += "  Tx:" + txBitrate + "kbps";
        status += "\n";
        // The per-category shares are measured against the uncompressed rate, not against the wire
        // bitrate.
        status += "Texture:" + textureBitrate + "kbps (" + (int)(100f * textureBitrate / comp) + "%)";
        status += "  Buffer:" + bufferBitrate + "kbps (" + (int)(100f * bufferBitrate / comp) + "%)";
        status += "  Vertex:" + vertexBitrate + "kbps (" + (int)(100f * vertexBitrate / comp) + "%)";
        status += "\n";
        status += "Skia:" + skiaBitrate + "kbps (" + (int)(100f * skiaBitrate / comp) + "%)";

        // The totals are stored so the next call measures only the new interval.
        mTotalRxBytes = rxTotalBytes;
        mTotalRxUncompressedBytes = rxTotalUncompressedBytes;
        mTotalRxTextureBytes = rxTextureBytes;
        mTotalRxBufferBytes = rxBufferBytes;
        mTotalRxVertexBytes = rxVertexBytes;
        mTotalRxSkiaBytes = rxSkiaBytes;
        mTotalTxUncompressedBytes = txTotalUncompressedBytes;

        return status;
    }

    /**
     * Posts to the main thread, so it may be called from any thread; the throttle in showToastNow
     * applies there.
     */
    private void showToast(final String msg) {
        mH.post(() -> showToastNow(msg));
    }

    private void showToastNow(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // At most one toast per 2 s of uptime. After a toast at 10000 ms, a call at 11500 is
        // dropped and a call at 12000 is shown.
        if (now < lastToastTime + 2000) {
            return;
        }
        if (activity != null && activity instanceof VideoActivity) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
        // lastToastTime advances even when no VideoActivity is attached, so an unshown message
        // still starts the 2 s window.
        lastToastTime = now;
    }

    /**
     * Releases every resource tied to the current session in a fixed order, then shows any error
     * and sends the exit report.
     */
    final void destroyConnection(int seq, String errMsg) {
        // Set before the checks, so it records that teardown was requested even when the call is
        // ignored below.
        hasDestroyConnection = true;
        if (LogUtil.enabled) {
            LogUtil.write(TAG, "destroyConnection: seq = " + seq + ", errMsg = " + errMsg + ", mSeq = " + mSeq);
        } else {
            Log.d(TAG, "destroyConnection: seq = " + seq + ", errMsg = " + errMsg + ", mSeq = " + mSeq);
        }
        if (seq != mSeq) {
            Log.w(TAG, "call destroyConnection with seq=" + seq + " not match with current mSeq=" + mSeq);
            return;
        }
        if (!mHasSession) {
            Log.i(TAG, "no active session, ignore destroyConnection");
            return;
        }

        Log.i(TAG, "start destroyConnection(errorMessage=" + errMsg + ")");
        if (mCameraProxy != null) {
            mCameraProxy.release();
            mCameraProxy = null;
        }
        // Each codec map is walked under its own lock. Null entries are skipped so one missing
        // codec does not stop the others from being released.
        synchronized (mRemoteVideoDecoderMap) {
            if (!mRemoteVideoDecoderMap.isEmpty()) {
                for (Map.Entry<Integer, RemoteVideoDecoder> item : mRemoteVideoDecoderMap.entrySet()) {
                    RemoteVideoDecoder dec = item.getValue();
                    if (dec == null) {
                        Log.w(TAG, "null RemoteVideoDecoder for handle " + item.getKey());
                        continue;
                    }
                    dec.destroy();
                }
            }
            mRemoteVideoDecoderMap.clear();
        }
        synchronized (mRemoteVideoEncoderMap) {
            if (!mRemoteVideoEncoderMap.isEmpty()) {
                for (Map.Entry<Integer, RemoteVideoEncoder> item : mRemoteVideoEncoderMap.entrySet()) {
                    RemoteVideoEncoder enc = item.getValue();
                    if (enc == null) {
                        Log.w(TAG, "null RemoteVideoEncoder for handle " + item.getKey());
                        continue;
                    }
                    enc.release();
                }
            }
            mRemoteVideoEncoderMap.clear();
        }
        if (mAudioRecordEncoder != null) {
            mAudioRecordEncoder.stop(false);
            mAudioRecordEncoder = null;
        }
        // The sensor and location managers are used here without null checks, so they must already
        // be set whenever a session exists.
        mSensorManager.unregisterListener(mSensorEventListener);
        mLocationManager.removeUpdates(mLocationListener);
        if (mAudioDecoder != null) {
            mAudioDecoder.stop();
            mAudioDecoder = null;
        }
        // Cleared before the decoder and session are closed, so the decoder error handler and
        // onNetworkError see no session and drop anything raised during shutdown.
        mHasSession = false;
        closeRawVideoDecoder(mRawVideoDecoder);
        mRawVideoDecoder = null;
        if (mRawVideoSurfaceRenderer != null) {
            mRawVideoSurfaceRenderer.release();
            mRawVideoSurfaceRenderer = null;
        }
        if (mVideoDumper != null) {
            mVideoDumper.close();
        }
        // The session is closed after the local decoders, encoders and capture sources that feed
        // it or read from it.
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        // Only a non-empty message goes on to the analytics report and the possible dialog in
        // showErrorMessage.
        if (!TextUtils.isEmpty(errMsg)) {
            showErrorMessage(errMsg);
        }
        // The exit event is sent only if onSessionConnected earlier reported a launch success.
        if (reportSuccess) {
            BiReport.builder()
                    .putKey("da_pkg", mHomePackage).putKey("da_uid", mUid)
                    .putKey("da_cloud_vip_type", cloudVipType)
                    .putKey("da_token_id", mTokenId)
                    .putKey("da_cloud_ip", mServerAddr)
                    .putKey("da_cloud_port", mServerPort)
                    .putKey("da_region_id", mRegionId)
                    .putKey("da_launch_status", "launch_exit")
                    .putKey("da_event_status", launchActivityStatus)
                    .putKey("da_launch_position", "主界面ICON")
                    .putKey("da_app_type", "云分身")
                    .putKey("da_diff_time", connectDiffTime)
                    .putKey("da_cloud_type", mRemoteRender ? "指令模式" : "视频模式")
                    .apply("da_launch_app");
        }
        Log.i(TAG, "end destroyConnection");
    }

    /**
     * Reports the error, and for prefixed errors shows a blocking dialog whose title depends on
     * the message text.
     */
    private void showErrorMessage(String errMsg) {
        Log.d(TAG, "showErrorMessage: " + errMsg + ", onSessionConnected = " + onSessionConnected);
        if (TextUtils.isEmpty(errMsg)) {
            return;
        }
        // Every non-empty message is reported, including messages without an error prefix.
        BiReport.builder()
                .putKey("da_pkg", mHomePackage).putKey("da_uid", mUid)
                .putKey("da_cloud_vip_type", cloudVipType)
                .putKey("da_token_id", mTokenId)
                .putKey("da_cloud_ip", mServerAddr)
                .putKey("da_cloud_port", mServerPort)
                .putKey("da_region_id", mRegionId)
                .putKey("da_launch_status", "destory_connect")
                .putKey("da_event_status", launchActivityStatus)
                .putKey("da_has_connect_success", onSessionConnected)
                .putKey("da_exception_detial", errMsg)
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .putKey("da_diff_time", Math.abs(System.currentTimeMillis() - createSessionTime))
                .putKey("da_cloud_type", mRemoteRender ? "指令模式" : "视频模式")
                .apply("da_launch_app");

        // Only messages that start with ERROR: or CLIENT_ERROR: lead to a dialog; all others end
        // here.
        if (!errMsg.startsWith("ERROR:") && !errMsg.startsWith("CLIENT_ERROR:")) {
            return;
        }
        // A failure before any successful connection is saved in this.errMsg and closes the launch
        // log with the fail result.
        if (!onSessionConnected) {
            this.errMsg = errMsg;
            stopLogcat("fail");
        }
        // Strips the prefix, so CLIENT_ERROR:Heartbeat timeout ! becomes Heartbeat timeout !,
        // which the switch maps to a title. Unknown text becomes the title as it is, unless it
        // starts with App Crashed or Package.
        String mag = errMsg.substring(errMsg.startsWith("ERROR:") ? "ERROR:".length() : "CLIENT_ERROR:".length());
        String dialogTitle = mag;
        switch (mag) {
            case "Heartbeat timeout !":
                dialogTitle = "连接超时";
                break;
            case "Socket IO error !":
                dialogTitle = "网络连接异常";
                break;
            case "VideoStream IO error":
                dialogTitle = "网络连接异常";
                break;
            case "RenderStream IO error":
                dialogTitle = "网络连接异常";
                break;
            case "Invalid token":
                dialogTitle = "token已过期";
                break;
            case "Login on another device":
                dialogTitle = "已在另外一台设备登录";
                break;
            case "Invalid session parameters":
                dialogTitle = "连接参数错误";
                break;
            case "No token from server":
            case "Send msg to client":
            case "Init video encoder":
            case "WebRTC connection timeout":
            case "Alloc docker failed" :
                dialogTitle = "网络连接异常";
                break;
            default:
                if (mag.startsWith("App Crashed")) {
                    dialogTitle = "云应用闪退";
                } else if (mag.startsWith("Package")) {
                    dialogTitle = "云应用异常";
                }
                break;
        }
        Log.d(TAG, "showErrorMessage: dialogTitle = " + dialogTitle);
        // The dialog needs a live activity; without one, the error is only reported.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not cancelable, so the only way out is the button, which finishes the activity.
        new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setMessage("云设备连接异常，请重新连接")
                .setCancelable(false)
                .setPositiveButton("好的", this::onErrorDialogConfirmed)
                .create()
                .show();
    }

    private void onErrorDialogConfirmed(DialogInterface dialog, int which) {
        activity.finish();
    }

    private native void onVideoDecoderFatalError();

    private void onWxPermissionGranted() {
        LogUtil.print(TAG, "onWxPermissionGranted.");
    }

    private void onWxPermissionDenied() {

    }

    /**
     * Posted 1 s after each connection. Because && binds tighter than ||, it logs when the
     * activity is null or is a finishing VideoActivity, and takes no other action.
     */
    private void checkConnectionAfterDelay() {
        if (activity == null || activity instanceof VideoActivity && activity.isFinishing()) {
            Log.w(TAG, "activity released, finish it");
        }
    }

    private native void adjustAlbumPreviewLayout(int visibility);

    private native void startAudioRecordAfterPermission();

    private native void onRecordPermissionDenied();

    private native void openCameraAfterPermission(int subOp, int cameraId, String parameters);

    private native void onCameraPermissionDenied();

    private native void showImeDelayed(int show, int type, int flags);

    private native void onUploadFileSessionDone();

    private native void handleActivityLifecycleMessage();

    private native void applyDisplayBrightness(float brightness);

    private native void retryAfterNetworkError(String error);

    private native void handleNetworkError(String error);

    private static native void lookupIpAddr(String[] result, String host, ConditionVariable done);

    /**
     * Opens a multi-select image picker and, for a non-empty pick, starts a remote upload session
     * that lists every picked file.
     */
    public void openAlbum() {
        LogUtil.print(TAG, "openAlbum: ");
        PickerConfig config = PickerConfig.newBuilder()
                .setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.white_main_theme))
                .setAccentColor(ContextCompat.getColor(applicationContext, R.color.cloud_color_058eff))
                .setTextColor(ContextCompat.getColor(applicationContext, android.R.color.white))
                .setButtonColors(ContextCompat.getColor(applicationContext, R.color.cloud_color_6542dd),
                        ContextCompat.getColor(applicationContext, android.R.color.white))
                .build();
        // Up to 9 images in a 3-column grid, with multi-select and preview enabled.
        config.getSelectionConfig()
                .setMaxSelectCount(9)
                .setSpanCount(3)
                .setMultiSelect(true)
                .setShowPreview(true)
                .apply();

        // Uses activity, so attachActivity must have been called before this.
        AlbumPicker.with(activity)
                .config(config)
                .imageLoader(new ImageLoader() {
                    @Override
                    public void loadThumbnail(Context context, MediaMeta media, ImageView imageView) {
                        com.mibelor.glide.GlideHolder.with(context.getApplicationContext()).load(media.contentUri).into(imageView);
                    }

                    @Override
                    public void loadPreview(Context context, MediaMeta media, ImageView imageView) {
                        com.mibelor.glide.GlideHolder.with(context.getApplicationContext()).load(media.contentUri).into(imageView);
                    }

                    @Override
                    public void loadCover(Context context, MediaMeta media, ImageView imageView) {
                        com.mibelor.glide.GlideHolder.with(context.getApplicationContext()).load(media.contentUri).into(imageView);
                    }
                })
                .start(pickedList -> {
                    if (pickedList != null && pickedList.size() > 0) {
                        int pickCount = pickedList != null ? pickedList.size() : 0;
                        Log.d(TAG, "handleImagePickerActivityResult: pickCount " + pickCount + ", mCurrentUploadFileSessionId " + mCurrentUploadFileSessionId);
                        // Under the lock, the busy check and the claim of a new session id happen
                        // together with respect to onUploadFileSessionEndOp. A pick made while
                        // another upload is running is discarded.
                        synchronized (mUploadFileLock) {
                            if (pickCount <= 0 || mCurrentUploadFileSessionId != -1) {
                                return;
                            }
                            int sessionId = mNextUploadFileSessionId++;
                            mCurrentUploadFileSessionId = sessionId;
                            // Handles wraparound. If mNextUploadFileSessionId has overflowed to
                            // zero or below, ids restart with current 1 and next 2, which keeps -1
                            // free as the none marker.
                            if (mCurrentUploadFileSessionId <= 0) {
                                mNextUploadFileSessionId = 1;
                                mCurrentUploadFileSessionId = mNextUploadFileSessionId++;
                            }
                            mUploadFiles.clear();
                            mUploadFileProgress = 0;

                            int[] indexes = new int[pickCount];
                            String[] paths = new String[pickCount];
                            long[] sizes = new long[pickCount];
                            String[] mimes = new String[pickCount];
                            for (int i = 0; i < pickCount; i++) {
                                MediaMeta meta = pickedList.get(i);
                                String path = meta.path;
                                // Only the last path segment is kept, so /sdcard/DCIM/a.jpg is
                                // announced as upload/a.jpg. Every file is declared image/jpeg
                                // whatever its real type.
                                if (path.contains("/")) path = path.substring(path.lastIndexOf("/") + 1);
                                indexes[i] = i;
                                paths[i] = "upload/" + path;
                                sizes[i] = new File(meta.getPath()).length();
                                mimes[i] = "image/jpeg";
                                Log.d(TAG, "openAlbum: " + indexes[i] + ", " + paths[i] + ", " + sizes[i] + ", " + mimes[i]);
                                // The map key equals the array index sent to the remote side, so
                                // index i and key i always refer to the same file.
                                mUploadFiles.put(i, new UploadFile(i, meta, sizes[i]));
                            }
                            Log.d(TAG, "openAlbum: mSession = " + mSession);
                            // With no session yet, the start is retried after 1 s and again after
                            // 2 s in total. If the session is still missing, a failure toast is
                            // shown.
                            if (mSession != null) {
                                mSession.startUploadFileSession(mCurrentUploadFileSessionId, indexes, paths, sizes, mimes);
                                mH.post(mUploadFileProgressR);
                            } else {
                                mH.postDelayed(() -> {
                                    Log.d(TAG, "openAlbum: startUploadFileSession after 1s, mSession = " + mSession);
                                    if (mSession != null) {
                                        mSession.startUploadFileSession(mCurrentUploadFileSessionId, indexes, paths, sizes, mimes);
                                        mH.post(mUploadFileProgressR);
                                    } else {
                                        Log.d(TAG, "openAlbum: startUploadFileSession after 2s, mSession = " + mSession);
                                        mH.postDelayed(() -> {
                                            if (mSession != null) {
                                                mSession.startUploadFileSession(mCurrentUploadFileSessionId, indexes, paths, sizes, mimes);
                                                mH.post(mUploadFileProgressR);
                                            } else {
                                                ToastUtils.showToast(applicationContext, "上传失败，请重试");
                                            }
                                        }, 1000);
                                    }
                                }, 1000);
                            }
                        }
                    }
                });
    }

    /**
     * The lookup runs on a new thread while the caller waits on done for at most 1 s. result[0] is
     * returned in whatever state it is then in, so a lookup that has not filled it gives null.
     */
    private String resolveIpAddr(String host) {
        LogUtil.print(TAG, "resolveIpAddr: " + host);
        ConditionVariable done = new ConditionVariable();
        String[] result = new String[1];
        new Thread(() -> lookupIpAddr(result, host, done)).start();
        done.block(1000L);
        return result[0];
    }

    /**
     * Reads every session preference, builds SessionParams and opens the session with this object
     * as listener. When WebRTC video is enabled, name resolution blocks the calling thread for up
     * to a second.
     */
    final void createSession() {
        if (!mRemoteRender && mVideoOverWebRTC && !webRTCVideoUsed) {
            webRTCVideoUsed = true;
        }
        // Resets the per-session launch state so the next connect and its log result are tracked
        // from scratch.
        onSessionConnected = false;
        resultDir = null;
        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        // The default of 600 s comes from preferences and is replaced by
        // mBackgroundStateTimeoutSec only when that field is positive.
        int backgroundStateTimeoutSec = spref.getInt("pref_background_state_timeout_sec", 600);
        if (mBackgroundStateTimeoutSec > 0) {
            backgroundStateTimeoutSec = mBackgroundStateTimeoutSec;
        }
        boolean forceDisableDataCache = spref.getBoolean("pref_force_disable_data_cache", false);
        boolean remoteIme = spref.getBoolean("pref_remote_ime", true);
        boolean forceDisableRemoteVideoDecode = spref.getBoolean("pref_force_disable_remote_video_decode", false);
        boolean forceDisableRemoteVideoEncode = spref.getBoolean("pref_force_disable_remote_video_encode", false);
        remoteNetProxy = spref.getBoolean("pref_remote_net_proxy", SettingsActivity.remoteNetProxy);
        // The preference named with _udp is stored in isTcp. A true value selects transportType 1
        // and enables the KCP flag block below.
        boolean isTcp = spref.getBoolean("pref_transport_type_udp", true);
        boolean forceDisableGlBufferDataCache = spref.getBoolean("pref_force_disable_gl_buffer_data_cache", false);
        boolean forceDisableTextureCompress = spref.getBoolean("pref_force_disable_texture_compress", false);
        boolean forceRemoteVideoDecodeAsync = spref.getBoolean("pref_force_remote_video_decode_async", false);
        boolean enableUiAutomation = spref.getBoolean("pref_enable_ui_automation", false);
        boolean kcpVideoEnable = spref.getBoolean("pref_video_cbr_mode", true);
        boolean kcpVideoDynamicResolution = spref.getBoolean("pref_video_dynamic_resolution", false);
        boolean kcpNackEnabled = spref.getBoolean("pref_video_stream_kcp_nack_mode", true);
        boolean kcpRsFec = spref.getBoolean("pref_video_stream_kcp_rs_fec", true);
        boolean kcpPaceSend = spref.getBoolean("pref_video_stream_kcp_pace_send_mode", false);
        boolean kcpJitterBufferEnabled = spref.getBoolean("pref_video_stream_kcp_enable_jitter_buffer", true);
        boolean kcpPktLossBasedQosEnable = spref.getBoolean("pref_enable_kcp_packet_loss_based_qos", false);
        boolean renderStreamKcpNackEnabled = spref.getBoolean("pref_render_stream_kcp_nack_mode", true);
        boolean lowDelayModeEnabled = spref.getBoolean("pref_enable_low_delay_mode", false);
        boolean skiaOpsEnabled = spref.getBoolean("pref_enable_skia_ops", true);
        boolean chromiumSkiaOpsEnabled = spref.getBoolean("pref_enable_chromium_skia_ops", true);
        boolean interFrameCompressionEnabled = spref.getBoolean("pref_enable_render_stream_inter_frame_compression", true);
        boolean remoteHwuiDebugEnabled = spref.getBoolean("pref_enable_remote_hwui_debug", false);
        boolean remoteListviewOpsEnabled = spref.getBoolean("pref_enable_remote_listview_ops", true);

        // Space-separated option tokens, each followed by a space, passed to the remote guest as
        // one string.
        String extraGuestOptions = "";

        if (forceDisableDataCache) {
            extraGuestOptions += "ANDROID_EMU_rgr_force_disable_data_cache ";
        }
        if (forceDisableRemoteVideoDecode) {
            extraGuestOptions += "ANDROID_EMU_rgr_force_disable_remote_video_decode ";
        }
        if (forceDisableRemoteVideoEncode) {
            extraGuestOptions += "ANDROID_EMU_rgr_force_disable_remote_video_encode ";
        }
        if (forceDisableGlBufferDataCache) {
            extraGuestOptions += "ANDROID_EMU_rgr_force_disable_gl_buffer_data_cache ";
        }
        if (forceDisableTextureCompress) {
            extraGuestOptions += "ANDROID_EMU_rgr_force_disable_texture_compress ";
        } else {
            // enable more texture compress methods when texture compression is enabled
            extraGuestOptions += "ANDROID_EMU_rgr_enable_texture_compress_method_webp ";
            extraGuestOptions += "ANDROID_EMU_rgr_enable_texture_compress_method_jpeg_with_alpha ";
            extraGuestOptions += "ANDROID_EMU_rgr_enable_texture_compress_method_png_with_extra_info ";
        }
        if (!forceRemoteVideoDecodeAsync) {
            extraGuestOptions += "ANDROID_EMU_rgr_remote_video_decode_has_sync_mode ";
        }
        if (skiaOpsEnabled) {
            extraGuestOptions += "ANDROID_EMU_rgr_enable_skia_ops ";
        }
        if (chromiumSkiaOpsEnabled) {
            extraGuestOptions += "ANDROID_EMU_rgr_enable_chromium_skia_ops ";
        }
        if (interFrameCompressionEnabled) {
            extraGuestOptions += "ANDROID_EMU_rgr_enable_inter_frame_compress ";
        }
        if (remoteListviewOpsEnabled){
            extraGuestOptions += "ANDROID_EMU_rgr_enable_listview_ops ";
        }
        extraGuestOptions += "ANDROID_EMU_rgr_enable_async_gen_vertex_arrays2 ";
        extraGuestOptions += "ANDROID_EMU_rgr_enable_async_gen_samplers ";
        extraGuestOptions += "ANDROID_EMU_rgr_enable_dirty_texture_tracking ";
        extraGuestOptions += "ANDROID_EMU_rgr_enable_async_program_uniform_block ";

        ZMCAPlayerController.SessionParams params = new ZMCAPlayerController.SessionParams();
        params.host = mServerAddr;
        params.port = mServerPort;
        params.name = mToken;
        LogUtil.print(TAG, "createSession: token = " + params.name);

        params.width = mWidth;
        params.height = mHeight;
        params.densityDpi = mDisplayDensityDpi;
        params.displayFps = spref.getInt("pref_display_fps", 0);
        params.homePackage = mHomePackage;
        // One fixed home package gets an extra launch argument string.
        if (TextUtils.equals(mHomePackage, "com.tencent.mm")){
            params.launchArgs = "DisableXD=1";
        }
        params.extraGuestOptions = extraGuestOptions;
        params.glDataCacheDir = GlDataCache.getCacheDir(applicationContext);
        LogUtil.print(TAG, "createSession: glDataCacheDir = " + params.glDataCacheDir);
        params.bufferSize = 262144;
        params.guestEnv = null;
        // Two DNS servers, joined with ; into one string.
        params.dnsServers = TextUtils.join(";", new String[]{
                "114.114.114.114",
                "223.5.5.5"
        });
        params.transportType = isTcp ? 1 : 0;
        params.intervalRange = new ZMCAPlayerController.SessionParams.Size(300, 1000);
        params.audioOptions = 0;
        params.setFlag1(mRemoteRender);
        params.setFlag2(remoteIme);
        Log.d(TAG, "createSession: remoteNetProxy = " + remoteNetProxy);
        params.setFlag4(remoteNetProxy);
        params.setFlag8(enableUiAutomation);
        // These KCP flags are set only for transportType 1. The jitter-buffer flag applies only in
        // video mode, and the loss-based QoS flag only when NACK is on.
        if (isTcp != false) {
            params.setFlag128(kcpNackEnabled);
            params.setFlag256(kcpRsFec);
            params.setFlag512(kcpPaceSend);

            if (!mRemoteRender) {
                params.setFlag1024(kcpJitterBufferEnabled);
            }

            if (kcpNackEnabled) {
                params.setFlag2048(kcpPktLossBasedQosEnable);
            }

            params.setFlag8192(renderStreamKcpNackEnabled);
        }
        params.setFlag4096(lowDelayModeEnabled);
        params.setFlag131072(true);

        if (!mRemoteRender) {
            ZMCAPlayerController.SessionParams.VideoEncConfig videoEncCfg =
                    new ZMCAPlayerController.SessionParams.VideoEncConfig();
            videoEncCfg.rcMode = kcpVideoEnable ? 2 : 1; // 1 = VBR, 2 = CBR
            // The preference is in kbps, so the default 3000 becomes 3000000, with a peak of
            // 6000000.
            videoEncCfg.bitrate = spref.getInt("pref_video_bitrate", 3000) * 1000;
            videoEncCfg.peakBitrate = videoEncCfg.bitrate * 2;
            if (kcpVideoEnable) {
                videoEncCfg.iFrameInterval = 3000;
            } else {
                videoEncCfg.iFrameInterval = 30;
            }
            videoEncCfg.rateControl = 0;
            // The fps is also kept in mNetworkFps for the local raw decoder built later in
            // onDisplayConfigChanged.
            videoEncCfg.fps = mNetworkFps = spref.getInt("pref_video_fps", 30);
            params.videoEncConfig = videoEncCfg;
            if (mVideoOverWebRTC) {
                // replace domain name with ip address when using webrtc
                params.serverIp = resolveIpAddr(params.host);
                params.videoMode = ZMCAPlayerController.SessionParams.VideoMode.VideoWebRTC;
                params.audioMode = ZMCAPlayerController.SessionParams.AudioMode.AudioWebRTC;
                // The maximum delay read here is passed to attachRenderer in surfaceChanged. The
                // session parameters themselves get jitter mode 2 and a maximum delay of -1.
                if (kcpJitterBufferEnabled) {
                    mVideoOverWebRTCJitterBufferMaxDelayMs =
                            spref.getInt("pref_video_stream_kcp_jitter_buffer_max_delay_ms", 30);
                }
                params.webRtcVideoDirect = mWebRTCDirectVideo;
                params.jitterBufferMode = 2;
                params.jitterBufferMaxDelay = -1;
            } else {
                params.videoMode = ZMCAPlayerController.SessionParams.VideoMode.VideoOnSocket;
                params.audioMode = ZMCAPlayerController.SessionParams.AudioMode.AudioOnSocket;
            }

            if (kcpVideoDynamicResolution) {
                params.fixedVideoDimension = 0;
                params.videoStreamEncCfg = 1;
                // Width is capped at 800 and the aspect ratio is kept. For a 1080x2340 display,
                // width becomes 800 and height 800*2340/1080 = 1733 after integer division;
                // narrower displays keep their own width.
                int w = 800;
                if (w >= mWidth) {
                    w = mWidth;
                }
                videoEncCfg.width = w;
                videoEncCfg.height = w * mHeight / mWidth;
            } else {
                params.fixedVideoDimension = 720;
            }
            // Bits 2 and 4 are ORed on top, so with a fixed dimension and both options enabled the
            // value is 6.
            if (screenshot) {
                params.videoStreamEncCfg |= 2;
            }
            if (recordVideo) {
                params.videoStreamEncCfg |= 4;
            }
            LogUtil.print(TAG, "createSession: videoStreamEncCfg = "
            + params.videoStreamEncCfg + ", " + screenshot + ", " + recordVideo);
        } else {
            params.setFlag16384(remoteHwuiDebugEnabled);
        }

        if (mSensorList != null && !mSensorList.isEmpty()) {
            params.sensorInfos = new ArrayList<>();
            // Sensor indices start at 1 because i is pre-incremented.
            int i = 0;
            for (Sensor sensor : mSensorList) {
                ZMCAPlayerController.SessionParams.SensorInfo sensorInfo =
                        ZMCAPlayerController.SessionParams.SensorInfo.fromSensor(sensor, ++i);
                params.sensorInfos.add(sensorInfo);
            }
        } else {
            // With no sensors, an empty list is sent instead of null.
            params.sensorInfos = Collections.emptyList();
        }


        // At most one camera per facing and at most two cameras in total are announced. A camera
        // whose facing was already seen is skipped.
        List<Integer> facingList = new ArrayList<>();
        if (Camera.getNumberOfCameras() > 0) {
            params.cameraInfos = new ArrayList<>();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info;
                String cameraParams;
                try {
                    info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (facingList.contains(info.facing)) {
                        Log.e(TAG, "createSession: also has add facing = " + info.facing);
                        continue;
                    }
                    facingList.add(info.facing);
                    cameraParams = CloudUserInfoManager.getInstance().getCameraParams(info.facing);
                    Log.d(TAG, "createSession: i = " + i + ", facing = " + info.facing + ", params = " + cameraParams);
                    // A stored parameter string for this facing takes precedence. Otherwise
                    // built-in defaults are used for back and front cameras, and an empty string
                    // for any other facing.
                    if (TextUtils.isEmpty(cameraParams)) {
                        Log.d(TAG, "createSession: default camera params for camera " + i);
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                            cameraParams = "preview-size=2520x1080;video-size=2520x1080;preferred-preview-size-for-video=2520x1080"
                                    + ";preview-size-values=2520x1080,2376x1080,2160x1080,1920x1440,1920x1080,1600x1080,1600x800,1584x720,1440x1080,1280x960,1280x720,1220x1134,1200x1200,1188x540,1136x1134,1086x1134,1080x1080,1024x768,864x480,800x400,792x360,720x540,720x480,640x640,640x480,640x360,640x290,480x480,352x288,320x240,176x144"
                                    + ";video-size-values=4096x3072,4000x3000,3840x2160,3840x1644,3280x2464,3280x1856,3264x2448,2560x1440,2520x1080,2376x1080,2160x1080,1920x1440,1920x1080,1600x1080,1600x800,1584x720,1440x1080,1280x960,1280x720,1220x1134,1200x1200,1188x540,1136x1134,1086x1134,1080x1080,1024x768,864x480,800x400,792x360,720x540,720x480,640x640,640x480,640x360,640x290,480x480,352x288,320x240,176x144"
                                    + ";preview-format=yuv420sp"
                                    + ";preview-format-values=yuv420p,yuv420sp,"
                                    + ";preview-frame-rate=30"
                                    + ";preview-fps-range=10000,30000"
                                    + ";preview-fps-range-values=(10000,10000),(15000,15000),(10000,24000),(24000,24000),(10000,30000),(30000,30000)"
                                    + ";preview-frame-rate-values=10,15,24,30"
                                    + ";picture-size=4096x3072"
                                    + ";picture-size-values=4096x3072,4000x3000,3840x2160,3840x1644,3280x2464,3280x1856,3264x2448,2560x1440,2520x1080,2376x1080,2160x1080,1920x1440,1920x1080,1600x1080,1600x800,1584x720,1440x1080,1280x960,1280x720,1220x1134,1200x1200,1188x540,1136x1134,1086x1134,1080x1080,1024x768,864x480,800x400,792x360,720x540,720x480,640x640,640x480,640x360,640x290,480x480,352x288,320x240,176x144"
                                    + ";picture-format=jpeg"
                                    + ";picture-format-values=jpeg"
                                    + ";jpeg-thumbnail-width=320"
                                    + ";jpeg-thumbnail-height=240"
                                    + ";jpeg-thumbnail-size-values=0x0,176x144,213x160,240x144,256x144,240x160,256x154,246x184,250x188,352x160,240x240,400x180,320x240,375x282"
                                    + ";jpeg-thumbnail-quality=90"
                                    + ";jpeg-quality=90"
                                    + ";rotation=0"
                                    + ";whitebalance=auto"
                                    + ";whitebalance-values=auto,incandescent,fluorescent,warm-fluorescent,daylight,cloudy-daylight,twilight,shade,"
                                    + ";effect=none"
                                    + ";effect-values=none,negative,solarize,sepia,posterize,aqua,blackboard,whiteboard"
                                    + ";antibanding=auto"
                                    + ";antibanding-values=off,50hz,60hz,auto"
                                    + ";flash-mode=off"
                                    + ";flash-mode-values=off,auto,on,torch"
                                    + ";focus-mode=auto"
                                    + ";focus-mode-values=infinity,auto,macro,continuous-video,continuous-picture"
                                    + ";max-num-focus-areas=1"
                                    + ";focus-areas=(0,0,0,0,0)"
                                    + ";focal-length=6.06"
                                    + ";horizontal-view-angle=74.2526"
                                    + ";vertical-view-angle=59.1726"
                                    + ";exposure-compensation=0"
                                    + ";max-exposure-compensation=18"
                                    + ";min-exposure-compensation=-18"
                                    + ";exposure-compensation-step=0.166667"
                                    + ";auto-exposure-lock=false"
                                    + ";auto-exposure-lock-supported=true"
                                    + ";auto-whitebalance-lock=false"
                                    + ";auto-whitebalance-lock-supported=true"
                                    + ";max-num-metering-areas=1"
                                    + ";metering-areas=(0,0,0,0,0)"
                                    + ";zoom=0"
                                    + ";zoom-ratios=100,109,118,127,136,145,154,163,172,181,190,200,209,218,227,236,245,254,263,272,281,290,299,309,318,327,336,345,354,363,372,381,390,399,409,418,427,436,445,454,463,472,481,490,499,509,518,527,536,545,554,563,572,581,590,599,609,618,627,636,645,654,663,672,681,690,699,709,718,727,736,745,754,763,772,781,790,799,809,818,827,836,845,854,863,872,881,890,899,909,918,927,936,945,954,963,972,981,990,999"
                                    + ";zoom-supported=true"
                                    + ";max-zoom=99"
                                    + ";smooth-zoom-supported=false"
                                    + ";focus-distances=Infinity,Infinity,Infinity"
                                    + ";max-num-detected-faces-hw=10"
                                    + ";max-num-detected-faces-sw=0"
                                    + ";video-frame-format=android-opaque"
                                    + ";recording-hint=false"
                                    + ";video-snapshot-supported=true"
                                    + ";video-stabilization=false"
                                    + ";video-stabilization-supported=true";

                        } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            cameraParams = "preview-size=1920x1440;video-size=1920x1440;preferred-preview-size-for-video=1920x1440"
                                    + ";preview-size-values=1920x1080,1600x1080,1440x1080,1600x800,1280x960,1080x1080,1584x720,1280x720,1024x768,1188x540,864x480,640x640,720x540,720x480,800x400,640x480,792x360,640x360,480x480,640x290,352x288,320x240,176x144"
                                    + ";video-size-values=3280x2464,3264x2448,3280x1856,2560x1440,1920x1440,2520x1080,2376x1080,2160x1080,1920x1080,1600x1080,1440x1080,1200x1200,1220x1134,1136x1134,1600x800,1086x1134,1280x960,1080x1080,1584x720,1280x720,1024x768,1188x540,864x480,640x640,720x540,720x480,800x400,640x480,792x360,640x360,480x480,640x290,352x288,320x240,176x144"
                                    + ";preview-format=yuv420sp"
                                    + ";preview-format-values=yuv420p,yuv420sp,"
                                    + ";preview-frame-rate=30"
                                    + ";preview-fps-range=10000,30000"
                                    + ";preview-fps-range-values=(10000,10000),(10000,15000),(15000,15000),(24000,24000),(10000,30000),(30000,30000)"
                                    + ";preview-frame-rate-values=10,15,24,30"
                                    + ";picture-size=3264x2448"
                                    + ";picture-size-values=3280x2464,3264x2448,3280x1856,2560x1440,1920x1440,2520x1080,2376x1080,2160x1080,1920x1080,1600x1080,1440x1080,1200x1200,1220x1134,1136x1134,1600x800,1086x1134,1280x960,1080x1080,1584x720,1280x720,1024x768,1188x540,864x480,640x640,720x540,720x480,800x400,640x480,792x360,640x360,480x480,640x290,352x288,320x240,176x144"
                                    + ";picture-format=jpeg"
                                    + ";picture-format-values=jpeg"
                                    + ";jpeg-thumbnail-width=320"
                                    + ";jpeg-thumbnail-height=240"
                                    + ";jpeg-thumbnail-size-values=0x0,176x144,213x160,240x144,256x144,240x160,256x154,246x184,250x188,352x160,240x240,400x180,320x240,375x282"
                                    + ";jpeg-thumbnail-quality=90"
                                    + ";jpeg-quality=90"
                                    + ";rotation=0"
                                    + ";whitebalance=auto"
                                    + ";whitebalance-values=auto,incandescent,fluorescent,warm-fluorescent,daylight,cloudy-daylight,twilight,shade,"
                                    + ";effect=none"
                                    + ";effect-values=none,negative,solarize,sepia,posterize,aqua,blackboard,whiteboard"
                                    + ";antibanding=auto"
                                    + ";antibanding-values=off,50hz,60hz,auto"
                                    + ";focus-mode=fixed"
                                    + ";focus-mode-values=fixed"
                                    + ";max-num-focus-areas=0"
                                    + ";focus-areas=(0,0,0,0,0)"
                                    + ";focal-length=3.23"
                                    + ";horizontal-view-angle=78.1797"
                                    + ";vertical-view-angle=62.7069"
                                    + ";exposure-compensation=0"
                                    + ";max-exposure-compensation=18"
                                    + ";min-exposure-compensation=-18"
                                    + ";exposure-compensation-step=0.166667"
                                    + ";auto-exposure-lock=false"
                                    + ";auto-exposure-lock-supported=true"
                                    + ";auto-whitebalance-lock=false"
                                    + ";auto-whitebalance-lock-supported=true"
                                    + ";max-num-metering-areas=1"
                                    + ";metering-areas=(0,0,0,0,0)"
                                    + ";zoom=0"
                                    + ";zoom-ratios=100,109,118,127,136,145,154,163,172,181,190,200,209,218,227,236,245,254,263,272,281,290,299,309,318,327,336,345,354,363,372,381,390,399,409,418,427,436,445,454,463,472,481,490,499,509,518,527,536,545,554,563,572,581,590,599,609,618,627,636,645,654,663,672,681,690,699,709,718,727,736,745,754,763,772,781,790,799,809,818,827,836,845,854,863,872,881,890,899,909,918,927,936,945,954,963,972,981,990,999"
                                    + ";zoom-supported=true"
                                    + ";max-zoom=99"
                                    + ";smooth-zoom-supported=false"
                                    + ";focus-distances=Infinity,Infinity,Infinity"
                                    + ";max-num-detected-faces-hw=10"
                                    + ";max-num-detected-faces-sw=0"
                                    + ";video-frame-format=android-opaque"
                                    + ";recording-hint=false"
                                    + ";video-snapshot-supported=true"
                                    + ";video-stabilization=false"
                                    + ";video-stabilization-supported=true";
                        } else {
                            cameraParams = "";
                        }
                    }
                } catch (Exception e) {
                    // A camera whose info cannot be read is skipped, which leaves later cameras
                    // free to fill the two slots.
                    Log.w(TAG, "failed to get camera info for camera " + i);
                    continue;
                }
                LogUtil.print(TAG, "createSession: camera " + i +
                        " facing = " + info.facing +
                        ", orientation = " + info.orientation +
                        ", params = " + cameraParams);
                ZMCAPlayerController.SessionParams.CameraInfo cameraInfo =
                        ZMCAPlayerController.SessionParams.CameraInfo.create(i, info.facing, info.orientation, cameraParams);
                params.cameraInfos.add(cameraInfo);
                if (params.cameraInfos.size() >= 2) {
                    Log.d(TAG, "createSession: only 2 cameras, contain 1 back and 1 font camera. current camera counts = " + params.cameraInfos.size());
                    break;
                }
            }
        }
        List<String> supportedAudioCodecs = new ArrayList<>();
        supportedAudioCodecs.add("audio/opus");
        supportedAudioCodecs.add("audio/aac-eld");
        supportedAudioCodecs.add("audio/aac-lc");

        params.audioCodecs = supportedAudioCodecs;

        List<String> supportedVideoCodecs = new ArrayList<>();
        // HEVC is listed ahead of AVC only when the preference allows it and
        // hasHardwareHevcDecoder returns true. AVC is always listed.
        if (spref.getBoolean("pref_video_enable_h265", true) && hasHardwareHevcDecoder()) {
            supportedVideoCodecs.add(MediaFormat.MIMETYPE_VIDEO_HEVC);
        }
        supportedVideoCodecs.add(MediaFormat.MIMETYPE_VIDEO_AVC);

        params.videoCodecs = supportedVideoCodecs;
        // Recorded just before the session is opened, so connectDiffTime and the error and cancel
        // reports all measure from this point.
        createSessionTime = System.currentTimeMillis();
        mSession = ZMCAPlayerController.getInstance().createSession(applicationContext, params, this);
        Log.d(TAG, "createSession: mSession=" + mSession);

        // Applies the jitter delay preference through the session as well, for socket or WebRTC
        // video over transportType 1.
        if (isTcp && !mRemoteRender && kcpJitterBufferEnabled) {
            mSession.setKcpJitterBufferDelayMs(0,
                    spref.getInt("pref_video_stream_kcp_jitter_buffer_max_delay_ms", 30));
        }
        Log.d(TAG, "createSession: backgroundStateTimeoutSec = " + backgroundStateTimeoutSec);
        // Sent whenever the value is non-negative, which includes the 600 s default.
        if (backgroundStateTimeoutSec >= 0) {
            mSession.updateDockerStateTimeout(backgroundStateTimeoutSec);
        }
    }

    /**
     * Turns local IME input into remote events: action 1 for delete, 2 for an editor action, and 3
     * for typed code points.
     */
    private class ImeListener implements InputFilter, ImeInput.ActionListener {
        @Override
        public boolean onKeyEvent(int keyCode, KeyEvent event) {
            // Only the DEL key-down is forwarded. Returning false leaves the key to normal local
            // handling.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.v(TAG, "ImeListener: keyCode " + keyCode + ", event " + event);
                sendRemoteImeEvent(1, new int[] { 0x01F4 });
            }
            return false;
        }

        @Override
        public boolean onEditorAction(int editorAction) {
            // Only editor actions 0 through 254 are forwarded.
            if (editorAction < 0 || editorAction >= 0xFF) {
                return false;
            }
            Log.v(TAG, "ImeListener: editorAction " + editorAction);
            sendRemoteImeEvent(2, new int[] { editorAction & 0xFF });
            return false;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            CharSequence text = getInputCharSequence(source, start, end, dest, dstart, dend);
            // An empty string rejects the edit locally. The null returned at the end keeps the
            // typed text as it is, following the InputFilter contract.
            if (text.length() <= 0) {
                return "";
            }

            LogUtil.print(TAG, "filter: source " + source + ", text " + text + ", start " + start + ", end " + end + ", dest " + dest + ", dstart " + dstart + ", dend " + dend);

            int[] codePoints = new int[] {};

            int i = 0;
            // Walks by code point so a surrogate pair counts once: a letter followed by an emoji
            // outside the BMP gives two entries, not three.
            while (i < text.length()) {
                int cp = Character.codePointAt(text, i);
                int ccnt = Character.charCount(cp);
                i += ccnt;

                codePoints = appendCodePoint(codePoints, cp);
            }

            LogUtil.d(TAG, "ImeListener: filter: text\"" + text + "\""
                    + ", len " + (end - start) + ", codePoints " + Arrays.toString(codePoints));
            sendRemoteImeEvent(3, codePoints);
            return null;
        }

        int[] appendCodePoint(int[] codes, int cp) {
            int[] nc = Arrays.copyOf(codes, codes.length + 1);
            nc[nc.length - 1] = cp;
            return nc;
        }
    }

    /**
     * Passes source through unchanged; the other arguments are unused.
     */
    private CharSequence getInputCharSequence(CharSequence source, int start, int end,
                                              CharSequence dest, int dstart, int dend) {
        return source;
    }

    public native void onBackPress();

    private native String getRemoteDocsTempDir();

    private native String getUniqueFileNameLocked(String name, int sessionId, int handle);

    private native void deleteFilesInDirLocked(String dirPath) throws IOException;

    private native Intent genSingleDocViewIntent(String filePath, String mimeType);

    private native void removeDocSessionLocked(int sessionId);

    private native void removeAllDocSessions();

    /**
     * The caller must hold mSingleDocViewSessions. Removes the entry, tells the remote side the
     * session ended (canceled or not) when a session is given, and shows the message only when it
     * is non-empty and showInToast is set.
     */
    private void finishDocSessionLocked(ZMCAPlayerController.Session session, int viewSessionId, boolean canceled,
                                        String errorMessage, boolean showInToast) {
        Log.i(TAG, "finishDocSessionLocked(docSessionId=" + viewSessionId + ", canceled="
                + canceled + ", reason=" + errorMessage + ")");
        removeDocSessionLocked(viewSessionId);
        if (session != null) {
            session.sendRemoteDocViewSessionEnd(viewSessionId, canceled);
        }
        if (!TextUtils.isEmpty(errorMessage) && showInToast) {
            showToast(errorMessage);
        }
    }

    /**
     * Takes the document-map lock and ends the session recorded as current, if there is one.
     */
    private void finishCurrentDocSession(ZMCAPlayerController.Session session, boolean canceled, String errorMessage, boolean showInToast) {
        synchronized (mSingleDocViewSessions) {
            if (mCurrentDocViewSessionId != -1) {
                finishDocSessionLocked(session, mCurrentDocViewSessionId, canceled, errorMessage, showInToast);
            }
        }
    }

    /**
     * Created on first use and bound to the activity attached at that moment; later calls reuse
     * that instance.
     */
    private ProgressDialog getRemoteDocProgressDialog() {
        if (mRemoteDocProgressDialog == null) {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setTitle("???");
            dialog.setCancelable(true);
            mRemoteDocProgressDialog = dialog;
        }
        return mRemoteDocProgressDialog;
    }

    /**
     * Created on first use and not cancelable, so the dialog stays up until mUploadFileProgressR
     * dismisses it.
     */
    private ProgressDialog getUploadFileProgressDialog() {
        if (mUploadFileProgressDialog == null) {
            mUploadFileProgressDialog = new ProgressDialog(activity);
            mUploadFileProgressDialog.setTitle("文件上传");
            mUploadFileProgressDialog.setCancelable(false);
        }
        return mUploadFileProgressDialog;
    }

    /**
     * Polls every 200 ms until mUploadFileProgress reaches 100, which onUploadFileSessionEndOp
     * sets. It stops without dismissing the dialog once the activity is gone or finishing.
     */
    private final Runnable mUploadFileProgressR = new Runnable() {
        @Override
        public void run() {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (mUploadFileProgress >= 100) {
                getUploadFileProgressDialog().dismiss();
                return;
            }
            getUploadFileProgressDialog().show();
            getUploadFileProgressDialog().setProgress(mUploadFileProgress);
            mH.postDelayed(this, REMOTE_DOC_PROGRESS_UPDATE_INTERVAL);
        }
    };

    /**
     * offset counts the bytes written so far and must equal each incoming chunk's offset.
     * totalSize is the announced size used to compute progress.
     */
    static class DocViewSession {
        public int handle;
        public String fileName;
        public long offset = 0;
        public long totalSize;
        public String mimeType;
        public OutputStream stream;

        public DocViewSession(int handle, String fileName,
                              long totalSize, String mimeType, OutputStream stream) {
            this.handle = handle;
            this.fileName = fileName;
            this.totalSize = totalSize;
            this.mimeType = mimeType;
            this.stream = stream;
        }
    }

    static class EncodedFrame {
        public byte[] data;
        public boolean keyFrame;
        public boolean endOfStream;
        public long timestamp;

        public EncodedFrame(byte[] data, boolean keyFrame, boolean endOfStream, long timestamp) {
            this.keyFrame = keyFrame;
            this.endOfStream = endOfStream;
            this.timestamp = timestamp;
            this.data = data;
        }
    }

    /**
     * Holds a sensor together with its enabled flag, rate and maximum delay in microseconds.
     */
    static class SensorState {
        Sensor sensor;
        boolean enabled;
        int rateUs;
        int maxDelayUs;
        public SensorState(Sensor s, boolean en, int ru, int md) {
            this.sensor = s;
            this.enabled = en;
            this.rateUs = ru;
            this.maxDelayUs = md;
        }
    }

    enum RemoteDecoderOp {
        Create(1),
        Destroy(2),
        Control(3),
        Decode(4),
        VideoFrame(5),
        none(0);

        /**
         * Maps codes 1 to 5 to operations; any other code gives none instead of throwing.
         */
        static RemoteDecoderOp fromCode(int code) {
            switch (code) {
                case 1: return Create;
                case 2: return Destroy;
                case 3: return Control;
                case 4: return Decode;
                case 5: return VideoFrame;
            }
            return none;
        }

        private final int code;

        RemoteDecoderOp(int code) {
            this.code = code;
        }
    }

    enum RemoteEncoderOp {
        Create(1),
        Destroy(2),
        Control(3),
        Encode(4),
        none(0);

        /**
         * Maps codes 1 to 4 to operations; any other code gives none.
         */
        static RemoteEncoderOp fromCode(int code) {
            switch (code) {
                case 1: return Create;
                case 2: return Destroy;
                case 3: return Control;
                case 4: return Encode;
            }
            return none;
        }

        private final int code;

        RemoteEncoderOp(int code) {
            this.code = code;
        }
    }

    enum RenderMode {
        Blit(1),
        none(0);

        /**
         * Only code 1 maps to Blit; every other code gives none.
         */
        static RenderMode fromCode(int code) {
            switch (code) {
                case 1: return Blit;
            }
            return none;
        }

        private final int code;

        RenderMode(int code) {
            this.code = code;
        }
    }

    /**
     * mPrefs and mWebRTCDirectVideo (default true) are set before init runs.
     */
    public CloudConnectManager(Context appContext) {
        Log.d(TAG, "CloudConnectManager: constractor");
        applicationContext = appContext;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        mWebRTCDirectVideo = mPrefs.getBoolean("pref_webrtc_direct_video", true);
        init(applicationContext);
    }

    /**
     * Dialogs, toasts, the status text, the picker and the permission paths all read activity.
     * Until this is called, the paths that check for null skip their UI work.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    public native void destroy();

    public native void startVpn(Activity activity);

    public static native boolean hasHardwareHevcDecoder();

    private native void init(Context context);

    public void setReleaseCloudPhoneListener(ReleaseListener listener) {
        mReleaseCloudPhoneListener = listener;
    }

    public void setImeInput(ImeInput imeInput) {
        this.mImeInput = imeInput;
    }

    public native void onCreate(Context context);

    /**
     * Adds the clipboard listener on every call, while the network receiver is registered only
     * once, guarded by hasRegisterNetReceiver. mClipboardManager must be set before this runs.
     */
    private void register() {
        mClipboardManager.addPrimaryClipChangedListener(this);
        if (mNetworkChangeReceiver != null && !hasRegisterNetReceiver) {
            hasRegisterNetReceiver = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            applicationContext.registerReceiver(mNetworkChangeReceiver, intentFilter);
        }
    }

    public native void reportBI(Context context, String key, int code, JSONArray jsonArray);

    private native boolean isSyncRemoteDecodeMode(String mime);

    final native void initConnection(int width, int height);

    final native void destroyConnection(int seq);

    public native void onPause();

    private native void trimGLCaches();

    public native void onResume();

    private native void closeRawVideoDecoder(VideoDecoder2 decoder);

    private native AudioRecord createAudioRecord();

    private native void createMMUIList();

    private native void getRemoteVideoCodecDimen(String mime, Point dimen);

    private native String getRemoteVideoCodecMime(String name);

    private native int getSensorHandle(Sensor sensor);

    private native void initAudioDecoder(String mime);

    /**
     * Registers for surface callbacks. surfaceChanged then drives initConnection and hands the
     * surface to the active renderer.
     */
    public void setSurface(SurfaceView surfaceView) {
        mSurface = surfaceView;
        mSurface.getHolder().addCallback(this);
        if (mRemoteRender && REMOTERENDER_FB_POST_MODE) {
            mSurface.setWillNotDraw(true);
        }
    }

    @Override
    public native void surfaceCreated(SurfaceHolder holder);

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Surface surface = holder.getSurface();
        Log.d(TAG, String.format("surface changed, %dx%d ==> %dx%d", mWidth, mHeight, width, height) +
        ", mDisplayRotation = " + mDisplayRotation + ", surface = " + surface + ", lastSurface = " + lastSurface);
        // For odd rotations (90 or 270) the surface size is swapped before initConnection, so a
        // 2340x1080 surface at rotation 1 becomes initConnection(1080, 2340).
        if (mDisplayRotation % 2 == 1) {
            initConnection(height, width);
        } else {
            initConnection(width, height);
        }
        lastSurface = surface;
        if (mSession == null) {
            return;
        }
        // The surface goes to exactly one consumer: the session in remote render, the texture
        // renderer when one exists, and otherwise the WebRTC renderer.
        if (mRemoteRender) {
            mSession.updateSessionDisplay(holder.getSurface(), mDisplayRotation, 0);
        } else if (mRawVideoSurfaceRenderer != null) {
            // The renderer drops any earlier surface and is attached again with the new size.
            mRawVideoSurfaceRenderer.detachSurface();
            mRawVideoSurfaceRenderer.attachSurface(holder.getSurface(), width, height, true);
        } else if (mVideoOverWebRTC) {
            Log.d(TAG, "surfaceChanged: surface = " + surface);
            mSession.attachRenderer(mSurface, mDisplayRotation, mVideoOverWebRTCJitterBufferMaxDelayMs);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surface destroyed, mUseSurfaceTextureForRawVideDecoder = " + mUseSurfaceTextureForRawVideDecoder);
        // With a SurfaceTexture renderer, only its output is detached and the decoder survives.
        // Otherwise the decoder is closed together with the surface.
        if (mUseSurfaceTextureForRawVideDecoder) {
            if (mRawVideoSurfaceRenderer != null) {
                mRawVideoSurfaceRenderer.detachSurface();
            }
        } else {
            closeRawVideoDecoder(mRawVideoDecoder);
            mRawVideoDecoder = null;
        }
        if (mVideoDumper != null) {
            mVideoDumper.close();
            mVideoDumper = null;
        }
        if (mSession == null) {
            return;
        }
        // In remote render, the session gets a null surface, and the framebuffer field is cleared
        // before the framebuffer is destroyed, so nothing else reaches it afterwards.
        if (mRemoteRender) {
            mSession.updateSessionDisplay(null, 0, 0);
            TextureRenderer glFramebuffer = mGLFramebuffer;
            mGLFramebuffer = null;
            if (glFramebuffer != null) {
                glFramebuffer.destroy();
            }
        } else {
            if (mVideoOverWebRTC) {
                mSession.detachRenderer(mSurface);
            }
            // In direct-decoder video mode, losing the surface ends the whole connection, using
            // mSeq so the sequence check in destroyConnection passes.
            if (!mUseSurfaceTextureForRawVideDecoder) {
               destroyConnection(mSeq);
            }
        }
    }

    @Override
    public void onPrimaryClipChanged() {
        Log.d(TAG, "clipboard content changed");
        ClipData primaryClip = mClipboardManager.getPrimaryClip();
        if (primaryClip == null) {
            return;
        }
        // Only the first clip item is considered.
        ClipData.Item item = primaryClip.getItemAt(0);
        if (item == null) {
            return;
        }
        String text = null;
        if (item.getText() != null) {
            text = item.getText().toString();
        } else if (item.getUri() != null && !"content".equals(item.getUri().getScheme())) {
            text = item.getUri().toString();
        }
        // mSession is copied into a local once, so the check and the send use the same object even
        // if the field changes in between.
        ZMCAPlayerController.Session session = mSession;
        if (session == null) {
            return;
        }
        if (!TextUtils.isEmpty(text) && !text.equals(mLastRxSimpleClipData)) {
            session.sendSimpleClipDataEvent(text);
        }
    }

    @Override
    public void onDisplayRotationChanged(int rotation) {
        if (mDisplayRotation == rotation) {
            return;
        }
        Log.d(TAG, "onDisplayRotationChanged: rotation " + rotation + ", mSurface = " + mSurface);
        // Remote render rotates in place: the rotation is stored and persisted, the display is
        // updated, and key 501 is sent as down and then up (actions 0 and 1).
        if (mRemoteRender) {
            if (mSession != null && mSurface != null) {
                mDisplayRotation = rotation;
                SettingsActivity.setPrefDisplayRotation(rotation);
                mSession.updateSessionDisplay(mSurface.getHolder().getSurface(), mDisplayRotation, 0);
                sendRemoteKeyEvent(0, 501);
                sendRemoteKeyEvent(1, 501);
            }
        } else {
            // Video mode recreates the activity when the real display rotation differs.
            // mDisplayRotation itself is not changed here.
            if (activity != null
                    && activity.getWindowManager().getDefaultDisplay().getRotation() != mDisplayRotation) {
                activity.recreate();
            }
        }
    }

    @Override
    public native void onKeyboardHeightChanged(int height, int orientation);

    /**
     * Marks the connection as made, records the connect time, and, unless a release listener is
     * set, runs the launch reporting and registers the remote listeners.
     */
    @Override
    public Object onSessionConnected(int flags, String msg) {
        onSessionConnected = true;
        connectDiffTime = Math.abs(System.currentTimeMillis() - createSessionTime);
        Log.d(TAG, ProcessInfo.getProcessName() + ", " + Thread.currentThread().getName()
                + ", onSessionConnected: flags " + Integer.toHexString(flags) + ", msg=" + msg + ", " + mUid
                + ", " + mHomePackage + ", launchActivityStatus = " + launchActivityStatus
                + ", resumeStatus = " + resumeStatus + ", 连接耗时：" + connectDiffTime + "ms, " + this);
        // When a release listener is set, a connection only signals onFinish. Reporting, listener
        // registration and the log stop are all skipped.
        if (mSession != null && mReleaseCloudPhoneListener != null) {
            mReleaseCloudPhoneListener.onFinish();
            return null;
        }
        // Launch bookkeeping runs only when the connect message is non-empty and the screen is
        // resumed. Any failure inside it is caught and logged, so the rest of this method still
        // runs.
        if (!TextUtils.isEmpty(msg) && resumeStatus) {
            try {
                String homePkg = new JSONObject(msg).optString("homePkg");
                LogUtil.print(TAG, "onSessionConnected: homePkg = " + homePkg + ", mHomePackage = " + mHomePackage);
                if (activity != null) {
                    // The broadcast action is the app package followed by ACTION_CHECK_CONNECT,
                    // and it carries the uid.
                    Intent intent = new Intent(activity.getPackageName() + ACTION_CHECK_CONNECT);
                    intent.putExtra(EXTRA_UID, mUid);
                    activity.sendBroadcast(intent);
                }
                BiReport.builder()
                        .putKey("da_pkg", homePkg).putKey("da_uid", mUid)
                        .putKey("da_cloud_vip_type", cloudVipType)
                        .putKey("da_token_id", mTokenId)
                        .putKey("da_cloud_ip", mServerAddr)
                        .putKey("da_cloud_port", mServerPort)
                        .putKey("da_region_id", mRegionId)
                        .putKey("da_launch_status", "launch_success")
                        .putKey("da_event_status", launchActivityStatus)
                        .putKey("da_launch_position", "主界面ICON")
                        .putKey("da_app_type", "云分身")
                        .putKey("da_diff_time", connectDiffTime)
                        .putKey("da_cloud_type", mRemoteRender ? "指令模式" : "视频模式")
                        .apply("da_launch_app");
                reportSuccess = true;
                SettingsActivity.setPrefDisplayDensityDpi(mDisplayDensityDpi);
                SettingsActivity.setPrefScreenOrientation(mRequestScreenOrientation);
                SettingsActivity.setPrefWH(mWidth + "x" + mHeight);
                // For one fixed home package a service is started. On the first recorded success
                // only the success mark is saved; later successes also request permission.
                if (!TextUtils.isEmpty(homePkg) && TextUtils.equals(homePkg, "com.tencent.mm")) {
                    Intent intent = new Intent(applicationContext, CloudClientService.class);
                    intent.setAction("com.android.app.cloud.service.launch.wx");
                    intent.putExtra(EXTRA_UID, mUid);
                    applicationContext.startService(intent);
                    boolean hasLaunchSuccess = SettingsActivity.hasConnectSuccess();
                    Log.d(TAG, "onSessionConnected: hasLaunchSuccess = " + hasLaunchSuccess);
                    if (hasLaunchSuccess) {
                        applyPermission(this::onWxPermissionGranted, this::onWxPermissionDenied);
                    } else {
                        SettingsActivity.markConnectSuccess();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onSessionConnected: has exception = " + e.getMessage());
            }
        }
        mH.postDelayed(this::checkConnectionAfterDelay, 1000L);
        if (!TextUtils.isEmpty(msg)) {
            try {
                JSONObject object = new JSONObject(msg);
                mRemoteWlIp = object.optString("wlIp", "");
                mRemoteDvIp = object.optString("dvIp", "");
            } catch (JSONException e) {
                // message without ip information
            }
        }
        if (mSession != null) {
            StringBuilder builder = new StringBuilder();
            // createMMUIList is called when MMUIList is null or empty. Each name then becomes a
            // flattened component of the same fixed package, joined as pkg/cls;pkg/cls2;.
            if (MMUIList == null || MMUIList.isEmpty()) {
                createMMUIList();
            }
            for (String ui : MMUIList) {
                builder.append(new ComponentName("com.tencent.mm", ui).flattenToString());
                builder.append(";");
            }
            LogUtil.print(TAG, "onSessionConnected: sb = " + builder);
            mSession.updateActivityListener(0, builder.toString());
            // Registers for the home package's APP_EXIT message, its launcher component, and the
            // WUL and WDC messages.
            mSession.updateAppMessageListener(mHomePackage, "APP_EXIT");
            ComponentName name = new ComponentName(mHomePackage, "LAUNCHER_COMPONENT");
            mSession.updateActivityListener(0, name.flattenToString());
            mSession.updateAppMessageListener(mHomePackage, TextUtils.join(";", new String[]{"WUL", "WDC"}));
            Log.d(TAG, "onSessionConnected: cloudConnectManager = " + CloudPreStartService.cloudConnectManager + ", " + launchMode);
            // If a pre-started manager exists, the log is closed after 1000 ms and that manager is
            // destroyed; otherwise the log is closed after 3000 ms.
            if (CloudPreStartService.cloudConnectManager != null) {
                stopLogcat(RESULT_SUCCESS, 1000);
                CloudPreStartService.cloudConnectManager.destroy();
                CloudPreStartService.cloudConnectManager = null;
            } else {
                stopLogcat(RESULT_SUCCESS, 3000);
            }
        }
        return null;
    }

    @Override
    public Object onAudioRecordOp(boolean enable) {
        LogUtil.print(TAG, "onAudioRecordOp: " + enable + ", resumeStatus = " + resumeStatus
                + ", applyRecordPermissionIng = " + applyRecordPermissionIng);
        if (enable) {
            if (mAudioRecordEncoder != null) {
                Log.w(TAG, "enable audio record while already enabled");
            } else {
                Log.i(TAG, "start audio record");
                // Recording starts only while the screen is resumed and no permission request is
                // pending. Otherwise an enable request has no effect.
                if (resumeStatus && !applyRecordPermissionIng) {
                    boolean needApplyPermission = applyRecordPermission(this::startAudioRecordAfterPermission,
                            this::onRecordPermissionDenied);
                    Log.d(TAG, "onAudioRecordOp: needApplyPermission = " + needApplyPermission);
                    // A false result from applyRecordPermission means go ahead now. The encoder is
                    // built from createAudioRecord, and its frames flow to mAudioFrameListener.
                    if (!needApplyPermission) {
                        if (mAudioRecordEncoder == null) {
                            mAudioRecordEncoder = new AudioEncoder(applicationContext, createAudioRecord(), mAudioFrameListener);
                        }
                        mAudioRecordEncoder.start();
                    }
                    return null;
                }
            }
        } else {
            if (mAudioRecordEncoder == null) {
                Log.w(TAG, "disable audio record while already disabled");
            } else {
                mAudioRecordEncoder.stop(false);
                mAudioRecordEncoder = null;
            }
        }
        return null;
    }

    @Override
    public Object onCameraOp(int subOp, int cameraId, String parameters) {
        LogUtil.print(TAG, "onCameraOp: subOp " + subOp + ", cameraId " + cameraId + ", parameters " + parameters
                + ", resumeStatus = " + resumeStatus + ", applyPermissionIng = " + applyPermissionIng);
        // Uses the same gating as audio: resumed, and no permission request pending. When no
        // request is needed, the operation goes to mCameraProxy if it exists; otherwise
        // openCameraAfterPermission receives the same arguments through the runnable.
        if (resumeStatus && !applyPermissionIng) {
            boolean needApplyPermission = applyPermission(() -> openCameraAfterPermission(subOp, cameraId, parameters),
                    this::onCameraPermissionDenied);
            Log.d(TAG, "onCameraOp: needApplyPermission = " + needApplyPermission);
            if (!needApplyPermission) {
                if (mCameraProxy != null) {
                    mCameraProxy.handleCameraOp(subOp, cameraId, parameters, mSession);
                }
            }
        }
        return null;
    }

    @Override
    public Object onImeShowOp(int show, int type, int flags, int curTextLen) {
        LogUtil.print(TAG, "onImeShowOp: show " + show + ", type 0x" + Integer.toHexString(type)
                + ", flags 0x" + Integer.toHexString(flags) + ", curTextLen " + curTextLen);
        if (mImeInput == null) {
            return null;
        }
        LogUtil.print(TAG, "onImeShowOp: lastType = " + lastType + ", " + type + ", " + mImeInput.isFocusable()
                + ", " + mImeInput.isFocused());
        // Posted to the main thread, where showImeDelayed runs with the requested show flag, input
        // type and flags.
        mH.post(() -> showImeDelayed(show, type, flags));
        return null;
    }

    @Override
    public Object onRemoteSingleDocViewSessionStartOp(int viewSessionId, int handle, String name, long size, String mime) {
        ZMCAPlayerController.Session session = mSession;
        if (session == null) {
            Log.w(TAG, "no session exist");
            return null;
        }
        synchronized (mSingleDocViewSessions) {
            // Temp files from earlier runs are removed once per manager, before the first
            // document. A failed delete is logged and not retried.
            if (!mRemoteDocDirInit) {
                try {
                    deleteFilesInDirLocked(getRemoteDocsTempDir());
                } catch (IOException e) {
                    Log.w(TAG, "failed to delete temp files in /docs/ sub dirs:" + e.toString());
                }
                mRemoteDocDirInit = true;
            }
            // Duplicate ids, empty mime types and sizes outside 1 to 52428800 bytes are all
            // answered with a canceled session end.
            if (mSingleDocViewSessions.containsKey(viewSessionId)) {
                Log.w(TAG, "viewSession " + viewSessionId + " has already exist");
                session.sendRemoteDocViewSessionEnd(viewSessionId, true);
                return null;
            }
            if (TextUtils.isEmpty(mime)) {
                Log.w(TAG, "invalid mime");
                session.sendRemoteDocViewSessionEnd(viewSessionId, true);
                return null;
            }
            if (size > 0L && size <= CONFIG_MAX_REMOTE_DOC_SIZE) {
                // The file name comes from getUniqueFileNameLocked, which is called while the map
                // lock is held.
                String fileName = getUniqueFileNameLocked(name, viewSessionId, handle);
                FileOutputStream stream;
                try {
                    File file = new File(getRemoteDocsTempDir() + fileName);
                    file.createNewFile();
                    stream = new FileOutputStream(file);
                } catch (IOException e) {
                    Log.w(TAG, "failed to create temp doc file " + fileName + ":" + e.toString());
                    stream = null;
                }
                if (stream == null) {
                    session.sendRemoteDocViewSessionEnd(viewSessionId, true);
                    return null;
                }
                DocViewSession doc = new DocViewSession(handle, fileName, size, mime, stream);
                mSingleDocViewSessions.put(viewSessionId, doc);
                // Progress restarts at 0, and the refresh runnable is removed and posted again so
                // only one copy runs.
                mRemoteDocProgress = 0;
                mH.removeCallbacks(mRemoteDocProgressR);
                mH.post(mRemoteDocProgressR);
                return null;
            }
            Log.w(TAG, "invalid doc size:" + size);
            session.sendRemoteDocViewSessionEnd(viewSessionId, true);
            return null;
        }
    }

    @Override
    public Object onRemoteDocData(int docViewSessionId, int handle, long offset, boolean isEos, byte[] data) {
        LogUtil.print(TAG, "onRemoteDocData: docViewSessionId=" + docViewSessionId + ", handle=" + handle
                + ", offset=" + offset + ", isEos=" + isEos + ", data.length=" + (data != null ? data.length : null));
        ZMCAPlayerController.Session session = mSession;
        if (session == null) {
            Log.w(TAG, "no session exist");
            return null;
        }
        Intent intent;
        synchronized (mSingleDocViewSessions) {
            if (!mSingleDocViewSessions.containsKey(docViewSessionId)) {
                Log.w(TAG, "no doc view session " + docViewSessionId + " exist");
                session.sendRemoteDocViewSessionEnd(docViewSessionId, true);
                return null;
            }
            DocViewSession doc = mSingleDocViewSessions.get(docViewSessionId);
            // Chunks must arrive in order and for the same handle. After two 65536-byte chunks
            // doc.offset is 131072, so a chunk at any other offset cancels the session. Progress
            // is set to the maximum first so the dialog closes.
            if (doc.handle != handle || doc.offset != offset) {
                mRemoteDocProgress = mMaxRemoteDocProgress;
                Log.w(TAG, "invalid state in doc view session " + docViewSessionId + ", doc.mHandle=" + doc.handle
                        + ", doc.mOffset=" + doc.offset + ", handle=" + handle + ", offset=" + offset);
                session.sendRemoteDocViewSessionEnd(docViewSessionId, true);
                showToast("error in receive doc file");
                return null;
            }
            boolean failed = true;
            try {
                doc.stream.write(data);
                failed = false;
            } catch (IOException e) {
                Log.w(TAG, "failed to write data to temp doc file:" + e.toString());
            }
            if (failed) {
                mRemoteDocProgress = mMaxRemoteDocProgress;
                finishDocSessionLocked(session, docViewSessionId, true, "error in save doc file", true);
                return null;
            }
            doc.offset += (long) data.length;
            // Percentage of the announced size: 131072 of 262144 bytes gives 50.
            mRemoteDocProgress = (int) ((float) doc.offset / doc.totalSize * mMaxRemoteDocProgress);
            if (isEos) {
                // Completing a new document ends the previous current one without cancel, so only
                // one viewer session is tracked at a time.
                if (mCurrentDocViewSessionId != -1) {
                    finishDocSessionLocked(session, mCurrentDocViewSessionId, false, "new doc view session started",
                            false);
                }
                intent = genSingleDocViewIntent(getRemoteDocsTempDir() + doc.fileName, doc.mimeType);
                mCurrentDocViewSessionId = docViewSessionId;
                mRemoteDocProgress = mMaxRemoteDocProgress;
            } else {
                intent = null;
            }
        }
        // The viewer is started after the lock is released. If no app can handle the intent, the
        // current document session is ended.
        if (intent != null) {
            Log.i(TAG, "try open doc with intent:" + intent);
            try {
                applicationContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "cannot start activity for intent:" + intent);
                finishCurrentDocSession(mSession, false, "cannot start activity for doc view", false);
            }
        }
        return null;
    }

    @Override
    public Object onUploadFileSessionEndOp(int sessionId, int flags, String msg) {
        LogUtil.print(TAG, "onUploadFileSessionEndOp: sessionId " + sessionId + ":" + mCurrentUploadFileSessionId
                + ", flags " + Integer.toHexString(flags) + ", msg " + msg);
        synchronized (mUploadFileLock) {
            // Ends for other session ids are ignored. Setting progress to 100 makes
            // mUploadFileProgressR dismiss the dialog, and onUploadFileSessionDone runs 1 s later
            // only when the bit with value 1 in flags is clear.
            if (sessionId == mCurrentUploadFileSessionId) {
                mCurrentUploadFileSessionId = -1;
                mUploadFileProgress = 100;
                mUploadFiles.clear();
                if ((flags & 1) == 0) {
                    mH.postDelayed(this::onUploadFileSessionDone, 1000L);
                }
            }
            return null;
        }
    }

    @Override
    public Object onNotifyActivityLifecycle(int msgType, String msg) {
        Log.d(TAG, "onNotifyActivityLifecycle: msgType " + msgType + ", msg " + msg + ", mmUIList.size = " + mmUIList.size());
        // Type 0 adds a component name and type 1 removes it. Type 10 runs
        // handleActivityLifecycleMessage on the UI thread when a live VideoActivity is attached.
        if (msgType == 0) {
            if (!mmUIList.contains(msg)) {
                mmUIList.add(msg);
                LogUtil.print(TAG, "onNotifyActivityLifecycle: addUI = " + msg);
            }
        } else if (msgType == 1) {
            if (mmUIList.contains(msg)) {
                mmUIList.remove(msg);
                Log.d(TAG, "onNotifyActivityLifecycle: removeUI = " + msg);
            }
        } else if (msgType == 10) {
            if (activity != null && !activity.isFinishing() && activity instanceof VideoActivity) {
                ThreadUtil.runOnUiThread(this::handleActivityLifecycleMessage);
            }
        }
        // Any message type naming the album preview component adjusts its layout 500 ms later:
        // visible for type 0, gone for every other type.
        ComponentName name = ComponentName.unflattenFromString(msg);
        if (name != null && TextUtils.equals(name.getClassName(), MM_APUI)) {
            // 0 = View.VISIBLE, 8 = View.GONE
            int visibility = msgType == 0 ? 0 : 8;
            mH.postDelayed(() -> adjustAlbumPreviewLayout(visibility), 500L);
        }
        Log.d(TAG, "onNotifyActivityLifecycle: mmUIList.size = " + mmUIList.size());
        return null;
    }

    @Override
    public Object onDisplayConfigChanged(int width, int height, String mime, int rotation,
                                         ZMCAPlayerController.FramePresentAdjuster callback) {
        LogUtil.print(TAG, "onDisplayConfigChanged: width=" + width + ", height=" + height + ", mime=" + mime
                + ", rotation=" + rotation + ", mHasSession = " + mHasSession);
        if (!mHasSession) {
            return null;
        }
        // Only raw H.264 and H.265 streams get a local decoder; any other mime returns without
        // change.
        if (TextUtils.equals(REMOTE_DISPLAY_TRANSPORT_MIME_RAW_H264, mime)
                || TextUtils.equals(REMOTE_DISPLAY_TRANSPORT_MIME_RAW_H265, mime)) {
            if (mRemoteRender) {
                throw new IllegalStateException("invalid video mime while mRemoteRender=" + mRemoteRender);
            }
            // A decoder from an earlier configuration is destroyed first, so every configuration
            // change builds a fresh decoder.
            if (mRawVideoDecoder != null) {
                mRawVideoDecoder.destroy();
                mRawVideoDecoder = null;
            }
            // Remote rotations outside 1 to 3 are treated as 0.
            if (rotation < 1 || rotation > 3) {
                rotation = 0;
            }
            if (mSurface == null) {
                return null;
            }
            if (mUseSurfaceTextureForRawVideDecoder) {
                if (mRawVideoSurfaceRenderer == null) {
                    Log.e(TAG, "onDisplayConfigChanged: mRawVideoSurfaceRenderer is null");
                    return null;
                }
                mRawVideoDecoder = new VideoDecoder2(new Surface(mRawVideoSurfaceRenderer.getSurfaceTexture()), mNetworkFps,
                        mPrefs.getBoolean("pref_video_jitter_buffer_frame_schedule_with_codec_output_queue", false),
                        mVideoDecocerErrorHandler, callback);
            } else {
                mRawVideoDecoder = new VideoDecoder2(mSurface.getHolder().getSurface(), mNetworkFps,
                        mPrefs.getBoolean("pref_video_jitter_buffer_frame_schedule_with_codec_output_queue", false),
                        mVideoDecocerErrorHandler, callback);
            }
            mRawVideoDecoder.setTimeOffset(mSession.getEchoDelay());
            // Local and remote rotations are added modulo 4, so local 3 plus remote 2 gives 1.
            int finalDisplayRotation = (mDisplayRotation + rotation) % 4;
            Log.d(TAG, "onDisplayConfigChanged: finalDisplayRotation=" + finalDisplayRotation);
            // In texture mode the decoder decodes unrotated and the renderer applies the rotation;
            // in direct mode the decoder receives the rotation. A failed configure leaves
            // mRawVideoDecoder null, and in texture mode also releases the renderer.
            if (mUseSurfaceTextureForRawVideDecoder) {
                if (!mRawVideoDecoder.configure(0, width, height, mime)) {
                    Log.e(TAG, "Fatal error occurred in VideoDecoder.onConfigChanged");
                    mRawVideoDecoder = null;
                    mRawVideoSurfaceRenderer.release();
                    mRawVideoSurfaceRenderer = null;
                } else {
                    mRawVideoSurfaceRenderer.setRotation(finalDisplayRotation);
                    mRawVideoSurfaceRenderer.start();
                }
            } else if (!mRawVideoDecoder.configure(finalDisplayRotation, width, height, mime)) {
                Log.e(TAG, "Fatal error occurred in VideoDecoder.onConfigChanged");
                mRawVideoDecoder = null;
            }
            if (mEnableVideoDump) {
                if (mVideoDumper != null) {
                    mVideoDumper.close();
                }
                mVideoDumper = new VideoDumper(width, height, mime);
            }
        }
        return null;
    }

    /**
     * No activity is launched here. The URI is parsed, falling back to an ACTION_MAIN intent on
     * failure, and 1 s later result code 1 is sent back with that intent's URI, provided a session
     * still exists.
     */
    @Override
    public Object onStartActivityForResult(int requestSeq, int flags, String uri, String extra) {
        Intent parsed;
        try {
            parsed = Intent.parseUri(uri, 0);
        } catch (Exception e) {
            e.printStackTrace();
            parsed = null;
        }
        Log.d(TAG, "onStartActivityForResult: requestSeq=" + requestSeq + ", intent=" + parsed);
        Intent intent = parsed == null ? new Intent(Intent.ACTION_MAIN) : parsed;
        mH.postDelayed(() -> {
            ZMCAPlayerController.Session session = mSession;
            if (session != null) {
                session.sendOnActivityResult(requestSeq, 1, intent.toUri(0), null);
            }
        }, 1000L);
        return null;
    }

    @Override
    public Object onSetDisplayBrightness(int brightness) {
        Log.d(TAG, "onSetDisplayBrightness: " + brightness);
        // values up to 127 fall back to the system brightness
        float value = brightness <= 127 ? -1.0f : brightness / 255.0f;
        // Above the cutoff, the remote 0 to 255 value is scaled to the 0 to 1 range, so 200
        // becomes about 0.78.
        ThreadUtil.runOnUiThread(() -> applyDisplayBrightness(value));
        return null;
    }

    /**
     * Ignored once destroyConnection has cleared mHasSession; otherwise handled on the main
     * thread.
     */
    @Override
    public Object onNetworkError(String error) {
        Log.e(TAG, "session network connection error:" + error + ", destroy session, mHasSession = " + mHasSession);
        if (!mHasSession) {
            return null;
        }
        mH.post(() -> handleNetworkError(error));
        return null;
    }

    @Override
    public native Object onAppMessageReport(String action, String value, String data);

    @Override
    public native Object onAudioDeviceRoute(int route);

    @Override
    public native Object onAudioFrame(byte[] data, boolean hasMoreData);

    @Override
    public native Object onAudioOutputConfigChanged(String config);

    @Override
    public native Object onEchoDelay(int delayMs, long timestamp);

    @Override
    public native Object onLocationUpdateOp(boolean enable, long intervalMs);

    @Override
    public native Object onPackageNotificationOp(String packageName, int op, int id, String[] contents);

    @Override
    public native Object onRemoteCameraPreviewOp(int handle, int op, int arg, long data0, byte[] data1);

    @Override
    public native Object onRemoteStorageMediaFileOp(String filePath, int result, byte[] buffer, int offset, long bufferSize);

    @Override
    public native Object onRemoteVideoDecoderOp(int handle, int op, int arg, long data0, byte[] data1);

    @Override
    public native Object onRemoteVideoEncoderOp(int handle, int op, int arg, long data0, long data1, byte[] data2);

    @Override
    public native Object onRtcNetworkJitter(JSONObject jitters);

    @Override
    public native Object onRtcStatsupdate(int stats);

    @Override
    public native Object onRxPktStatsUpdate(int lostRate, int fecRec, int rttMs, int rxDelayMs);

    @Override
    public native Object onSensorOp(int handle, int op, int rateUs, int maxDelayMs);

    @Override
    public native Object onSessionFrame(int sourceType, int trackIndex, int frameType, long timestampUs);

    @Override
    public native Object onSessionFrame(int sourceType, int codecType, byte[] data);

    @Override
    public native Object onSimpleClipDataOp(String text);

    @Override
    public native Object onStartActivityUri(String subArgs, String extraParams, String action, String data);

    @Override
    public native Object onUploadFileAckOp(int sessionId, int index, long offset, int flags, String msg);

    @Override
    public native Object onVideoAudioUrl(String videoPath, String audioPath);

    @Override
    public native Object onVideoFrame(byte[] data, boolean decodeOnly, boolean hasMoreData,
                                      long ptsUs, long renderDelayMs, long jitterMs);

    public void sendRemoteMotionEvent(MotionEvent e) {
        if (mSession == null) {
            return;
        }
        char action = getAction(e);
        int actionIndex = 0;
        // For a secondary pointer going down or up, the index of the changing pointer is taken
        // from the action bits. For every other action it stays 0.
        if (e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN ||
                e.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            actionIndex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }

        int[] indice = new int[e.getPointerCount()];
        float[] x = new float[e.getPointerCount()];
        float[] y = new float[e.getPointerCount()];
        for (int i = 0; i < e.getPointerCount(); ++i) {
            indice[i] = e.getPointerId(i);
            // normalize the pointer position to the unrotated remote display
            switch (mDisplayRotation) {
                case Surface.ROTATION_0: {
                    x[i] = e.getX(i) / mWidth;
                    y[i] = e.getY(i) / mHeight;
                    break;
                }
                // At 90 degrees, with mWidth 1080 and mHeight 2340, a touch at x 500 and y 270
                // becomes x = 1 - 270/1080 = 0.75 and y = 500/2340, about 0.21.
                case Surface.ROTATION_90: {
                    x[i] = 1.0f - (e.getY(i)) / mWidth;
                    y[i] = e.getX(i) / mHeight;
                    break;
                }
                case Surface.ROTATION_180: {
                    x[i] = 1.0f - e.getX(i) / mWidth;
                    y[i] = 1.0f - e.getY(i) / mHeight;
                    break;
                }
                case Surface.ROTATION_270: {
                    x[i] = e.getY(i) / mWidth;
                    y[i] = 1.0f - e.getX(i) / mHeight;
                    break;
                }
            }
        }
        // The last argument is the time since the gesture's down event, in milliseconds.
        mSession.sendMotionEvent(action,
                actionIndex,
                indice, x, y,
                (int)(e.getEventTime() - e.getDownTime()));
    }

    public void sendRemoteKeyEvent(int action, int keyCode) {
        if (mSession == null) {
            return;
        }
        mSession.sendKeyEvent(action, keyCode);
    }

    public void sendRemoteSensorEvent(SensorEvent sensorEvent) {
        if (mSession == null) {
            return;
        }
        // The handle comes from getSensorHandle, and the event's values array is passed on as it
        // is.
        mSession.sendSensorEvent(getSensorHandle(sensorEvent.sensor),
                sensorEvent.sensor.getType(),
                sensorEvent.accuracy,
                sensorEvent.timestamp,
                sensorEvent.values);
    }

    public void sendRemoteLocationEvent(Location location) {
        LogUtil.print(TAG, "sendRemoteLocationEvent: " + location + ", mSession = " + mSession);
        if (mSession == null) {
            return;
        }
        float verticalAccuracy = 1.0f, speedAccuracy = 1.0f, bearingAccuracy = 1.0f;
        // The three accuracy fields exist only from API 26. Earlier versions send 1.0 for each,
        // and the call passes them in speed, bearing, vertical order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            verticalAccuracy = location.getVerticalAccuracyMeters();
            speedAccuracy = location.getSpeedAccuracyMetersPerSecond();
            bearingAccuracy = location.getBearingAccuracyDegrees();
        }
        LogUtil.print(TAG, "sendRemoteLocationEvent: verticalAccuracy = "
                + verticalAccuracy + ", speedAccuracy = " + speedAccuracy + ", bearingAccuracy = " + bearingAccuracy);
        mSession.sendLocationEvent(
                location.getProvider(),
                location.getLatitude(),
                        location.getLongitude(),
                location.getAccuracy(),
                location.getTime(),
                location.getElapsedRealtimeNanos(),
                location.getAltitude(),
                location.getBearing(),
                location.getSpeed(),
                speedAccuracy,
                bearingAccuracy,
                verticalAccuracy);
    }

    /**
     * Called by ImeListener with actions 1, 2 and 3; dropped while there is no session.
     */
    public void sendRemoteImeEvent(int action, int[] codePoints) {
        if (mSession == null) {
            return;
        }
        mSession.sendImeEvent(action, codePoints);
    }

    private native char getAction(MotionEvent e);

    /**
     * When set through setReleaseCloudPhoneListener, onSessionConnected calls onFinish and returns
     * early.
     */
    public interface ReleaseListener {
        void onFinish();
    }
}
