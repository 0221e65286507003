package com.elnovan.wxdk.ad.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.app.content.avds.NonStandardManager;
import com.android.app.content.avds.NonStandardManagerTest.HostActivity;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.elnovan.wxdk.common.SpM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The through banner slot rotates its pages in the polling layout, each after its refresh time,
 * and wraps from the last page back to the first.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerRotationTest {

    @Test
    public void throughBannerRotatesByRefreshAndWraps() {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SpM.put(activity, "adConfig", "non_standard_config", "{\"through\":[[{\"key\":\"a\",\"refresh\":3000}],[{\"key\":\"b\",\"refresh\":5000}]],"
                + "\"ad_plat\":{\"a\":{\"title\":\"A\"},\"b\":{\"title\":\"B\"}}}");
        LinearLayout root = new LinearLayout(activity);
        RecyclerView recycler = new RecyclerView(activity);
        ViewPollingLayout polling = new ViewPollingLayout(activity);
        root.addView(recycler, -1, 100);
        root.addView(polling, -1, 300);
        activity.setContentView(root);

        new NonStandardManager(activity, recycler, polling).loadNonStandardAd();
        idleFor(100);
        ViewPager2 pager = polling.getViewPager2();
        assertEquals(View.VISIBLE, polling.getVisibility());
        assertEquals(4, pager.getAdapter().getItemCount()); // two pages and a wrap page at each end
        assertEquals(1, pager.getCurrentItem());

        idleFor(3000);
        assertEquals(2, pager.getCurrentItem());
        idleFor(3000); // the second page stays for its own 5 s
        assertEquals(2, pager.getCurrentItem());
        idleFor(2500); // moves onto the wrap page, which jumps back to the first
        assertEquals(1, pager.getCurrentItem());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
