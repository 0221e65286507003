package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;


/**
 * A signed-in user changes the phone from the user centre: the code sent to the old number
 * leads to binding a new one with the code sent to it, keeping the account and its name; an incomplete, wrong or unmatched
 * code is refused, and so is a number that has an account of its own.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class ChangePhoneNumActivityTest {
    private static final String PHONE = "13800001111";
    private static final String NEW_PHONE = "13900002222";
    private static final String TAKEN_PHONE = "13700003333";

    @Before
    public void server() throws Exception {
        AppServer.start();
    }

    private static MainActivity signedIn() {
        MainActivity main = UserCenterPath.mainScreen();
        TestUtil.online(main);
        UserCenterPath.signIn(main, PHONE, "secret1");
        return main;
    }

    /** The change screen's code to the old number, entered: the bind screen it leads to, with a code sent to the number typed. */
    private static PhoneBindActivity bindScreen(MainActivity main, String old, String number) throws Exception {
        ChangePhoneNumActivity screen = UserCenterPath.open(main, R.id.user_center_phone, ChangePhoneNumActivity.class);
        SharedPreferences codes = screen.getSharedPreferences("MSG_INDENTIFY_CODE", 0);
        screen.findViewById(R.id.tv_get_indentify_code).performClick();
        TestUtil.advancing(() -> codes.contains("MSG_CODE_" + old));
        ((EditText) screen.findViewById(R.id.et_input_identify_code)).setText(codes.getString("MSG_CODE_" + old, "none"));
        screen.findViewById(R.id.identify_bound_new).performClick();
        assertTrue(screen.isFinishing());

        PhoneBindActivity bind = UserCenterPath.next(screen, PhoneBindActivity.class);
        AppServer server = AppServer.start();
        ((EditText) bind.findViewById(R.id.bind_phone)).setText(number);
        bind.findViewById(R.id.bind_send_code).performClick();
        TestUtil.advancing(() -> server.smsCodes.containsKey(number));
        return bind;
    }

    /** Submits the bind with this code and waits for the failure toast. */
    private static void refused(PhoneBindActivity bind, String code) {
        ((EditText) bind.findViewById(R.id.bind_code)).setText(code);
        bind.findViewById(R.id.bind_submit).performClick();
        String failed = bind.getString(R.string.msg_bound_fail);
        TestUtil.advancing(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
    }

    /** A later sign-in with this number (the change screen's check of a phone not in use): the account it opens. */
    private static String signInWith(MainActivity main, String phone) {
        ChangePhoneNumActivity again = UserCenterPath.open(main, R.id.user_center_phone, ChangePhoneNumActivity.class);
        again.findViewById(R.id.tv_phone_not_use).performClick();
        ((EditText) again.findViewById(R.id.et_phone_num)).setText(phone);
        ((EditText) again.findViewById(R.id.et_password)).setText("secret1");
        again.findViewById(R.id.identify_bound_new2).performClick();
        TestUtil.advancing(again::isFinishing);
        return SpAesStore.getInstance().getRid(again);
    }

    @Test
    public void theCodeSentToTheOldNumberLeadsToBindingTheNewOne() throws Exception {
        MainActivity main = signedIn();
        SharedPreferences user = main.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String name = SpAesStore.getInstance().getString(user, CommonData.USER_NAME);
        PhoneBindActivity bind = bindScreen(main, PHONE, NEW_PHONE);
        String sent = AppServer.start().smsCodes.get(NEW_PHONE);
        // a code that is not the one sent is refused
        refused(bind, sent.equals("111111") ? "222222" : "111111");

        ((EditText) bind.findViewById(R.id.bind_code)).setText(sent);
        bind.findViewById(R.id.bind_submit).performClick();
        TestUtil.advancing(bind::isFinishing);
        assertTrue(bind.isFinishing());
        assertEquals(NEW_PHONE, SpAesStore.getInstance().getString(user, CommonData.USER_PHONENUMBER));

        // A later sign-in with the new number opens the same account, by the name it was given.
        String account = SpAesStore.getInstance().getRid(bind);
        assertEquals(account, signInWith(main, NEW_PHONE));
        assertEquals(name, SpAesStore.getInstance().getString(user, CommonData.USER_NAME));
    }

    /** A bind to a number that has an account of its own is refused; each number still signs in to its own account. */
    @Test
    public void aBindToANumberWithItsOwnAccountIsRefused() throws Exception {
        MainActivity main = UserCenterPath.mainScreen();
        TestUtil.online(main);
        UserCenterPath.signIn(main, TAKEN_PHONE, "secret1");
        String taken = SpAesStore.getInstance().getRid(main);
        String own = signInWith(main, PHONE);
        PhoneBindActivity bind = bindScreen(main, PHONE, TAKEN_PHONE);
        refused(bind, AppServer.start().smsCodes.get(TAKEN_PHONE));
        assertEquals(taken, signInWith(main, TAKEN_PHONE));
        assertEquals(own, signInWith(main, PHONE));
        assertFalse(own.equals(taken));
    }

    @Test
    public void anIncompleteCodeKeepsSubmitOffAndAWrongOneIsRefused() {
        ChangePhoneNumActivity screen = UserCenterPath.open(signedIn(), R.id.user_center_phone, ChangePhoneNumActivity.class);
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
