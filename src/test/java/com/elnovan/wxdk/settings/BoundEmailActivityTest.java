package com.elnovan.wxdk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.galtenor.kxqp.util.CommonData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Issue 13: an email is bound with the code the server sent, then unbound; a malformed one is refused. */
@RunWith(RobolectricTestRunner.class)
public class BoundEmailActivityTest {
    private static final String EMAIL = "reader@mail.example";

    @Before
    public void server() throws Exception {
        AppServer.start();
    }

    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void bindsWithTheSentCodeThenUnbinds() throws Exception {
        BoundEmailActivity screen = Robolectric.buildActivity(BoundEmailActivity.class).setup().get();
        SharedPreferences codes = screen.getSharedPreferences("MSG_INDENTIFY_CODE", 0);
        SharedPreferences user = screen.getSharedPreferences("USERINFO", 0);
        ((EditText) screen.findViewById(R.id.et_input_email)).setText(EMAIL);
        screen.findViewById(R.id.tv_get_identify_code).performClick();
        settle(() -> codes.contains("MSG_CODE_" + EMAIL));
        String code = codes.getString("MSG_CODE_" + EMAIL, "");
        assertEquals("the code the server sent is kept", 6, code.length());
        ((EditText) screen.findViewById(R.id.et_input_identify_code)).setText(code);
        screen.findViewById(R.id.tv_sure).performClick();
        settle(screen::isFinishing);
        assertTrue(screen.isFinishing());
        assertEquals(EMAIL, SpAesStore.getInstance().getString(user, CommonData.USER_EMAIL));

        // Opened again: the bound email is shown; unbinding asks, sends a new code, and clears it.
        BoundEmailActivity again = Robolectric.buildActivity(BoundEmailActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_cur_email).getVisibility());
        String before = codes.getString("MSG_CODE_" + EMAIL, "");
        again.findViewById(R.id.tv_sure).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        withText(ask.getWindow().getDecorView(), again.getString(R.string.relieve_bound)).performClick();
        settle(() -> !before.equals(codes.getString("MSG_CODE_" + EMAIL, "")));
        ((EditText) again.findViewById(R.id.et_input_identify_code)).setText(codes.getString("MSG_CODE_" + EMAIL, ""));
        again.findViewById(R.id.tv_sure).performClick();
        settle(again::isFinishing);
        assertTrue(again.isFinishing());
        assertTrue(android.text.TextUtils.isEmpty(SpAesStore.getInstance().getString(user, CommonData.USER_EMAIL)));
    }

    @Test
    public void malformedOrEmptyEmailIsRefusedWithoutAsking() {
        BoundEmailActivity screen = Robolectric.buildActivity(BoundEmailActivity.class).setup().get();
        screen.findViewById(R.id.tv_get_identify_code).performClick();
        assertEquals(screen.getString(R.string.email_cant_null), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_input_email)).setText("reader.mail.example");
        screen.findViewById(R.id.tv_get_identify_code).performClick();
        assertEquals(screen.getString(R.string.email_format_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.getSharedPreferences("MSG_INDENTIFY_CODE", 0).getAll().keySet().stream()
                .anyMatch(k -> k.startsWith("MSG_CODE_")));
    }
}
