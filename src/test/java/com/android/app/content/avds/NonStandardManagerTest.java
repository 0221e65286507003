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

import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.elnovan.wxdk.common.SpM;
import com.example.bytedancebi.DialogNameProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gourd slot of the non-standard config shows its entries as tiles in the grid. */
@RunWith(RobolectricTestRunner.class)
public class NonStandardManagerTest {

    /** The page hosting the slots names itself for the exposure reports. */
    public static class HostActivity extends Activity implements DialogNameProvider {
    }

    @Test
    public void gourdSlotShowsItsItemsInTheGrid() {
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        SpM.put(activity, "adConfig", "non_standard_config", "{\"gourd\":[[{\"key\":\"a\"}],[{\"ad_plat\":-1},{\"key\":\"b\"}]],"
                + "\"ad_plat\":{\"a\":{\"title\":\"Game A\"},\"b\":{\"title\":\"Game B\"}}}");
        LinearLayout root = new LinearLayout(activity);
        RecyclerView recycler = new RecyclerView(activity);
        ViewPollingLayout polling = new ViewPollingLayout(activity);
        root.addView(recycler, -1, 400);
        root.addView(polling, -1, 200);
        activity.setContentView(root);

        new NonStandardManager(activity, recycler, polling).loadNonStandardAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, recycler.getVisibility());
        assertEquals(2, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(2, recycler.getAdapter().getItemCount());
        // the second page falls back from an unknown platform to its own entry
        TextView second = (TextView) ((LinearLayout) ((LinearLayout) recycler.getChildAt(1)).getChildAt(0)).getChildAt(1);
        assertEquals("Game B", second.getText().toString());
        assertEquals(View.GONE, polling.getVisibility());
    }
}
