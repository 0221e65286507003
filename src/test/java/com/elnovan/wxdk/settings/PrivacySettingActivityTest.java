package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.TestUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * Issue 13: the personal-recommendation switch keeps what the user set when the screen is opened again;
 * the screen's rows open the privacy page, the permission list and, without an account, the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class PrivacySettingActivityTest {

    /** Before the Application builds the app's OkHttp client, so its TLS trusts the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    private static PrivacySettingActivity open() {
        return Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
    }

    /** The screen the row starts. */
    private static Intent click(int row) {
        PrivacySettingActivity screen = open();
        screen.findViewById(row).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Switch recommendSwitch() {
        return open().findViewById(R.id.personal_recommend_switch);
    }

    @Test
    public void switchKeepsItsStateAcrossOpens() {
        Switch first = recommendSwitch();
        assertTrue("on by default", first.isChecked());
        first.performClick();
        assertFalse(recommendSwitch().isChecked());
    }

    @Test
    public void privacyRowShowsThePolicyPageInTheWebView() {
        Intent intent = click(R.id.privacy_item_layout);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(intent.getStringExtra("click_url").startsWith("https://"));
        assertEquals(intent.getStringExtra("click_url"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void permissionRowListsEachAskedPermissionWithItsGrant() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PermissionListActivity list = Robolectric.buildActivity(PermissionListActivity.class,
                click(R.id.permission_item_layout)).setup().get();
        List<String> asked = Arrays.asList(list.getPackageManager().getPackageInfo(list.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ListView rows = list.findViewById(R.id.simple_list);
        assertEquals(asked.size(), rows.getCount());
        assertTrue(rows.getItemAtPosition(asked.indexOf(Manifest.permission.INTERNET)).toString().endsWith(" ✓"));
        assertTrue(rows.getItemAtPosition(asked.indexOf(Manifest.permission.POST_NOTIFICATIONS)).toString().endsWith(" ✗"));
    }

    @Test
    public void reviewWithoutAnAccountOpensTheSignInWhichTheServerRefuses() throws Exception {
        Intent intent = click(R.id.rl_persional_info_review);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        String failed = login.getString(R.string.login_failed);
        TestUtil.advancing(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(AppServer.start().calls.contains("POST bus.appdomain.example/apiservice/user/verifyPhone"));
    }
}
