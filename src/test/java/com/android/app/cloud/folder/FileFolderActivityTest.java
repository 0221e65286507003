package com.android.app.cloud.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.android.server.AppServer;
import com.elnovan.wxdk.testing.TestUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.List;
import java.util.Map;

/** The cloud folder of a slot, opened as the app list's folder item does: it lists, enters a folder and deletes. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FileFolderActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    private static RecyclerView list(Activity activity) {
        LinearLayout root = (LinearLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (RecyclerView) root.getChildAt(1);
    }

    private static void click(RecyclerView list, int position) {
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(position).performClick();
    }

    @Test
    public void entersAFolderAndDeletesTheSelectedFileOnTheSecondPress() throws Exception {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("uid", 0);
        FileFolderActivity.start(main, args);
        FileFolderActivity folder = Robolectric.buildActivity(FileFolderActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = list(folder);
        TestUtil.advancing(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());

        click(list, 0); // DCIM
        TestUtil.advancing(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());

        LinearLayout bar = (LinearLayout) ((LinearLayout) list.getParent()).getChildAt(0);
        bar.getChildAt(1).performClick(); // arms delete
        shadowOf(Looper.getMainLooper()).idle();
        click(list, 0); // selects b.jpg
        bar.getChildAt(1).performClick(); // deletes
        TestUtil.advancing(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        boolean gone = false;
        for (Map<String, List<JSONObject>> dirs : AppServer.start().folders.values()) {
            List<JSONObject> dcim = dirs.get("/DCIM/");
            if (dcim != null && dcim.isEmpty()) gone = true;
        }
        assertTrue(gone);
    }
}
