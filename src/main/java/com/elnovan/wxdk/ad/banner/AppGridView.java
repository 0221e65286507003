/*
 * Shows AppInfo entries as square grid cells and launches an app on tap through VIP, trial,
 * payment, permission and install-type checks. It also lets the user drag cells into a new order
 * while AppState.editingUid equals this grid's uid. setList supplies the list and creates the
 * inner AppGridAdapter, whose getView binds each cell and its click and long-click handlers. In
 * edit mode, dispatchTouchEvent schedules longPressRunnable; onTouchEvent then moves a floating
 * image, animateReorder shifts cells and reorders the list, autoScrollRunnable scrolls the
 * MainScroller, and finishDrag saves the order. Every getView call rewrites the shared uid field.
 */
package com.elnovan.wxdk.ad.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.ai.model.PangolinDiscountBean;
import com.android.app.alone.AloneManager;
import com.android.app.manager.AITD;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.pay.PayConfig;
import com.galtenor.kxqp.pay.ali.PayOrderDirectDialog;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.AppState;
import com.elnovan.wxdk.BackgroundUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ReportSender;
import com.elnovan.wxdk.app.platforms.ASM;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.free.FSU;
import com.elnovan.wxdk.pay.alipay.PU;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.AppInfo;
import com.elnovan.wxdk.settings.BaseShortcutAdapter;
import com.elnovan.wxdk.settings.ClickGuard;
import com.elnovan.wxdk.settings.CommonDialog;
import com.elnovan.wxdk.settings.ConfigLoader;
import com.elnovan.wxdk.settings.DensityUtil;
import com.elnovan.wxdk.settings.CustomPopupWindow;
import com.elnovan.wxdk.settings.DataChangeListener;
import com.elnovan.wxdk.settings.ExternalLaunchState;
import com.elnovan.wxdk.settings.TrialStatusManager;
import com.elnovan.wxdk.settings.MainScroller;
import com.elnovan.wxdk.settings.PermissionChecker;
import com.elnovan.wxdk.settings.RemoveConfirmHelper;
import com.elnovan.wxdk.settings.ToastUtil;
import com.elnovan.wxdk.settings.UninstallDialog;
import com.elnovan.wxdk.settings.ViewBitmapUtil;
import com.elnovan.wxdk.statistic.StatisticUtil;
import com.elnovan.wxdk.ui.MainActivity;
import com.elnovan.wxdk.ui.MainFragment;
import com.elnovan.wxdk.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Cell size comes from screenWidth, and the column count used by the reorder math is measured from
 * the first child during drawing. Dragging therefore depends on the grid having been drawn at
 * least once with children.
 */
public class AppGridView extends GridView {
    private Paint strokePaint;
    private final ASM appManager;
    /**
     * Gates logDebug; because it starts true, the debug messages are written unless a caller
     * changes it.
     */
    private boolean debugEnabled = true;
    private String packageName = null;
    private static final String TAG = "CustomGridView";
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragParams;
    private ImageView dragImageView;
    /**
     * Raw-screen Y limits for auto-scroll, set on ACTION_DOWN to one quarter and three quarters of
     * screenHeight when a MainScroller exists; with screenHeight 2000 they become 500 and 1500.
     */
    private int upScrollBorder;
    private int downScrollBorder;
    private int screenHeight;
    /**
     * Set by the tap handler of a highlighted or preset cell and consumed by the next
     * dispatchDraw, which scrolls the parent and runs applyDropEffect once.
     */
    public boolean dropPending = false;
    private int downRawY;
    /**
     * Set on ACTION_DOWN to the same raw Y as downRawY; onTouchEvent compares later raw Y values
     * against it to pick the scroll direction.
     */
    private int pressRawY;
    private Vibrator vibrator;
    private int downPosition;
    private int dragPosition;
    private int downX;
    private int downY;
    /**
     * grabOffsetY holds the horizontal grab offset (it is derived from downX) and grabOffsetX
     * holds the vertical one. showDragImage and moveDragImage subtract them in that crossed order.
     */
    private int grabOffsetY;
    private int grabOffsetX;
    private int downRawX;
    /**
     * toString() of the shift animation started on the cell at targetPosition; animation listeners
     * compare against it to recognise the final shift before committing the list move.
     */
    private String animationTag;
    private List<AppInfo> appList;
    private AppGridView gridSelf;
    private UidListener uidListener;
    /**
     * Overwritten by getView with the uid of each item it binds, so it holds the last bound item's
     * uid. It is compared with AppState.editingUid to enter drag mode and is passed to UidListener
     * and InitialData.
     */
    private int uid = 0;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the view. Message 1 narrows strokeWidth by strokeStepValue and redraws; message 2
     * ends the launch dialog and stops ShortcutAnimator.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    strokeWidth = strokeWidth - strokeStepValue;
                    strokePaint.setStrokeWidth(strokeWidth);
                    AppGridView.this.invalidate();
                    break;
                }
                case 2: {
                    LaunchDialogManager.getInstance().setLaunching(false).dismissDialog();
                    ShortcutAnimator.getInstance().stop();
                    break;
                }
            }
        }
    };
    /**
     * strokeWidth starts at 2 raw pixels, while the constructor converts the step, border and
     * corner values from dp to pixels.
     */
    private float strokeWidth = 2;
    private float cornerRadius = 8;
    private float strokeStepValue = 2;
    private float borderValue = 2f;
    private int moveX;
    private int moveY;
    int splitLineColor = 0;
    private int itemWidth;
    private int itemHeight;
    private Bitmap dragBitmap;
    private int moveRawX;
    private int moveRawY;
    private CustomPopupWindow installHelper;
    /**
     * Shift animation for the dragged cell. It is built when the loop reaches the target cell and
     * is started on the dragged cell when the target cell's animation starts.
     */
    private Animation tailAnimation;
    private int targetPosition;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Status bar height, subtracted from raw Y because the floating drag image is placed in window
     * coordinates that start below it.
     */
    private int statusOffset;
    /**
     * Milliseconds the finger must stay inside the pressed cell before dragging starts.
     */
    private long longPressDelay = 100;
    private boolean dragging = false;
    private View dragItemView = null;
    private boolean longPressing = false;
    private boolean animating = false;
    /**
     * Starts at 0, so autoScrollRunnable scrolls nothing until the first drag move sets a
     * direction.
     */
    private int scrollDirection = 0;
    /**
     * Position where the drag began; finishDrag compares it with targetPosition to decide whether
     * to save the order.
     */
    private int originPosition;
    /**
     * Set by finishDrag once the target cell is restored, so a shift animation that ends after the
     * drop does not hide that cell again.
     */
    private boolean dropDone = false;
    private Context context;
    private AppGridAdapter adapter;
    /**
     * Each cell is made screenWidth / 4 pixels square; if the constructor cannot parse the screen
     * size this stays 0 and the cells get zero size.
     */
    private int screenWidth = 0;
    private DataChangeListener dataChangeListener;
    /**
     * Computed in dispatchDraw as grid width divided by the first child's width; it stays 0 until
     * a draw happens with at least one child.
     */
    private int columnCount;

    public AppGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppGridView(Context context) {
        this(context, null);
    }

    /**
     * Reads the screen size string by comma index, index 0 as width and index 1 as height, so
     * "1080,2340" yields width 1080 and height 2340. A parse failure or a missing part is only
     * logged, and the affected sizes keep their defaults.
     */
    public AppGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.packageName = context.getPackageName();
        this.strokeStepValue = DensityUtil.dpToPx(context, this.strokeStepValue);
        this.borderValue = DensityUtil.dpToPx(context, this.borderValue);
        this.cornerRadius = DensityUtil.dpToPx(context, this.cornerRadius);
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        installHelper = new CustomPopupWindow();
        appManager = new ASM(context);
        gridSelf = this;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            statusOffset = DensityUtil.getStatusBarHeight(context);
            screenHeight = Integer.parseInt(DensityUtil.getScreenSize(context).split(",")[1]);
            screenWidth = Integer.parseInt(DensityUtil.getScreenSize(context).split(",")[0]);

        } catch (Exception e11) {
            logDebug("e" + e11);
        }
        splitLineColor = getContext().getResources().getColor(R.color.priv_main_color_bg);
    }

    /**
     * Re-points the context and refetches the vibrator and window manager so the drag image is
     * added through the new context. appManager and installHelper, created in the constructor, are
     * not rebuilt.
     */
    public void updateContext(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setSpliteLineColor(int color) {
        splitLineColor = color;
    }

    /**
     * The adapter is created only once; it reads appList directly, so later list swaps reach the
     * screen only after a notifyDataSetChanged call.
     */
    private void ensureAdapter() {
        if (adapter == null) {
            adapter = new AppGridAdapter();
            setAdapter(adapter);
        }

    }

    public AppGridAdapter getCurstomAdapter() {
        return adapter;
    }

    /**
     * Requires an earlier setList call with a non-empty list, since that is the only place the
     * adapter is created.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Lazily creates an empty list so callers never get null; the adapter reads the same field, so
     * changes to the returned list show on the next notify.
     */
    public List<AppInfo> getList() {
        if (appList == null) {
            appList = new ArrayList<>();
        }
        return appList;
    }

    /**
     * A null or empty list is ignored and the previous list stays, so the grid cannot be cleared
     * through this method. It does not notify the adapter itself.
     */
    public void setList(List<AppInfo> appList) {
        if (appList != null && appList.size() != 0) {
            this.appList = appList;
            ensureAdapter();
        }
    }

    public int getUid() {
        return uid;
    }

    /**
     * A null listener is ignored, leaving any earlier listener in place.
     */
    public void setListener(UidListener uidListener) {
        if (uidListener != null) {
            this.uidListener = uidListener;
        }
    }

    /**
     * Clears dropPending before anything else, so the effect runs at most once per request. It
     * uses the child at index getCount() - 1, which is the last item's cell when all cells are
     * laid out. It returns quietly if that child or any of its three image views is missing.
     */
    private void applyDropEffect() {
        if (!dropPending) return;
        dropPending = false;
        ShortcutAnimator animator = ShortcutAnimator.getInstance();
        View lastChild = this.getChildAt(this.getCount() - 1);
        if (lastChild == null) return;
        ViewHolder holder = (ViewHolder) lastChild.getTag();
        ImageView icon = holder.icon;
        ImageView hint = holder.hint;
        ImageView bg = holder.front;
        if (icon == null || hint == null || bg == null) return;
        animator.prepare(context, holder.root, hint, bg);
        animator.start(context);
    }

    /**
     * An AT_MOST spec of Integer.MAX_VALUE >> 2 (the largest size a MeasureSpec can carry) lets
     * the grid measure its full content height instead of scrolling itself, so the outer
     * MainScroller does the scrolling.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        findMainScroller();
    }

    private MainScroller mainScroller;

    /**
     * Requires an Activity context because of the cast. The lookup runs on every measure until the
     * scroller is found, then the cached reference is reused.
     */
    private void findMainScroller() {
        if (mainScroller == null) {
            mainScroller = (MainScroller) ((Activity) context).findViewById(R.id.main_scroller);
        }
    }

    /**
     * Works only when the grandparent is a ScrollableParent that reports needsScroll and the
     * scroller has been found. The scroll amount is row1 bottom minus current scroll minus half of
     * row1's width plus half of the grandparent's top; for example, 1800 - 300 - 500 + 100 scrolls
     * by 1100.
     */
    private void scrollParentIntoView() {
        View row1 = (View) getParent();
        View row2 = row1 == null ? null : (View) row1.getParent();
        if (!(row2 instanceof ScrollableParent)) return;
        ScrollableParent scrollableParent = (ScrollableParent) row2;
        if (!scrollableParent.needsScroll()) return;
        if (mainScroller == null) return;
        int originScrollY = mainScroller.getScrollY();
        row1.requestLayout();
        int visibleBottom = row1.getBottom();
        int viewHeight = row1.getWidth();
        int offsetInParent = row2.getTop();
        int targetScrollY = visibleBottom - originScrollY - viewHeight / 2 + offsetInParent / 2;
        mainScroller.scrollBy(0, targetScrollY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so a pending drop effect runs against cells that are already
        // laid out.
        super.dispatchDraw(canvas);
        if (dropPending) {
            scrollParentIntoView();
            applyDropEffect();
        }
        if (getChildCount() <= 0) return;
        View firstItem = getChildAt(0);
        if (firstItem == null) return;
        // With a 1080-pixel grid and 270-pixel cells this gives 4 columns; animateReorder divides
        // by this value.
        columnCount = getWidth() / firstItem.getWidth();
        Log.d("column", "customgridView:" + columnCount);


    }

    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    /**
     * Serves the outer appList directly, so getCount and getItem need setList to have run first.
     * getItemId returns 0 for every item.
     */
    public class AppGridAdapter extends BaseShortcutAdapter {
        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int i) {
            return appList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A recycled cell picks up the current item's preset flag before binding; the flag is
            // set again in the binding step below.
            if (view != null && view.getTag() != null && view.getTag() instanceof ViewHolder) {
                AppInfo globalInfo = (AppInfo) getItem(position);
                ((ViewHolder) view.getTag()).preToList = globalInfo.isPreToList();
            }

            // Inflates a new cell whenever there is no reusable ViewHolder; the root is made a
            // square of a quarter of the screen width, for example 270 by 270 at width 1080.
            if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
                view = LayoutInflater.from(context).inflate(R.layout.ro5, null);
                BackgroundUtil.setBackgroundDrawable(R.drawable.nz9, view, view.getContext());
                final ViewHolder newHolder = new ViewHolder();
                newHolder.root = (LinearLayout) view.findViewById(R.id.root);
                newHolder.root.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 4, screenWidth / 4));
                newHolder.front = (ImageView) view.findViewById(R.id.item_front);
                newHolder.hint = (ImageView) view.findViewById(R.id.hint_point);
                // The hint image starts hidden; binding makes it visible only for items whose type
                // is "1000".
                newHolder.hint.setVisibility(View.GONE);
                newHolder.name = (TextView) view.findViewById(R.id.item_app_name);
                newHolder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
                newHolder.edit = (ImageView) view.findViewById(R.id.edit_item);
                newHolder.menu = (ImageView) view.findViewById(R.id.item_menu);
                view.setTag(newHolder);

            }

            if (view != null) {
                ViewHolder holder = (ViewHolder) view.getTag();
                view.clearAnimation();
                final AppInfo info = (AppInfo) getItem(position);
                holder.preToList = info.isPreToList();
                final ImageView menu = holder.hint;
                final LinearLayout root = holder.root;
                final TextView textView = holder.name;
                final ImageView image = holder.icon;
                final ImageView background = holder.front;
                // Writes the outer uid field on every bind, which is why uid follows the most
                // recently bound item.
                uid = info.getUid();
                ImageView edit = holder.edit;
                // The edit badge shows on every cell whose item's uid matches the uid currently
                // being edited.
                if (AppState.editingUid == uid) {
                    edit.setImageResource(R.drawable.gt0);
                    edit.setVisibility(View.VISIBLE);
                } else {
                    edit.setVisibility(View.GONE);
                }

                final boolean type = TextUtils.equals("1000", info.getType());
                menu.setImageResource(R.drawable.tm7);
                menu.setVisibility(type ? View.VISIBLE : View.GONE);
                String appName = info.getAppName();
                // The suffix string is appended only when the setting is on and the item's install
                // type is 1.
                if (AppContextHolder.showIndependentSuffix(context) && info.getAppInstallType() == 1) {
                    appName += context.getString(R.string.app_independent);
                }
                textView.setText(appName);
                String appIconPath = info.getAppIconPath();
                Bitmap bitmap = info.getAppIcon();
                // A path without a file separator is loaded through BitmapUtil, and a path with
                // one is decoded from disk. If BitmapUtil throws, the stored app icon is kept; if
                // decoding returns null, the code falls back to GlideUtil.
                if (!TextUtils.isEmpty(appIconPath)) {
                    if (!appIconPath.contains(File.separator)) {
                        try {
                            bitmap = BitmapUtil.getBitmap(context, appIconPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        bitmap = BitmapFactory.decodeFile(appIconPath);
                    }
                }

                if (bitmap != null) {
                    com.android.app.util.resource.b.setBgDrawable(image, new BitmapDrawable(Resources.getSystem(), bitmap), "localImageView");
                } else {
                    GlideUtil.setUseAppIconAsRoundBackground(context, info, image);
                }

                final boolean preToList = holder.preToList;
                // The listener is attached as a click listener, but its work runs in onFocusChange
                // and only when hasFocus is false.
                root.setOnClickListener(new FocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            return;
                        }
                        ShortcutAnimator animator = ShortcutAnimator.getInstance();
                        // A highlighted or preset item is not launched. Its flags are cleared, a
                        // broadcast with its uid and package is sent, and dropPending makes the
                        // next draw scroll the grid and play the drop effect.
                        if (animator.highlighting || preToList) {
                            animator.highlighting = false;
                            info.setPreToList(false);
                            Intent intent = new Intent(context.getPackageName() + ReportSender.ACTION_SUFFIX);
                            intent.putExtra("type", ReportSender.EXTRA_TYPE_VALUE);
                            intent.putExtra("user", info.getUid());
                            intent.putExtra("pkg", info.getAppPackageName());
                            context.sendBroadcast(intent);
                            dropPending = true;
                            return;
                        }

                        if (ClickGuard.isBlocked(context)) {
                            return;
                        }
                        // Type "1000" items are started through MainFragment only when the context
                        // is MainActivity; otherwise they fall into the normal launch path below.
                        if (TextUtils.equals("1000", info.getType())
                                && context instanceof MainActivity) {
                            StatisticUtil.reportAppClick(context, info.getAppPackageName(), info.getUid());
                            MainFragment mainFragment = ((MainActivity) context).getMainFragment();
                            if (mainFragment != null) {
                                ArrayList<String> pkgList = new ArrayList<>();
                                pkgList.add(info.getAppPackageName());
                                mainFragment.startApps(pkgList, 2, info.getUid());
                            }
                        } else {
                            // The item is marked as opened and the grid rebinds before the launch
                            // checks start.
                            ASM.markOpened(context, info);
                            AppGridAdapter.this.notifyDataSetChanged();
                            // 上报点击启动事件
                            int packSplitType = info.getAppInstallType();
                            String splitType = AloneManager.Companion.getTypeName(packSplitType);
                            BiReport.builder()
                                    .putKey("da_pkg", info.getAppPackageName())
                                    .putKey("da_uid", info.getUid())
                                    .putKey("da_app_type", splitType)
                                    .putKey("da_launch_status", "点击启动")
                                    .putKey("da_launch_position", "主界面ICON")
                                    .apply("da_launch_app");
                            // VIP or paid users skip the trial and payment checks. An install type
                            // of -1 may first open the AITD chooser, and its result comes back
                            // through onInstallChosen.
                            if (PU.isVip(context) || PU.hasPaid(context)) {
                                Log.d(TAG, "getUseView: getAppInstallType=" + packSplitType);
                                if (packSplitType == -1) {
                                    boolean needChoose = true;
                                    // For the one package matched by name, the chooser is shown
                                    // only for uid 0 when cloud support is available, and only the
                                    // first time for each uid. The flag
                                    // "wechat_dialog_for_cloud_<uid>" is written on that first
                                    // visit whatever the uid, so every later tap goes straight to
                                    // openApp.
                                    if (TextUtils.equals(info.getAppPackageName(), "com.tencent.mm")) {
                                        if (info.getUid() == 0 && com.elnovan.wxdk.common.cloud.CloudSupport.isAvailable(context)) {
                                            needChoose = true;
                                        } else {
                                            needChoose = false;
                                        }
                                        boolean hasShowDialog = SpM.getBoolean(context, "app_info",
                                                "wechat_dialog_for_cloud_" + info.getUid(), false);
                                        LogUtil.debug(TAG, "createListForInstall: hasShowDialog = " + hasShowDialog);
                                        if (!hasShowDialog) {
                                            SpM.putBoolean(context, "app_info",
                                                    "wechat_dialog_for_cloud_" + info.getUid(), true);
                                        } else {
                                            needChoose = false;
                                        }
                                    }
                                    LogUtil.debug(TAG, "createListForInstall: needChoose = " + needChoose);
                                    if (needChoose) {
                                        AITD.show(context, info.getUid(), info.getAppPackageName(),
                                                code -> onInstallChosen(info, v, code)
                                        );
                                        return;
                                    }
                                }
                                openApp(v);
                            } else {
                                // Non-paying users whose free uses are used up, with free trial
                                // enabled, go through the trial status check. Everyone else goes
                                // to the pay-dialog check, whose callback opens the app.
                                boolean hasFreeAvailable = !FSU.getInstance(context).isFreeUsedUp();
                                if (AppContextHolder.isFreeTrialEnabled(context) && !hasFreeAvailable) {
                                    TrialStatusManager.getInstance().check(context,
                                            status -> onInstallStatus(v, status));
                                } else {
                                    checkPayOrderDirectDialog(() -> afterPay(v));
                                }
                            }
                        }
                    }

                    private void onInstallStatus(View v, int status) {
                        TrialStatusManager.getInstance().setStatus(status);
                        Log.d(TAG, "status = " + status);
                        // Status 3 shows a network error toast and then, with no return, still
                        // falls through to the pay-dialog check.
                        if (status == 3) {
                            ToastUtil.show(context, R.string.network_error);
                        } else {
                            boolean showDialog = PU.isFreePay(context, true);
                            Log.d(TAG, "freePay = " + showDialog);
                            // When the free-pay dialog is shown, the app opens when that dialog is
                            // dismissed, so the return skips the pay-dialog check.
                            if (showDialog) {
                                Dialog mDialog = new CommonDialog.Builder()
                                        .setMessage((CharSequence) context.getString(R.string.free_trial_toast_du1))
                                        .setSingleButton(true)
                                        .setRightButtonText(context.getString(R.string.sure))
                                        .setClickListener(new CommonDialog.DialogClickListener() {
                                            @Override
                                            public void onClickLeft(Dialog dialog) {

                                            }

                                            @Override
                                            public void onClickRight(Dialog dialog) {
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }).create(context);
                                if (mDialog != null) {
                                    mDialog.setOnDismissListener(dialog -> onDialogDismiss(v, dialog));
                                    CommonDialog.show(mDialog);
                                }
                                return;
                            } else {
                                ToastUtil.show(context, R.string.free_trial_toast_2);
                            }

                        }
                        checkPayOrderDirectDialog(() -> afterDialog(v));
                    }

                    private void onDialogDismiss(View v, DialogInterface dialog) {
                        openApp(v);
                    }

                    private void afterDialog(View v) {
                        openApp(v);
                    }

                    private void afterPay(View v) {
                        openApp(v);
                    }

                    private void onInstallChosen(AppInfo info, View v, int code) {
                        // Code 2 hands control to MainFragment.onCloudSelected and does not open
                        // the app; this path needs the context to be a MainActivity.
                        boolean isLocalCode = code == 2;
                        if (isLocalCode) {
                            ((MainActivity) context).getMainFragment().onCloudSelected();
                        } else {
                            // A chosen code other than -1 is stored on the item at once so openApp
                            // sees it. Saving and the refresh broadcast happen on a background
                            // thread.
                            if (code != -1) {
                                ThreadUtil.runInBackground(() -> persistInstallType(info, code));
                                info.setAppInstallType(code);
                            }
                            openApp(v);
                        }
                    }

                    private void persistInstallType(AppInfo info, int code) {
                        AloneManager.Companion.saveInstallType(context, info, code);
                        Intent refreshIntent = new Intent(context.getPackageName() + ".action.refresh.app");
                        context.sendBroadcast(refreshIntent);
                    }

                    // Install types -1 and 0 go through PermissionChecker and then
                    // removeAppThenLaunch. Type 1 is reported and started through startWithCheck.
                    // Any other type returns without launching.
                    private void openApp(View v) {
                        Log.d(TAG, "getUseView: getAppInstallType=" + info.getAppInstallType());
                        int packSplitType = info.getAppInstallType();
                        if (packSplitType == -1 || packSplitType == 0) {
                            PermissionChecker.check(context, info, () -> onPermissionResult(v));
                        } else if (packSplitType == 1) {
                            BiReport.builder().putKey("da_pkg", info.getAppPackageName()).putKey("da_uid", info.getUid())
                                    .putKey("da_launch_status", "开始启动应用")
                                    .putKey("da_launch_position", "主界面ICON")
                                    .putKey("da_app_type", "独立分身")
                                    .apply("da_launch_app");
                            appManager.startWithCheck(context, info, () -> launchInstalled(info));
                        }
                    }

                    private void onPermissionResult(View v) {
                        removeAppThenLaunch(v);
                    }

                    private void launchInstalled(AppInfo info) {
                        // Items that ConfigLoader allows to start directly use ASM.startApp; the
                        // rest are launched through MirrorLauncher.
                        if (ConfigLoader.getInstance().canStartDirectly(context, info)) {
                            ASM.startApp(context, info, false);
                        } else {
                            com.android.app.mirror.MirrorLauncher.Companion.launch(context, info);
                        }
                    }

                    // Resets the item's external launch state before asking RemoveConfirmHelper. A
                    // true return launches immediately, while the callback may remove the item and
                    // notify the listener.
                    private void removeAppThenLaunch(View v) {
                        ExternalLaunchState.setState(context.getApplicationContext(), info, false);
                        boolean keep = RemoveConfirmHelper.getInstance().check(context, info,
                                confirmed -> onRemoveConfirmed(info, confirmed));
                        if (keep) {
                            launchApp(v);
                        }
                    }

                    private void onRemoveConfirmed(AppInfo info, boolean confirmed) {
                        if (confirmed) {
                            // notifyData is used rather than notifyDataSetChanged so UidListener
                            // also learns the list changed.
                            appList.remove(info);
                            AppGridAdapter.this.notifyData();
                        }
                    }

                    private void checkPayOrderDirectDialog(Runnable afterPay) {
                        PangolinDiscountBean.SubGroup subGroup = PayConfig.Helper.getSubGroup(context);
                        Log.d(TAG, "checkPayOrderDirectDialog: subGroup=" + subGroup);
                        // If the sub group is missing, its b() value is not 1, or no time remains,
                        // the pay config is loaded with argument 3 and checked again. Otherwise
                        // the direct-order dialog is shown with afterPay as its callback, which
                        // needs a FragmentActivity context.
                        if (subGroup == null || subGroup.b() != 1
                                || PayConfig.Helper.getRemainingTime() <= 0) {
                            PayConfig.Helper.load(context, Integer.valueOf(3),
                                    () -> checkPayOrderOrTip(afterPay));
                        } else {
                            PayOrderDirectDialog orderDialog = PayOrderDirectDialog.factory.newInstance(afterPay);
                            orderDialog.show(((FragmentActivity) context)
                                            .getSupportFragmentManager(),
                                    "PayOrderDirectDialog");
                        }
                    }

                    // Runs after the config load with the same condition. If the item is still not
                    // eligible, only the tip is shown and afterPay is never run, so the app is not
                    // opened on this path.
                    private void checkPayOrderOrTip(Runnable afterPay) {
                        PangolinDiscountBean.SubGroup subGroup = PayConfig.Helper.getSubGroup(context);
                        if (subGroup == null || subGroup.b() != 1
                                || PayConfig.Helper.getRemainingTime() <= 0) {
                            showAddGameTip();
                        } else {
                            PayOrderDirectDialog orderDialog = PayOrderDirectDialog.factory.newInstance(afterPay);
                            orderDialog.show(((FragmentActivity) context)
                                            .getSupportFragmentManager(),
                                    "PayOrderDirectDialog");
                        }
                    }

                    private void showAddGameTip() {
                        String longString = context.getString(R.string.add_game_dialog);
                        SpannableString spannableString = new SpannableString(longString);
                        StyleSpan highlightSpan = new StyleSpan(Typeface.BOLD);
                        // Bolds characters 2 to 5 (end index 6 is exclusive), so the
                        // add_game_dialog string must be at least 6 characters long or setSpan
                        // throws.
                        spannableString.setSpan(highlightSpan, 2, 6,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        DiscountState.showTip(context, spannableString);
                    }

                    private void launchApp(View v) {
                        LogUtil.debug(TAG, "launchApp: context=" + context);
                        if (context != null) {
                            // The tapped view is given to LaunchDialogManager as its anchor before
                            // the start; handler message 2 later dismisses that dialog.
                            LaunchDialogManager.getInstance()
                                    .setAnchorView(v);
                            appManager.startApp(context, info);
                        }
                    }
                });
                final AppGridAdapter adapter = this;
                // The long-press handler gets the type flag, icon, position and item captured from
                // this bind, so each cell's popup acts on its own item.
                root.setOnLongClickListener(view1 -> adapter.onItemLongClick(type, image, position, info, view1));
                // The background is reset on every bind so a recycled cell loses the press colour
                // a preset item gave it; preset items then hide the front image and take that
                // colour again.
                BackgroundUtil.setBackgroundDrawable(R.drawable.nz9, view, view.getContext());
                if (((ViewHolder) view.getTag()).preToList) {
                    ((ViewHolder) view.getTag()).front.setVisibility(View.GONE);
                    view.setBackgroundColor(context.getResources().getColor(R.color.app_main_press_multiple));
                }
            }

            return view;

        }

        /**
         * Always returns true, consuming the long press so no click follows. When ClickGuard
         * blocks, it consumes without showing the popup. Type "1000" items open the popup in
         * restricted mode.
         */
        private boolean onItemLongClick(boolean type, ImageView image, int position, AppInfo info, View view) {
            if (ClickGuard.isBlocked(context)) {
                return true;
            }

            installHelper.setRestricted(type);
            installHelper.showForView(context, image, position, info, this);
            return true;
        }

        @Override
        public void uninstallApp(AppInfo info) {
            // Type "1000" entries are only removed from the local list and reported to the
            // listener; other entries go through UninstallDialog with the full list.
            if (TextUtils.equals("1000", info.getType())) {
                getList().remove(info);
                notifyDataSetChanged();
                if (uidListener != null) {
                    uidListener.onUidChanged(uid);
                }
            } else {
                UninstallDialog uninstallDialog = new UninstallDialog();
                uninstallDialog.init(context, this, getList(), null);
                uninstallDialog.uninstall(info);
            }
        }

        @Override
        public void addList(List<AppInfo> infoLists) {
            // Null or empty input is ignored; otherwise the list is replaced and redrawn.
            if (infoLists != null && infoLists.size() != 0) {
                setList(infoLists);
                notifyDataSetChanged();
            }

        }

        /**
         * Moves the entry at newPosition to oldPosition. For [A,B,C,D], moveItem(3,0) inserts A at
         * index 4 and removes index 0, giving [B,C,D,A]; moveItem(0,3) inserts D at 0 and removes
         * index 4, giving [D,A,B,C]. Equal positions leave the list unchanged.
         */
        public void moveItem(int oldPosition, int newPosition) {
            if (appList != null) {
                AppInfo element = appList.get(newPosition);
                if (newPosition < oldPosition) {
                    appList.add(oldPosition + 1, element);
                    appList.remove(newPosition);
                } else {
                    appList.add(oldPosition, element);
                    appList.remove(newPosition + 1);
                }
            }

        }

        @Override
        public void notifyData() {
            notifyDataSetChanged();
            if (uidListener != null) {
                uidListener.onUidChanged(uid);
            }
        }

    }

    /**
     * Caches one cell's child views in the cell's tag so recycled cells skip findViewById.
     */
    private class ViewHolder {

        LinearLayout root;
        ImageView icon;
        TextView name;
        ImageView front;
        ImageView hint;
        ImageView edit;
        ImageView menu;
        /**
         * 预设到列表
         * **/

        boolean preToList;
    }


    /**
     * Outside edit mode touches behave as usual. In edit mode ACTION_DOWN is consumed without
     * reaching the children, so the cells' click and long-click listeners do not run while
     * reordering.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (AppState.editingUid != uid) {
            return super.dispatchTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (mainScroller != null) {
                    // touchingGrid is set only when a MainScroller has been found.
                    AppState.touchingGrid = true;
                }

                longPressing = true;
                downX = (int) event.getX();
                downY = (int) event.getY();
                downRawX = (int) event.getRawX();
                pressRawY = downRawY = (int) event.getRawY();
                downPosition = pointToPosition(downX, downY);
                logDebug("create bitmap " + isValidPosition(downPosition));
                // A press on empty space or an invalid position is consumed and starts nothing,
                // and later moves then see a null or stale drag view.
                if (downPosition == AdapterView.INVALID_POSITION || !isValidPosition(downPosition)) {
                    return true;
                }
                // The child index is the adapter position minus the first visible position; a
                // position without a child ends handling here.
                if ((dragItemView = getChildAt(downPosition - getFirstVisiblePosition())) == null) {
                    return true;
                }
                mainHandler.removeCallbacks(longPressRunnable);
                mainHandler.postDelayed(longPressRunnable, longPressDelay);
                itemWidth = dragItemView.getRight() - dragItemView.getLeft();
                itemHeight = dragItemView.getBottom() - dragItemView.getTop();
                grabOffsetX = downY - dragItemView.getTop();
                // These first offsets are replaced below when the icon view is found.
                grabOffsetY = downX - dragItemView.getLeft();

                if (mainScroller != null) {
                    downScrollBorder = screenHeight * 3 / 4;
                    upScrollBorder = screenHeight / 4;
                }

                ViewGroup item = (ViewGroup) dragItemView;
                View appImage = item.findViewById(R.id.item_app_icon);
                if (appImage != null) {
                    appImage.destroyDrawingCache();
                    appImage.setDrawingCacheEnabled(true);
                    appImage.buildDrawingCache();
                    appImage.getDrawingCache();
                    int[] imageLocation = new int[2];
                    appImage.getLocationOnScreen(imageLocation);
                    int[] dragLocation = new int[2];
                    dragItemView.getLocationOnScreen(dragLocation);
                    int offscreenYInIcon = imageLocation[1] - dragLocation[1];
                    int offscreenXInIcon = imageLocation[0] - dragLocation[0];
                    // The grab point is measured from the icon's top-left inside the cell plus 10%
                    // of the icon size. For example, downY 150, cell top 100, icon 20 below the
                    // cell top and icon height 100 give 150 - 100 - 20 + 10 = 40.
                    grabOffsetX = downY - dragItemView.getTop() - offscreenYInIcon + (int) (appImage.getHeight() * 0.1f);
                    grabOffsetY = downX - dragItemView.getLeft() - offscreenXInIcon + (int) (appImage.getWidth() * 0.1f);
                    // The bitmap is taken from the whole cell, not only the icon, and is refreshed
                    // only when the icon view is found.
                    dragBitmap = ViewBitmapUtil.createBitmap(dragItemView);
                    appImage.setDrawingCacheEnabled(false);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragItemView == null) {
                    return true;
                }

                int newX = (int) event.getX();
                int newY = (int) event.getY();

                // Leaving the pressed cell before the delay passes cancels the long press, so a
                // swipe does not start a drag.
                if (!isPointInView(dragItemView, newX, newY) && longPressing) {
                    mainHandler.removeCallbacks(longPressRunnable);
                    longPressing = false;
                }
                return onTouchEvent(event);
            }
            case MotionEvent.ACTION_UP: {
                if (mainScroller != null) {
                    AppState.touchingGrid = false;
                }
                // A tap (lifted in its cell before the long press) ends change position.
                if (longPressing && !dragging) {
                    context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
                }

                longPressing = false;
                mainHandler.removeCallbacks(longPressRunnable);
                // Both runnables are cancelled on release so neither a late long press nor
                // auto-scroll runs after the finger lifts.
                mainHandler.removeCallbacks(autoScrollRunnable);
                return onTouchEvent(event);
            }
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drag handling runs only after longPressRunnable has created the floating image;
        // otherwise GridView's own handling applies.
        if (dragging && dragImageView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE: {
                    if (dragItemView == null) {
                        return true;
                    }
                    // If edit mode is turned off mid-drag, the drag is ended right away and the
                    // current target is kept.
                    if (AppState.editingUid == -1) {
                        mainHandler.removeCallbacks(longPressRunnable);
                        mainHandler.removeCallbacks(autoScrollRunnable);
                        finishDrag();
                        return true;
                    }
                    moveX = (int) event.getX();
                    moveY = (int) event.getY();
                    moveRawX = (int) event.getRawX();
                    moveRawY = (int) event.getRawY();
                    // Moves of 2 pixels or less from the press point are ignored as jitter. The
                    // direction compares raw Y with the press point, so pressRawY 800 and moveRawY
                    // 820 give 1.
                    if (Math.abs(moveX - downX) > 2 || Math.abs(moveY - downY) > 2) {
                        // 1 scrolls down, -1 scrolls up
                        if (moveRawY - pressRawY > 0) {
                            scrollDirection = 1;
                        } else {
                            scrollDirection = -1;
                        }
                        moveDragImage();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    logDebug("ACTION_UP........" + dragItemView);
                    if (dragItemView == null) {
                        return true;
                    }
                    finishDrag();
                    // dragging is cleared only here, so the floating-image path stays active until
                    // a release that reaches this branch.
                    dragging = false;
                    break;
                }
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Runs on the main looper 100 ms after the press if not cancelled. It records the start
     * position in dragPosition, originPosition and targetPosition, vibrates for 50 ms, and hides
     * the pressed cell with alpha 0 so its space stays in the grid while the floating copy is
     * shown.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            dragging = true;
            dropDone = false;
            dragPosition = downPosition;
            originPosition = dragPosition;
            targetPosition = dragPosition;
            vibrator.vibrate(50);
            if (dragItemView != null && dragBitmap != null) {
                dragItemView.setVisibility(View.VISIBLE);
                dragItemView.setAlpha(0f);
                showDragImage(dragBitmap, downRawX, downRawY);
            }
        }
    };

    /**
     * While the finger stays past a border and is moving in that direction, this reposts itself
     * every 50 ms and scrolls 50 pixels per tick. Otherwise it stops posting. Each tick also
     * checks for reordering, because the cells move under a finger that is standing still.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            logDebug("moveRawY " + moveRawY + "  mUpScrollBorder " + upScrollBorder + "  mDownScrollBorder " + downScrollBorder + "  orientation  " + scrollDirection);
            int mScrollY = 0;
            if (moveRawY < upScrollBorder && scrollDirection == -1) {
                mScrollY = -50;
                mainHandler.removeCallbacks(autoScrollRunnable);
                mainHandler.postDelayed(autoScrollRunnable, 50);
            } else if (moveRawY > downScrollBorder && scrollDirection == 1) {
                mScrollY = 50;
                mainHandler.removeCallbacks(autoScrollRunnable);
                mainHandler.postDelayed(autoScrollRunnable, 50);
            } else {
                mainHandler.removeCallbacks(autoScrollRunnable);
            }
            if (mainScroller != null) {
                mainScroller.scrollBy(moveRawX, mScrollY);
                if (!animating) {
                    animateReorder(moveX, moveY);
                }
            }
        }
    };

    /**
     * The image is added at the raw press point minus the grab offsets and the status bar; for
     * example, raw X 500 with grabOffsetY 60 gives x 440. Because it is not focusable or
     * touchable, touch events keep arriving at the grid.
     */
    private void showDragImage(Bitmap bitmap, int x, int y) {
        logDebug("bitmap " + bitmap);
        dragParams = new WindowManager.LayoutParams();
        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.LEFT | Gravity.TOP;
        dragParams.x = x - grabOffsetY;
        dragParams.y = y - grabOffsetX - statusOffset;
        dragParams.width = itemWidth;
        dragParams.height = itemHeight;
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        dragImageView.setBackgroundResource(R.color.app_main_press_multiple);
        WindowManager.LayoutParams bgParams = new WindowManager.LayoutParams();
        bgParams.gravity = Gravity.CENTER;
        dragImageView.setLayoutParams(bgParams);
        windowManager.addView(dragImageView, dragParams);
    }

    /**
     * The null check and reset make repeated calls harmless, so finishDrag can call this even when
     * no image exists.
     */
    private void removeDragImage() {
        logDebug("removeDragImage  mDragImageView : " + dragImageView);
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * Must run only while dragImageView exists, which onTouchEvent ensures by checking it first.
     */
    private void moveDragImage() {
        dragParams.x = moveRawX - grabOffsetY;
        dragParams.y = moveRawY - grabOffsetX - statusOffset;
        windowManager.updateViewLayout(dragImageView, dragParams);
        if (!animating) {
            animateReorder(moveX, moveY);
        }
        mainHandler.post(autoScrollRunnable);
    }

    /**
     * Shifts each cell between the drag position (exclusive) and the touched cell (inclusive) by
     * one cell toward the drag origin, in RELATIVE_TO_SELF units where 1 means one cell width or
     * height. Forward drags move cells left, and a cell at a row start moves up one row and two
     * cells right. Backward drags do the mirror image. The list is changed only when the target
     * cell's animation ends.
     */
    private void animateReorder(int touchX, int touchY) {
        int firstTouchPos = pointToPosition(touchX, touchY);
        if (firstTouchPos != dragPosition && firstTouchPos != AdapterView.INVALID_POSITION && isValidPosition(firstTouchPos)) {
            final int firstDragPos = dragPosition;
            targetPosition = firstTouchPos;
            final View targetChild = getChildAt(firstTouchPos - getFirstVisiblePosition());
            final View dragChild = getChildAt(firstDragPos - getFirstVisiblePosition());
            // Example with 4 columns: dragging from 2 to 5 gives 3. Position 3 shifts left,
            // position 4 (a row start) shifts up and right, and position 5 shifts left.
            int effectCount = targetPosition - firstDragPos;
            logDebug("effectCount:" + effectCount);
            if (effectCount == 0) {
                return;
            }
            // Both values always equal 1, so shifts are measured in whole cells of each view's own
            // size.
            float deltaX = (float) itemWidth / (float) itemWidth;
            float deltaY = (float) itemHeight / (float) itemHeight;
            float deltaYD = 0f;
            float deltaXC = 1f;
            for (int i = 1; i <= Math.abs(effectCount); i++) {
                float deltaXA;
                float deltaYB;
                int offset;
                if (effectCount > 0) {
                    int newPos = firstDragPos + i;
                    //同行
                    if (newPos / columnCount == firstDragPos / columnCount) {
                        deltaXA = -deltaX;
                        deltaYB = 0f;
                        if (deltaYD == 0f) {
                            deltaXC = deltaX;
                        }
                    }
                    //移动到下一行开始的位置
                    else if (newPos % columnCount == 0) {
                        deltaYB = -deltaY;
                        deltaXA = 2f * deltaX;
                        deltaYD = deltaY;
                        deltaXC = 0f;
                    } else {
                        deltaXA = -deltaX;
                        deltaYB = 0f;
                        if (deltaYD == 0f) {
                            deltaXC = deltaX;
                        }
                    }
                    // For a move of exactly two cells, the tail shift for the dragged cell is
                    // replaced with one row down and one cell left; the backward branch below does
                    // the mirror.
                    if (i == 2 && effectCount == i) {
                        deltaYD = deltaY;
                        deltaXC = -1f;
                    }
                    offset = i;
                } else {
                    offset = -i;
                    int newPos = firstDragPos + offset;
                    //移动到上一行末尾
                    if (firstDragPos / columnCount != newPos / columnCount && (newPos + 1) % columnCount == 0) {
                        deltaYD = -deltaY;
                        deltaXA = -2f * deltaX;
                        deltaYB = deltaY;
                        deltaXC = 0f;
                    } else if (deltaYD != 0f) {
                        deltaXA = deltaX;
                        deltaYB = 0f;
                    } else {
                        deltaXC = -deltaX;
                        deltaXA = deltaX;
                        deltaYB = 0f;
                        deltaYD = 0f;
                    }
                    if (offset == -2 && effectCount == offset) {
                        deltaYD = -deltaY;
                        deltaXC = 1f;
                    }
                }
                final int currentAnimatePosition = firstDragPos + offset;
                final ViewGroup chooseItem = (ViewGroup) getChildAt(currentAnimatePosition - getFirstVisiblePosition());
                final ViewGroup dragItem = (ViewGroup) getChildAt(firstDragPos - getFirstVisiblePosition());
                final Animation animA = createShiftAnimation(deltaXA, deltaYB);
                chooseItem.startAnimation(animA);
                // The loop reaches the target on its last pass, so the animation tag and tail
                // animation are set only once per reorder.
                if (currentAnimatePosition == targetPosition) {
                    animationTag = chooseItem.getAnimation().toString();
                    tailAnimation = createShiftAnimation(deltaXC, deltaYD);
                }
                animA.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        chooseItem.clearAnimation();
                        // Only the target cell's animation matches the tag, so the list move, the
                        // state reset and the rebind happen once. Until then the cells stay in
                        // place because fillAfter keeps them shifted.
                        if (animation.toString().equalsIgnoreCase(animationTag)) {
                            dragItem.clearAnimation();
                            logDebug("tempPosition  " + targetPosition + "  mDragPosition  " + firstDragPos);
                            // The dragged entry moves to the target index in the list, which
                            // becomes the new drag position for the next reorder.
                            adapter.moveItem(targetPosition, firstDragPos);
                            dragPosition = targetPosition;
                            animating = false;
                            dragChild.setVisibility(VISIBLE);
                            dragChild.setAlpha(1f);

                            // After rebinding, the target cell shows the dragged item, so it is
                            // hidden while dragging continues; once finishDrag has run it stays
                            // visible.
                            if (!dropDone) {
                                targetChild.setAlpha(0f);
                            }

                            for (int i = 0; i < getChildCount(); i++) {
                                View child = getChildAt(i);
                                if (child != null) {
                                    child.clearAnimation();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // animating blocks new reorders until the target animation ends. It is set
                        // here rather than when the animation is posted.
                        animating = true;
                        if (animation.toString().equalsIgnoreCase(animationTag) && tailAnimation != null) {
                            tailAnimation.setAnimationListener(this);
                            dragItem.startAnimation(tailAnimation);
                        }
                    }
                });
            }

        }
    }

    /**
     * Because fillAfter is true, the view stays at the shifted spot after the 300 ms until
     * clearAnimation is called.
     */
    public Animation createShiftAnimation(float deltaX, float deltaY) {
        final TranslateAnimation mShiftAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, deltaX, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, deltaY);
        mShiftAnim.setFillAfter(true);
        mShiftAnim.setDuration(300);
        return mShiftAnim;
    }

    /**
     * Restores the cell at the target position and sets dropDone so a late animation end does not
     * hide it again. It then removes the floating image and clears dragItemView, so further moves
     * are ignored until the next press.
     */
    private void finishDrag() {
        View globalChoose = getChildAt(targetPosition - getFirstVisiblePosition());
        if (globalChoose != null) {
            globalChoose.setVisibility(View.VISIBLE);
            globalChoose.setAlpha(1f);
            dropDone = true;
        }
        removeDragImage();

        logDebug("tempPosition " + targetPosition + " mDragPosition " + dragPosition + "  mFirstPosition " + originPosition + " uid: " + uid);

        // The saved order is only updated when the item ended up at a different valid position
        // than where the drag began; either way the refresh ends change position.
        if (targetPosition != originPosition && targetPosition != AdapterView.INVALID_POSITION && isValidPosition(targetPosition)) {
            InitialData db = InitialData.getInstance(context);
            db.updatePosition(originPosition, targetPosition, uid);
        } else {
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
        }
        dragItemView = null;
    }

    /**
     * True only when both the list and the adapter exist and 0 <= pos <= size - 1; with 5 items, 4
     * passes while 5 and -1 fail.
     */
    private boolean isValidPosition(int pos) {
        boolean canCheck = false;
        if (appList != null && adapter != null) {
            int flag = 0;
            if (pos >= 0) flag++;
            if (pos <= appList.size() - 1) flag++;
            if (flag == 2) {
                canCheck = true;
                logDebug("check  " + flag);
            }
        }
        return canCheck;
    }

    /**
     * Checks the point against the view's left-to-right and top-to-bottom span, edges included, in
     * the grid's own coordinates, the same space as MotionEvent.getX and getY here.
     */
    private boolean isPointInView(View view, int x, int y) {
        int leftMargin = view.getLeft();
        int rightMargin = view.getTop();
        int topMargin = leftMargin + view.getWidth();
        int bottomMargin = rightMargin + view.getHeight();
        return x >= leftMargin && x <= topMargin && y >= rightMargin && y <= bottomMargin;
    }

    private void logDebug(String msg) {
        if (debugEnabled)
            Log.d("MyGridView", " MSG:  " + msg);
    }

    /**
     * Scans the whole list without stopping, so with duplicates at indexes 1 and 3 it returns 3;
     * it returns -1 for a null or empty list or when nothing matches.
     */
    public int getAppIndex(String packageName, int uid) {
        int appIndex = -1;
        if (appList != null && !appList.isEmpty()) {
           for (int i = 0; i < appList.size(); i++) {
               AppInfo appInfo = appList.get(i);
               if (TextUtils.equals(appInfo.getAppPackageName(), packageName) && (uid == appInfo.getUid())) {
                   appIndex = i;
               }
           }
        }
        Log.d(TAG, "getAppIndexFromList: appIndex=" + appIndex);
        return appIndex;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AppGridView.this.applyConfiguration(newConfig);
    }

    /**
     * Screen size is recomputed as dp times densityDpi / 160; for example, 360dp at 480dpi gives
     * 360 × 3.0 = 1080 pixels. Setting the adapter again discards recycled cells, so getView
     * inflates new ones sized from the new width.
     */
    private void applyConfiguration(Configuration newConfig) {
        try {
            statusOffset = DensityUtil.getStatusBarHeight(context);
            float density = newConfig.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
            screenHeight = (int) (newConfig.screenHeightDp * density);
            screenWidth = (int) (newConfig.screenWidthDp * density);
        } catch (Exception e1) {
            logDebug("e" + e1);
        }
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

}
