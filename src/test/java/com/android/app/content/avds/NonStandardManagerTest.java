package com.android.app.content.avds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.elnovan.wxdk.common.SpM;
import com.example.bytedancebi.DialogNameProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The non-standard slots of the ad config: the gourd slot shows its entries as tiles in the grid; the through
 * banner slot rotates its pages in the polling layout, each after its refresh time, and wraps to the first.
 */
@RunWith(RobolectricTestRunner.class)
public class NonStandardManagerTest {

    /** The page hosting the slots names itself for the exposure reports. */
    public static class HostActivity extends Activity implements DialogNameProvider {
    }

    private RecyclerView recycler;
    private ViewPollingLayout polling;

    /** Loads the slots of the config into a grid and a polling layout of the given heights. */
    private void load(String config, int gridHeight, int pollingHeight) {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SpM.put(activity, "adConfig", "non_standard_config", config);
        LinearLayout root = new LinearLayout(activity);
        recycler = new RecyclerView(activity);
        polling = new ViewPollingLayout(activity);
        root.addView(recycler, -1, gridHeight);
        root.addView(polling, -1, pollingHeight);
        activity.setContentView(root);
        new NonStandardManager(activity, recycler, polling).loadNonStandardAd();
    }

    @Test
    public void gourdSlotShowsItsItemsInTheGrid() {
        load("{\"gourd\":[[{\"key\":\"a\"}],[{\"ad_plat\":-1},{\"key\":\"b\"}]],"
                + "\"ad_plat\":{\"a\":{\"title\":\"Game A\"},\"b\":{\"title\":\"Game B\"}}}", 400, 200);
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
    public void throughBannerRotatesByRefreshAndWraps() {
        load("{\"through\":[[{\"key\":\"a\",\"refresh\":3000}],[{\"key\":\"b\",\"refresh\":5000}]],"
                + "\"ad_plat\":{\"a\":{\"title\":\"A\"},\"b\":{\"title\":\"B\"}}}", 100, 300);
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
