/*
 * Shows a grid of cloud app entries held as AppInfoBean items in a RecyclerView, and routes taps
 * and long presses on them to screens, a payment page, a tutorial web page or the app launcher.
 * Each bean's getType() picks the view type, so the bean list alone decides which items are
 * headers, app icons, demo icons or dividers. onCreateViewHolder remembers the parent view, and
 * onBindViewHolder reads its width again on each bind to size the square cells and choose icon
 * gravity. Long-pressing an app opens a full-screen popup overlay with a menu for tutorial,
 * payment, cleaning and deletion, and deletion runs through a confirmation dialog.
 */
package com.android.app.cloud.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.data.CloudDataManager;
import com.android.app.cloud.event.EventManager;
import com.android.app.cloud.account.CloudStatusManager;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.folder.FileFolderActivity;
import com.android.app.cloud.json.ToastUtils;
import com.android.app.cloud.zmcaplayer.launch.AppLauncher;
import com.android.app.cloud.zmcaplayer.launch.dialog.CustomDialogUtil;
import com.android.app.cloudPhone.client.R;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.ui.banner.OverlayLayout;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.ui.ScreenUtil;
import com.elnovan.wxdk.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     @description: 应用列表Adapter
 * </pre>
 */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AppRecycleViewAdapter";
    /**
     * View type constants are compared directly with AppInfoBean.getType(), so beans must carry
     * one of these four values to get a holder.
     */
    private static final int TYPE_APP = 2;
    private static final int TYPE_APP_DEMO = 3;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_DIVIDER_UID = 4;
    private final LayoutInflater inflater;
    private Activity activity;
    /**
     * The adapter keeps its own list, and the constructor and updateAppList copy items into it, so
     * later changes to a caller's list are not shown until updateAppList is called.
     */
    private List<AppInfoBean> appInfoList = new ArrayList<>();
    /**
     * This holds the width of the RecyclerView parent, not of the device screen, and each cell
     * takes a quarter of it.
     */
    private int screenWidth;
    /**
     * When true, app content sits at the bottom of its cell, and when false it is centred. It is
     * switched by parent width in onCreateViewHolder and by width changes in onBindViewHolder.
     */
    private boolean bottomGravity = true;
    /**
     * Time of the last tap that was accepted. One value is shared by all items, so the debounce
     * spans the whole grid.
     */
    private long lastClickTime;
    /**
     * Parent width seen at the previous bind. Zero means no bind has run yet, and then no gravity
     * change is made.
     */
    private int lastWidth;
    private ViewGroup parentView;
    private AppInfoBean selectedBean;

    /**
     * The list must not be null, because its size is logged and its items are copied.
     */
    public AppListAdapter(Activity activity, List<AppInfoBean> list) {
        inflater = LayoutInflater.from(activity);
        appInfoList.clear();
        appInfoList.addAll(list);
        this.activity = activity;
        Log.d(TAG, "AppRecycleViewAdapter: appInfoList.size() = " + list.size() + ", context = " + activity);
    }

    /**
     * Replaces every item and calls notifyDataSetChanged, so the whole grid is rebound without
     * diffing or item animations.
     */
    public void updateAppList(List<AppInfoBean> list) {
        appInfoList.clear();
        appInfoList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored so that onBindViewHolder can read the current parent width later, including after
        // a resize.
        if (parentView != parent) {
            parentView = parent;
        }
        if (viewType == TYPE_HEADER) {
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(inflater.inflate(R.layout.layout_cloud_header, parent, false));
            headerViewHolder.itemView.setOnClickListener(this::onBannerClick);
            return headerViewHolder;
        } else if (viewType == TYPE_APP || viewType == TYPE_APP_DEMO) {
            // With a parent wider than 1200 px, bottomGravity becomes false. This branch never
            // sets it back to true; only onBindViewHolder does.
            screenWidth = parent.getWidth();
            if (screenWidth > 1200) {
                bottomGravity = false;
            }
            int itemResId = R.layout.item_app_recycler;
            View view = inflater.inflate(itemResId, parent, false);
            // Cells are square at a quarter of the parent width: a 1080 px parent gives 270 x 270
            // px cells, four to a row.
            view.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4));
            AppViewHolder appViewHolder = new AppViewHolder(view);
            // Demo items get no listeners, so tapping or long-pressing them does nothing.
            if (viewType == TYPE_APP) {
                appViewHolder.contentLayout.setOnClickListener(v -> onAppItemClick(appViewHolder, v));
                appViewHolder.contentLayout.setOnLongClickListener(v -> onAppItemLongClick(appViewHolder, v));
            }
            return appViewHolder;
        } else if (viewType == TYPE_DIVIDER_UID) {
            View dividerView = inflater.inflate(R.layout.item_uid_divider, parent, false);
            ViewGroup.LayoutParams layoutParams = dividerView.getLayoutParams();
            Log.d(TAG, "onCreateViewHolder: layoutParams = " + layoutParams.width + ", " + layoutParams.height);
            // The divider spans the full parent width and keeps the height from its layout file.
            dividerView.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth(), layoutParams.height));
            return new DividerViewHolder(dividerView);
        }
        Log.d(TAG, "onCreateViewHolder: viewType = " + viewType);
        return null;
    }

    private void onBannerClick(View view) {
        BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "-Banner");
        // 跳转到H5页面
        openTutorial();
    }

    /**
     * Debounce: a tap within 500 ms of the last accepted tap is dropped. With taps at 1000, 1300
     * and 1600 ms, the second is dropped and the third is accepted, because 600 ms have passed
     * since 1000. Math.abs also drops taps when the clock has moved back by less than 500 ms.
     */
    private void onAppItemClick(AppViewHolder appViewHolder, View view) {
        long currentTimeMillis = System.currentTimeMillis();
        if (Math.abs(currentTimeMillis - lastClickTime) < 500) {
            Log.e(TAG, "onCreateViewHolder: click in 500ms");
            return;
        }
        lastClickTime = currentTimeMillis;
        // The holder may have no valid position, for example while its item is being removed, and
        // then the tap is ignored.
        int adapterPosition = appViewHolder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= appInfoList.size()) {
            return;
        }

        selectedBean = appInfoList.get(adapterPosition);
        selectedBean.setCustom(false);
        Log.d(TAG, "onClick: adapterPosition = " + adapterPosition + ", " + selectedBean);
        BiReport.builder().clickView(getReportPrefix(),
                getReportPrefix() + "-" + selectedBean.appName, null,
                String.valueOf(selectedBean.getUid()));
        // The package name chooses the action: the folder screen for the folder entry, the pay
        // page for order or renewal, the tutorial for the explainer entry, and a real launch for
        // everything else.
        if (TextUtils.equals("com.phopne.folder", selectedBean.getPkgName())) {
            Bundle args = new Bundle();
            args.putInt("uid", selectedBean.getUid());
            FileFolderActivity.start(activity, args);
        } else if (TextUtils.equals("com.phone.order", selectedBean.getPkgName()) ||
                TextUtils.equals("com.phone.renewal", selectedBean.getPkgName())) {
            // 订购或续费
            if (!AppInfoUtil.isNetworkAvailable(activity)) {
                android.widget.Toast.makeText(activity, "网络不可用，请先检查网络状态", android.widget
                        .Toast.LENGTH_SHORT).show();
                return;
            }
            EventManager.openPayPage(activity, selectedBean);
        } else if (TextUtils.equals("what.is.cloud.phone", selectedBean.getPkgName())) {
            BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "-ICON-" + selectedBean
                    .appName);
            openTutorial();
        } else {
            // Marks this as a user-started launch, so launchApp reports it as a click launch
            // rather than a pre-start.
            selectedBean.setPreStart(false);
            launchApp(activity, selectedBean);
        }
    }

    /**
     * Returns true to consume the long press. When the position is invalid it returns false, so
     * the press is not treated as handled.
     */
    private boolean onAppItemLongClick(AppViewHolder appViewHolder, View view) {
        int adapterPosition = appViewHolder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= appInfoList.size()) {
            return false;
        }
        AppInfoBean appInfoBean = appInfoList.get(adapterPosition);
        selectedBean = appInfoBean;
        showCloudMenu(activity, appInfoBean, appViewHolder.iconView);
        return true;
    }

    /**
     * Builds a full-screen popup whose content is an OverlayLayout that highlights the icon, with
     * the menu placed beside the highlighted area. Tapping the overlay outside the menu dismisses
     * the popup.
     */
    private void showCloudMenu(Activity activity, AppInfoBean appInfoBean, View view) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        OverlayLayout overlayLayout = new OverlayLayout(activity);
        OverlayLayout.OverlayBuilder builder = new OverlayLayout.OverlayBuilder(activity)
                .addHighlightView(view, 0, 21, true);
        overlayLayout.setBuilder(builder);
        PopupWindow popupWindow = new PopupWindow(activity);
        RectF highlightRect = builder.getHighlightRect();

        View menuView = LayoutInflater.from(activity).inflate(R.layout.layout_menu, null);
        menuView.findViewById(R.id.item_function).setOnClickListener(v -> onFunctionClick(appInfoBean, v));
        View renewView = menuView.findViewById(R.id.item_pay_or_renew);
        // The pay or renew entry is hidden for uid 0 and shown for every other uid.
        renewView.setVisibility(appInfoBean.getUid() == 0 ? View.GONE : View.VISIBLE);
        renewView.setOnClickListener(v -> onRenewClick(popupWindow, activity, appInfoBean, v));
        menuView.findViewById(R.id.item_clean).setOnClickListener(v -> onCleanClick(appInfoBean, activity, v));
        menuView.findViewById(R.id.item_delete).setOnClickListener(v -> onDeleteClick(popupWindow, activity, appInfoBean, v));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams
                .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Measuring with unspecified specs gives the menu's natural size, which the placement
        // maths below needs before the menu is attached.
        menuView.measure(0, 0);
        Log.d(TAG, "showCloudMenu: " + menuView.getMeasuredWidth() + ", " + menuView.getMeasuredHeight());
        // Horizontal clamp: with the highlight at left 900, a 300 px menu and a 1080 px screen,
        // 1200 > 1080, so the left margin becomes 780 and the menu ends at the screen edge.
        if (highlightRect.left + menuView.getMeasuredWidth() > ScreenUtil.getScreenWidth((Context) activity)) {
            layoutParams.leftMargin = ScreenUtil.getScreenWidth((Context) activity) - menuView.getMeasuredWidth();
        } else {
            layoutParams.leftMargin = (int) highlightRect.left;
        }
        int padding = ScreenUtil.dip2px(activity, 10);
        // If the space under the highlight is less than the menu height plus 40 dp, the menu goes
        // above the icon, 10 dp from it. Otherwise it goes 10 dp below. On a 2000 px screen with
        // the highlight bottom at 1800 and a 300 px menu, only 200 px remain, so the menu goes
        // above.
        if (((float) ScreenUtil.getScreenHeight((Context) activity) - highlightRect.bottom) <
                (menuView.getMeasuredHeight() + ScreenUtil.dip2px(activity, 40))) {//显示在上方
            layoutParams.topMargin = (int) highlightRect.top - menuView.getMeasuredHeight() - padding;
        } else {
            layoutParams.topMargin = (int) highlightRect.bottom + padding;
        }
        overlayLayout.addView(menuView, layoutParams);
        overlayLayout.invalidate();
        overlayLayout.setOnClickListener(v -> dismissWindow(popupWindow, v));
        overlayLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupWindow.setContentView(overlayLayout);
        popupWindow.setFocusable(true);
        // A width and height of -1 equal MATCH_PARENT, so the popup covers the window. The null
        // background leaves only the overlay visible, and focusable lets it take input.
        popupWindow.setWidth(-1);
        popupWindow.setHeight(-1);
        popupWindow.setBackgroundDrawable(null);
        // Gravity 0 at offset 0,0 anchors the full-screen popup to the window's top-left corner.
        popupWindow.showAtLocation(decorView, 0, 0, 0);
    }

    private void onFunctionClick(AppInfoBean appInfoBean, View view) {
        BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "POP框-功能介绍", null,
                String.valueOf(appInfoBean.getUid()));
        openTutorial();
    }

    /**
     * The popup is dismissed before the network check, so it closes even when the pay page is not
     * opened.
     */
    private void onRenewClick(PopupWindow popupWindow, Activity activity, AppInfoBean appInfoBean, View view) {
        popupWindow.dismiss();
        if (!AppInfoUtil.isNetworkAvailable(activity)) {
            android.widget.Toast.makeText(activity, "网络不可用，请先检查网络状态", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "POP框-订购", null,
                String.valueOf(appInfoBean.getUid()));
        EventManager.openPayPage(activity, appInfoBean);
    }

    private void onCleanClick(AppInfoBean appInfoBean, Activity activity, View view) {
        BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "POP框-空间专清", null,
                String.valueOf(appInfoBean.getUid()));
        // Builds a separate bean of app type 2 for the same uid, with the cleaner package and
        // name, and sends it through the normal launch path.
        AppInfoBean cleanBean = new AppInfoBean(2, false, appInfoBean.getUid());
        cleanBean.appName = activity.getString(R.string.cloud_app_name_clean);
        cleanBean.setPkgName("com.eg.cleanmaster");
        cleanBean.setPreStart(false);
        launchApp(activity, cleanBean);
    }

    /**
     * Deletion is refused while a subscription is running, meaning an end time is set and the bean
     * is not overdue. Beans with no end time, or overdue ones, go on to the confirmation dialog.
     */
    private void onDeleteClick(PopupWindow popupWindow, Activity activity, AppInfoBean appInfoBean, View view) {
        popupWindow.dismiss();
        if (!AppInfoUtil.isNetworkAvailable(activity)) {
            android.widget.Toast.makeText(activity, "网络不可用，请先检查网络状态", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        BiReport.builder().clickView(getReportPrefix(), getReportPrefix() + "-删除分身", null,
                String.valueOf(appInfoBean.getUid()));
        if (appInfoBean.getEndTime() > 0 && !appInfoBean.isOverdue()) {
            // 不能删除
            ToastUtils.showToast(activity, "有效期内不可删除");
            return;
        }
        showDeleteDialog(activity, appInfoBean);
    }

    private static void dismissWindow(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
    }

    /**
     * The left button deletes and the right button cancels. The dialog can also be cancelled with
     * back or an outside touch, and then nothing is deleted.
     */
    private void showDeleteDialog(Context context, AppInfoBean appInfoBean) {
        Dialog customCloudDialog = CustomDialogUtil.createTransparentDialog(context, R.layout.dialog_custom_cloud);
        TextView tv_content = (TextView) customCloudDialog.findViewById(R.id.tv_content);
        TextView tv_left = (TextView) customCloudDialog.findViewById(R.id.tv_left);
        TextView tv_right = (TextView) customCloudDialog.findViewById(R.id.tv_right);
        tv_content.setText(R.string.delete_app_sure);
        tv_left.setText("删除");
        tv_right.setText("取消");
        tv_left.setOnClickListener(v -> onDeleteConfirm(customCloudDialog, appInfoBean, context, v));
        tv_right.setOnClickListener(v -> dismissDialog(customCloudDialog, v));
        customCloudDialog.setCancelable(true);
        customCloudDialog.show();
    }

    /**
     * Beans with no end time that are overdue are removed from local data only, and the refresh
     * broadcast goes out at once. All other beans are deleted through CloudStatusManager on a
     * background thread.
     */
    private static void onDeleteConfirm(Dialog customCloudDialog, AppInfoBean appInfoBean, Context context, View v) {
        customCloudDialog.dismiss();
        if (appInfoBean.getEndTime() == 0 && appInfoBean.isOverdue()) {
            CloudDataManager.INSTANCE.removeLocalUid(context, appInfoBean.getUid());
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
            return;
        }
        ThreadUtil.runInBackground(() -> sendRefreshBroadcast(appInfoBean, context));
    }

    /**
     * Runs off the main thread. The refresh broadcast is sent only when the delete call returns 1;
     * any other result changes nothing on screen.
     */
    private static void sendRefreshBroadcast(AppInfoBean appInfoBean, Context context) {
        int res = CloudStatusManager.getInstance().deleteCloudApp(appInfoBean.getUid());
        if (res == 1) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
        }
    }

    private static void dismissDialog(Dialog customCloudDialog, View v) {
        customCloudDialog.dismiss();
    }

    /**
     * The launch is reported first, with the pre-start flag shown as a launch status. For uid 0
     * with package com.tencent.mm that has never started successfully, a connection-check
     * broadcast goes out before AppLauncher starts the app.
     */
    public void launchApp(Activity activity, AppInfoBean appInfoBean) {
        Log.d(TAG, "launchAppInfo: ");
        BiReport.builder()
                .putKey("da_pkg", appInfoBean.getPkgName())
                .putKey("da_uid", appInfoBean.getUid())
                .putKey("da_cloud_vip_type", AppLauncher.getVipType(appInfoBean))
                .putKey("da_launch_status", appInfoBean.isPreStart() ? "预启动" : "点击启动")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身").apply("da_launch_app");// 启动APP统计

        if (appInfoBean.getUid() == 0 && TextUtils.equals("com.tencent.mm", appInfoBean.getPkgName())) {
            int launchedWxSuccessedCount = CloudUserInfoManager.getInstance().getLaunchedWxSuccessCount(0);
            LogUtil.log(TAG, "launchAppInfo: MSG_CHECK_CONNECT after 10s, launchedWxSuccessedCount = " +
                    launchedWxSuccessedCount);
            if (launchedWxSuccessedCount == 0) {
                // 微信尚未成功启动过，发起连接检测
                activity.sendBroadcast(new Intent(activity.getPackageName() + ".action.check_cloud_connect"));
            }
        }

        AppLauncher launcher = new AppLauncher(activity);
        launcher.launch(appInfoBean);
    }

    /**
     * Wraps the tutorial URL constant under the click_url key and passes it to the web jump. A
     * JSONException here can only come from put, and it is printed and skipped.
     */
    private void openTutorial() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("click_url", CommonData.CLOUD_PHONE_TUTORIAL_MAJIA);
            EventManager.getInstance().jumpToWeb(activity, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the bean's own type unchanged. This value is what onCreateViewHolder and
     * onBindViewHolder branch on.
     */
    @Override
    public int getItemViewType(int position) {
        int type = appInfoList.get(position).getType();
        Log.d(TAG, "getItemViewType: position = " + position + ", type = " + type +
                ", " + appInfoList.get(position));
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and divider items need no binding. Only app and demo cells are filled in.
        AppInfoBean appInfoBean = appInfoList.get(position);
        int viewType = appInfoBean.getType();
        if (viewType == TYPE_APP || viewType == TYPE_APP_DEMO) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            if (parentView != null) {
                // Width tracking: if the last bind saw 1080 px and the parent is now 1440 px, the
                // content is centred; if it shrinks back, the content goes to the bottom. If the
                // width is unchanged, the earlier choice stays.
                int tempWidth = parentView.getWidth();
                screenWidth = tempWidth;
                if (lastWidth > 0) {
                    if (lastWidth > tempWidth) {
                        bottomGravity = true;
                    } else if (lastWidth < tempWidth) {
                        bottomGravity = false;
                    }
                }
                if (lastWidth != tempWidth) {
                    lastWidth = tempWidth;
                }
                // Size and gravity are applied on every bind, so recycled holders follow width
                // changes that happened after they were created.
                viewHolder.rootLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4));
                viewHolder.contentLayout.setGravity(bottomGravity ? Gravity.BOTTOM : Gravity.CENTER);
            }
            // Only real app items with an icon path other than -1 get an icon and hat. Demo items
            // and items without an icon have all four cleared, so recycled holders show nothing
            // stale.
            if (appInfoBean.getType() == TYPE_APP && appInfoBean.iconPath != -1) {
                // In the new UI style the icon is generated from the icon path, a front drawable
                // and the uid. The old style maps the package name to a drawable and falls back to
                // the first default, which is then loaded through GlideHolder.
                if (AppContextHolder.isNewUiStyle(activity)) {
                    Bitmap bitmap = ScreenUtil.createAppIcon(activity,
                            appInfoBean.iconPath,
                            R.drawable.icon_front_cloud, appInfoBean.getUid(), Color.parseColor("#ffffff"));
                    viewHolder.iconView.setImageBitmap(bitmap);
                } else {
                    int iconResId = R.drawable.cloud_icon_wechat;
                    if (TextUtils.equals(appInfoBean.getPkgName(), "com.tencent.mm")) {
                        iconResId = R.drawable.cloud_icon_wechat;
                    } else if (TextUtils.equals(appInfoBean.getPkgName(), "what.is.cloud.phone")) {
                        iconResId = R.drawable.ic_how_use;
                    } else if (TextUtils.equals(appInfoBean.getPkgName(), "com.eg.cleanmaster")) {
                        iconResId = R.drawable.ic_wechat_clean;
                    } else if (TextUtils.equals(appInfoBean.getPkgName(), "what.is.cloud.phone")) {
                        iconResId = R.drawable.ic_what_is_cloud;
                    } else if (TextUtils.equals(appInfoBean.getPkgName(), "com.phone.renewal")) {
                        iconResId = R.drawable.ic_renewal;
                    } else if (TextUtils.equals(appInfoBean.getPkgName(), "com.phone.order")) {
                        iconResId = R.drawable.ic_order;
                    }
                    com.mibelor.glide.GlideHolder.with(activity).asBitmap().load(iconResId).into(viewHolder.iconView);
                }
                // Hats appear only on the first item of a group. In the new style the hat shows a
                // gift for uid 0, and for other uids an overdue or near-expiry mark, or nothing at
                // all.
                if (appInfoBean.isFirstItem()) {
                    if (AppContextHolder.isNewUiStyle(activity)) { // 新版帽子样式
                        viewHolder.hatView.setVisibility(View.VISIBLE);
                        if (appInfoBean.getUid() == 0) {
                            viewHolder.hatView.setImageResource(R.drawable.ic_vip_gift);
                        } else {
                            int vipEndTime = appInfoBean.getEndTime();
                            if (vipEndTime > 0 && appInfoBean.isOverdue()) { // 过期
                                viewHolder.hatView.setImageResource(R.drawable.ic_diagonal_vip_overdue);
                            } else if (vipEndTime > 0 && isExpiringSoon((long)vipEndTime * 1000L)) { // 临期
                                viewHolder.hatView.setImageResource(R.drawable.ic_diagonal_near_overdue);
                            } else {
                                viewHolder.hatView.setVisibility(View.GONE);
                            }
                        }
                        viewHolder.hatNumView.setVisibility(View.GONE);
                        viewHolder.hatTitleView.setVisibility(View.GONE);
                        ((LinearLayout.LayoutParams) viewHolder.iconView.getLayoutParams()).topMargin = 0;
                        if (appInfoBean.isFreeUse()) {
                            viewHolder.hatTitleView.setVisibility(View.VISIBLE);
                            viewHolder.hatTitleView.setText(appInfoBean.getHatTitle());
                        }
                    } else {
                        viewHolder.hatView.setVisibility(View.VISIBLE);
                        viewHolder.hatNumView.setVisibility(View.VISIBLE);
                        viewHolder.hatTitleView.setVisibility(View.VISIBLE);
                        viewHolder.hatTitleView.setText(appInfoBean.getHatTitle());
                        if (appInfoBean.isOverdue()) {
                            viewHolder.hatTitleView.setTextColor(activity.getResources().getColor(R.color.color_ffff6f36));
                            viewHolder.hatTitleView.setBackgroundColor(activity.getResources().getColor(R.color.color_ffffc389));
                        } else {
                            viewHolder.hatTitleView.setTextColor(activity.getResources().getColor(R.color.color_ff4267b2));
                            viewHolder.hatTitleView.setBackgroundColor(activity.getResources().getColor(R.color.color_446a8bd1));
                        }
                        // The old style shows a one-based index: uid 0 is shown as "1" and uid 2
                        // as "3".
                        viewHolder.hatNumView.setText(String.valueOf(appInfoBean.getUid() + 1));
                    }
                } else {
                    viewHolder.hatView.setVisibility(View.GONE);
                    viewHolder.hatNumView.setVisibility(View.GONE);
                    viewHolder.hatTitleView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.iconView.setImageDrawable(null);
                viewHolder.hatView.setVisibility(View.GONE);
                viewHolder.hatNumView.setVisibility(View.GONE);
                viewHolder.hatTitleView.setVisibility(View.GONE);
            }
            // Names of the order and renewal entries get their own colour; every other name uses
            // the standard grey from resources.
            if (TextUtils.equals("com.phone.renewal", appInfoBean.getPkgName()) ||
                    TextUtils.equals("com.phone.order", appInfoBean.getPkgName())) {
                viewHolder.nameView.setTextColor(Color.parseColor("#3b84d8"));
            } else {
                viewHolder.nameView.setTextColor(activity.getResources().getColor(R.color.cloud_color_707789));
            }
            viewHolder.nameView.setText(appInfoBean.appName);
        }
    }

    @Override
    public int getItemCount() {
        return appInfoList.size();
    }

    /**
     * The argument is in milliseconds. Any time up to three days ahead counts, and so does any
     * past time: an expiry two days from now gives true, and so does one a day ago. The three-day
     * product, 259,200,000 ms, still fits in an int.
     */
    public boolean isExpiringSoon(long expireTime) {
        return expireTime - System.currentTimeMillis() <= 3 * 24 * 60 * 60 * 1000;
    }

    /**
     * Holds the header's banner image. The click listener for the header is attached in
     * onCreateViewHolder.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView bannerView;

        public HeaderViewHolder(View view) {
            super(view);
            bannerView = (ImageView) view.findViewById(R.id.iv_header_banner);
        }
    }

    /**
     * Looks up the cell's views once so binds don't search the hierarchy again. item_app_recycler
     * must contain all seven ids, or these fields are null.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        LinearLayout contentLayout;

        ImageView iconView;
        TextView nameView;
        ImageView hatView;
        TextView hatNumView;
        TextView hatTitleView;

        public AppViewHolder(View view) {
            super(view);

            rootLayout = (RelativeLayout) view.findViewById(R.id.item_app_root);
            contentLayout = (LinearLayout) view.findViewById(R.id.item_app_layout);
            iconView = (ImageView) view.findViewById(R.id.item_app_icon);
            nameView = (TextView) view.findViewById(R.id.item_app_name);
            hatView = (ImageView) view.findViewById(R.id.iv_hat);
            hatNumView = (TextView) view.findViewById(R.id.tv_hat_num);
            hatTitleView = (TextView) view.findViewById(R.id.tv_hat_title);
        }
    }

    /**
     * Dividers have nothing to bind, so the holder only wraps the inflated view.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View view) {
            super(view);
        }
    }

    /**
     * A constant prefix that begins every report name built in this adapter.
     */
    private String getReportPrefix() {
        return "云多开";
    }
}
