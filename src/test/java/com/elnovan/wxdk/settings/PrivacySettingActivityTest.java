package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.testing.UserCenterPath;
import com.elnovan.wxdk.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The privacy screen, opened from the user centre. The personal-recommendation switch keeps
 * what the user set; the rows open the privacy policy, the permission list and, after a sign-in, the user's info.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class PrivacySettingActivityTest {

    /** Before the Application builds the app's OkHttp client, so its TLS trusts the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    private static PrivacySettingActivity open(MainActivity main) {
        return UserCenterPath.open(main, R.id.user_center_privacy, PrivacySettingActivity.class);
    }

    @Test
    public void switchKeepsItsStateAcrossOpens() {
        MainActivity main = UserCenterPath.mainScreen();
        Switch first = open(main).findViewById(R.id.personal_recommend_switch);
        assertTrue("on by default", first.isChecked());
        first.performClick();
        assertFalse(((Switch) open(main).findViewById(R.id.personal_recommend_switch)).isChecked());
    }

    @Test
    public void privacyRowShowsThePolicyPageInTheWebView() {
        PrivacySettingActivity screen = open(UserCenterPath.mainScreen());
        screen.findViewById(R.id.privacy_item_layout).performClick();
        WebViewActivity page = UserCenterPath.next(screen, WebViewActivity.class);
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(CommonData.PRIVACY_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void permissionRowListsEachAskedPermissionWithItsGrant() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PrivacySettingActivity screen = open(UserCenterPath.mainScreen());
        screen.findViewById(R.id.permission_item_layout).performClick();
        PermissionListActivity list = UserCenterPath.next(screen, PermissionListActivity.class);
        List<String> asked = Arrays.asList(list.getPackageManager().getPackageInfo(list.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ListView rows = list.findViewById(R.id.simple_list);
        assertEquals(asked.size(), rows.getCount());
        assertTrue(rows.getItemAtPosition(asked.indexOf(Manifest.permission.INTERNET)).toString().endsWith(" ✓"));
        assertTrue(rows.getItemAtPosition(asked.indexOf(Manifest.permission.POST_NOTIFICATIONS)).toString().endsWith(" ✗"));
    }

    @Test
    public void afterSigningInTheReviewRowShowsTheUsersInfoFromTheServer() throws Exception {
        AppServer server = AppServer.start();
        PrivacySettingActivity screen = UserCenterPath.signIn(UserCenterPath.mainScreen(), "13800138000", "secret1");
        screen.findViewById(R.id.rl_persional_info_review).performClick();
        UserInfoActivity info = UserCenterPath.next(screen, UserInfoActivity.class);
        TextView phone = info.findViewById(R.id.tv_user_phone_value);
        TestUtil.advancing(() -> phone.getText().length() > 0);
        assertTrue(server.calls.stream().anyMatch(c -> c.endsWith("/userduplicate.php")));
        assertEquals("13800138000", phone.getText().toString());
        assertEquals("user8000", ((TextView) info.findViewById(R.id.tv_user_name_value)).getText().toString());
        assertFalse(info.isFinishing());
    }

    @Test
    public void aSignInTheServerDoesNotAnswerKeepsTheSignInOpenAndNoAccount() throws Exception {
        PrivacySettingActivity screen = open(UserCenterPath.mainScreen());
        screen.findViewById(R.id.rl_persional_info_review).performClick();
        assertEquals(screen.getString(R.string.login_tip), ShadowToast.getTextOfLatestToast());
        LoginActivity login = UserCenterPath.next(screen, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        AppServer.start().failNext("/user/verifyPhone");
        login.findViewById(R.id.login_button).performClick();
        String failed = login.getString(R.string.login_failed);
        TestUtil.advancing(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(SpAesStore.getInstance().isLoggedIn(login));
    }
}
