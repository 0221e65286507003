package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.testing.UserCenterPath;
import com.elnovan.wxdk.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** From the user centre, an email is bound with the code the server sent, then unbound; a malformed one is refused. */
@RunWith(RobolectricTestRunner.class)
public class BoundEmailActivityTest {
    private static final String EMAIL = "reader@mail.example";

    @Before
    public void server() throws Exception {
        AppServer.start();
    }

    @Test
    public void bindsWithTheSentCodeThenUnbinds() throws Exception {
        MainActivity main = UserCenterPath.mainScreen();
        BoundEmailActivity screen = UserCenterPath.open(main, R.id.user_center_email, BoundEmailActivity.class);
        SharedPreferences codes = screen.getSharedPreferences("MSG_INDENTIFY_CODE", 0);
        SharedPreferences user = screen.getSharedPreferences("USERINFO", 0);
        ((EditText) screen.findViewById(R.id.et_input_email)).setText(EMAIL);
        screen.findViewById(R.id.tv_get_identify_code).performClick();
        TestUtil.advancing(() -> codes.contains("MSG_CODE_" + EMAIL));
        String code = codes.getString("MSG_CODE_" + EMAIL, "");
        assertEquals("the code the server sent is kept", 6, code.length());
        ((EditText) screen.findViewById(R.id.et_input_identify_code)).setText(code);
        screen.findViewById(R.id.tv_sure).performClick();
        TestUtil.advancing(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(EMAIL, SpAesStore.getInstance().getString(user, CommonData.USER_EMAIL));

        // Opened again: the bound email is shown; unbinding asks, sends a new code, and clears it.
        BoundEmailActivity again = UserCenterPath.open(main, R.id.user_center_email, BoundEmailActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_cur_email).getVisibility());
        String before = codes.getString("MSG_CODE_" + EMAIL, "");
        again.findViewById(R.id.tv_sure).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        TestUtil.withText(ask.getWindow().getDecorView(), again.getString(R.string.relieve_bound)).performClick();
        TestUtil.advancing(() -> !before.equals(codes.getString("MSG_CODE_" + EMAIL, "")));
        ((EditText) again.findViewById(R.id.et_input_identify_code)).setText(codes.getString("MSG_CODE_" + EMAIL, ""));
        again.findViewById(R.id.tv_sure).performClick();
        TestUtil.advancing(again::isFinishing);
        assertTrue(again.isFinishing());
        assertTrue(android.text.TextUtils.isEmpty(SpAesStore.getInstance().getString(user, CommonData.USER_EMAIL)));
    }

    @Test
    public void malformedOrEmptyEmailIsRefusedWithoutAsking() {
        BoundEmailActivity screen = UserCenterPath.open(R.id.user_center_email, BoundEmailActivity.class);
        screen.findViewById(R.id.tv_get_identify_code).performClick();
        assertEquals(screen.getString(R.string.email_cant_null), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_input_email)).setText("reader.mail.example");
        screen.findViewById(R.id.tv_get_identify_code).performClick();
        assertEquals(screen.getString(R.string.email_format_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.getSharedPreferences("MSG_INDENTIFY_CODE", 0).getAll().keySet().stream()
                .anyMatch(k -> k.startsWith("MSG_CODE_")));
    }
}
