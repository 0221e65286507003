package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.testing.TestUtil;
import com.galtenor.kxqp.util.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Issue 13: the bound phone is changed after the code sent to the old number is entered; an incomplete or wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneNumActivityTest {
    private static final String PHONE = "13800001111";

    @Before
    public void server() throws Exception {
        AppServer.start();
    }

    private static ChangePhoneNumActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        TestUtil.online(app);
        SpAesStore.getInstance().putString(app.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), CommonData.USER_PHONENUMBER, PHONE);
        return Robolectric.buildActivity(ChangePhoneNumActivity.class).setup().get();
    }

    @Test
    public void theCodeSentToTheOldNumberLeadsToBindingTheNewOne() throws Exception {
        ChangePhoneNumActivity screen = open();
        SharedPreferences codes = screen.getSharedPreferences("MSG_INDENTIFY_CODE", 0);
        screen.findViewById(R.id.tv_get_indentify_code).performClick();
        TestUtil.advancing(() -> codes.contains("MSG_CODE_" + PHONE));
        ((EditText) screen.findViewById(R.id.et_input_identify_code)).setText(codes.getString("MSG_CODE_" + PHONE, "none"));
        screen.findViewById(R.id.identify_bound_new).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhoneBindActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anIncompleteCodeKeepsSubmitOffAndAWrongOneIsRefused() {
        ChangePhoneNumActivity screen = open();
        EditText code = screen.findViewById(R.id.et_input_identify_code);
        View submit = screen.findViewById(R.id.identify_bound_new);
        code.setText("12345");
        assertFalse(submit.isEnabled() || submit.hasOnClickListeners());
        code.setText("123456");
        submit.performClick();
        assertEquals(screen.getString(R.string.user_get_code_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }
}
