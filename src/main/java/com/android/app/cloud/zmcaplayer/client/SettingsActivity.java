/*
 * Shows and edits client options kept in the application's default SharedPreferences, and offers
 * static getters and setters for connection and display values. The preferences handle and a
 * shared editor are created in the static initializer, so static callers can use them as soon as
 * the class loads, before any activity instance exists. Each switch writes its own key the moment
 * it is toggled, through onCheckedChanged. The two numeric fields are written only when the save
 * button's validation passes. onResume reloads every widget from storage and uses a default for
 * each key that is absent.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.app.cloudPhone.server.R;
import com.elnovan.wxdk.settings.AppContextHolder;

/**
 * Acts as the click listener for the save button and as the checked-change listener for every
 * switch, so both callbacks tell sources apart by view id or by object identity.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * One handle shared by all instances and all static helpers, assigned once in the static
     * initializer at the bottom of the class.
     */
    private static SharedPreferences prefs;
    /**
     * Editor reused by the static setters; each of them calls apply right after its single put.
     */
    private static SharedPreferences.Editor prefsEditor;

    /**
     * These strings are the stored keys, so renaming one leaves any value already saved under the
     * old name unreachable.
     */
    public final static String PREF_HOME_PACKAGE = "pref_home_package";
    private final static String PREF_MOCK_LOCATION = "pref_mock_location";
    private final static String PREF_FIXED_TOKEN = "pref_fixed_token";
    private final static String PREF_SHOW_CONNECTION_STATUS = "pref_show_connection_status";
    private final static String PREF_CAMERA_ORIENTATION = "pref_camera_orientation";
    public final static String PREF_REMOTE_RENDER = "pref_remote_render";
    public final static String PREF_REMOTE_IME = "pref_remote_ime";
    public final static String PREF_REMOTE_NET_PROXY = "pref_remote_net_proxy";
    /**
     * Mutable default for PREF_REMOTE_NET_PROXY in loadSettings: whatever value it holds when the
     * screen loads is shown if the key was never stored.
     */
    public static boolean remoteNetProxy = true;
    public final static String PREF_LOCAL_NET_ROUTER = "pref_local_net_router";
    public final static String PREF_TRANSPORT_TYPE_UDP = "pref_transport_type_udp";
    public final static String PREF_FIXED_SCREEN_ORIENTATION = "pref_fixed_screen_orientation";
    /**
     * Holds a string written by setPrefWH; no widget on this screen edits it.
     */
    public final static String PREF_W_H = "pref_w_h";
    public final static String PREF_ENABLE_UI_AUTOMATION = "pref_enable_ui_automation";
    /**
     * Seconds, validated in saveSettings to be zero or more; loadSettings shows 600 when the key
     * is absent.
     */
    public final static String PREF_BACKGROUND_STATE_TIMEOUT_SEC = "pref_background_state_timeout_sec";
    public final static String PREF_VIDEO_CBR_MODE = "pref_video_cbr_mode";
    public final static String PREF_RENDER_STREAM_KCP_NACK_MODE = "pref_render_stream_kcp_nack_mode";
    public final static String PREF_ENABLE_LOW_DELAY_MODE = "pref_enable_low_delay_mode";
    public final static String PREF_ENABLE_SURFACE_TEXTURE_FOR_RAW_VIDEO_DECODER = "pref_enable_surface_texture_for_raw_video_decoder";
    public final static String PREF_FORCE_DISABLE_REMOTE_VIDEO_DECODE = "pref_force_disable_remote_video_decode";
    public final static String PREF_FORCE_REMOTE_VIDEO_DECODE_ASYNC = "pref_force_remote_video_decode_async";
    public final static String PREF_FORCE_DISABLE_REMOTE_VIDEO_ENCODE = "pref_force_disable_remote_video_encode";
    public final static String PREF_FORCE_DISABLE_DATA_CACHE = "pref_force_disable_data_cache";
    public final static String PREF_FORCE_DISABLE_GL_BUFFER_DATA_CACHE = "pref_force_disable_gl_buffer_data_cache";
    public final static String PREF_FORCE_DISABLE_TEXTURE_COMPRESS = "pref_force_disable_texture_compress";
    public final static String PREF_ENABLE_SKIA_OPS = "pref_enable_skia_ops";
    public final static String PREF_ENABLE_CHROMIUM_SKIA_OPS = "pref_enable_chromium_skia_ops";
    public final static String PREF_ENABLE_RENDER_STREAM_INTER_FRAME_COMPRESSION = "pref_enable_render_stream_inter_frame_compression";
    public final static String PREF_ENABLE_REMOTE_HWUI_DEBUG = "pref_enable_remote_hwui_debug";
    public final static String PREF_ENABLE_REMOTE_LISTVIEW_OPS = "pref_enable_remote_listview_ops";

    /**
     * Unlike the other switches, this one maps to a string preference holding a package name, not
     * to a boolean.
     */
    private Switch homePackageMmSwitch;
    private Switch mockLocationSwitch;
    private Switch fixedTokenSwitch;
    private Switch showConnectionStatusSwitch;
    /**
     * This field and backgroundStateTimeoutInput have no listener; their text reaches storage only
     * through the save button.
     */
    private EditText cameraRotationInput;
    private Button saveButton;
    private Switch remoteRenderSwitch;
    private Switch remoteImeSwitch;
    private Switch remoteNetProxySwitch;
    private Switch localNetRouterSwitch;
    private Switch transportUdpSwitch;
    private Switch fixedScreenOrientationSwitch;
    private Switch enableUiAutomationSwitch;
    private EditText backgroundStateTimeoutInput;
    private Switch videoCbrModeSwitch;
    private Switch renderStreamKcpNackModeSwitch;
    private Switch enableLowDelayModeSwitch;
    private Switch enableSurfaceTextureDecoderSwitch;
    private Switch forceDisableRemoteVideoDecodeSwitch;
    private Switch forceRemoteVideoDecodeAsyncSwitch;
    private Switch forceDisableRemoteVideoEncodeSwitch;
    private Switch forceDisableDataCacheSwitch;
    private Switch forceDisableGlBufferDataCacheSwitch;
    private Switch forceDisableTextureCompressSwitch;
    private Switch enableSkiaOpsSwitch;
    private Switch enableChromiumSkiaOpsSwitch;
    private Switch enableInterFrameCompressionSwitch;
    private Switch enableRemoteHwuiDebugSwitch;
    private Switch enableRemoteListviewOpsSwitch;

    /**
     * Binds each widget and registers this activity as its listener. Values are filled in later by
     * onResume, not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which would otherwise find no views.
        setContentView(R.layout.activity_settings);
        homePackageMmSwitch = (Switch) findViewById(R.id.home_package_mm_switch);
        // The listener is in place before loadSettings runs. If loading changes a switch's state,
        // onCheckedChanged fires and stores the value just read. A default shown for an absent key
        // can therefore end up persisted.
        homePackageMmSwitch.setOnCheckedChangeListener(this);
        mockLocationSwitch = (Switch) findViewById(R.id.mock_location_switch);
        mockLocationSwitch.setOnCheckedChangeListener(this);
        fixedTokenSwitch = (Switch) findViewById(R.id.fixed_token_switch);
        fixedTokenSwitch.setOnCheckedChangeListener(this);
        showConnectionStatusSwitch = (Switch) findViewById(R.id.show_connection_status_switch);
        showConnectionStatusSwitch.setOnCheckedChangeListener(this);
        cameraRotationInput = (EditText) findViewById(R.id.camera_rotation);
        // The only view using the click listener, which is why onClick checks only this id.
        saveButton = (Button) findViewById(R.id.settings_save);
        saveButton.setOnClickListener(this);
        remoteRenderSwitch = (Switch) findViewById(R.id.remote_render_switch);
        remoteRenderSwitch.setOnCheckedChangeListener(this);
        remoteImeSwitch = (Switch) findViewById(R.id.remote_ime_switch);
        remoteImeSwitch.setOnCheckedChangeListener(this);
        remoteNetProxySwitch = (Switch) findViewById(R.id.remote_net_proxy_switch);
        remoteNetProxySwitch.setOnCheckedChangeListener(this);
        localNetRouterSwitch = (Switch) findViewById(R.id.local_net_router_switch);
        localNetRouterSwitch.setOnCheckedChangeListener(this);
        transportUdpSwitch = (Switch) findViewById(R.id.transport_udp_switch);
        transportUdpSwitch.setOnCheckedChangeListener(this);
        fixedScreenOrientationSwitch = (Switch) findViewById(R.id.fixed_screen_orientation_switch);
        fixedScreenOrientationSwitch.setOnCheckedChangeListener(this);
        enableUiAutomationSwitch = (Switch) findViewById(R.id.enable_ui_automation_switch);
        enableUiAutomationSwitch.setOnCheckedChangeListener(this);
        backgroundStateTimeoutInput = (EditText) findViewById(R.id.background_state_timeout_sec);
        videoCbrModeSwitch = (Switch) findViewById(R.id.video_cbr_mode_switch);
        videoCbrModeSwitch.setOnCheckedChangeListener(this);
        renderStreamKcpNackModeSwitch = (Switch) findViewById(R.id.render_stream_kcp_nack_mode_switch);
        renderStreamKcpNackModeSwitch.setOnCheckedChangeListener(this);
        enableLowDelayModeSwitch = (Switch) findViewById(R.id.enable_low_delay_mode_switch);
        enableLowDelayModeSwitch.setOnCheckedChangeListener(this);
        enableSurfaceTextureDecoderSwitch = (Switch) findViewById(R.id.enable_surface_texture_for_raw_video_decoder_switch);
        enableSurfaceTextureDecoderSwitch.setOnCheckedChangeListener(this);
        forceDisableRemoteVideoDecodeSwitch = (Switch) findViewById(R.id.force_disable_remote_video_decode_switch);
        forceDisableRemoteVideoDecodeSwitch.setOnCheckedChangeListener(this);
        forceRemoteVideoDecodeAsyncSwitch = (Switch) findViewById(R.id.force_remote_video_decode_async_switch);
        forceRemoteVideoDecodeAsyncSwitch.setOnCheckedChangeListener(this);
        forceDisableRemoteVideoEncodeSwitch = (Switch) findViewById(R.id.force_disable_remote_video_encode_switch);
        forceDisableRemoteVideoEncodeSwitch.setOnCheckedChangeListener(this);
        forceDisableDataCacheSwitch = (Switch) findViewById(R.id.force_disable_data_cache_switch);
        forceDisableDataCacheSwitch.setOnCheckedChangeListener(this);
        forceDisableGlBufferDataCacheSwitch = (Switch) findViewById(R.id.force_disable_gl_buffer_data_cache_switch);
        forceDisableGlBufferDataCacheSwitch.setOnCheckedChangeListener(this);
        forceDisableTextureCompressSwitch = (Switch) findViewById(R.id.force_disable_texture_compress_switch);
        forceDisableTextureCompressSwitch.setOnCheckedChangeListener(this);
        enableSkiaOpsSwitch = (Switch) findViewById(R.id.enable_skia_ops_switch);
        enableSkiaOpsSwitch.setOnCheckedChangeListener(this);
        enableChromiumSkiaOpsSwitch = (Switch) findViewById(R.id.enable_chromium_skia_ops_switch);
        enableChromiumSkiaOpsSwitch.setOnCheckedChangeListener(this);
        enableInterFrameCompressionSwitch = (Switch) findViewById(R.id.enable_inter_frame_compression_switch);
        enableInterFrameCompressionSwitch.setOnCheckedChangeListener(this);
        enableRemoteHwuiDebugSwitch = (Switch) findViewById(R.id.enable_remote_hwui_debug_switch);
        enableRemoteHwuiDebugSwitch.setOnCheckedChangeListener(this);
        enableRemoteListviewOpsSwitch = (Switch) findViewById(R.id.enable_remote_listview_ops);
        enableRemoteListviewOpsSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Reloading on each resume makes values written elsewhere, for example by the static setters,
     * appear when the user returns to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings_save) {
            saveSettings();
        }
    }

    /**
     * Checks the camera field first and the timeout field second, returning at the first failure.
     * Neither value is written unless both pass, and then both go through one editor in a single
     * apply.
     */
    private void saveSettings() {
        String cameraRotationText = cameraRotationInput.getText().toString();
        if (TextUtils.isEmpty(cameraRotationText)) {
            Toast.makeText(this, "input camera orientation", Toast.LENGTH_SHORT).show();
            return;
        }
        // -1 is a sentinel that parsing overwrites on success. Input that is not a number, such as
        // "9x", leaves -1 and fails the check below. "90" passes, while "45" parses but is
        // rejected.
        int cameraOrientation = -1;
        try {
            cameraOrientation = Integer.parseInt(cameraRotationText);
        } catch (NumberFormatException e) {
        }
        if (cameraOrientation != 0 && cameraOrientation != 90 && cameraOrientation != 180 && cameraOrientation != 270) {
            Toast.makeText(this, "camera orientation must be 0/90/180/270", Toast.LENGTH_SHORT).show();
            // Clearing the field forces a retype. The timeout field is neither checked nor saved
            // on this path.
            cameraRotationInput.setText("");
            return;
        }

        String backgroundStateTimeoutSecText = backgroundStateTimeoutInput.getText().toString();
        if (TextUtils.isEmpty(backgroundStateTimeoutSecText)) {
            Toast.makeText(this, "input background state timeout in seconds", Toast.LENGTH_SHORT).show();
            return;
        }
        // Same sentinel pattern. "-5" parses and is rejected by the check below. A value too large
        // for int, such as "99999999999", throws, keeps -1 and is rejected too. "0" is accepted.
        int backgroundStateTimeoutSec = -1;
        try {
            backgroundStateTimeoutSec = Integer.parseInt(backgroundStateTimeoutSecText);
        } catch (NumberFormatException e) {
        }
        if (backgroundStateTimeoutSec < 0) {
            Toast.makeText(this, "background state timeout in seconds must >= 0", Toast.LENGTH_SHORT).show();
            backgroundStateTimeoutInput.setText("");
            return;
        }

        // Uses a fresh editor rather than the shared static prefsEditor.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_CAMERA_ORIENTATION, cameraOrientation);
        editor.putInt(PREF_BACKGROUND_STATE_TIMEOUT_SEC, backgroundStateTimeoutSec);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // reload right after saving already sees the new numbers.
        editor.apply();
        Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * Matches the source by object identity against the bound fields; a view that matches none is
     * ignored. Each branch writes exactly one key with its own editor and applies it at once, with
     * no save step.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == homePackageMmSwitch) {
            // Unchecked stores an empty string, not a removed key. loadSettings checks the switch
            // only when the stored string equals this same fixed package name, so any other stored
            // value shows as off.
            String homePackage = "";
            if (isChecked) {
                homePackage = "com.tencent.mm";
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PREF_HOME_PACKAGE, homePackage);
            editor.apply();
        } else if (buttonView == mockLocationSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_MOCK_LOCATION, isChecked);
            editor.apply();
        } else if (buttonView == fixedTokenSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_FIXED_TOKEN, isChecked);
            editor.apply();
        } else if (buttonView == showConnectionStatusSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_SHOW_CONNECTION_STATUS, isChecked);
            editor.apply();
        } else if (buttonView == remoteRenderSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_REMOTE_RENDER, isChecked);
            editor.apply();
        } else if (buttonView == remoteImeSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_REMOTE_IME, isChecked);
            editor.apply();
        } else if (buttonView == remoteNetProxySwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_REMOTE_NET_PROXY, isChecked);
            editor.apply();
        } else if (buttonView == localNetRouterSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_LOCAL_NET_ROUTER, isChecked);
            editor.apply();
        } else if (buttonView == transportUdpSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_TRANSPORT_TYPE_UDP, isChecked);
            editor.apply();
        } else if (buttonView == fixedScreenOrientationSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_FIXED_SCREEN_ORIENTATION, isChecked);
            editor.apply();
        } else if (buttonView == enableUiAutomationSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_ENABLE_UI_AUTOMATION, isChecked);
            editor.apply();
        } else if (buttonView == videoCbrModeSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_VIDEO_CBR_MODE, isChecked);
            editor.apply();
        } else if (buttonView == renderStreamKcpNackModeSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_RENDER_STREAM_KCP_NACK_MODE, isChecked);
            editor.apply();
        } else if (buttonView == enableLowDelayModeSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_ENABLE_LOW_DELAY_MODE, isChecked);
            editor.apply();
        } else if (buttonView == enableSurfaceTextureDecoderSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_ENABLE_SURFACE_TEXTURE_FOR_RAW_VIDEO_DECODER, isChecked);
            editor.apply();
        } else if (buttonView == forceDisableRemoteVideoDecodeSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_FORCE_DISABLE_REMOTE_VIDEO_DECODE, isChecked);
            editor.apply();
        } else if (buttonView == forceRemoteVideoDecodeAsyncSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_FORCE_REMOTE_VIDEO_DECODE_ASYNC, isChecked);
            editor.apply();
        } else if (buttonView == forceDisableRemoteVideoEncodeSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_FORCE_DISABLE_REMOTE_VIDEO_ENCODE, isChecked);
            editor.apply();
        } else if (buttonView == forceDisableDataCacheSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_FORCE_DISABLE_DATA_CACHE, isChecked);
            editor.apply();
        } else if (buttonView == forceDisableGlBufferDataCacheSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_FORCE_DISABLE_GL_BUFFER_DATA_CACHE, isChecked);
            editor.apply();
        } else if (buttonView == forceDisableTextureCompressSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_FORCE_DISABLE_TEXTURE_COMPRESS, isChecked);
            editor.apply();
        } else if (buttonView == enableSkiaOpsSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_ENABLE_SKIA_OPS, isChecked);
            editor.apply();
        } else if (buttonView == enableChromiumSkiaOpsSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_ENABLE_CHROMIUM_SKIA_OPS, isChecked);
            editor.apply();
        } else if (buttonView == enableInterFrameCompressionSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_ENABLE_RENDER_STREAM_INTER_FRAME_COMPRESSION, isChecked);
            editor.apply();
        } else if (buttonView == enableRemoteHwuiDebugSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_ENABLE_REMOTE_HWUI_DEBUG, isChecked);
            editor.apply();
        } else if (buttonView == enableRemoteListviewOpsSwitch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_ENABLE_REMOTE_LISTVIEW_OPS, isChecked);
            editor.apply();
        }
    }

    /**
     * Pushes stored values into every widget. The second argument of each getter is the value
     * shown when the key is absent. Through the checked-change listener, such a default may be
     * written back.
     */
    private void loadSettings() {
        String homePackage = prefs.getString(PREF_HOME_PACKAGE, "");
        homePackageMmSwitch.setChecked(homePackage.equals("com.tencent.mm"));
        mockLocationSwitch.setChecked(prefs.getBoolean(PREF_MOCK_LOCATION, false));
        fixedTokenSwitch.setChecked(prefs.getBoolean(PREF_FIXED_TOKEN, false));
        showConnectionStatusSwitch.setChecked(prefs.getBoolean(PREF_SHOW_CONNECTION_STATUS, true));
        // Both numeric fields are shown as decimal text, so a saved 270 reappears as "270".
        cameraRotationInput.setText(Integer.toString(prefs.getInt(PREF_CAMERA_ORIENTATION, 0)));
        remoteRenderSwitch.setChecked(prefs.getBoolean(PREF_REMOTE_RENDER, true));
        remoteImeSwitch.setChecked(prefs.getBoolean(PREF_REMOTE_IME, true));
        // Defaults to the static remoteNetProxy flag instead of a literal.
        remoteNetProxySwitch.setChecked(prefs.getBoolean(PREF_REMOTE_NET_PROXY, remoteNetProxy));
        localNetRouterSwitch.setChecked(prefs.getBoolean(PREF_LOCAL_NET_ROUTER, false));
        transportUdpSwitch.setChecked(prefs.getBoolean(PREF_TRANSPORT_TYPE_UDP, true));
        fixedScreenOrientationSwitch.setChecked(prefs.getBoolean(PREF_FIXED_SCREEN_ORIENTATION, true));
        enableUiAutomationSwitch.setChecked(prefs.getBoolean(PREF_ENABLE_UI_AUTOMATION, false));
        backgroundStateTimeoutInput.setText(Integer.toString(prefs.getInt(PREF_BACKGROUND_STATE_TIMEOUT_SEC, 600)));
        videoCbrModeSwitch.setChecked(prefs.getBoolean(PREF_VIDEO_CBR_MODE, true));
        renderStreamKcpNackModeSwitch.setChecked(prefs.getBoolean(PREF_RENDER_STREAM_KCP_NACK_MODE, true));
        enableLowDelayModeSwitch.setChecked(prefs.getBoolean(PREF_ENABLE_LOW_DELAY_MODE, false));
        enableSurfaceTextureDecoderSwitch.setChecked(prefs.getBoolean(PREF_ENABLE_SURFACE_TEXTURE_FOR_RAW_VIDEO_DECODER, true));
        forceDisableRemoteVideoDecodeSwitch.setChecked(prefs.getBoolean(PREF_FORCE_DISABLE_REMOTE_VIDEO_DECODE, false));
        forceRemoteVideoDecodeAsyncSwitch.setChecked(prefs.getBoolean(PREF_FORCE_REMOTE_VIDEO_DECODE_ASYNC, false));
        forceDisableRemoteVideoEncodeSwitch.setChecked(prefs.getBoolean(PREF_FORCE_DISABLE_REMOTE_VIDEO_ENCODE, false));
        forceDisableDataCacheSwitch.setChecked(prefs.getBoolean(PREF_FORCE_DISABLE_DATA_CACHE, false));
        forceDisableGlBufferDataCacheSwitch.setChecked(prefs.getBoolean(PREF_FORCE_DISABLE_GL_BUFFER_DATA_CACHE, false));
        forceDisableTextureCompressSwitch.setChecked(prefs.getBoolean(PREF_FORCE_DISABLE_TEXTURE_COMPRESS, false));
        enableSkiaOpsSwitch.setChecked(prefs.getBoolean(PREF_ENABLE_SKIA_OPS, true));
        enableChromiumSkiaOpsSwitch.setChecked(prefs.getBoolean(PREF_ENABLE_CHROMIUM_SKIA_OPS, true));
        enableInterFrameCompressionSwitch.setChecked(prefs.getBoolean(PREF_ENABLE_RENDER_STREAM_INTER_FRAME_COMPRESSION, true));
        enableRemoteHwuiDebugSwitch.setChecked(prefs.getBoolean(PREF_ENABLE_REMOTE_HWUI_DEBUG, false));
        enableRemoteListviewOpsSwitch.setChecked(prefs.getBoolean(PREF_ENABLE_REMOTE_LISTVIEW_OPS, true));
    }

    /**
     * Sets a persistent flag read by hasConnectSuccess; nothing in this class clears it again.
     */
    public static void markConnectSuccess() {
        prefsEditor.putBoolean("pref_has_connect_success", true).apply();
    }

    /**
     * Returns false until markConnectSuccess has run at least once for this preference store.
     */
    public static boolean hasConnectSuccess() {
        return prefs.getBoolean("pref_has_connect_success", false);
    }

    /**
     * Stored under a literal key with no constant, so the getter below must use the same string.
     */
    public static void setPrefDisplayRotation(int displayRotation) {
        prefsEditor.putInt("pref_displayRotation", displayRotation).apply();
    }

    /**
     * Returns 0 when no rotation has been stored yet.
     */
    public static int getPrefDisplayRotation() {
        return prefs.getInt("pref_displayRotation", 0);
    }

    /**
     * Logs each value before storing it. The getter returns 0 until this has been called.
     */
    public static void setPrefDisplayDensityDpi(int displayDensityDpi) {
        Log.d("SettingsActivity", "setPrefDisplayDensityDpi: " + displayDensityDpi);
        prefsEditor.putInt("pref_displayDensityDpi", displayDensityDpi).apply();
    }

    public static int getPrefDisplayDensityDpi() {
        return prefs.getInt("pref_displayDensityDpi", 0);
    }

    /**
     * Writes under a literal key; this class has no matching getter.
     */
    public static void setPrefScreenOrientation(int screenOrientation) {
        Log.d("SettingsActivity", "setPrefScreenOrientation: " + screenOrientation);
        prefsEditor.putInt("pref_screen_orientation", screenOrientation).apply();
    }

    /**
     * Stores the string exactly as given; getPrefWH returns an empty string when nothing was
     * stored.
     */
    public static void setPrefWH(String wh) {
        Log.d("SettingsActivity", "setPrefWH: " + wh);
        prefsEditor.putString(PREF_W_H, wh).apply();
    }

    public static String getPrefWH() {
        return prefs.getString(PREF_W_H, "");
    }

    static {
        // Runs once when the class loads. AppContextHolder must already hold a context at that
        // point, because every static helper and instance method here relies on prefs and
        // prefsEditor set on these lines.
        prefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        prefsEditor = prefs.edit();
    }
}
