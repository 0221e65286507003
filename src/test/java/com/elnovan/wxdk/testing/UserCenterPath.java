package com.elnovan.wxdk.testing;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.settings.HelloActivity;
import com.elnovan.wxdk.settings.LoginActivity;
import com.elnovan.wxdk.settings.NavActivity;
import com.elnovan.wxdk.settings.PrivacySettingActivity;
import com.elnovan.wxdk.ui.MainActivity;
import com.mibelor.multiaid.support.GuideActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The user's way to the account screens: the app's first start to the main screen, then its user centre's entries. */
public final class UserCenterPath {
    private UserCenterPath() {
    }

    /** The main screen of a first start: the launcher activity, consent agreed, the introduction entered. */
    public static MainActivity mainScreen() {
        TestUtil.hostDisk();
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NavActivity nav = next(hello, NavActivity.class);
        nav.findViewById(R.id.nav_enter).performClick();
        HelloActivity again = next(nav, HelloActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = next(again, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The first start's guide over the main screen leads on to it.
        next(main, GuideActivity.class).findViewById(R.id.guide_enter).performClick();
        return main;
    }

    /** The screen that the user-centre entry of a new start's main screen opens. */
    public static <T extends Activity> T open(int entry, Class<T> screen) {
        return open(mainScreen(), entry, screen);
    }

    /** The screen that the user-centre entry of this main screen opens. */
    public static <T extends Activity> T open(MainActivity main, int entry, Class<T> screen) {
        main.getUserCenterFragment().requireView().findViewById(entry).performClick();
        return next(main, screen);
    }

    /**
     * Signs in the way a user without an account does: the user centre's privacy screen, its review row,
     * the sign-in it opens; returns the privacy screen, with the sign-in closed.
     */
    public static PrivacySettingActivity signIn(MainActivity main, String phone, String password) {
        PrivacySettingActivity privacy = open(main, R.id.user_center_privacy, PrivacySettingActivity.class);
        privacy.findViewById(R.id.rl_persional_info_review).performClick();
        LoginActivity login = next(privacy, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        TestUtil.advancing(login::isFinishing);
        assertTrue("signed in", login.isFinishing());
        return privacy;
    }

    /**
     * The screen of this class that from started last, created; the other screens started so far are passed over.
     * Waits (the clock moving) while the app's threads have not started it yet.
     */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] last = {null};
        TestUtil.advancing(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (screen.getName().equals(i.getComponent().getClassName())) last[0] = i;
            }
            return last[0] != null;
        });
        assertNotNull(screen.getSimpleName() + " started", last[0]);
        return Robolectric.buildActivity(screen, last[0]).setup().get();
    }
}
