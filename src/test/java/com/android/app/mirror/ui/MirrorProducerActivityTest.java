package com.android.app.mirror.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.elnovan.wxdk.testing.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The independent clone of an added app, as the long-press menu's repair opens it: the clone is made from the
 * app's APK (the producer stand-in copies it) and handed to the system installer.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorProducerActivityTest {

    @Test
    public void cloneIsMadeFromTheAppsApkAndHandedToTheInstallerAndOfferedAgainWhenNotInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = "the app's apk".getBytes(StandardCharsets.UTF_8);
        File source = new File(app.getCacheDir(), "notes.apk");
        Files.write(source.toPath(), apk);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        info.applicationInfo.sourceDir = source.getPath();
        info.applicationInfo.nativeLibraryDir = new File(app.getCacheDir(), "lib/arm64").getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        Activity menuHost = Robolectric.buildActivity(Activity.class).setup().get();
        MirrorProducerActivity.launcher.startActivity(menuHost, info.packageName, true, 0);
        ActivityController<MirrorProducerActivity> screen =
                Robolectric.buildActivity(MirrorProducerActivity.class, shadowOf(menuHost).getNextStartedActivity()).setup();
        TestUtil.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull("the installer is opened", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File clone = new File(app.getCacheDir(), install.getData().getLastPathSegment());
        assertNotEquals("a new file, not the app's own", source, clone);
        assertArrayEquals(apk, Files.readAllBytes(clone.toPath()));

        Thread.sleep(1100); // a return within a second is the installer opening, not the user coming back
        screen.pause().resume();
        assertEquals("检测到您未安装，如需重新安装请点击安装按钮！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
