package com.android.app.content.avds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.testing.AppStart;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.ui.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The main screen's non-standard slots, from the config the app's server answers (adIconList.php): the gourd slot
 * shows its entries as tiles in a grid; the through banner rotates its pages in the polling layout, each after its
 * refresh time, and wraps to the first.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the app's process starts on the disk a first start left (AppStart.laterStart)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class NonStandardManagerTest {
    private static AppServer server;
    private RecyclerView recycler;
    private ViewPollingLayout polling;

    @BeforeClass
    public static void appServer() throws Exception {
        server = AppServer.start();
    }

    @After
    public void emptyConfig() {
        synchronized (server.nonStandard) {
            for (Iterator<String> keys = server.nonStandard.keys(); keys.hasNext(); ) {
                keys.next();
                keys.remove();
            }
        }
    }

    /** The server answers this config; a later start opens the main screen once the launch's config pull has answered. */
    private void mainScreen(String config) throws Exception {
        JSONObject slots = new JSONObject(config);
        synchronized (server.nonStandard) {
            for (Iterator<String> keys = slots.keys(); keys.hasNext(); ) {
                String key = keys.next();
                server.nonStandard.put(key, slots.get(key));
            }
        }
        AppStart.laterStart();
        Intent intent = AppStart.launch();
        TestUtil.until(() -> !SpM.getString(RuntimeEnvironment.getApplication(), "adConfig", "non_standard_config", "").isEmpty());
        MainActivity main = AppStart.follow(intent, MainActivity.class).get();
        recycler = main.findViewById(R.id.gourd_recycler);
        polling = main.findViewById(R.id.view_polling_layout);
    }

    @Test
    public void gourdSlotShowsItsItemsInTheGrid() throws Exception {
        mainScreen("{\"gourd\":[[{\"key\":\"a\"}],[{\"ad_plat\":-1},{\"key\":\"b\"}]],"
                + "\"ad_plat\":{\"a\":{\"title\":\"Game A\"},\"b\":{\"title\":\"Game B\"}}}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, recycler.getVisibility());
        assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(2, recycler.getAdapter().getItemCount());
        // the second page falls back from an unknown platform to its own entry
        TextView second = (TextView) ((LinearLayout) ((LinearLayout) recycler.getChildAt(1)).getChildAt(0)).getChildAt(1);
        assertEquals("Game B", second.getText().toString());
        assertEquals(View.GONE, polling.getVisibility());
    }

    @Test
    public void throughBannerRotatesByRefreshAndWraps() throws Exception {
        mainScreen("{\"through\":[[{\"key\":\"a\",\"refresh\":3000}],[{\"key\":\"b\",\"refresh\":5000}]],"
                + "\"ad_plat\":{\"a\":{\"title\":\"A\"},\"b\":{\"title\":\"B\"}}}");
        ViewPager2 pager = polling.getViewPager2();
        assertEquals(View.VISIBLE, polling.getVisibility());
        assertEquals(4, pager.getAdapter().getItemCount()); // two pages and a wrap page at each end
        assertEquals(1, pager.getCurrentItem());
        List<Integer> pages = new ArrayList<>();
        List<Long> times = new ArrayList<>();
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                pages.add(position);
                times.add(SystemClock.uptimeMillis());
            }
        });
        long start = SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // the first page moves on within its 3 s, the second stays its own 5 s, then the wrap page jumps back to the first
        assertEquals(List.of(2, 3, 1), pages);
        assertTrue(times.get(0) - start <= 3000);
        assertEquals(5000, times.get(1) - times.get(0));
        assertEquals(1, pager.getCurrentItem());
    }

}
