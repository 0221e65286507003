/*
 * Hosts the remote session screen. onCreate discards any CloudConnectManager left by
 * CloudPreStartService and creates a new one bound to this activity. It gives the manager the
 * display rotation, density and pixel size, picks one of two layouts from the manager's flags, and
 * hands over the SurfaceView and the IME input view. Click and touch listener fields forward to
 * the overloaded a methods. A broadcast whose action is built from the package name finishes the
 * activity.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.cloud.zmcaplayer.connect.callback.StatusCallback;
import com.android.app.cloud.zmcaplayer.ime.ImeInput;
import com.android.app.cloud.zmcaplayer.tracker.ActivityTracker;
import com.android.app.cloudPhone.server.R;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.DialogNameProvider;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.util.LogUtil;

public class VideoActivity extends AppCompatActivity implements DialogNameProvider {

    private static final String TAG = "VideoActivity";

    /**
     * A new manager is created on every onCreate; it replaces the pre-started one, if any.
     */
    private CloudConnectManager connectManager;
    private SurfaceView surfaceView;
    public View progressBarLayout;
    public TextView statusText;
    private com.android.app.cloud.zmcaplayer.ime.ImeInput imeInput;
    private View navBar;
    public View uploadFileButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int orientation = getResources().getConfiguration().orientation;
        Log.d(TAG, "onCreate: " + this + ", orientation = " + orientation);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        a(this);

        // obtain the displayRotation, WxH.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Destroying and nulling the static pre-start manager means only the manager created below
        // stays alive.
        if (CloudPreStartService.cloudConnectManager != null) {
            CloudPreStartService.cloudConnectManager.destroy();
            CloudPreStartService.cloudConnectManager = null;
        }

        // The action is the package name with a fixed suffix; onReceive rebuilds the same string
        // to match it.
        registerReceiver(finishReceiver, new IntentFilter(getPackageName() + "action.finish.video_activity"));

        connectManager = new CloudConnectManager(getApplicationContext());
        connectManager.attachActivity(this);
        connectManager.launchActivityStatus = "onCreate";
        c();
        // Rotation and density come from the default display at creation time. Width and height
        // are assigned to the manager further down, after the surface is set.
        connectManager.mDisplayRotation = display.getRotation();
        connectManager.mDisplayDensityDpi = dm.densityDpi;
        Log.d(TAG, "displayRotation=" + connectManager.mDisplayRotation + ", displayWidth=" + dm.widthPixels
                + ", displayHeight=" + dm.heightPixels + ", displayDensityDpi=" + connectManager.mDisplayDensityDpi);
        BiReport.builder().putKey("da_activity", n())
                .putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        ActivityTracker.track(connectManager.mUid, this);
        LogUtil.log(TAG, "onCreate: mVideoOverWebRTC=" + connectManager.mVideoOverWebRTC + ", mWebRTCDirectVideo=" + connectManager.mWebRTCDirectVideo
                + ", remoteNetProxy = " + SettingsActivity.remoteNetProxy);

        // The WebRTC layout is used only when video goes over WebRTC without direct video; every
        // other combination uses the plain layout.
        if (connectManager.mVideoOverWebRTC && !connectManager.mWebRTCDirectVideo) {
            setContentView(R.layout.activity_video_webrtc);
        } else {
            setContentView(R.layout.activity_video);
        }

        progressBarLayout = findViewById(R.id.progress_bar_layout);
        statusText = (TextView) findViewById(R.id.status);
        // INVISIBLE rather than GONE keeps the status view's space in the layout when logging is
        // off.
        statusText.setVisibility(LogUtil.enabled ? View.VISIBLE : View.INVISIBLE);
        imeInput = (com.android.app.cloud.zmcaplayer.ime.ImeInput) findViewById(R.id.ime_input);
        navBar = findViewById(R.id.nav_bar);
        uploadFileButton = findViewById(R.id.btn_upload_file);

        surfaceView = (SurfaceView) findViewById(R.id.surface);
        connectManager.setSurface(surfaceView);
        connectManager.mWidth = dm.widthPixels;
        connectManager.mHeight = dm.heightPixels;
        Log.d(TAG, "onCreate: " + connectManager.mWidth + ", " + connectManager.mHeight);

        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_home).setOnClickListener(clickListener);
        // post delays d() until the main thread handles the queued message, after onCreate has
        // returned.
        findViewById(R.id.container).post(() -> d());

        progressBarLayout.setVisibility(View.VISIBLE);
        imeInput.setVisibility(View.INVISIBLE);
        connectManager.setImeInput(imeInput);
        // findViewById returns null when the chosen layout lacks this view, hence the check.
        if (navBar != null) {
            navBar.setVisibility(View.GONE);
        }
        uploadFileButton.setVisibility(View.GONE);

        surfaceView.getHolder().addCallback(connectManager);
        surfaceView.setOnTouchListener(touchListener);
        uploadFileButton.setOnClickListener(clickListener);

        View mStartRouterBtn = findViewById(R.id.btn_start_network_router);
        mStartRouterBtn.setOnClickListener(clickListener);
        // Shown only when the manager enables the local network router; otherwise the layout's own
        // visibility stays.
        if (connectManager.mEnableLocalNetworkRouter) {
            mStartRouterBtn.setVisibility(View.VISIBLE);
        }

        // Called last, once every view, listener and surface callback is attached to the manager.
        connectManager.onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // -1 stands for a missing extra. A different uid finishes this activity and, 50 ms
            // later, passes the intent to a(Intent); the same uid calls c() instead.
            int currentUid = intent.getIntExtra("uid", -1);
            Log.d(TAG, "onNewIntent: " + connectManager.mUid + ", " + connectManager.mHomePackage + ", currentUid = " + currentUid);
            if (currentUid != connectManager.mUid) {
                finish();
                ThreadUtil.postDelayed(() -> a(intent), 50L);
            } else {
                c();
            }
        }
    }


    private native void c();

    private native void d();

    @Override
    public native void onBackPressed();

    private native void a(View view);

    /**
     * Routes every click to a(View), which receives the clicked view.
     */
    private final View.OnClickListener clickListener = v -> a(v);

    private native boolean a(View view, MotionEvent event);

    /**
     * Routes touches to a(View, MotionEvent); its boolean result is the listener's consumed flag.
     */
    private final View.OnTouchListener touchListener = (v, ev) -> a(v, ev);


    @Override
    protected native void onActivityResult(int requestCode, int resultCode, Intent data);

    private native void a(Intent intent);

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores deliveries without a context or intent.
            if (intent == null || context == null) {
                return;
            }
            String action = intent.getAction();
            Log.d(TAG, "onReceive: " + action);
            if (TextUtils.equals(action, context.getPackageName() + "action.finish.video_activity")) {
                // Skips finish when the activity is already finishing.
                if (!VideoActivity.this.isFinishing()) {
                    finish();
                }
            }
        }
    };


    public native void a();


    public static native void a(Context context, StatusCallback statusCallback);

    @Override
    public native void onResume();

    @Override
    protected native void onStop();

    @Override
    public native void finish();

    @Override
    public native void onDestroy();

    @Override
    public native void onPause();


    @Override
    public native String n();

    public native void a(Context context);
}
