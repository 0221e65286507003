package com.android.app.cloud.zmcaplayer.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.RequestEngineInfo;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.ui.CloudPhoneActivityTest;
import com.android.app.cloudPhone.server.R;
import com.android.photo_picker.album.AlbumPickerActivity;
import com.android.photo_picker.album.VideoPlayerActivity;
import com.android.server.AppServer;
import com.android.server.natives.ShadowZMCAPlayerController;
import com.android.server.natives.ShadowZMCAPlayerController.Device;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.testing.UserCenterPath;
import com.elnovan.wxdk.ui.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The cloud player: a session on the player stand-in, from a tap on a paid slot's WeChat in the cloud phone the user centre opens. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class VideoActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    /** Pre-launch is a process's switch, set by a pull: a new process starts with it off. */
    @After
    public void preLaunchOff() {
        RequestEngineInfo.preLaunchEnabled = false;
    }

    private static ActivityController<VideoActivity> play() throws Exception {
        return play(UserCenterPath.mainScreen());
    }

    /** Launches slot 0's WeChat from the cloud phone of this main screen and waits for the session. */
    private static ActivityController<VideoActivity> play(MainActivity main) throws Exception {
        ActivityController<VideoActivity> player = launch(main);
        TestUtil.advancing(() -> session(player.get()) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** The test pays slot 0 (the server's space 1); a tap on its WeChat in the cloud phone of this main screen opens the player. */
    private static ActivityController<VideoActivity> launch(MainActivity main) throws Exception {
        CloudPhoneActivityTest.paid(1, 30);
        return CloudPhoneActivityTest.player(CloudPhoneActivityTest.open(main));
    }

    private static Object session(VideoActivity activity) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "connectManager"), "mSession");
    }

    /** The remote device of the player's session. */
    private static Device device(VideoActivity activity) {
        int id = ReflectionHelpers.getField(session(activity), "sessionId");
        return ShadowZMCAPlayerController.devices.get(id - 1);
    }

    @Test
    public void aLaunchOpensASessionWithTheEngineOfTheServerAndShowsItsFrames() throws Exception {
        VideoActivity activity = play().get();
        Device device = device(activity);
        assertEquals("127.0.0.1", device.host);
        assertEquals(10355, device.port);
        assertEquals(CloudUserInfoManager.getInstance().getToken(0), device.token);
        assertEquals(View.VISIBLE, activity.progressBarLayout.getVisibility());

        device.frame(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3}, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        VideoDecoder2 decoder = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "connectManager"), "mRawVideoDecoder");
        assertEquals(1, decoder.getReceivedFrameCount());
        assertEquals(View.GONE, activity.progressBarLayout.getVisibility());
    }

    @Test
    public void touchKeysAndClipboardReachTheRemoteAndTheRemoteClipboardComesBack() throws Exception {
        VideoActivity activity = play().get();
        Device device = device(activity);
        SurfaceView surface = activity.findViewById(R.id.surface);
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 360, 320, 0));
        activity.findViewById(R.id.btn_home).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hello"));
        device.clip("from the cloud");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("motion 0 [0.5] [0.25]", device.input.get(0));
        assertEquals("key 0 3", device.input.get(1));
        assertEquals("key 1 3", device.input.get(2));
        assertEquals("clip hello", device.input.get(3));
        assertEquals(4, device.input.size()); // the remote's own text is not sent back
        assertEquals("from the cloud", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The player settings, opened from the user centre of the app's first start. */
    private static SettingsActivity openSettings(MainActivity main) {
        // The screen keeps the process's preferences in statics, set once per class loader, which the tests share;
        // as in a new process, they are this test's Application's.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(SettingsActivity.class, "prefs", prefs);
        ReflectionHelpers.setStaticField(SettingsActivity.class, "prefsEditor", prefs.edit());
        return UserCenterPath.open(main, com.elnovan.wxdk.R.id.user_center_player, SettingsActivity.class);
    }

    @Test
    public void theSettingsScreenChangesTheNextSessionsOptions() throws Exception {
        MainActivity main = UserCenterPath.mainScreen();
        SettingsActivity settings = openSettings(main);
        ((Switch) settings.findViewById(R.id.enable_low_delay_mode_switch)).setChecked(true);
        ((TextView) settings.findViewById(R.id.camera_rotation)).setText("90");
        ((TextView) settings.findViewById(R.id.background_state_timeout_sec)).setText("120");
        settings.findViewById(R.id.settings_save).performClick();

        Device device = device(play(main).get());
        assertTrue((device.sessionFlags & 0x1000) != 0);
        assertEquals(120, device.backgroundTimeoutSec);
    }

    /** MediaStore holding one picture or one video. */
    public static class Pictures extends ContentProvider {
        static File picture, video;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && args.length > 1 && picture != null) {
                cursor.addRow(new Object[] {1L, picture.getPath(), picture.length(), 1L, "image/jpeg"});
            } else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) && video != null) {
                cursor.addRow(new Object[] {2L, video.getPath(), 1000, 1L, video.length(), "video/mp4"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The remote shows its album preview with the upload button on screen; a tap on it opens the album picker, whose grid is returned. */
    private static RecyclerView openAlbum(VideoActivity activity, Device device) {
        device.activity(0, "com.tencent.mm/com.tencent.mm.plugin.gallery.ui.AlbumPreviewUI");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View upload = activity.findViewById(R.id.btn_upload_file);
        assertTrue(upload.isShown() && upload.getWidth() > 0 && upload.getHeight() > 0 && upload.getGlobalVisibleRect(new Rect()));
        upload.performClick();
        album = Robolectric.buildActivity(AlbumPickerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView grid = (RecyclerView) page.getChildAt(1);
        TestUtil.advancing(() -> grid.getAdapter().getItemCount() == 1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return grid;
    }

    private static AlbumPickerActivity album;

    @Test
    public void aPicturePickedInTheAlbumWhileTheRemoteShowsItsAlbumIsSentAndItsEndShown() throws Exception {
        Pictures.video = null;
        Pictures.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg");
        byte[] data = new byte[300 * 1024];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        Files.write(Pictures.picture.toPath(), data);
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        VideoActivity activity = play().get();
        Device device = device(activity);
        assertNull(activity.getSupportActionBar()); // nothing covers the remote screen
        assertFalse(activity.findViewById(R.id.btn_upload_file).isShown());

        RecyclerView grid = openAlbum(activity, device);
        grid.getChildAt(0).performClick();
        ((ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0)).getChildAt(1).performClick(); // done
        TestUtil.advancing(() -> device.files.containsKey("upload/a.jpg") && device.files.get("upload/a.jpg").size() == data.length);

        assertArrayEquals(data, device.files.get("upload/a.jpg").toByteArray());
        assertTrue(album.isFinishing());
        TestUtil.advancing(() -> "上传完成".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("上传完成", ShadowToast.getTextOfLatestToast());
    }

    /** In the album the player opens, a long press previews a video, whose play button plays it. */
    @Test
    public void theAlbumsPreviewPlaysAVideo() throws Exception {
        Pictures.picture = null;
        Pictures.video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v.mp4");
        Files.write(Pictures.video.toPath(), new byte[1024]);
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        VideoActivity activity = play().get();
        RecyclerView grid = openAlbum(activity, device(activity));
        assertTrue(grid.getChildAt(0).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        album.findViewById(com.android.photo_picker.R.id.iv_play_icon).performClick();
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "2").toString(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    /** The server refuses the engine: the player shows the code's dialog, and its button ends the player. */
    @Test
    public void aRefusedEngineRequestShowsTheCodesErrorDialog() throws Exception {
        AppServer.start().failNext("/requestEngine.php");
        VideoActivity activity = launch(UserCenterPath.mainScreen()).get();
        TestUtil.advancing(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // after the start's consent dialog
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("网络连接异常", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceEndsTheSessionAndTheScreen() throws Exception {
        ActivityController<VideoActivity> player = play();
        Device device = device(player.get());
        player.get().onBackPressed();
        assertEquals("key 0 4", device.input.get(0));
        VideoDecoder2 decoder = ReflectionHelpers.getField(ReflectionHelpers.getField(player.get(), "connectManager"), "mRawVideoDecoder");
        player.get().onBackPressed();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        assertTrue(device.closed);
        assertTrue(ReflectionHelpers.<Boolean>getField(decoder, "destroyed"));
    }

    @Test
    public void aLostConnectionEndsTheSessionWithTheCodesDialog() throws Exception {
        MainActivity main = UserCenterPath.mainScreen();
        VideoActivity activity = play(main).get();
        Device device = device(activity);
        device.dropConnection("ERROR:Socket IO error !");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(device.closed);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("网络连接异常", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // a message without ERROR:/CLIENT_ERROR: ends the session without a dialog
        ShadowDialog.reset();
        Device quiet = device(play(main).get());
        quiet.dropConnection("Heartbeat timeout !");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quiet.closed);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSettingsScreenKeepsNothingWhenTheOrientationIsNoRightAngle() {
        SettingsActivity settings = openSettings(UserCenterPath.mainScreen());
        TextView orientation = settings.findViewById(R.id.camera_rotation);
        orientation.setText("45");
        ((TextView) settings.findViewById(R.id.background_state_timeout_sec)).setText("120");
        settings.findViewById(R.id.settings_save).performClick();

        assertEquals("camera orientation must be 0/90/180/270", ShadowToast.getTextOfLatestToast());
        assertEquals("", orientation.getText().toString());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings)
                .contains(SettingsActivity.PREF_BACKGROUND_STATE_TIMEOUT_SEC));
    }
}
