/*
 * Shows a long-press action menu for one app entry and carries out the action that is picked.
 * showForView dims the activity with a highlight overlay around the anchor and inflates the popup.
 * A posted hop back to the UI thread then builds the menu rows, places the popup beside the anchor
 * and shows it over the full_layout view. Each row click logs an analytics event and runs its
 * action, such as the shortcut or custom-icon dialog, app lock behind a membership prompt, repair,
 * update check, data migration, app info, reordering or uninstall. The two icon dialogs share a
 * name sanitizer and an icon picker, send the chosen name and icon to ReportSender, and refresh
 * the adapter's list after 50 ms. The context, appInfo and callback fields set in showForView are
 * read later by the click handlers, so showForView must run first.
 */
package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.MirrorProducerActivity;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.DialogNameProvider;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.AppState;
import com.elnovan.wxdk.BackgroundUtil;
import com.elnovan.wxdk.DownloadSender;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ReportSender;
import com.elnovan.wxdk.ad.banner.AvatarCache;
import com.elnovan.wxdk.ad.banner.BitmapUtil;
import com.elnovan.wxdk.settings.banner.CommonAdapter;
import com.elnovan.wxdk.ad.banner.DiscountState;
import com.elnovan.wxdk.settings.banner.HighlightMaskView;
import com.elnovan.wxdk.settings.banner.IconPickerLayout;
import com.elnovan.wxdk.ad.banner.IconViewHolder;
import com.elnovan.wxdk.settings.banner.ShortcutListener;
import com.elnovan.wxdk.free.FreeStatusManager;
import com.elnovan.wxdk.pay.alipay.PhoneUtil;
import com.elnovan.wxdk.util.LogUtil;
import com.elnovan.wxdk.uuu.ATFU;
import com.elnovan.wxdk.wra.RunningProcessHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * One instance can be shown many times, because showForView dismisses the previous popup and
 * overwrites every per-show field before building the new menu.
 */
public class CustomPopupWindow extends PopupWindow {
    /**
     * Used as the prefix of every analytics key sent from this popup; showForView replaces it with
     * the hosting screen's title.
     */
    String pageTitle = "首页";
    private View fullLayout;
    private View anchorView;
    private int screenWidth;
    private int screenHeight;
    private boolean positionReady;
    /**
     * Absolute screen coordinates of the popup's top-left corner, filled in by computePosition and
     * passed to showAtLocation.
     */
    private Point offset;
    /**
     * Padding around the highlighted anchor in the overlay, equal to 10% of the anchor width (0
     * when there is no anchor).
     */
    private int margin;
    /**
     * Side selector: after taking it modulo 4, values 0 and 1 put the popup to the right of the
     * anchor and 2 and 3 put it to the left.
     */
    private int corner;

    /**
     * Created in the constructor, so it posts to the Looper of the constructing thread; the
     * delayed list refreshes and the repair progress updates run there.
     */
    private Handler handler = null;


    private RecyclerView recyclerView;
    private AppInfo appInfo;
    private Context context;
    private String packageName;

    /**
     * Handler() binds to the current thread's Looper and throws if that thread has none, so
     * construct this popup on the UI thread.
     */
    public CustomPopupWindow() {
        super();
        if (handler == null) {
            handler = new Handler();
        }
    }

    /**
     * When true, buildItems offers only the delete entry.
     */
    private boolean restricted = false;

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    /**
     * Receives uninstall requests and refreshed app lists. It is set to null after the first
     * delayed refresh, so a later save does not refresh again until showForView sets it again.
     */
    private BaseShortcutAdapter callback;

    /**
     * Pairs a title string resource with an icon resource. The click handler dispatches on
     * titleRes, so two items that share a title would run the same action.
     */
    public static class MenuItem {
        private int titleRes;
        private int iconRes;

        public MenuItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    private HighlightMaskView previousOverlay;
    /**
     * A new mask view is added to the decor view on every showForView; dismiss only hides it and
     * does not remove it.
     */
    private HighlightMaskView overlayView;

    /**
     * The context must be an Activity that also implements DialogNameProvider, because both casts
     * below throw ClassCastException otherwise. A null anchor leaves only the overlay on screen
     * and shows no popup.
     */
    public void showForView(Context context, View anchor, int corner, AppInfo appInfo, BaseShortcutAdapter callback) {
        // Hides any popup and overlay that are already showing before the fields they depend on
        // are replaced.
        dismiss();

        this.context = context;
        this.packageName = context.getPackageName();
        this.appInfo = appInfo;
        this.callback = callback;
        pageTitle = ((DialogNameProvider) context).getPageTitle();
        Activity activity = (Activity) context;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // If the activity layout has no full_layout view this is null, and showAtAnchor then
        // builds the menu but never shows it.
        fullLayout = decorView.findViewById(R.id.full_layout);
        if (previousOverlay != null) {
            previousOverlay.setVisibility(View.GONE);
        }

        overlayView = new HighlightMaskView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        decorView.addView(overlayView, layoutParams);

        overlayView.setVisibility(View.VISIBLE);
        overlayView.clear();
        // Highlight padding is a tenth of the anchor width; for example, an anchor 200 px wide
        // gets a 20 px margin.
        margin = (null == anchor) ? 0 : (int) (anchor.getWidth() * 0.1f);
        HighlightMaskView.OverlayBuilder overlayBuilder =
                new HighlightMaskView.OverlayBuilder(context).setTarget(anchor, margin, 23, false);
        overlayView.addHighlight(overlayBuilder);
        overlayView.invalidate();
        anchorView = anchor;
        // The overlay is already visible at this point, so a null anchor returns with the dimmed
        // mask shown and no menu.
        if (anchor == null) {
            return;
        }
        this.corner = corner;
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout params are dropped; they are replaced
        // by the wrap-content params set below before measuring.
        View contentView = inflater.inflate(R.layout.zg4, null);

        if (contentView == null) {
            return;
        }
        setContentView(contentView);
        int POPUP_WIDTH = DensityUtil.dpToPx(context, 120);

        // Logs one exposure event each time the menu is built for an anchor.
        BiReport.builder().putKey("da_activity", pageTitle).putKey("da_pop-window", pageTitle + "应用pop框").apply("da_pop_exposure");
        setOutsideTouchable(false);
        // Outside touches do not dismiss the popup, and focus lets it take key events; the menu
        // closes through dismiss in the click handler.
        setFocusable(true);
        int width = View.MeasureSpec.makeMeasureSpec(POPUP_WIDTH, View.MeasureSpec.EXACTLY);
        // AT_MOST with Integer.MAX_VALUE >> 2 lets the content take its natural height. The
        // shifted value still fits in the 30 size bits of a MeasureSpec.
        int height = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        getContentView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getContentView().measure(width, height);
        // getScreenSize returns "width,height" as text. A string without a comma or with
        // non-numeric parts makes the parsing below throw.
        String screenMetricsStr = DensityUtil.getScreenSize(context);
        String[] screenMetricsArray = screenMetricsStr.split(",");
        screenWidth = Integer.parseInt(screenMetricsArray[0]);
        screenHeight = Integer.parseInt(screenMetricsArray[1]);

        // The show is posted through ThreadUtil and then moved back onto the UI thread in
        // showDeferred, so all view work in showAtAnchor runs on the UI thread and not inline in
        // this call.
        ThreadUtil.post(this::showDeferred);
    }

    private void showDeferred() {
        ThreadUtil.runOnUiThread(this::showAtAnchor);
    }

    /**
     * The adapter is installed before computePosition so that the body measured there already
     * contains the menu rows.
     */
    private void showAtAnchor() {
        setupRecyclerView();
        computePosition();
        if (fullLayout != null) {
            // With TOP|LEFT gravity, showAtLocation treats offset as absolute window coordinates
            // relative to fullLayout's window.
            showAtLocation(fullLayout, Gravity.TOP | Gravity.LEFT, offset.x, offset.y);
        }
    }

    /**
     * Every menu action ends by calling this, so the dimming overlay is hidden together with the
     * popup.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Computes offset, width and height from the anchor's screen position and the measured body,
     * then applies the popup size and animation.
     */
    private void computePosition() {
        positionReady = false;
        offset = new Point();
        int[] anchorPos = new int[2];
        anchorView.getLocationOnScreen(anchorPos);

        int POPUP_HEIGHT = 0;

        ImageView titleUp = (ImageView) getContentView().findViewById(R.id.pop_title_up);
        ImageView titleDown = (ImageView) getContentView().findViewById(R.id.pop_title_down);
        // Both arrow images are hidden, so the popup shows only the rounded body.
        titleUp.setVisibility(View.GONE);
        titleDown.setVisibility(View.GONE);
        LinearLayout bodyLayout = (LinearLayout) getContentView().findViewById(R.id.rootView);

        // For example, corner 5 gives 1 (right side). A negative corner gives a negative remainder
        // that matches neither branch, which leaves offset.x at 0.
        int curCorner = corner % 4;
        int POPUP_WIDTH = DensityUtil.dpToPx(context, 120);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(POPUP_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
        BackgroundUtil.setBackground(bodyLayout, context.getResources().getDrawable((R.drawable.of5)));
        params.addRule(RelativeLayout.BELOW, R.id.pop_title_down);
        bodyLayout.setLayoutParams(params);
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so the body reports the height its
        // rows need.
        bodyLayout.measure(0, 0);
        // The popup height is the body height plus 7 dp of extra room.
        POPUP_HEIGHT = bodyLayout.getMeasuredHeight() + DensityUtil.dpToPx(context, 7);
        if (curCorner == 0 || curCorner == 1) {
            // Right side: x is the anchor's right edge plus a 10 dp gap. For example, an anchor at
            // x=100 and 200 px wide on a density-3 screen gives 100+200+30=330.
            this.offset.x = anchorPos[0] + anchorView.getWidth() + DensityUtil.dpToPx(context, 10);
        } else if (curCorner == 2 || curCorner == 3) {
            // Left side: x is the anchor's left edge minus the 120 dp popup width and the 10 dp
            // gap. At density 3 with the anchor at x=600 that gives 600-360-30=210.
            this.offset.x = anchorPos[0] - POPUP_WIDTH - DensityUtil.dpToPx(context, 10);
        }
        // If the popup would run past the bottom of the screen when top-aligned with the anchor,
        // it is bottom-aligned instead. For example, with the anchor top at 2000, anchor height
        // 150, popup 600 and screen 2340: 2600 > 2340, so y = 2000-600+150 = 1550.
        if (anchorPos[1] + POPUP_HEIGHT > screenHeight) {//不能放在下面、放到上面
            this.offset.y = anchorPos[1] - (POPUP_HEIGHT) + anchorView.getHeight();
        } else {
            this.offset.y = anchorPos[1];
        }
        // Size and animation are set here, before showAtLocation, so the first show already uses
        // the measured size.
        setWidth(POPUP_WIDTH);
        setHeight(POPUP_HEIGHT);
        setAnimationStyle(R.style.pop_window_animation);
    }

    /**
     * Builds the menu list and its adapter. Each row's click handler runs one action and then
     * dismisses the popup.
     */
    private void setupRecyclerView() {
        recyclerView = (RecyclerView) getContentView().findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        List<MenuItem> mDatas = buildItems();
        // The adapter keeps its own reference to mDatas, and onBindViewHolder below reads the same
        // list, so positions match the order built by buildItems.
        CommonAdapter adapter = new CommonAdapter<MenuItem>(context, R.layout.yg6, mDatas) {
            @Override
            public void onBindViewHolder(IconViewHolder viewHolder, int position) {
                MenuItem item = mDatas.get(position);
                TextView name = (TextView) viewHolder.getView(R.id.item_name);
                ImageView img = (ImageView) viewHolder.getView(R.id.item_img);
                img.setImageResource(item.iconRes);
                name.setText(context.getString(item.getTitleRes()));
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatch chain keyed on the row's title resource; a title that matches
                        // no branch only dismisses the popup.
                        if (item.getTitleRes() == R.string.pop_add_icon) {
                            BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-添加桌面");
                            // Install type 1 is treated as "shortcut already present", so only a
                            // toast is shown and the dialog is skipped.
                            if (appInfo.getAppInstallType() == 1) {
                                ToastUtil.show(context, R.string.shortcut_already_exist);
                                dismiss();
                                return;
                            }
                            addIcon(appInfo, context);
                        } else if (item.getTitleRes() == R.string.pop_custom_icon) {
                            BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-自定义图标");
                            addIconWithCallback(appInfo, context, callback);
                        } else if (item.getTitleRes() == R.string.lock_manager_name) {
                            BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-私密加锁");
                            // Members go straight to the lock screen; everyone else gets the
                            // discount prompt below.
                            if (PhoneUtil.checkFreePay(context, true)) {
                                launchLockApp();
                            } else {//会员引导页面
                                String content = context.getString(R.string.app_lock_vip_rights_content);
                                SpannableString span = new SpannableString(content);
                                // Bolds the first five characters, so the
                                // app_lock_vip_rights_content string must be at least five
                                // characters long or setSpan throws.
                                span.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                // True when no free trial is left. The left button opens payment
                                // only when a trial is still available, and the right button opens
                                // payment only when none is left.
                                boolean notPaid = !FreeStatusManager.getInstance(context).isFreeTrialAvailable();
                                DiscountState.show(context, span, new DiscountState.Listener() {
                                    @Override
                                    public void onLeftClick() {
                                        if (!notPaid) {
                                            GameUtil.startPayActivity(context);
                                        }
                                    }

                                    @Override
                                    public void onRightClick() {
                                        if (notPaid) {
                                            GameUtil.startPayActivity(context);
                                        } else {
                                            // With a trial available, the right button asks
                                            // TrialStatusManager for the current status, stores
                                            // it, and then checks membership again.
                                            TrialStatusManager.getInstance().checkStatus(context, new TrialStatusManager.Callback() {
                                                @Override
                                                public void onResult(int status) {
                                                    TrialStatusManager.getInstance().setStatus(status);
                                                    Log.d("CustomPopupWindow", "status = " + status);
                                                    // Status 3 is reported as a network error. Any other
                                                    // status checks checkFreePay again and opens the
                                                    // lock screen if free use is now granted.
                                                    if (status == 3) {
                                                        ToastUtil.show(context, R.string.network_error);
                                                    } else {
                                                        boolean freePay = PhoneUtil.checkFreePay(context, true);
                                                        Log.d("CustomPopupWindow", "freePay = " + freePay);
                                                        if (freePay) {
                                                            ToastUtil.show(context, R.string.congratulation_for_get_free);
                                                            launchLockApp();
                                                        } else {
                                                            ToastUtil.show(context, R.string.free_trial_toast_2);
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        } else if (item.getTitleRes() == R.string.pop_delete_app) {
                            BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-删除应用");
                            // Uninstall goes through the adapter callback; a null appInfo skips it
                            // and the popup simply closes.
                            if (appInfo != null) {
                                callback.uninstallApp(appInfo);
                            }
                        } else if (item.getTitleRes() == R.string.pop_repair_app) { //问题修复
                            BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-问题修复");
                            // Dismissed up front because both branches leave this method. The
                            // return below skips the shared dismiss at the end.
                            dismiss();
                            if (appInfo.getAppInstallType() == 1) {
                                // Install type 1 is repaired by relaunching through
                                // MirrorProducerActivity with its flag set to true. Other types
                                // are cleaned and reinstalled on a worker thread.
                                MirrorProducerActivity.launcher.startActivity(context, appInfo.getAppPackageName(), true, appInfo.getUid());
                                return;
                            } else {
                                ThreadUtil.runOnWorker(() -> repairApp());
                            }
                        } else if (item.getTitleRes() == R.string.pop_app_update) {
                            BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-检查更新");
                            checkAppUpdate();
                        } else if (item.getTitleRes() == R.string.pop_data_migration_icon) {
                            BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-迁移数据");
                            DataMigrationHelper.migrate(context, appInfo);
                        } else if (item.getTitleRes() == R.string.pop_app_info) {
                            BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-应用信息");
                            ATFU.showAppInfo(context, appInfo);
                        } else if (item.getTitleRes() == R.string.pop_change_pos) {
                            BiReport.builder().clickView(pageTitle, pageTitle + "长按应用pop框-重新排序");
                            broadcastSwitchButton();
                        }
                        // Shared final step for every branch that did not return, including those
                        // that just opened a dialog, which lives in its own window.
                        dismiss();
                    }

                    // Runs on a worker thread. The clean and reinstall calls block here, while the
                    // loading dialog is shown and hidden through posts to handler on the
                    // constructing thread.
                    private void repairApp() {
                        LoadingDialog loading = LoadingDialog.getInstance();
                        loading.create(context);
                        handler.post(() -> showRepairProgress(loading));
                        CleanManager.clean(context, null, appInfo);
                        boolean result = GameUtil.reinstallApp(context, appInfo);
                        handler.post(() -> finishRepair(loading, result));
                    }

                    private static void showRepairProgress(LoadingDialog loading) {
                        loading.show(R.string.repairing);
                    }

                    // On failure the loading dialog just closes; only success shows a toast.
                    private void finishRepair(LoadingDialog loading, boolean result) {
                        loading.dismiss();
                        if (result) {
                            String successText = ResUtil.getString(context, R.string.repair_success);
                            ToastUtil.show(context, successText);
                        }
                    }
                });
            }
        };
        // Separators are added only when the list has two or more rows.
        if (mDatas.size() > 1) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each row after the first is pushed down 1 px, which leaves room for the
                    // separator drawn in onDraw.
                    if (parent.getChildAdapterPosition(view) > 0) {
                        outRect.top = 1;
                    }
                }

                @Override
                public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.onDraw(c, parent, state);
                    int childCount = parent.getChildCount();
                    // Draws a 1 px rectangle along the top edge of each visible child, filling the
                    // gap reserved by getItemOffsets.
                    for (int i = 0; i < childCount; i++) {
                        View childAt = parent.getChildAt(i);
                        paint.setColor(context.getResources().getColor(R.color.color_dddddd));
                        paint.setStyle(Paint.Style.FILL);
                        c.drawRect(new RectF(childAt.getLeft(), childAt.getTop() - 1, childAt.getRight(), childAt.getTop()), paint);
                    }
                }
            });
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Records the app being moved in AppState.movingUid and shows a hint toast for 3000 ms. When a
     * callback is set, it also broadcasts "<package>.action.switch.button" with behavior 1 and the
     * uid, for example "a.b.action.switch.button" for package a.b.
     */
    private void broadcastSwitchButton() {
        AppState.movingUid = appInfo.getUid();
        View content = LayoutInflater.from(context).inflate(R.layout.bu, null);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DensityUtil.dpToPx(context, 20f));
        // The toast background is black with alpha 0xB3, about 70% opacity, with 20 dp corners.
        drawable.setColor(Color.parseColor("#B3000000"));
        content.setBackground(drawable);
        ToastUtil.show(context, content, 3000);
        if (callback != null) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 1);
            intent.putExtra("uid", appInfo.getUid());
            context.sendBroadcast(intent);
        }
    }

    /**
     * appInfo is dereferenced in the first check, so it must be non-null when this runs.
     */
    private List<MenuItem> buildItems() {
        List<MenuItem> mDatas = new ArrayList<>();
        MenuItem deleteAppItem = new MenuItem(R.string.pop_delete_app, R.drawable.nv4);

        // Restricted popups and one fixed package name get a menu containing only the delete
        // entry.
        if (restricted || TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
            mDatas.add(deleteAppItem);
            return mDatas;
        }

        // Fixed order of the unrestricted menu: add icon (unless ShortcutPolicy hides it), custom
        // icon, app lock, repair, reorder, delete, then the optional entries below.
        if (!ShortcutPolicy.isAddIconHidden()) {
            mDatas.add(new MenuItem(R.string.pop_add_icon, R.drawable.gw7));
        }
        mDatas.add(new MenuItem(R.string.pop_custom_icon, R.drawable.zr3));
        MenuItem appLockItem = new MenuItem(R.string.lock_manager_name, R.drawable.qy7);
        mDatas.add(appLockItem);
        MenuItem repairAppItem = new MenuItem(R.string.pop_repair_app, R.drawable.jb8);
        mDatas.add(repairAppItem);
        mDatas.add(new MenuItem(R.string.pop_change_pos, R.drawable.ii));
        mDatas.add(deleteAppItem);

        // The update entry needs all of these: a non-64-bit ABI, a process name that parses to a
        // name containing the host package, update checks enabled, and an existing local APK file.
        if (appInfo != null && !AbiChecker.checkIsAbi64()) {
            String pkgName = appInfo.getAppPackageName();
            String processName = RunningProcessHelper.getInstance().getProcessName(appInfo.getUid(), appInfo.getAppPackageName(), 0);
            String appName = GameUtil.parseProcessName(processName);
            if (!TextUtils.isEmpty(appName) && appName.contains(context.getPackageName())) {
                String path = ApkUpdateHelper
                        .getLocalApkPath(context, pkgName);
                if (AppContextHolder.isUpdateCheckEnabled(context)) {
                    if (new File(path).exists()) {
                        mDatas.add(new MenuItem(R.string.pop_app_update, R.drawable.th3));
                    }
                }
            }
        }

        // Data migration is offered only when AbiChecker reports that the assistant package is
        // installed.
        if (AbiChecker.checkAssistantPkgInstalled(context)) {
            mDatas.add(new MenuItem(R.string.pop_data_migration_icon, R.drawable.zr3));
        }

        // App info is shown when ATFU enables it or in debug builds.
        if (ATFU.isAppInfoEnabled(context) || LogUtil.DEBUG) {
            mDatas.add(new MenuItem(R.string.pop_app_info, R.drawable.jb8));
        }
        return mDatas;
    }

    /**
     * Shows a loading dialog, syncs update info on a background thread, and then compares APK
     * versions on the UI thread. A newer downloaded APK takes priority over the remote check.
     */
    private void checkAppUpdate() {
        Log.d("CustomPopupWindow", "checkAppUpdate: ");
        LoadingDialog loading = LoadingDialog.getInstance();
        loading.create(context);
        // Shown on the calling thread before any background work starts; it is dismissed on the UI
        // thread once the sync finishes.
        loading.show(R.string.now_check);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DownloadSender.syncUpdateInfo(context);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //存储路径中直接获取包名－》apk的文件地址；
                        String localPath = ApkUpdateHelper
                                .getLocalApkPath(context, appInfo.getAppPackageName());
                        File localApkFile = new File(localPath);
                        loading.dismiss();
                        // With no local APK file, the loading dialog closes and nothing else is
                        // shown.
                        if (localApkFile.exists()) {
                            int localVersion = GameUtil.getApkVersionCode(context, localPath);
                            String innerPath = ApkUpdateHelper
                                    .getInnerApkPath(context, appInfo.getAppPackageName());
                            int innerVersion = GameUtil.getApkVersionCode(context, innerPath);

                            String savePath = GameUtil.getDownloadApkPath(context, appInfo.getAppPackageName());
                            //如果下载路径中APK版本大，则替换安装
                            if (ApkUpdateHelper
                                    .hasNewerDownload(context, appInfo.getAppPackageName(), savePath)) {//使用新版本
                                int apkVersionWithLocalPath = GameUtil.getApkVersionCode(context, savePath);
                                Log.d("CustomPopupWindow", "apkVersionWithLocalPath: = " + apkVersionWithLocalPath + ", " + localVersion + ", " + innerVersion);
                                // The download must beat both the local and the inner APK. For
                                // example, 120 against 110 and 115 replaces the app, while 112
                                // against 110 and 115 shows "latest version".
                                if (apkVersionWithLocalPath > localVersion && apkVersionWithLocalPath > innerVersion) {
                                    LoadingDialog innerLoading = LoadingDialog.getInstance();
                                    innerLoading.create(context);
                                    innerLoading.show(R.string.inner_apk_has_update_ing);
                                    // Replace, clean and reinstall run in that order on a
                                    // background thread; the finish toast is posted back to the UI
                                    // thread.
                                    ThreadUtil.runOnBackground(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApkReplacer.replace(context, appInfo.getAppPackageName(), true);
                                            CleanManager.clean(context, null, appInfo);
                                            GameUtil.reinstallApp(context, appInfo);
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    innerLoading.dismiss();
                                                    ToastUtil.show(context, context.getResources().getString(R.string.inner_apk_has_update_last));
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                }
                                return;
                            }

                            boolean targetHasArm64 = ApkUpdateHelper
                                    .hasArm64(context, appInfo.getAppPackageName());
                            Log.d("CustomPopupWindow", "run: arm64 = " + targetHasArm64);
                            // The remote version is consulted only for targets that
                            // ApkUpdateHelper reports as having arm64 code; all others are told
                            // they are up to date.
                            if (targetHasArm64) {
                                //使用远端信息
                                RemoteApkInfo data = ApkUpdateHelper
                                        .getRemoteInfo(context, appInfo.getAppPackageName());
                                // Stays 0 when there is no remote info, and the data != null test
                                // below then routes to "latest version".
                                int remoteVersion = 0;
                                if (data != null) {
                                    remoteVersion = data.getVersionCode();
                                }
                                Log.d("CustomPopupWindow", remoteVersion + ", " + localVersion + ", " + innerVersion);
                                if (data != null && remoteVersion > localVersion && remoteVersion > innerVersion) {
                                    String signMd5 = data.getMd5();
                                    String localMd5 = GameUtil.getInstance().getFileMd5(innerPath);
                                    Log.d("CustomPopupWindow", "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " + signMd5 + ", " + localMd5);
                                    // A remote MD5 that matches the inner APK's MD5, ignoring
                                    // case, means the file is already current even though the
                                    // version numbers differ.
                                    if (signMd5 != null && signMd5.equalsIgnoreCase(localMd5)) {
                                        ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                        Log.d("CustomPopupWindow", "md5 is same");
                                        return;
                                    }

                                    showUpdateDialog(appInfo.getAppPackageName());
                                } else {
                                    ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            } else {
                                ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                //不需要更新
                            }
                        }
                    }
                });
            }
        };
        // Posted first and then moved to a background thread, so the blocking syncUpdateInfo never
        // runs on the UI thread.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnBackground(runnable);
            }
        });
    }

    /**
     * Asks before updating. The right button fetches the remote info again, tags it with this
     * app's uid and package, and starts the update; the outcome is only logged.
     */
    private void showUpdateDialog(String packageName) {
        String sure = context.getResources().getString(R.string.app_wechat_need_update);
        String cancel = context.getResources().getString(R.string.not_care);
        String ok = context.getResources().getString(R.string.update_yes);

        Dialog dialog = new CommonDialog.Builder().setMessage(sure).setLeftText(cancel).setRightText(ok).setListener(new CommonDialog.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                RemoteApkInfo data = ApkUpdateHelper
                        .getRemoteInfo(context, packageName);
                // If the remote info has disappeared since the check, the right button only closes
                // the dialog.
                if (data != null) {
                    data.setUid(appInfo.getUid());
                    data.setPackageName(appInfo.getAppPackageName());
                    ApkUpdateHelper
                            .startUpdate(context, data, false, appInfo, true, new ApkUpdateHelper.UpdateCallback() {
                                @Override
                                public void onSuccess() {
                                    Log.d("CustomPopupWindow", "onSuccess: ");
                                }

                                @Override
                                public void onFailed(String packageName) {
                                    Log.d("CustomPopupWindow", "onFailed: " + packageName);
                                }
                            });
                }
            }
        }).create(context);
        Log.d("CustomPopupWindow", "showDialogForNewVersion: dialog = " + dialog);
        // Shown only if create returned a dialog that is not already showing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Sends the action inside this app's own package, naming AppLockActivity in the targetActivity
     * extra for the receiving activity to route to.
     */
    private void launchLockApp() {
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());

        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", AppLockActivity.class.getName());
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Opens the rename and icon dialog so that it reports its result to a ShortcutListener instead
     * of refreshing an adapter.
     */
    public void addIconWithListener(AppInfo appInfo, Context context, ShortcutListener listener) {
        showRenameDialog(appInfo, context, null, listener);
    }

    /**
     * Opens the same dialog so that it refreshes the given adapter's list instead of notifying a
     * listener.
     */
    public void addIconWithCallback(AppInfo appInfo, Context context, BaseShortcutAdapter mCallback) {
        showRenameDialog(appInfo, context, mCallback, null);
    }

    /**
     * The dialog currently shown by showRenameDialog; the button handlers dismiss it and set it to
     * null.
     */
    private Dialog renameDialog;

    /**
     * Builds a centred, full-width dialog in which the user picks a new name and icon. The confirm
     * button saves the choice and the reset button restores the system label and drops the custom
     * icon; both notify mCallback or listener after 50 ms.
     */
    private void showRenameDialog(AppInfo appInfo, Context context, BaseShortcutAdapter mCallback, ShortcutListener listener) {
        renameDialog = null;

        this.context = context;
        // Local copy of the host package; it is used to look up icon names in the drawable
        // resources below.
        String packageName = context.getPackageName();
        ViewGroup customView = (ViewGroup) ResUtil.inflate(context, R.layout.yd3);
        customView.findViewById(R.id.dialog_main);
        ImageView dialogImgBack = (ImageView) customView.findViewById(R.id.dialog_image_back);
        EditText popNameEdit = (EditText) customView.findViewById(R.id.pop_name_edit);
        // The current app name becomes the hint, and a non-empty hint alone is enough to let the
        // confirm button proceed.
        if (!TextUtils.isEmpty(appInfo.getAppName())) {
            popNameEdit.setHint(appInfo.getAppName());
        }
        popNameEdit.addTextChangedListener(new NameTextWatcher(popNameEdit));

        final IconPickerLayout customLayout = (IconPickerLayout) customView.findViewById(R.id.custom_relaLayout);
        Button popReset = customView.findViewById(R.id.pop_sure_but);
        // The confirm button. It hides the keyboard and closes the dialog before saving, so the
        // dialog is gone even when nothing is saved.
        popReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(popReset);
                if (renameDialog != null && renameDialog.isShowing()) {
                    renameDialog.dismiss();
                    renameDialog = null;
                }
                String iconPath = customLayout.getSelectedIconPath();
                // Proceeds if an icon was picked, text was typed, or a hint exists. For example,
                // with no icon, no text and hint "Foo" it still sends an empty params map.
                if (iconPath != null || !TextUtils.isEmpty(popNameEdit.getText()) || !TextUtils.isEmpty(popNameEdit.getHint())) {
                    Map<String, String> params = new HashMap<>();
                    Bitmap bm = null;
                    if (iconPath != null) {
                        // A path containing a separator is loaded from a file at 72x72. Anything
                        // else is treated as a drawable name in this package, and getIdentifier
                        // returns 0 when the name is not found.
                        if (iconPath.contains(File.separator)) {
                            bm = AvatarCache.loadBitmap(iconPath, 72, 72);
                        } else {
                            int resId = context.getResources().getIdentifier(iconPath, "drawable", packageName);
                            if (resId > 0) {
                                // The named drawable must be a BitmapDrawable for this cast to
                                // succeed.
                                bm = ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap();
                            }
                        }
                        if (bm != null) {
                            bm = GameUtil.drawableToBitmap(new BitmapDrawable(bm));
                            LruCache lruCache = GameUtil.getIconCache();
                            if (lruCache != null) {
                                // Cache key is package, underscore and uid, for example
                                // "com.x_10", which is the same key the reset button removes.
                                lruCache.put(appInfo.getAppPackageName() + "_" + appInfo.getUid(), bm);
                            }
                        }
                        // The picked path is sent even when its bitmap could not be loaded.
                        params.put("ppath", iconPath);
                    }
                    if (bm != null) {
                        appInfo.setIcon(bm);
                    }
                    String objName = popNameEdit.getText().toString();
                    // Only typed text renames the app; the hint is never sent as gname.
                    if (!TextUtils.isEmpty(objName)) {
                        params.put("gname", objName.toString());
                        appInfo.setAppName(objName.toString());
                    }

                    ReportSender.getInstance().updateGameInfo(
                            appInfo.getGameId(), appInfo.getAppPackageName(),
                            params, appInfo.getUid(), appInfo.isArm64());
                    // Refreshes the adapter with the full app list (-1, -1) after 50 ms, then
                    // clears the shared callback field; mCallback itself is captured by the
                    // Runnable.
                    if (mCallback != null) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mCallback.addList(InitialData.getInstance(context).getAppList(-1, -1));
                                callback = null;
                            }
                        }, 50);
                    }
                    if (listener != null) {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // Result code 2 marks a confirmed change; the reset button reports
                                // 1.
                                listener.onRenameResult(2);
                            }
                        }, 50);
                    }
                }
            }
        });

        // Resets the app to its defaults: "0" for the icon path, the cache entry removed, and the
        // installed label restored when it differs.
        Button popCancel = customView.findViewById(R.id.pop_reset_but);
        popCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(popCancel);
                if (renameDialog != null && renameDialog.isShowing()) {
                    renameDialog.dismiss();
                    renameDialog = null;
                }
                String objName = appInfo.getAppName();
                String iconPath = appInfo.getIconPath();
                Map<String, String> params = new HashMap<>();
                // "0" is sent as the icon path only when the app currently has one, which tells
                // ReportSender to drop the custom icon.
                if (iconPath != null) {
                    params.put("ppath", "0");
                }

                LruCache lruCache = GameUtil.getIconCache();
                if (lruCache != null) {
                    lruCache.remove(appInfo.getAppPackageName() + "_" + appInfo.getUid());
                }

                String defaultAppTitle = getAppLabel(context, appInfo.getAppPackageName());
                // The system label is sent only when it differs from the current name, ignoring
                // case. For example, label "Foo" with the current name "MyFoo" sends gname "Foo";
                // an app that is not installed gives null and sends no name.
                if (defaultAppTitle != null && !defaultAppTitle.equalsIgnoreCase(appInfo.getAppName())) {
                    params.put("gname", defaultAppTitle);
                }

                ReportSender.getInstance().updateGameInfo(
                        appInfo.getGameId(), appInfo.getAppPackageName(),
                        params,
                        appInfo.getUid(),
                        appInfo.isArm64());
                if (mCallback != null) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mCallback.addList(InitialData.getInstance(context).getAppList(-1, -1));
                            callback = null;
                        }
                    }, 50);
                }
                if (listener != null) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listener.onRenameResult(1);
                        }
                    }, 50);
                }
            }
        });
        customView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        renameDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // The icon picker keeps a reference to the dialog so it can work with the dialog it sits
        // in.
        customLayout.setDialog(renameDialog);
        customLayout.setGaltenorInfo(appInfo);
        renameDialog.setContentView(customView);
        Window dialogWindow = renameDialog.getWindow();
        // The keyboard starts hidden, and the window resizes when the keyboard opens so the input
        // stays visible.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        WindowManager m = (WindowManager) customView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        int width = d.getWidth();
        int height = d.getHeight();
        // Only the width is forced to the full display width; the height from the display is not
        // applied.
        params.width = width;
        dialogWindow.setAttributes(params);
        if (!renameDialog.isShowing()) {
            renameDialog.show();
        }
    }

    /**
     * Opens the shortcut dialog with no listener, so confirming creates the shortcut through
     * createShortcut.
     */
    public void addIcon(AppInfo appInfo, Context context) {
        showShortcutDialog(appInfo, context, null);
    }

    private Dialog shortcutDialog;

    /**
     * Builds a centred, full-width dialog for naming the shortcut and picking its icon; confirming
     * goes through onSureClicked. State 1 from ShortcutState blocks the dialog with a toast.
     */
    public void showShortcutDialog(final AppInfo appInfo, final Context context, final ShortcutListener listener) {
        shortcutDialog = null;

        this.context = context;
        if (ShortcutState.get() == 1) {
            ToastUtil.show(context, ResUtil.getString(context, R.string.can_not_add_shortcut));
            dismiss();
            return;
        }
        if (shortcutDialog == null) {
            ViewGroup customView = (ViewGroup) ResUtil.inflate(context, R.layout.oc2);
            // On devices that pass the AppInfoUtil vendor check and run Android Q or later, a hint
            // is shown. Characters 15 to 19 of the hint become an underlined link to this app's
            // overlay permission screen, so the string must be at least 19 characters long.
            if (AppInfoUtil.isVivo() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                TextView hint = customView.findViewById(R.id.hint_for_vivo_shortcut);
                hint.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString(context.getString(R.string.hint_for_vivo_shortcut));
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        // A "package:" URI opens the overlay-permission page for this app only.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Only the colour is set, which replaces the default link colour and
                        // underline; the separate UnderlineSpan adds the underline back.
                        ds.setColor(context.getColor(R.color.add_title_bg));
                    }
                }, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                UnderlineSpan underlineSpan = new UnderlineSpan();
                spannableString.setSpan(underlineSpan, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hint.setText(spannableString);
                hint.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // An icon path without a separator is a resource name. Its bitmap is rebuilt into a
            // shortcut-ready icon keyed by package and uid before the dialog opens.
            String defaultIconPath = appInfo.getAppIconPath();
            if (defaultIconPath != null && !defaultIconPath.contains(File.separator)) {
                Bitmap bitmap = BitmapUtil.getBitmap(context, defaultIconPath);
                appInfo.setIcon(
                        GameUtil.createIcon(context, new BitmapDrawable(bitmap),
                                appInfo.getAppPackageName(), appInfo.getUid()));
            }

            EditText popNameEdit = (EditText) customView.findViewById(R.id.pop_name_edit);
            // An empty app name gives an empty hint. The hint here is display only, because
            // onSureClicked reads only the typed text.
            popNameEdit.setHint(TextUtils.isEmpty(appInfo.getAppName()) ? "" : appInfo.getAppName());
            popNameEdit.addTextChangedListener(new NameTextWatcher(popNameEdit));

            final IconPickerLayout customLayout = (IconPickerLayout) customView.findViewById(R.id.custom_relaLayout);
            Button popReset = customView.findViewById(R.id.pop_sure_but);
            popReset.setOnClickListener(v -> onSureClicked(popReset, popNameEdit, customLayout, appInfo, listener, v));
            customView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            shortcutDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
            customLayout.setDialog(shortcutDialog);
            customLayout.setGaltenorInfo(appInfo);
            shortcutDialog.setContentView(customView);
            Window dialogWindow = shortcutDialog.getWindow();
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            WindowManager m = (WindowManager) customView.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
            int width = d.getWidth();
            int height = d.getHeight();
            params.width = width;
            dialogWindow.setAttributes(params);
        }
        if (!shortcutDialog.isShowing()) {
            shortcutDialog.show();
        }
    }

    /**
     * Hides the keyboard and closes the dialog before saving. An empty text field means the
     * shortcut keeps its current name.
     */
    private void onSureClicked(Button popReset, EditText popNameEdit, IconPickerLayout customLayout, AppInfo appInfo, ShortcutListener listener, View v) {
        hideKeyboard(popReset);
        if (shortcutDialog != null && shortcutDialog.isShowing()) {
            shortcutDialog.dismiss();
            shortcutDialog = null;
        }
        String objName = popNameEdit.getText().toString();
        String iconPath = customLayout.getSelectedIconPath();
        saveCustomIcon(objName, iconPath, appInfo, listener);
    }

    /**
     * Loads the picked icon the same way as the rename dialog, reports the name and icon path,
     * refreshes the list if a callback is set, creates the shortcut, and finally may show the
     * permission guide.
     */
    private void saveCustomIcon(String name, String iconPath, AppInfo appInfo, ShortcutListener listener) {
        Bitmap bm = null;
        Map<String, String> params = new HashMap<String, String>();
        if (iconPath != null) {
            if (iconPath.contains(File.separator)) {
                bm = AvatarCache.loadBitmap(iconPath, 72, 72);
            } else {
                int resId = context.getResources().getIdentifier(iconPath, "drawable", context.getPackageName());
                if (resId > 0) {
                    bm = ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap();
                }
            }
            if (bm != null) {
                bm = GameUtil.drawableToBitmap(new BitmapDrawable(bm));
                LruCache lruCache = GameUtil.getIconCache();
                if (lruCache != null) {
                    lruCache.put(appInfo.getAppPackageName() + "_" + appInfo.getUid(), bm);
                }
            }
            params.put("ppath", iconPath);
        }

        if (!TextUtils.isEmpty(name)) {
            params.put("gname", name);
        }

        // Uses the overload without the arm64 flag, unlike the rename dialog.
        ReportSender.getInstance().updateGameInfo(
                appInfo.getGameId(), appInfo.getAppPackageName(),
                params, appInfo.getUid());
        // callback is checked here, before the post, because addToList reads the field without
        // checking it.
        if (callback != null) {
            handler.postDelayed(() -> addToList(appInfo), 50);
        }
        // With a listener, the shortcut is built from the appInfo parameter and result 2 is
        // reported. Without one, createShortcut builds it from the appInfo field set by
        // showForView.
        if (listener != null) {
            applyShortcutChanges(context, appInfo, name, bm);
            listener.onShortcutResult(2);
        } else {
            createShortcut(name, bm);
        }
        // The permission guide is skipped once "not_remind" is true in permissionSp. Otherwise
        // "from" is recorded as addIcon, and a ShortcutState other than 0 opens PermissionGuide
        // type 1.
        SharedPreferences spf = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        if (spf.getBoolean("not_remind", false)) {
            return;
        }
        spf.edit().putString("from", "addIcon").apply();
        if (ShortcutState.get() == 0) {
            spf.edit().putString("from", "addIcon").apply();
        } else {
            PermissionGuide.show(context, 1);
        }
    }

    /**
     * Runs once per save on the handler thread; it pushes the full app list (-1, -1) to the
     * adapter and then clears callback.
     */
    private void addToList(AppInfo appInfo) {
        callback.addList(InitialData.getInstance(context).getAppList(-1, -1));
        callback = null;
    }

    /**
     * Builds the shortcut from the appInfo field, not from a parameter.
     */
    private void createShortcut(String name, Bitmap bm) {
        applyShortcutChanges(context, appInfo, name, bm);
    }

    /**
     * Temporarily writes the new name, icon and icon path into appInfo, creates the shortcut, and
     * then puts back the saved name, icon and path. Exceptions are swallowed, so the restore still
     * runs, but the rename flag keeps its new value.
     */
    private void applyShortcutChanges(Context context, AppInfo appInfo, String name, Bitmap bm) {
        String oldAppName = appInfo.getAppName();
        Bitmap oldIcon = appInfo.getAppIcon();
        String oldIconPath = appInfo.getIconPath();

        String packageName = context.getPackageName();
        try {
            GameUtil.getInstance().init(context);
            // rename is reset first and is true afterwards only when a non-empty name is applied.
            if (appInfo.rename) {
                appInfo.rename = false;
            }

            if (!TextUtils.isEmpty(name)) {
                appInfo.rename = true;
                appInfo.setAppName(name);
            }

            if (bm != null) {
                // The host package name is written as the icon path while the custom bitmap is
                // used.
                appInfo.setIconPath(packageName);
                appInfo.setIcon(bm);
            }

            AppInfo finalInfo = appInfo;
            GameUtil.getInstance().addShortcut(context, finalInfo);
        } catch (Exception e) {
        }
        appInfo.setAppName(oldAppName);
        appInfo.setIcon(oldIcon);
        appInfo.setIcon(oldIcon);
        appInfo.setIconPath(oldIconPath);
    }

    /**
     * Returns null for a null package, and also for a package that is not installed, because the
     * NameNotFoundException is caught.
     */
    public String getAppLabel(Context con, String pkname) {
        if (pkname == null) return null;
        String label = null;
        try {
            PackageManager pm = con.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pkname, 0);
            label = GameUtil.getAppLabel(ai, pm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Filters the name field on every edit so it only ever holds characters that sanitizeName
     * keeps.
     */
    private class NameTextWatcher implements TextWatcher {
        private EditText editText;

        private NameTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field instead of s. Calling setText re-enters this method, and the second
            // pass finds the text unchanged and stops, so there is no endless loop.
            String originName = editText.getText().toString();
            String validName = sanitizeName(originName);
            if (!originName.equals(validName)) {
                editText.setText(validName);
                // Moves the cursor to the end of the filtered text, because setText would
                // otherwise reset the selection.
                editText.setSelection(validName.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Removes every character except ASCII letters, digits, '@', '_', '.' and CJK ideographs
     * U+4E00 to U+9FA5, then trims. For example, "My App!" becomes "MyApp". The pattern is a
     * constant, so the declared exception is not thrown for this input.
     */
    private static String sanitizeName(String name) throws PatternSyntaxException {
        // 只允许字母、数字、汉字、下划线、点和@符号
        String regEx = "[^a-zA-Z0-9@_.\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(name);
        return m.replaceAll("").trim();
    }

    /**
     * Needs a non-null view and context; it hides the soft keyboard attached to that view's
     * window.
     */
    private void hideKeyboard(View v) {
        if (v != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }
}
