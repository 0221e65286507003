package com.elnovan.wxdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.ui.CloudPhoneActivity;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.server.AppServer;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ad.banner.MemberActivity;
import com.elnovan.wxdk.common.cloud.CloudUtil;
import com.elnovan.wxdk.platforms.FindActivity;
import com.elnovan.wxdk.settings.AdCheckManager;
import com.elnovan.wxdk.settings.AddGameActivity;
import com.elnovan.wxdk.settings.AppInfo;
import com.elnovan.wxdk.settings.AppLockActivity;
import com.elnovan.wxdk.settings.AppShortcutGridAdapter;
import com.elnovan.wxdk.settings.SpAesStore;
import com.elnovan.wxdk.testing.AppStart;
import com.elnovan.wxdk.testing.TestUtil;
import com.elnovan.wxdk.testing.UserCenterPath;
import com.mibelor.multiaid.ConfigManager;
import com.mibelor.multiaid.MultiManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The main screen, reached from the app's start: its grid, adding apps on the add-app screen, the long-press
 * menu's actions, the install-type choice on a first tap, the app lock and the add screen's controls.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON) // the app's process starts on the disk a first start left (AppStart.laterStart)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS trusts the stand-in's certificate (javax.net.ssl.trustStore)
public class MainActivityTest {
    /** Each test adds apps of its own names: the add screen's list of found apps stays in a static across the tests of one run. */
    private static int next;

    /** Before the Application builds the app's OkHttp client, so its TLS trusts the stand-in. */
    @BeforeClass
    public static void server() throws Exception {
        AppServer.start();
    }

    /** The grid ignores a click within 800 ms (wall clock, kept in a static) of the one before. */
    private static void pause() throws InterruptedException {
        Thread.sleep(900);
    }

    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String label(String pkg) {
        return "Notes " + pkg.substring(pkg.lastIndexOf('.') + 1);
    }

    /** A launchable app installed on the device, with its icon. */
    private static void install(String pkg) {
        install(pkg, 0);
    }

    /** The same, its manifest naming the icon resource (0 for none). */
    private static void install(String pkg, int icon) {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label(pkg);
        info.applicationInfo.icon = icon;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(0xFF3F51B5));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** A later start of the app, as the first one left the disk, online. */
    @Before
    public void laterStart() throws Exception {
        TestUtil.online(AppStart.laterStart());
    }

    /** The app's launcher activity, then the main screen it opens, once its start has run. */
    private static MainActivity startMain() {
        MainActivity main = AppStart.mainScreen().get();
        idle(1500);
        return main;
    }

    private static GridView grid(MainActivity main) {
        View view = main.getMainFragment().getView().findViewById(R.id.main_grid);
        assertTrue("main fragment shows a grid", view instanceof GridView);
        return (GridView) view;
    }

    private static AppShortcutGridAdapter adapter(MainActivity main) {
        return (AppShortcutGridAdapter) grid(main).getAdapter();
    }

    /** The grid cell of the added app with this package (slot 0), or -1. */
    private static int position(MainActivity main, String pkg) {
        AppShortcutGridAdapter adapter = adapter(main);
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AppInfo && pkg.equals(((AppInfo) item).getAppPackageName())) {
                return i;
            }
        }
        return -1;
    }

    private static View cell(MainActivity main, String pkg) {
        return adapter(main).getView(position(main, pkg), null, grid(main));
    }

    private static MainActivity mainWithAddedApp(String pkg) throws Exception {
        MainActivity main = startMain();
        add(main, pkg, 0);
        return main;
    }

    /** Adds pkg the way the user does: the grid's "+" tile, then the app's row on the add-app screen;
     *  with copies > 0 batch add stays on and its dialog's count is raised to copies before confirming. */
    private static void add(MainActivity main, String pkg, int copies) throws Exception {
        install(pkg);
        main.getSharedPreferences("user_phone_info", 0).edit().putBoolean("batch_add_switch", copies > 0).commit();
        ActivityController<AddGameActivity> screen = openAddScreen(main);
        RecyclerView list = screen.get().findViewById(R.id.add_game_lv);
        View row = row(screen.get(), list, label(pkg));
        assertEquals(View.GONE, screen.get().findViewById(R.id.add_game_no_apk_layout).getVisibility());
        row.findViewById(R.id.game_item_ll).performClick();
        if (copies > 0) {
            Dialog batch = batchDialog();
            for (int i = 1; i < copies; i++) {
                batch.findViewById(R.id.batch_add_increase).performClick();
            }
            assertEquals(String.valueOf(copies), ((TextView) batch.findViewById(R.id.batch_add_count)).getText().toString());
            batch.findViewById(R.id.tv_confirm).performClick();
        }
        TestUtil.advancing(() -> position(main, pkg) >= 0);
        assertTrue("the added app is in the grid", position(main, pkg) >= 0);
    }

    private static ActivityController<AddGameActivity> openAddScreen(MainActivity main) throws Exception {
        pause();
        AppShortcutGridAdapter adapter = adapter(main);
        Intent add = null;
        for (int i = 0; i < adapter.getCount() && add == null; i++) {
            View cell = adapter.getView(i, null, grid(main));
            if (TestUtil.withText(cell, main.getString(R.string.gamebox_add_text)) != null) {
                cell.performClick();
                add = shadowOf(main).getNextStartedActivity();
            }
        }
        assertNotNull("the + tile opens the add-app screen", add);
        assertEquals(AddGameActivity.class.getName(), add.getComponent().getClassName());
        return Robolectric.buildActivity(AddGameActivity.class, add).setup();
    }

    /** The list row that shows text, once the list has loaded it. */
    private static View row(Activity screen, RecyclerView list, String text) {
        TestUtil.advancing(() -> {
            layout(screen);
            return TestUtil.withText(list, text) != null;
        });
        View row = TestUtil.withText(list, text);
        assertNotNull("the add-app list offers the installed app", row);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static Dialog batchDialog() {
        TestUtil.advancing(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.batch_add_increase) != null);
        Dialog batch = ShadowDialog.getLatestDialog();
        assertTrue("the row opens the batch dialog", batch.isShowing());
        return batch;
    }

    private static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Long-presses the app's cell and returns the menu's items. */
    private static View menu(MainActivity main, String pkg) throws Exception {
        pause();
        View cell = cell(main, pkg);
        layout(main);
        assertTrue(cell.performLongClick());
        idle(1000);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("long press shows the menu", popup != null && popup.isShowing());
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 2000);
        return content;
    }

    /** Long-presses the app's cell and clicks the menu item. */
    private static void choose(MainActivity main, String pkg, int item) throws Exception {
        View entry = TestUtil.withText(menu(main, pkg), main.getString(item));
        assertNotNull(main.getString(item), entry);
        ((View) entry.getParent()).performClick();
        idle(500);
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

    private static void assertShows(View view) {
        assertTrue(view + " is shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
    }

    /** The view shows and lies inside the grid's cell. */
    private static void assertInside(GridView grid, View cell, View view) {
        assertShows(view);
        Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
        grid.offsetDescendantRectToMyCoords(view, bounds);
        assertTrue(view + " lies in its cell", new Rect(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom()).contains(bounds));
    }

    @Test
    public void addedAppsAndThePlusTileShowTheirIconAndNameInTheirCells() throws Exception {
        String a = "com.example.app" + (++next), b = "com.example.app" + (++next);
        MainActivity main = mainWithTwoApps(a, b);
        GridView grid = grid(main);
        for (String pkg : new String[]{a, b}) {
            TestUtil.advancing(() -> tile(grid, pkg).findViewById(R.id.item_app_icon).getBackground() != null);
            View cell = tile(grid, pkg), icon = cell.findViewById(R.id.item_app_icon);
            assertNotNull("the app's icon", icon.getBackground());
            assertInside(grid, cell, icon);
            assertInside(grid, cell, TestUtil.withText(cell, label(pkg)));
        }
        View plus = grid.getChildAt(grid.getChildCount() - 1);
        assertInside(grid, plus, plus.findViewById(R.id.item_app_icon));
        assertInside(grid, plus, TestUtil.withText(plus, main.getString(R.string.gamebox_add_text)));
    }

    /** The grid's app cells, each as package:slot, in grid order. */
    private static List<String> cells(MainActivity main) {
        AppShortcutGridAdapter adapter = adapter(main);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof AppInfo) {
                cells.add(((AppInfo) item).getAppPackageName() + ":" + ((AppInfo) item).getUid());
            }
        }
        return cells;
    }

    @Test
    public void batchAddPutsTheChosenCountOfCopiesInTheirOwnSlots() throws Exception {
        String pkg = "com.example.app" + (++next);
        MainActivity main = startMain();
        add(main, pkg, 3);
        List<String> copies = new ArrayList<>();
        for (String cell : cells(main)) {
            if (cell.startsWith(pkg + ":")) {
                copies.add(cell);
            }
        }
        Collections.sort(copies);
        assertEquals("one grid cell per copy, each in its own slot", Arrays.asList(pkg + ":0", pkg + ":1", pkg + ":2"), copies);
    }

    @Test
    public void longPressOnAnAddedAppOffersItsMenu() throws Exception {
        String pkg = "com.example.app" + (++next);
        MainActivity main = mainWithAddedApp(pkg);
        List<String> items = texts(menu(main, pkg), new ArrayList<>());
        assertTrue(items.toString(), items.contains(main.getString(R.string.pop_delete_app)));
        assertTrue(items.toString(), items.contains(main.getString(R.string.pop_add_icon)));
    }

    /** Two apps in the grid, as a new user has them. */
    private static MainActivity mainWithTwoApps(String first, String second) throws Exception {
        MainActivity main = mainWithAddedApp(first);
        add(main, second, 0);
        return main;
    }

    /** Types name into the dialog's name field and confirms it. */
    private static void confirmName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the menu item opens its dialog", dialog != null && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.pop_name_edit)).setText(name);
        dialog.findViewById(R.id.pop_sure_but).performClick();
        idle(500);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void addToDesktopPinsTheShortcutAndKeepsTheGrid() throws Exception {
        String a = "com.example.app" + (++next), b = "com.example.app" + (++next);
        MainActivity main = mainWithTwoApps(a, b);
        choose(main, a, R.string.pop_add_icon);
        confirmName("Desk" + next);
        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Desk" + next, pinned.get(0).getShortLabel().toString());
        assertEquals(a, pinned.get(0).getIntent().getStringExtra("pkg"));
        assertTrue("both apps stay in the grid", position(main, a) >= 0 && position(main, b) >= 0);
    }

    @Test
    public void customIconRenamesTheAppAndKeepsTheGrid() throws Exception {
        String a = "com.example.app" + (++next), b = "com.example.app" + (++next);
        MainActivity main = mainWithAddedApp(b);
        add(main, a, 3);
        List<String> before = cells(main);
        choose(main, a, R.string.pop_custom_icon);
        confirmName("Renamed" + next);
        assertEquals("every cell stays, the copies in the other slots too", before, cells(main));
        assertNotNull("the cell shows the new name", TestUtil.withText(cell(main, a), "Renamed" + next));
    }

    @Test
    public void repairClearsTheSlotsDataBehindALoadingDialog() throws Exception {
        String pkg = "com.example.app" + (++next);
        MainActivity main = mainWithAddedApp(pkg);
        File data = new File(main.getDir("clone", Context.MODE_PRIVATE), "0/" + pkg + "/settings");
        assertTrue(data.getParentFile().mkdirs() && data.createNewFile());
        choose(main, pkg, R.string.pop_repair_app);
        // the worker may clear the data before the main thread has shown the dialog
        TestUtil.advancing(() -> !data.exists() && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse("the slot's data is cleared", data.getParentFile().exists());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull("the loading dialog was shown", TestUtil.withText(loading.getWindow().getDecorView(), main.getString(R.string.repairing)));
        assertFalse("and closed when done", loading.isShowing());
    }

    /** The grid's tile that shows the app with this package. */
    private static View tile(GridView grid, String pkg) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (item instanceof AppInfo && pkg.equals(((AppInfo) item).getAppPackageName())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no tile of " + pkg);
    }

    /** A finger's touch of this action on the middle of the tile, as the screen hands it to the grid. */
    private static void touch(GridView grid, int action, View tile) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, (tile.getLeft() + tile.getRight()) / 2f, (tile.getTop() + tile.getBottom()) / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void changePositionDragsTheAppToAnotherCellAndKeepsItThere() throws Exception {
        String a = "com.example.app" + (++next), b = "com.example.app" + (++next);
        MainActivity main = mainWithTwoApps(a, b);
        assertTrue(position(main, a) < position(main, b));
        choose(main, b, R.string.pop_change_pos);
        GridView grid = grid(main);
        layout(main);
        // the device draws the screen before the finger comes (the grid counts its columns as it draws); Robolectric draws nothing
        View screen = main.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        View from = tile(grid, b), to = tile(grid, a);
        touch(grid, MotionEvent.ACTION_DOWN, from);
        idle(300); // held: the tile lifts
        touch(grid, MotionEvent.ACTION_MOVE, to);
        touch(grid, MotionEvent.ACTION_UP, to);
        idle(500);
        assertTrue("b takes a's place", position(main, b) < position(main, a));
        MainActivity later = startMain();
        assertTrue("the next main screen keeps the order", position(later, b) < position(later, a));
    }

    /** Whether the grid shows its + tile, which change position hides. */
    private static boolean showsPlus(MainActivity main) {
        GridView grid = grid(main);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (TestUtil.withText(grid.getAdapter().getView(i, null, grid), main.getString(R.string.gamebox_add_text)) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void changePositionEndsOnADropOntoTheSameCellAndOnATap() throws Exception {
        String a = "com.example.app" + (++next);
        MainActivity main = mainWithAddedApp(a);
        for (int hold : new int[]{300, 0}) {
            choose(main, a, R.string.pop_change_pos);
            assertFalse(showsPlus(main));
            GridView grid = grid(main);
            layout(main);
            View screen = main.getWindow().getDecorView();
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            View tile = tile(grid, a);
            touch(grid, MotionEvent.ACTION_DOWN, tile);
            idle(hold); // held: the tile lifts and drops where it was; else a tap
            touch(grid, MotionEvent.ACTION_UP, tile);
            idle(500);
            assertTrue("the grid is back with its + tile", showsPlus(main));
        }
    }

    @Test
    public void deleteTakesTheAppOffTheGridForGood() throws Exception {
        String a = "com.example.app" + (++next), b = "com.example.app" + (++next);
        MainActivity main = mainWithTwoApps(a, b);
        choose(main, a, R.string.pop_delete_app);
        Dialog confirm = ShadowDialog.getLatestDialog();
        TestUtil.withText(confirm.getWindow().getDecorView(), main.getString(R.string.dele)).performClick();
        idle(500);
        assertEquals(-1, position(main, a));
        MainActivity later = startMain();
        assertEquals("the next main screen does not bring it back", -1, position(later, a));
        assertTrue(position(later, b) >= 0);
    }

    @Test
    public void appLockOpensItsScreenForAVip() throws Exception {
        String pkg = "com.example.app" + (++next);
        MainActivity main = mainWithAddedApp(pkg);
        // a device whose VIP order the server holds, as its VIP page (the user centre's entry) learns
        String aid = "5f0c2a9e7b1d3c48";
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, aid);
        AppServer.start().vipPaid.put(aid, 2);
        try {
            MemberActivity page = UserCenterPath.open(main, R.id.user_center_vip, MemberActivity.class);
            TestUtil.until(() -> page.getSharedPreferences("alipay", 0).contains("vip"));
        } finally {
            AppServer.start().vipPaid.remove(aid);
        }
        assertTrue("no ad before a VIP's launch", AdCheckManager.getInstance().isAdBlocked(main, null));
        choose(main, pkg, R.string.lock_manager_name);
        Intent lock = shadowOf(main).getNextStartedActivity();
        ResolveInfo handler = main.getPackageManager().resolveActivity(lock, 0);
        assertNotNull("the app handles " + lock.getAction(), handler);
        Activity show = Robolectric.buildActivity(Class.forName(handler.activityInfo.name).asSubclass(Activity.class), lock)
                .setup().get();
        Intent screen = shadowOf(show).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), screen.getComponent().getClassName());
        AppLockActivity appLock = Robolectric.buildActivity(AppLockActivity.class, screen).setup().get();
        ListView apps = appLock.findViewById(R.id.app_lock_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < apps.getCount(); i++) {
            names.add(String.valueOf(apps.getItemAtPosition(i)));
        }
        assertTrue(names.toString(), names.contains(label(pkg)));
    }

    /** An unpaid user's app lock offers the free trial; its button shows the server's answer: none by default, then the trial a test set, during which the menu opens the lock. */
    @Test
    public void appLockTrialButtonShowsTheServersAnswer() throws Exception {
        String pkg = "com.example.app" + (++next);
        MainActivity main = mainWithAddedApp(pkg);
        AppServer server = AppServer.start();
        assertEquals(main.getString(R.string.free_trial_toast_2), askTrial(main, pkg));
        assertNull(shadowOf(main).getNextStartedActivity());
        server.trials.put(SpAesStore.getInstance().getRid(main), System.currentTimeMillis() + 86_400_000L);
        try {
            assertEquals(main.getString(R.string.congratulation_for_get_free), askTrial(main, pkg));
            assertEquals("the app lock opens", "show_lock_app", shadowOf(main).getNextStartedActivity().getAction());
            choose(main, pkg, R.string.lock_manager_name);
            Intent again = shadowOf(main).getNextStartedActivity();
            assertEquals("during the trial the menu opens it at once", "show_lock_app", again == null ? null : again.getAction());
        } finally {
            server.trials.clear();
        }
    }

    /** The app lock's VIP dialog, confirmed: the toast its trial request ends with. */
    private static String askTrial(MainActivity main, String pkg) throws Exception {
        choose(main, pkg, R.string.lock_manager_name);
        int toasts = ShadowToast.shownToastCount();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestUtil.advancing(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the app's cell and expects the install-type choice. */
    private static AlertDialog tapForChoice(MainActivity main, String pkg) throws Exception {
        pause();
        cell(main, pkg).performClick();
        idle(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("a first tap offers the install-type choice", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Taps the app's cell, expects the install-type choice and picks the item showing choice. */
    private static void tapAndChoose(MainActivity main, String pkg, int choice) throws Exception {
        AlertDialog dialog = tapForChoice(main, pkg);
        ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (main.getString(choice).equals(String.valueOf(items.getItemAtPosition(i)))) {
                shadowOf(dialog).clickOnItem(i);
                idle(3000);
                return;
            }
        }
        throw new AssertionError("no choice " + main.getString(choice));
    }

    @Test
    public void firstTapOffersTheInstallTypeChoiceAndEachChoiceLeadsToItsWay() throws Exception {
        AppServer.start().cloudPhoneOpen = 1;
        try {
            String engine = "com.example.app" + (++next), alone = "com.example.app" + (++next);
            MainActivity main = mainWithTwoApps(engine, alone);
            add(main, "com.tencent.mm", 0);
            int before = MultiManager.getInstance().started.size();
            tapAndChoose(main, engine, R.string.install_type_normal);
            List<String> started = MultiManager.getInstance().started;
            assertTrue(started.toString(), started.size() > before && started.get(started.size() - 1).startsWith(engine + ":"));

            tapAndChoose(main, alone, R.string.install_type_alone);
            Intent mirror = shadowOf(main).getNextStartedActivity();
            assertEquals(MirrorProducerActivity.class.getName(), mirror.getComponent().getClassName());

            // WeChat offers the choice only while the server opens the cloud phone.
            TestUtil.until(() -> CloudUtil.isEnabled(main));
            tapAndChoose(main, "com.tencent.mm", R.string.install_type_cloud);
            Intent cloud = shadowOf(main).getNextStartedActivity();
            assertEquals(CloudPhoneActivity.class.getName(), cloud.getComponent().getClassName());
            // The server's slot 1 (uid 0) is unpaid: the cloud phone lists it to order and starts no WeChat.
            CloudPhoneActivity phone = Robolectric.buildActivity(CloudPhoneActivity.class, cloud).setup().get();
            List<com.android.app.cloud.data.AppInfoBean> slots = ((com.android.app.cloud.ui.CloudMultiOpenFragment) phone
                    .getSupportFragmentManager().findFragmentById(com.android.app.cloudPhone.client.R.id.fl_container)).getAppInfoList();
            TestUtil.advancing(() -> slots.stream().anyMatch(a -> a.getUid() == 0 && "com.phone.order".equals(a.getPkgName())));
            idle(1000);
            assertTrue(slots.stream().anyMatch(a -> a.getUid() == 0 && "com.phone.order".equals(a.getPkgName())));
            assertEquals(null, shadowOf(phone).getNextStartedActivity());

            pause();
            int starts = MultiManager.getInstance().started.size();
            cell(main, engine).performClick();
            idle(3000);
            assertTrue("the saved choice is kept: a later tap starts the engine", MultiManager.getInstance().started.size() > starts);
        } finally {
            AppServer.start().cloudPhoneOpen = 0;
        }
    }

    @Test
    public void theInstallTypeChoiceOffersNoCloudPhoneWhileTheServerKeepsItClosed() throws Exception {
        String pkg = "com.example.app" + (++next);
        ListView items = tapForChoice(mainWithAddedApp(pkg), pkg).getListView();
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            choices.add(String.valueOf(items.getItemAtPosition(i)));
        }
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList(app.getString(R.string.install_type_normal), app.getString(R.string.install_type_alone)), choices);
    }

    @Test
    public void addScreenControlsShowAndWork() throws Exception {
        String pkg = "com.example.app" + (++next);
        MainActivity main = startMain();
        install(pkg);
        main.getSharedPreferences("user_phone_info", 0).edit().putBoolean("batch_add_switch", true).commit();
        ActivityController<AddGameActivity> controller = openAddScreen(main);
        AddGameActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.add_game_lv);
        View row = row(screen, list, label(pkg));
        for (int id : new int[]{R.id.iv_back, R.id.ll_search, R.id.ll_setting, R.id.index_view, R.id.game_item_ll}) {
            assertShows(id == R.id.game_item_ll ? row.findViewById(id) : screen.findViewById(id));
        }
        // The first row of the sorted section carries the section's title and count.
        TextView title = row.findViewById(R.id.game_item_header2);
        assertShows(title);
        assertEquals(screen.getString(R.string.all_app) + "(1)", title.getText().toString());
        assertNotNull(TestUtil.withText(screen.findViewById(R.id.iv_back), screen.getString(R.string.add_game_back)));
        assertNotNull(TestUtil.withText(screen.findViewById(R.id.ll_search), screen.getString(R.string.add_game_search)));

        // The index bar: a touch on a letter shows it large.
        View index = screen.findViewById(R.id.index_view);
        index.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, index.getHeight() / 2f, 0));
        TextView letter = screen.findViewById(R.id.tv_letter);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals(1, letter.getText().length());

        // Settings opens the switches, each with its name.
        screen.findViewById(R.id.ll_setting).performClick();
        PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(settings.isShowing());
        assertNotNull(TestUtil.withText(settings.getContentView(), screen.getString(R.string.batch_add_label)));
        settings.dismiss();

        // The batch dialog's controls have their words and work.
        row.findViewById(R.id.game_item_ll).performClick();
        Dialog batch = batchDialog();
        layout(batch.getWindow().getDecorView());
        String[] words = {"−", "+", screen.getString(R.string.dialog_cancel), screen.getString(R.string.dialog_sure)};
        int[] ids = {R.id.batch_add_decrease, R.id.batch_add_increase, R.id.tv_cancel, R.id.tv_confirm};
        for (int i = 0; i < ids.length; i++) {
            TextView control = batch.findViewById(ids[i]);
            assertEquals(words[i], control.getText().toString());
            assertShows(control);
        }
        batch.findViewById(R.id.batch_add_increase).performClick();
        assertEquals("2", ((TextView) batch.findViewById(R.id.batch_add_count)).getText().toString());
        batch.findViewById(R.id.tv_cancel).performClick();
        assertFalse(batch.isShowing());
        assertEquals("cancel adds nothing", -1, position(main, pkg));

        screen.findViewById(R.id.iv_back).performClick();
        assertTrue("back closes the add screen", screen.isFinishing());
    }

    /** The main screen writes the cache list of the installed apps whole, however long it is. */
    @Test
    public void cacheListOfTheInstalledAppsIsWrittenWhole() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 60; i++) {
            String pkg = "com.example.listed" + (++next);
            install(pkg, 1);
            shadowOf(app.getPackageManager()).addDrawableResolution(pkg, 1,
                    new BitmapDrawable(app.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        startMain();
        File list = new File(ConfigManager.getInstance().getSdResDir() + "game_res/3rd/config/cache_list.config");
        TestUtil.advancing(list::exists);
        String xml = new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.endsWith("</listpack>"));
        assertTrue("more than two slices of 4096 long", xml.length() > 8192);
    }

    @Test
    public void addScreenWithNothingToChooseShowsItsEmptyHint() throws Exception {
        ActivityController<AddGameActivity> screen = openAddScreen(startMain());
        View hint = screen.get().findViewById(R.id.add_game_no_apk_layout);
        // hidden by the layout until the list's refresh finds nothing to choose
        TestUtil.advancing(() -> hint.getVisibility() == View.VISIBLE);
        layout(screen.get());
        assertShows(hint);
        assertNotNull(TestUtil.withText(hint, screen.get().getString(R.string.add_game_no_apk)));
    }

    @Test
    public void searchRowOfTheAddScreenOpensTheFindPageWithTheInstalledApps() throws Exception {
        String pkg = "com.example.find" + (++next);
        install(pkg);
        AddGameActivity add = openAddScreen(startMain()).get();
        add.findViewById(R.id.ll_search).performClick();
        Intent intent = shadowOf(add).getNextStartedActivity();
        assertEquals(FindActivity.class.getName(), intent.getComponent().getClassName());
        FindActivity find = Robolectric.buildActivity(FindActivity.class, intent).setup().get();
        View row = row(find, find.findViewById(R.id.add_game_lv), label(pkg));
        assertShows(row.findViewById(R.id.game_item_ll));
    }
}
