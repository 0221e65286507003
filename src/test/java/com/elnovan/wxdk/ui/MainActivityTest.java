package com.elnovan.wxdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.platforms.FindActivity;
import com.elnovan.wxdk.settings.AddGameActivity;
import com.elnovan.wxdk.settings.AppInfo;
import com.elnovan.wxdk.settings.AppShortcutGridAdapter;
import com.elnovan.wxdk.testing.TestUtil;
import com.mibelor.multiaid.MultiManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Issue 12: the main screen's grid, adding an app from the add-app screen, its long-press menu and its launch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Each test adds its own app: the app's record of added apps lives in a singleton shared by the tests of one run. */
    private static int next;

    /** The grid ignores a click within 800 ms (wall clock, kept in a static) of the one before. */
    private static void pause() throws InterruptedException {
        Thread.sleep(900);
    }


    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A launchable app installed on the device. */
    private static void install(String pkg, String label) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("from", "hello")).setup().get();
        idle(1500);
        // The first start also opens the guide; the tests follow the grid.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    private static GridView grid(MainActivity main) {
        View view = main.getMainFragment().getView();
        assertTrue("main fragment shows a grid", view instanceof GridView);
        return (GridView) view;
    }

    /** The grid cell of the added app with this package, or -1. */
    private static int position(GridView grid, String pkg) {
        AppShortcutGridAdapter adapter = (AppShortcutGridAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AppInfo && pkg.equals(((AppInfo) item).getAppPackageName())) {
                return i;
            }
        }
        return -1;
    }

    private static MainActivity mainWithAddedApp(String pkg) throws Exception {
        return mainWithAddedApp(pkg, 0);
    }

    /** Adds pkg the way the user does: the grid's "+" tile, then the app's row on the add-app screen;
     *  with copies > 0 batch add stays on and its dialog's count is raised to copies before confirming. */
    private static MainActivity mainWithAddedApp(String pkg, int copies) throws Exception {
        String label = "Notes " + pkg.substring(pkg.lastIndexOf('.') + 1);
        install(pkg, label);
        RuntimeEnvironment.getApplication().getSharedPreferences("user_phone_info", 0).edit()
                .putBoolean("batch_add_switch", copies > 0).commit();
        MainActivity main = startMain();
        GridView grid = grid(main);
        AppShortcutGridAdapter adapter = (AppShortcutGridAdapter) grid.getAdapter();
        pause();
        Intent add = null;
        for (int i = 0; i < adapter.getCount() && add == null; i++) {
            View cell = adapter.getView(i, null, grid);
            if (TestUtil.withText(cell, main.getString(R.string.gamebox_add_text)) != null) {
                cell.performClick();
                add = shadowOf(main).getNextStartedActivity();
            }
        }
        assertNotNull("the + tile opens the add-app screen", add);
        assertEquals(AddGameActivity.class.getName(), add.getComponent().getClassName());
        ActivityController<AddGameActivity> screen = Robolectric.buildActivity(AddGameActivity.class, add).setup();
        RecyclerView list = screen.get().findViewById(R.id.add_game_lv);
        TestUtil.advancing(() -> {
            layout(screen.get());
            return TestUtil.withText(list, label) != null;
        });
        View row = TestUtil.withText(list, label);
        assertNotNull("the add-app list offers the installed app", row);
        assertEquals(View.GONE, screen.get().findViewById(R.id.add_game_no_apk_layout).getVisibility());
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.game_item_ll).performClick();
        if (copies > 0) {
            TestUtil.advancing(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.batch_add_increase) != null);
            Dialog batch = ShadowDialog.getLatestDialog();
            assertTrue("the row opens the batch dialog", batch.isShowing());
            for (int i = 1; i < copies; i++) {
                batch.findViewById(R.id.batch_add_increase).performClick();
            }
            assertEquals(String.valueOf(copies), ((TextView) batch.findViewById(R.id.batch_add_count)).getText().toString());
            batch.findViewById(R.id.tv_confirm).performClick();
        }
        TestUtil.advancing(() -> position(grid, pkg) >= 0);
        return main;
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void appChosenOnTheAddScreenAppearsInTheGrid() throws Exception {
        String pkg = "com.example.app" + (++next);
        MainActivity main = mainWithAddedApp(pkg);
        assertTrue("the added app is a grid cell", position(grid(main), pkg) >= 0);
    }

    @Test
    public void batchAddPutsTheChosenCountOfCopiesInTheirOwnSlots() throws Exception {
        String pkg = "com.example.app" + (++next);
        MainActivity main = mainWithAddedApp(pkg, 3);
        AppShortcutGridAdapter adapter = (AppShortcutGridAdapter) grid(main).getAdapter();
        List<Integer> slots = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AppInfo && pkg.equals(((AppInfo) item).getAppPackageName())) {
                slots.add(((AppInfo) item).getUid());
            }
        }
        Collections.sort(slots);
        assertEquals("one grid cell per copy, each in its own slot", Arrays.asList(0, 1, 2), slots);
    }

    @Test
    public void longPressOnAnAddedAppOffersItsMenu() throws Exception {
        String pkg = "com.example.app" + (++next);
        MainActivity main = mainWithAddedApp(pkg);
        GridView grid = grid(main);
        pause();
        View cell = grid.getAdapter().getView(position(grid, pkg), null, grid);
        layout(main);
        assertTrue(cell.performLongClick());
        idle(1000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("long press shows the menu", popup);
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 2000);
        List<String> items = texts(content, new ArrayList<>());
        assertTrue(items.toString(), items.contains(main.getString(R.string.pop_delete_app)));
        assertTrue(items.toString(), items.contains(main.getString(R.string.pop_add_icon)));
    }

    @Test
    public void clickingAnAddedAppLaunchesItInTheCloneEngine() throws Exception {
        String pkg = "com.example.app" + (++next);
        MainActivity main = mainWithAddedApp(pkg);
        GridView grid = grid(main);
        pause();
        int before = MultiManager.getInstance().started.size();
        grid.getAdapter().getView(position(grid, pkg), null, grid).performClick();
        idle(3000);
        List<String> started = MultiManager.getInstance().started;
        assertTrue(started.toString(), started.size() > before && started.get(started.size() - 1).startsWith(pkg + ":"));
    }

    @Test
    public void addScreenWithNothingToChooseShowsItsEmptyHint() throws Exception {
        ActivityController<AddGameActivity> screen = Robolectric.buildActivity(AddGameActivity.class).setup();
        View hint = screen.get().findViewById(R.id.add_game_no_apk_layout);
        hint.setVisibility(View.GONE); // shown by the layout: the list's refresh on return decides
        screen.pause().resume();
        TestUtil.advancing(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, hint.getVisibility());
    }

    @Test
    public void searchRowOfTheAddScreenOpensTheFindPageWithTheInstalledApps() throws Exception {
        String label = "Notes find" + (++next);
        install("com.example.find" + next, label);
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        add.findViewById(R.id.ll_search).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(FindActivity.class.getName(), intent.getComponent().getClassName());
        FindActivity find = Robolectric.buildActivity(FindActivity.class, intent).setup().get();
        RecyclerView list = find.findViewById(R.id.add_game_lv);
        TestUtil.advancing(() -> {
            layout(find);
            return TestUtil.withText(list, label) != null;
        });
        assertNotNull("the find page offers the installed app", TestUtil.withText(list, label));
    }
}
