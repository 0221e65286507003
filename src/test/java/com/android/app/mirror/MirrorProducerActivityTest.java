package com.android.app.mirror;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.android.app.mirror.ui.MirrorProducerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The independent clone: made from an installed app by the engine's producer and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class MirrorProducerActivityTest {

    @Test
    public void anInstalledAppIsMadeIntoAnIndependentCloneAndOfferedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), "game.apk");
        byte[] bytes = "the game's apk".getBytes();
        Files.write(apk.toPath(), bytes);
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.sourceDir = apk.getPath();
        game.applicationInfo.nativeLibraryDir = new File(app.getCacheDir(), "lib/arm64").getPath();
        shadowOf(app.getPackageManager()).installPackage(game);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);

        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        MirrorProducerActivity.launcher.startActivity(main, "com.example.game", false, 0);
        MirrorProducerActivity producer = Robolectric.buildActivity(MirrorProducerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Intent install = null;
        for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; ) {
            SystemClock.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(app).getNextStartedActivity();
        }

        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(bytes, Files.readAllBytes(new File(app.getCacheDir(), "com.example.game.alone0.apk").toPath()));
        assertEquals(View.VISIBLE, ReflectionHelpers.<View>getField(producer, "installButton").getVisibility());
    }
}
