package com.galtenor.kxqp.customer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ReportSender;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.testing.UserCenterPath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Iterator;

/** The customer-service page, opened from the user centre: its questions and the manual-service answer from the server's config. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class CustomerConsultActivityTest {
    private static AppServer server;

    @BeforeClass
    public static void server() throws Exception {
        server = AppServer.start();
    }

    /** The app's record keeps the first context it was given; a process has one Application, a test run one per test. */
    @Before
    public void thisApplication() {
        ReflectionHelpers.setField(ReportSender.getInstance(), "context", RuntimeEnvironment.getApplication());
    }

    @After
    public void emptyConfig() {
        synchronized (server.customerService) {
            for (Iterator<String> keys = server.customerService.keys(); keys.hasNext(); ) {
                keys.next();
                keys.remove();
            }
        }
    }

    @Test
    public void listsTheServersQuestionsThenTheManualServiceAndATapShowsTheAnswer() throws Exception {
        synchronized (server.customerService) {
            server.customerService.put("customer_consult_problem_id", "3;7").put("title_3", "怎么添加应用")
                    .put("content_3", "点击加号").put("title_7", "怎么删除").put("content_7", "长按图标")
                    .put("to_manual_answer_group", new JSONArray().put(new JSONObject().put("content", "客服群#")
                            .put("qq", "10001").put("qq_key", "k").put("types", 1)).toString());
        }
        CustomerConsultActivity activity = UserCenterPath.open(R.id.user_center_customer, CustomerConsultActivity.class);
        RecyclerView list = activity.findViewById(R.id.intelligent_chat_list);
        TestUtil.advancing(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);

        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("怎么添加应用", ((TextView) first.findViewById(R.id.tv_question)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.tv_answer).getVisibility());
        first.performClick();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        TextView answer = list.getChildAt(0).findViewById(R.id.tv_answer);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("点击加号", answer.getText().toString());
        assertEquals("怎么删除", ((TextView) list.getChildAt(1).findViewById(R.id.tv_question)).getText().toString());
        assertEquals(activity.getString(R.string.to_manual),
                ((TextView) list.getChildAt(2).findViewById(R.id.tv_question)).getText().toString());
    }
}
