/*
 * Binds a GridView whose positions are built from several sources: an optional leading privacy
 * tile, the added apps in mAppList, the static recommNum list, activityIconList, the offLineDataCc
 * and offLineData ad lists, and trailing luck, add and share tiles. getCount adds up the sections.
 * getItemViewType and getItemViewStartIndexByType turn a position into a section and an offset.
 * getView reuses or inflates a holder for each type and passes it to that section's bind method.
 * Handlers set while binding start apps through mStartupManager, show dialogs, send broadcasts and
 * post work to mHandler on the main looper. reInit, which the constructor calls, must run before
 * any binding.
 */
package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.app.alone.AloneManager;
import com.android.app.cloud.AccountUnblockDialog;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.dialog.ItemListDialog;
import com.android.app.manager.AITD;
import com.android.app.mirror.MirrorLauncher;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.BasePermissionUtil;
import com.galtenor.kxqp.util.DataFileUtil;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.IconUrlUtil;
import com.galtenor.kxqp.util.ResIdUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThemeUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ViewBgUtil;
import com.galtenor.kxqp.yingyongbao.ui.download.DownloadPath;
import com.elnovan.wxdk.AdInfo;
import com.elnovan.wxdk.AppDetails;
import com.elnovan.wxdk.AppState;
import com.elnovan.wxdk.BackgroundUtil;
import com.elnovan.wxdk.DownloadCache;
import com.elnovan.wxdk.DownloadReporter;
import com.elnovan.wxdk.DownloadSender;
import com.elnovan.wxdk.DownloadTask;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.LaunchRuleManager;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ReportSender;
import com.elnovan.wxdk.app.platforms.ASM;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.common.cloud.CloudUtil;
import com.elnovan.wxdk.pay.alipay.PU;
import com.elnovan.wxdk.settings.banner.AdManager;
import com.elnovan.wxdk.ad.banner.BitmapUtil;
import com.elnovan.wxdk.settings.banner.LaunchAnimator;
import com.elnovan.wxdk.ad.banner.MemberActivity;
import com.elnovan.wxdk.ad.banner.ShareUtil2;
import com.elnovan.wxdk.ad.banner.ShortcutAnimator;
import com.elnovan.wxdk.statistic.StatisticUtil;
import com.elnovan.wxdk.ui.MainActivity;
import com.elnovan.wxdk.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 独立分身中快捷方式的Adapter
 */
public class AppShortcutGridAdapter extends BaseShortcutAdapter {
    /**
     * Game id compared with an activity icon's getGameId in the click handler of
     * getActivityIconView; a match only records the click and hides the hint point and the
     * superscript text, with no navigation.
     */
    public static final String ICON_XIAOMAN = "10042";
    /**
     * View type for the leading privacy tile, returned only for position 0 when needAddPriv is
     * set.
     */
    private static final int TYPE_SECRET = 6;
    /**
     * String type codes compared with AppInfo.getType() of activity-icon entries in
     * getActivityIconView, clickToDownload and the delete handlers; they are compared with equals,
     * so the exact text matters, not a numeric value.
     */
    public static final String TYPE_DATA_YINGYONGBAO = "6";
    public static final String TYPE_ACTIVITY_NEW_YEAR = "3";
    public static final String TYPE_ACTIVITY_WA = "4";
    public static final String TYPE_ACTIVITY_RECOMMEND = "2";
    public static final String TYPE_ACTIVITY_ACTIVITY = "0";
    public static final String TYPE_ACTIVITY_NOTIFICATION = "1";
    public static final String TYPE_ZHI = "8";
    public static final String TYPE_TAOBAO = "9";
    public static final String TYPE_AD_AWARD = "10";
    public static final String TYPE_DATA_ALI = "11";
    public static final String TYPE_DATA_MOVE_NEW = "5";
    public static final String TYPE_READ_ENCOURAGE = "7";
    /**
     * Groups the activity and data type codes into one array; code that checks membership against
     * it must keep it in step with the constants above.
     */
    public static final String[] ACTIVITY_ICONS = {TYPE_ACTIVITY_ACTIVITY, TYPE_ACTIVITY_NOTIFICATION,
            TYPE_ACTIVITY_RECOMMEND, TYPE_ACTIVITY_NEW_YEAR, TYPE_ACTIVITY_WA, TYPE_DATA_MOVE_NEW,
            TYPE_DATA_YINGYONGBAO, TYPE_DATA_ALI};

    public static final String TAG = "AppShortcutGridAdapter";
    /**
     * View-type codes from getItemViewType. Grid order does not follow their numeric values: it
     * runs privacy, used apps, recommendations, activity icons, Cc ads, offline ads, luck, add,
     * then share, as getItemViewStartIndexByType spells out.
     */
    private static final int RECOMM_TYPR = 1;

    /**
     * Public because callers outside the adapter compare it with getItemViewType results for the
     * added-app tiles.
     */
    public static final int USE_TYPR = 0;

    private static final int ADVCC_TYPR = 7;
    private static final int ADV_TYPR = 2;
    private static final int LUCK_TYPR = 3;

    private static final int ADD_TYPR = 4;

    private static final int SHARE_TYPR = 5;

    /**
     * What codes for mHandler. They share one switch with the MSG_* values below, so every value
     * must stay distinct from all the others.
     */
    private static final int ANIM_CALLBACK = 3;

    /**
     * Posted by lastUseItemAnimation; the handler animates the tile that getUseView stored in
     * mLastUserView.
     */
    private static final int LAST_USE_ANIM = 4;

    private static final int TYPE_ACTIVITY_ICON = 8;
    /**
     * Finishes the host Activity; mContext must be an Activity when this message is handled,
     * because the handler casts it.
     */
    private static final int MSG_FINISH = 0;

    private static final int MSG_CANCEL_UPLOAD_DIALOG = 1;

    private static final int REMOVE_ALL_VIEW = 2;
    /**
     * Sent by setInstallingLastUseItem; the handler starts the last element of mAppList.
     */
    private static final int MSG_START_LAST_APP = 5;
    private static final int MSG_STOP_LAUNCHING_ANIM = 6;
    /**
     * Carries an AppInfo in obj; the handler deletes the DataFileUtil file from the app data dir,
     * then starts the game.
     */
    private static final int MSG_DELAY_START = 7;
    private static final int MSG_DELAY_ADD = 8;
    /**
     * Posted 500 ms after a preToList tap so that ShortcutAnimator.start runs after prepare has
     * captured the tile views.
     */
    private static final int MSG_DELAY_START_ANIMATION = 9;
    private static final int MSG_SHOW_IMPORT_DIALOG = 10;
    private static final int MSG_SHOW_DIALOG_PLUGIN_NEEDED = 13;
    private static final int MSG_PRE_START_OVER = 14;
    private static final int MSG_PRE_START = 15;
    private static final int MSG_DISMISS_AD = 16;
    private static final int MSG_DISMISS_AD_AND_LAUNCH_ANIM = 17;
    private static final int MSG_OFFLINE_AD_INSTALL = 20;
    private static final int REMOVE_OFFLINE_VIEW = 22;
    private static final int MSG_STOP_OFFLINE_ANIM = 66;
    /**
     * Set by reInit and replaced each time it runs; several handlers cast it to Activity,
     * MainActivity or FragmentActivity, so the adapter expects an activity context.
     */
    protected Context mContext;
    private String packageName;
    /**
     * Starts at 38 but the constructor overwrites it with 40 dp converted to pixels.
     */
    private int dr_size = 38;
    /**
     * Raw List of AppInfo, cast on every read. Its order is the grid order of the added-app
     * section, shifted by one when needAddPriv adds the privacy tile.
     */
    private List mAppList = new ArrayList<>();
    /**
     * Holds whatever setOffLineData kept after filtering; getAdvView indexes it by the rotated
     * ordernum that getView computes.
     */
    private List<AppInfo> offLineData;
    private List<AppInfo> offLineDataCc;
    /**
     * Static, so every adapter instance and getCount share one recommendation list; getRecomView
     * removes entries from it in place when the user deletes one.
     */
    public static List<AppDetails> recommNum;
    public final boolean DEBUG = false;
    /**
     * Rebuilt by addList on each call and keyed by package name; when two reports share a package,
     * the later one replaces the earlier.
     */
    private Map<String, AppDetails> mGameDetailMap = new HashMap<>();
    /**
     * Timestamps of the previous and latest tap, shared by the privacy, add, ad, luck,
     * recommendation and activity-icon tiles, so a tap on one tile can be swallowed by a recent
     * tap on another.
     */
    private long[] antiDoubleClick;
    private boolean isShowDelete = false;
    public static final int LIST_TYPE_DOWNLOADED = 0;
    public static final int LIST_TYPE_RECOMMENDED = 1;
    public static final String DELE_ACTION = ".action.dele";
    public BroadcastReceiver receiver;
    /**
     * Defaults to the downloaded list; setListType and getListType store and return it without
     * changing what getCount counts.
     */
    private int mListType = LIST_TYPE_DOWNLOADED;
    private ASM mStartupManager;

    /**
     * Reset to -1 when getAdvView binds ordernum 0, and incremented for each adt "1" entry bound
     * after that.
     */
    private int iconAdIdnex = -1;
    private NativeListAvd nativeListAd;
    private NativeListAvd nativeListAdCc;
    private boolean isFirstEnter = true;
    public static String sInstallPackageName;
    public CircleProgressView cpView;
    /**
     * Parallel to offLineDataCc: getAdvCcView takes the element with the same ordernum, so both
     * lists must have the same order and length.
     */
    private List<NativeListAvd> nativeListAdCcList;

    /**
     * Owned by the adapter; setActivityIconList copies into it, and the delete handlers remove
     * from it directly.
     */
    private List<AppInfo> activityIconList = new ArrayList<>();
    public boolean isVIP = false;
    /**
     * Number of tiles per row. Every tile is inflated as a square of screenWidth / column pixels,
     * e.g. 1080 / 4 = 270 px.
     */
    private int column = 4;
    private List<AdInfo> adInfos;
    private AdManager adManagerOfApp;
    private boolean adTimeIsOk;
    private boolean insertTimeIsOk;
    private boolean timeIsOk;
    boolean hasClicked;
    private IconAnimation iconAnimation;
    private DataChangeListener mDataListener;
    private Dialog mImportDialog;
    /**
     * Captured by getUseView during binding and consumed once by LAST_USE_ANIM, which clears it
     * after starting the animation.
     */
    private View mLastUserView;
    private ProgressDialog mPd;
    /**
     * Dismissal timer of the current launch animation; it is kept so that LaunchAnimationForApp
     * can cancel the previous timer before scheduling a new one.
     */
    private Runnable mRemoveAniRunnable;
    public String mUninstallPackageName;
    private Dialog mShareDialog = null;
    private Dialog mAboutDialog = null;
    private int screenWidth;
    private int screenHeight;

    public static final int SHORTCUT_OP_ADD = 1;
    public static final int SHORTCUT_OP_REMOVE = 2;
    public static final int SHORTCUT_OP_UPDATE = 3;
    public static final boolean ENABLE_DEFAULT_SHOW_APPS = false;
    /**
     * Static set of image URLs that downImg is fetching right now, shared across instances and
     * read only inside synchronized blocks, so at most one thread downloads a given URL at a time.
     */
    private static final HashSet<String> mDownImagMap = new HashSet<String>();
    /**
     * Static popup; reInit sets it to null and dismissPopWindow dismisses it and clears it.
     */
    public static PopupWindow mPopupWindow = null;
    /**
     * When equal to 1, deletabaleItemCount reads the components string from the extractInfo
     * preferences and does not count packages found in it.
     */
    public static int mInApk = -1;
    public static boolean isClicked = false;

    /**
     * Creation time that sets the 800 ms window during which getView uses mCacheViewList and
     * mCacheTypeList.
     */
    private long mCreatedTime = 0;

    /**
     * Height of the add tile, measured once on its first bind; -1 means not measured yet.
     */
    private int viewHeght = -1;

    /**
     * Parallel per-position caches of the view returned and its type, filled only during the 800
     * ms window after creation and cleared on the first getView call after it.
     */
    private List<View> mCacheViewList = new ArrayList<View>();
    private List<Integer> mCacheTypeList = new ArrayList<Integer>();

    /**
     * Set by onDestroy; stopRecAnim reads it to decide whether the animation callback should
     * request a recommendation refresh.
     */
    private boolean mDestroyed = false;

    /**
     * Section switches: getCount, getItemViewType and getItemViewStartIndexByType add a section
     * only when its flag is set (needRecomm and needActivityIcon act through checkList).
     */
    public boolean needAddPriv = false;
    public boolean needRecomm = true;
    public boolean needAddPlus = false;
    public boolean needAddShare = false;
    public boolean needTryLuck = false;
    public boolean needAdv = true;
    public boolean needActivityIcon = false;
    public boolean needBdAd = false;

    public boolean isloadShardJar = false;

    /**
     * In private mode, long press enters delete state instead of showing the popup, taps launch
     * without ClickInterceptor, and delete state shows the delete badge on used tiles.
     */
    public boolean isPrivate = false;
    /**
     * Delete (jiggle) state. Most tile taps leave it and tell a BottomBarListener host through
     * onDeleteStateChanged(false) instead of doing their usual action.
     */
    public boolean isDeleState = false;
    public boolean mInstallingLastUseItem = false;
    public int splashPostion = 2;
    /**
     * Apps waiting to install; when it is non-empty, getUseView marks the tile matching its first
     * entry for the last-use animation and taps pass even while ClickGuard blocks.
     */
    public List<AppInfo> waitAppList = new ArrayList<>();

    /**
     * Halves the value until it is at most 200 by recursing on itself. Example: 900 -> 450 -> 225
     * -> 112 (long division drops the .5). Values of 200 or less, including negative ones, come
     * back unchanged.
     */
    private long getDiffTime(long diffTime) {
        if (diffTime > 200) {
            diffTime = diffTime / 2;
        }
        if (diffTime > 200) {
            return getDiffTime(diffTime);
        }
        return diffTime;
    }

    public int getAppIndexFromList(String pkg, int userId) {
        // Scans the whole list without breaking, so when several entries match, the index of the
        // last one is returned; -1 means no match or an empty list. The result indexes mAppList,
        // not the grid, which is one higher when the privacy tile is shown.
        int appIndex = -1;
        if (mAppList != null && !mAppList.isEmpty()) {
            for (int i = 0; i < mAppList.size(); i++) {
                AppInfo info = (AppInfo) mAppList.get(i);

                if (TextUtils.equals(info.getAppPackageName(), pkg) && userId == info.getUid()) {
                    appIndex = i;
                }
            }
        }

        Log.d(TAG, "getAppIndexFromList: appIndex=" + appIndex);
        return appIndex;
    }

    public void updateSize(Configuration newConfig) {
        // Converts dp to pixels with densityDpi / 160. Example: 411 dp wide at 420 dpi gives
        // density 2.625 and a screenWidth of 1078 px after truncation. Tiles inflated after this
        // call use the new width.
        float density = (newConfig.densityDpi / 160.0f);
        screenHeight = (int) (newConfig.screenHeightDp * density);
        screenWidth = (int) (newConfig.screenWidthDp * density);
    }

    public void setNativeListAd(NativeListAvd nativeListAd) {
        this.nativeListAd = nativeListAd;
    }

    public void setNativeListAdCc(NativeListAvd nativeListAdCc) {
        this.nativeListAdCc = nativeListAdCc;
    }

    public void setNativeListAdCcList(List<NativeListAvd> list) {
        this.nativeListAdCcList = list;
    }

    public List<NativeListAvd> getNativeListAdCcList() {
        return this.nativeListAdCcList;
    }

    public void setOffLineData(List<AppInfo> offLineData) {
        // isNew becomes true when any entry has tm "new"; it then decides both whether the list
        // survives and whether older entries are dropped below.
        boolean isNew = false;
        if (offLineData != null && offLineData.size() > 0) {
            for (int i = 0; i < offLineData.size(); i++) {
                if (TextUtils.equals("new", offLineData.get(i).getTm())) {
                    isNew = true;
                }

            }
        }

        // VIP users, privacy mode, and users that ShareUtil2.isOldMan rejects while no entry is
        // new all get an empty list. The parameter is replaced by a new ArrayList, so the caller's
        // list itself is left untouched.
        if (PU.isVip(mContext) || ActivityCheck.isPrivacyMode(mContext) || (!ShareUtil2.isOldMan(mContext) && !isNew)) {
            offLineData = new ArrayList<>();
        } else {
            // Removes ads whose package the user deleted less than 24 hours ago; the deletion time
            // is read from the deleRomm preferences under the package name plus "_time".
            String[] delePkgName = DeletedAppUtil.getDeletedPackages(mContext);
            if (delePkgName != null && delePkgName.length > 0) {
                SharedPreferences sp = mContext.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
                for (Iterator<AppInfo> iterator = offLineData.iterator(); iterator.hasNext(); ) {
                    AppInfo appInfo = iterator.next();
                    boolean remove = false;
                    for (int i = 0; i < delePkgName.length; i++) {
                        long time = sp.getLong(appInfo.getAppPackageName() + "_time", 0);
                        // Example: an ad deleted 3 hours ago matches and is removed; one deleted
                        // 30 hours ago falls to the next branch, which only drops the package from
                        // the DeletedAppUtil record, so the ad stays and shows again.
                        if (delePkgName[i].equals(appInfo.getAppPackageName()) && Math.abs(System.currentTimeMillis() - time) < 24 * 60 * 60 * 1000) {
                            remove = true;
                            break;
                        } else if (delePkgName[i].equals(appInfo.getAppPackageName())) {
                            DeletedAppUtil.removeDeleted(appInfo.getAppPackageName(), mContext);
                        }
                    }
                    if (remove) {
                        iterator.remove();
                    }
                }
            }
            // Users that isOldMan rejects, when new entries exist, see only the entries marked
            // "new"; all others are removed in place.
            if (!ShareUtil2.isOldMan(mContext) && isNew && offLineData != null && offLineData.size() > 0) {
                for (Iterator<AppInfo> iterator = offLineData.iterator(); iterator.hasNext(); ) {
                    AppInfo appInfo = iterator.next();
                    if (!TextUtils.equals("new", appInfo.getTm())) {
                        iterator.remove();
                    }
                }
            }
        }

        this.offLineData = offLineData;
    }

    public List<AppInfo> getOffLineData() {
        return this.offLineData;
    }

    public void setOffLineDataCc(List<AppInfo> offLineDataCc) {
        // Clears the caller's list in place, not a copy, when ads are hidden or privacy mode is
        // on, so anyone else holding the same list also sees it empty.
        if (offLineDataCc != null) {
            //隐私模式下不显示广告
            if (ActivityCheck.isHideAd(mContext) || ActivityCheck.isPrivacyMode(mContext)) {
                offLineDataCc.clear();
            }
        }
        this.offLineDataCc = offLineDataCc;
    }

    public List<AppInfo> getOffLineDataCc() {
        //隐私模式下不显示广告
        if (offLineDataCc != null) {
            if (ActivityCheck.isHideAd(mContext) || ActivityCheck.isPrivacyMode(mContext)) {
                offLineDataCc.clear();
            }
        }
        return offLineDataCc;
    }

    public void setActivityIconList(List<AppInfo> list) {
        // Copies the elements rather than keeping the caller's list; a null argument makes addAll
        // throw.
        activityIconList.clear();
        activityIconList.addAll(list);
    }

    public List<AppInfo> getActivityIconList() {
        return activityIconList;
    }


    public void refreshList(int from, int to) {
        // Moves one added app after a drag. Both arguments are grid positions and are first
        // shifted down by one when the privacy tile occupies position 0.
        if (mAppList != null) {
            int off = 0;
            if (needAddPriv) {
                off = 1;
            }
            from -= off;
            to -= off;
            // The element at `to` is the one that moves, and it ends up at index `from`. Example
            // with [A,B,C,D], from 1 and to 3: D is inserted at 1 giving [A,D,B,C,D], then index 4
            // is removed, leaving [A,D,B,C].
            AppInfo fromInfo = (AppInfo) mAppList.get(to);
            // Moving towards the end: from 3 and to 1 on [A,B,C,D] inserts B at 4 giving
            // [A,B,C,D,B], then removes index 1, leaving [A,C,D,B] with B at index 3.
            if (to < from) {
                mAppList.add(from + 1, fromInfo);
                mAppList.remove(to);
            } else {
                mAppList.add(from, fromInfo);
                mAppList.remove(to + 1);
            }
        }
    }

    public void setadInfos(List<AdInfo> adInfos) {
        this.adInfos = adInfos;
    }

    public IconAnimation getIconAnimation() {
        if (iconAnimation != null) {
            return iconAnimation;
        }
        return null;
    }

    public void reInit(Context context) {
        // Rebinds everything that depends on the context: a new IconAnimation, the four preference
        // files, the broadcast receiver, the popup helper and the ASM instance. The constructor
        // calls it, and the host can call it again with a new context.
        this.mContext = context;
        iconAnimation = new IconAnimation(mContext, this);
        spLock = this.mContext.getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        spSetDele = this.mContext.getSharedPreferences("deleRomm", Context.MODE_PRIVATE);
        spOffLineAd = this.mContext.getSharedPreferences("offLineClick", Context.MODE_PRIVATE);
        spOffLineAdCc = this.mContext.getSharedPreferences(OFFLINECLICKCC_FILE_NAME, Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        // Listens for the package-prefixed delete and uninstall actions; the receiver must already
        // exist, which is why the constructor builds it before calling reInit.
        intentFilter.addAction(this.mContext.getPackageName() + DELE_ACTION);
        intentFilter.addAction(this.mContext.getPackageName() + ".action.uninstall");
        this.mContext.registerReceiver(this.receiver, intentFilter);
        // Drops the static popup reference, so dismissPopWindow on any instance no longer sees a
        // popup shown before this call.
        mPopupWindow = null;
        this.mCustomPopupWindow = new CustomPopupWindow();
        mStartupManager = new ASM(mContext);
    }

    public AppShortcutGridAdapter(Context context) {
        // Receiver created before reInit because reInit registers it. The delete action leaves
        // delete state and redraws; the uninstall action removes the given package and uid
        // (default 0) from ReportSender.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ((mContext.getPackageName() + DELE_ACTION).equals(intent.getAction())) {
                    isDeleState = false;
                    if (mContext instanceof BottomBarListener) {
                        ((BottomBarListener) mContext).onDeleteStateChanged(false);
                    }
                    notifyDataSetChanged();
                } else if ((mContext.getPackageName() + ".action.uninstall").equals(intent.getAction())) {
                    ReportSender.getInstance().remove(intent.getStringExtra("pkg"), intent.getIntExtra("uid", 0));
                }
            }
        };
        // Both debounce arrays start at zero, so the first tap after creation is compared with
        // time 0 and always passes.
        this.antiDoubleClick = new long[2];
        this.useViewDoubleClick = new long[2];
        reInit(context);
        packageName = mContext.getPackageName();
        this.dr_size = DensityUtil.dip2px(mContext, 40.0f);
        // DensityUtil.getScreenSize returns a "width,height" string; "1080,2340" gives a
        // screenWidth of 1080 and a screenHeight of 2340. updateSize can replace these later.
        this.screenWidth = Integer.parseInt(DensityUtil.getScreenSize(mContext).split(",")[0]);
        this.screenHeight = Integer.parseInt(DensityUtil.getScreenSize(mContext).split(",")[1]);
        Log.d(TAG, "screen:" + screenWidth + " X " + screenHeight);
        // Starts the 800 ms view-cache window that getView checks.
        mCreatedTime = System.currentTimeMillis();
    }


    @Override
    public void uninstallApp(AppInfo info) {
        // A new dialog each time, given the added-app list and offLineData so it can update
        // whichever list holds the item.
        UninstallDialog uninstallDialog = new UninstallDialog();
        uninstallDialog.init(mContext, this, getAppInfoList(), offLineData);
        uninstallDialog.show(info);
    }

    public void uninstallAppCc(AppInfo info) {
        // Same as uninstallApp but bound to offLineDataCc, so removing a Cc ad edits that list.
        UninstallDialog mUninstallCcDialog = new UninstallDialog();
        mUninstallCcDialog.init(mContext, this, getAppInfoList(), offLineDataCc);
        mUninstallCcDialog.show(info);
    }

    public void uninstallIconLink(AppInfo info) {
        // Used for adt "3" link icons; it shares offLineData with uninstallApp.
        UninstallDialog mUninstallCcDialog = new UninstallDialog();
        mUninstallCcDialog.init(mContext, this, getAppInfoList(), offLineData);
        mUninstallCcDialog.show(info);
    }

    /**
     * Bound to the main looper, so every message and posted runnable runs on the UI thread
     * whatever thread sent it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH:
                    Activity uad = (Activity) mContext;
                    if (mContext != null) {
                        uad.finish();
                    }

                    break;
                case ANIM_CALLBACK:
                    // arg1 0 means success: the result becomes 1 and, when arg2 is 1, a refresh
                    // broadcast asks for new recommendations; any other arg1 gives result -1.
                    if (iconAnimation != null) {
                        iconAnimation.finishRecAnim();
                        int type = msg.arg1;
                        final String pkg = (String) msg.obj;
                        if (type == 0) {
                            iconAnimation.setResult(1);
                            if (msg.arg2 == 1 && mContext != null) {
                                Intent intent = new Intent(mContext.getPackageName() + ReportSender.ACTION_SUFFIX);
                                intent.putExtra("type", ReportSender.TYPE_REFRESH);
                                intent.putExtra("refreshRecomm", true);
                                mContext.sendBroadcast(intent);
                            }
                        } else {
                            iconAnimation.setResult(-1);
                        }
                        iconAnimation.end();

                        // Half a second after the animation ends, the package in msg.obj is
                        // launched through toStart, unless AppInstallChecker reports it as
                        // installed, in which case nothing happens.
                        AppShortcutGridAdapter.this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AppInstallChecker.isInstalled(mContext, pkg)) {
                                    return;
                                }
                                toStart(pkg);
                            }
                        }, 500);
                    }

                    break;
                case LAST_USE_ANIM:
                    // Runs once for the tile saved by getUseView; it shows the tm7 hint, hides the
                    // front overlay, and clears mLastUserView only when an IconAnimation exists to
                    // run.
                    if (mLastUserView != null) {
                        UseViewHolder holder = (UseViewHolder) mLastUserView.getTag();
                        ImageView hintImg = holder.hintPointUse;
                        hintImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tm7));
                        hintImg.setVisibility(View.VISIBLE);
                        holder.itemFront.setVisibility(View.GONE);
                        if (iconAnimation != null) {
                            iconAnimation.startLastUseAnim(mLastUserView, hintImg, holder.name, holder.itemFront);
                            mLastUserView = null;
                        }
                    }
                    break;

                case MSG_CANCEL_UPLOAD_DIALOG:
                    cancelUploadProgress();
                    break;

                case MSG_START_LAST_APP:
                    // Requires a non-empty mAppList because it reads index size - 1; the element
                    // is started through startApp.
                    AppInfo lastAppInfo = (AppInfo) mAppList.get(mAppList.size() - 1);
                    if (lastAppInfo != null) {
                        startApp(lastAppInfo);
                    }
                    break;
                case MSG_DELAY_START:
                    File file;
                    try {
                        // The data file is deleted before launch; a failed delete is ignored so
                        // that the launch still goes ahead.
                        file = new File(mContext.getApplicationInfo().dataDir + "/" + DataFileUtil.getInstance().getFileName());
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        // 删除失败不影响启动
                    }

                    AppInfo appInfo = (AppInfo) msg.obj;
                    if (null != appInfo) {
                        // Decides whether to start the 64-bit path by inspecting the APK at the
                        // entry's path.
                        boolean is64Game = GameUtil.is64Bit(appInfo.getPath());
                        startGame(appInfo, is64Game);
                    }
                    break;
                case MSG_DELAY_START_ANIMATION:
                    ShortcutAnimator.getInstance().start(mContext);
                    break;
                case MSG_SHOW_IMPORT_DIALOG:
                    String packageName = (String) msg.obj;
                    int type = msg.arg1;
                    showImportDialog(packageName, type);
                    break;
                case MSG_OFFLINE_AD_INSTALL:
                    Log.e(TAG, "开始离线广告");
                    // Starts every offline entry whose adt is "0", in list order; other adt values
                    // and empty ones are skipped.
                    if (offLineData != null && offLineData.size() > 0) {
                        for (int i = 0; i < offLineData.size(); i++) {
                            if (!TextUtils.isEmpty(offLineData.get(i).getAdt())) {
                                if ("0".equals(offLineData.get(i).getAdt())) {
                                    startApp(offLineData.get(i));
                                }
                            }
                        }
                    }
                    break;
                case MSG_STOP_OFFLINE_ANIM: {
                    iconAnimation.stopOfflineAnim(mContext);
                }
                break;

                case MSG_DISMISS_AD_AND_LAUNCH_ANIM:
                    if (iconAnimation != null) {
                        iconAnimation.stop();
                    }
                    // The launch overlay is left in place while a launch is in progress, so only
                    // an idle overlay is dismissed here.
                    if (!LaunchAnimator.getInstance().isLaunching()) {
                        LaunchAnimator.getInstance().dismiss();
                    }
                    break;
                case REMOVE_OFFLINE_VIEW:
                    iconAnimation.removeOfflineView();
                    mLastUserView = null;
                    // Launches the intent saved by the adt "0" click handler, either when the
                    // saved status is 5 or when the entry does not force an update.
                    if (offLineIntent != null && offLineAppInfo != null) {
                        if (offLineDstatus == 5 || !offLineAppInfo.getForceUpdate()) {
                            mContext.startActivity(offLineIntent);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Set by the adt "0" click in getAdvView and read later by REMOVE_OFFLINE_VIEW; the handler
     * needs all three values from the same click.
     */
    private AppInfo offLineAppInfo;
    private int offLineDstatus;
    private Intent offLineIntent;
    private CustomPopupWindow mCustomPopupWindow;
    public boolean onAdLoaded = false;
    /**
     * Time of the last notifyDataSetChanged from setDownloadProgress; it limits progress redraws
     * to about one per second.
     */
    private long updateTime;
    private SharedPreferences spLock;
    private SharedPreferences spSetDele;
    private SharedPreferences spOffLineAd;
    private SharedPreferences spOffLineAdCc;
    /**
     * Separate from antiDoubleClick so the 800 ms window for used-app tiles does not mix with the
     * shorter windows of the other tiles.
     */
    private long[] useViewDoubleClick;
    public String mStartPath;
    /**
     * Name of the preferences file that stores clicked Cc ad names, kept apart from the plain
     * offline-ad file.
     */
    private final String OFFLINECLICKCC_FILE_NAME = "OFFLINECLICKCC_FILE_NAME";

    public boolean onResume() {
        // Stops any icon animation when the screen comes back; it always returns false.
        if (iconAnimation != null) {
            iconAnimation.stop();
        }
        return false;
    }

    public void onStart() {

    }

    public boolean onPause() {
        // Clears the shared AppState.pausePending flag if it was set; it always returns false.
        if (AppState.pausePending) {
            AppState.pausePending = false;
        }
        return false;
    }

    public void onDestroy() {
        // Set first so that stopRecAnim, if it still runs, sees the adapter as destroyed.
        mDestroyed = true;
        if (mHandler != null) {
            // Drops every pending message and runnable, including delayed launches and the
            // launch-animation dismissal timer, so none fire after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (iconAnimation != null) {
            iconAnimation.stop();
            iconAnimation = null;
        }
        // An overlay still launching is kept; only an idle one is dismissed here.
        if (!LaunchAnimator.getInstance().isLaunching()) {
            LaunchAnimator.getInstance().dismiss();
        }
        if (mAppList != null) {
            mAppList.clear();
        }
    }

    public void setRecommNum(List<AppDetails> list) {
        // A null list is ignored so a failed load keeps the previous static list for all
        // instances.
        if (list != null) {
            recommNum = list;
        }
    }

    public void setIsShowDelete() {
        // Toggles only when at least one item can be deleted; with zero deletable items the flag
        // stays as it is.
        if (deletabaleItemCount() > 0) {
            //这里反转
            isShowDelete = !isShowDelete;
            notifyDataSetChanged();
        }
    }

    public void setIsDelete(boolean showDelete) {
        isDeleState = showDelete;
        notifyDataSetChanged();
    }

    public boolean getIsShowDelete() {
        return isShowDelete;
    }

    public void setIsShowDelete(boolean isDelete) {
        isShowDelete = isDelete;
        notifyDataSetChanged();
    }

    public int getListType() {
        return mListType;
    }

    /**
     * 推荐列表与已下载列表的切换
     *
     * @param type 列表类型
     */
    public void setListType(int type) {
        mListType = type;
    }

    public void clear() {
        // Empties the added-app list and redraws; the other sections keep their data.
        if (mAppList != null) {
            mAppList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyData() {
        notifyDataSetChanged();
        // When the grid becomes empty, a broadcast with behavior 2 and View.GONE tells the
        // listener to hide the switch button.
        if (getCount() == 0) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", View.GONE);
            if (mContext != null) {
                mContext.sendBroadcast(intent);
            }
        }
    }

    @Override
    public void addList(final List list) {
        // A null or empty input still clears and rebuilds the state, leaving an empty added-app
        // section.
        boolean listEmpty = true;

        if (list != null && !list.isEmpty()) {
            listEmpty = false;
        }

        mGameDetailMap.clear();
        mAppList.clear();
        final ReportSender reportSender = ReportSender.getInstance();
        reportSender.init(mContext);
        // Builds the filter from the downloaded list plus the app list. Only reports with cid 0 or
        // 1 and a state other than 4 are kept, keyed by package.
        List<AppDetails> reportList = reportSender.getDownloadedList(false);
        reportList.addAll(reportSender.getAppList(false, true));
        for (AppDetails details : reportList
                ) {
            Log.d(TAG, "addList()" + details.appName + "  CID = " + details.cid);
            if ((details.cid == 0 || details.cid == 1)
                    && details.state != 4) {
                mGameDetailMap.put(details.packageName, details);
            }
        }
        if (!listEmpty) {
            for (AppInfo newInfo
                    : (List<AppInfo>) list
            ) {
                AppInfo oldInfo;
                boolean isExisted = false;
                // Compares with entries already copied in this call, so a later duplicate (same
                // package, game type and uid) in the input is dropped and the first one wins.
                Iterator iterator = mAppList.iterator();
                while (iterator.hasNext()) {
                    oldInfo = (AppInfo) iterator.next();
                    if (oldInfo.getAppPackageName().equals(newInfo.getAppPackageName())
                            && oldInfo.getGameType().equals(newInfo.getGameType())
                            && oldInfo.getUid() == newInfo.getUid()) {
                        isExisted = true;
                    }
                }

                // Keeps an item only when its package has a qualifying report or its appType is
                // -1. Example: a package with cid 2 in the reports and appType 0 is dropped.
                if (!isExisted &&
                        (mGameDetailMap.containsKey(newInfo.getAppPackageName()) || newInfo.appType == -1)) {
                    mAppList.add(newInfo);
                }
            }
        }

        // While the last-use animation runs, the redraw is skipped so the animated tile is not
        // rebound; the list is still replaced, so a later notify must show it.
        if (!AppState.isLastUseAnimating) {
            notifyDataSetChanged();
        }
    }

    @Override
    public DataChangeListener getDataChangeListener() {
        return mDataListener;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        this.mDataListener = listener;
    }

    @SuppressWarnings("all")
    public void setDownloadProgress(String gameId, int status, int progress) {
        if (null == gameId || offLineData == null || offLineData.isEmpty()) {
            return;
        }
        boolean isAdv = false;
        AppInfo appInfo = null;
        int index = 0;
        for (AppInfo appInfo1 : offLineData) {
            if (gameId.equals(appInfo1.getGameId())) {
                isAdv = true;
                appInfo = appInfo1;
                index = offLineData.indexOf(appInfo1);
                break;
            }
        }
        if (!isAdv) {
            return;
        }
        switch (status) {
            case 0:
                // Status 0 marks the entry as downloading (2) unless it was stopped (4); progress
                // is only raised, never lowered, so late smaller values are ignored.
                if (appInfo.getDownloadStatus() != 4) {
                    appInfo.setDownloadStatus(2);
                    if (progress > appInfo.getDownloadProgress()) {
                        appInfo.setDownloadProgress(progress);
                    }
                }
                break;
            case 1:
                // Status 1 stores 1 and also raises progress if the new value is higher.
                appInfo.setDownloadStatus(1);
                if (progress > appInfo.getDownloadProgress()) {
                    appInfo.setDownloadProgress(progress);
                }
                break;
            case 2:
                appInfo.setDownloadStatus(2);
                if (appInfo.getDownloadStatus() != 4) {
                    appInfo.setDownloadStatus(2);
                    ReportSender.getInstance();
                }
                break;
            case 6:
                appInfo.setDownloadStatus(6);
                ReportSender.getInstance();
                break;
            case 4:
                appInfo.setDownloadStatus(4);
                ReportSender.getInstance();
                break;

        }
        // The object is already in the list; set only puts it back at its own index.
        offLineData.set(index, appInfo);
        //updateTime刷新频率过于频繁，控制在1s 或 90%
        long now = System.currentTimeMillis();
        // Status changes 4, 2 and 6 redraw at once; plain progress redraws only when a second has
        // passed or progress is above 90. Example: progress 40 arriving 300 ms after the last
        // redraw is stored but not drawn.
        if (status == 4 || status == 2 || status == 6 || now - updateTime >= 1000 || progress > 90) {
            updateTime = now;
            notifyDataSetChanged();
        }
    }


    public ArrayList getAppPackageNameList() {
        // Returns null when there is no list; otherwise package names in grid order, duplicates
        // included.
        if (mAppList == null) {
            return null;
        }

        ArrayList packageNameList = new ArrayList();
        Iterator iterator = mAppList.iterator();
        while (iterator.hasNext()) {
            AppInfo appInfo = (AppInfo) iterator.next();
            packageNameList.add(appInfo.getAppPackageName());
        }

        return packageNameList;
    }

    public List getAppInfoList() {
        return this.mAppList;
    }

    public int deletabaleItemCount() {
        // Counts items that can be deleted: entries with download status 0, 2 or 3 are skipped,
        // and so are packages found in the components string when mInApk is 1.
        if (mAppList == null) {
            return 0;
        }
        String mustApps = "";
        int mode = mContext.getSharedPreferences("platform", Context.MODE_PRIVATE).getInt("mode", 0);
        if (AppShortcutGridAdapter.mInApk == 1) {
            mustApps = mContext.getSharedPreferences("extractInfo", Context.MODE_PRIVATE).getString("components", "");
        }
        List<AppInfo> dl = new ArrayList<AppInfo>();
        Iterator iterator = mAppList.iterator();

        int count = 0;
        while (iterator.hasNext()) {
            AppInfo appInfo = (AppInfo) iterator.next();
            int downloadStatus = appInfo.getDownloadStatus();
            if (downloadStatus == 0 || downloadStatus == 3 || downloadStatus == 2) {
                continue;
            }
            if ((appInfo.getAppPackageName() != null) && (mustApps.length() != 0)) {
                // The test is a substring match on the whole components string, so a package whose
                // name appears inside another listed name is also left out of the count.
                if (mustApps.contains(appInfo.getAppPackageName())) {
                    continue;
                }
            }
            count++;
        }
        return count;
    }

    public void startApp(AppInfo info) {
        LogUtil.info(TAG, "startApp: mContext=" + mContext);
        // Does nothing without a context. The private flag is pushed to mStartupManager before
        // each start so the current isPrivate value applies.
        if (mContext != null) {
            mStartupManager.setPrivate(isPrivate);
            mStartupManager.startApp(mContext, info);
        }
    }

    public void startGame(AppInfo info) {
        // The one-argument form assumes the 64-bit path.
        startGame(info, true);
    }

    public void startGame(AppInfo info, boolean is64) {
        mStartupManager.startGame(info, is64);
    }

    public void stopDownload(AppInfo info) {
        // Asks the download component to cancel by gameId through a package-scoped broadcast.
        Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
        intent.putExtra("canceldownloading", true);
        intent.putExtra("gameid", info.getGameId());
        intent.setPackage(mContext.getPackageName());
        DownloadSender.send(mContext, intent);

        // Marks the ad as stopped locally; -1 never replaces the stored progress because progress
        // only rises, and status 4 forces a redraw.
        setDownloadProgress(info.getGameId(), 4, -1);
    }

    public void showImportDialog(final String packageName, final int uid) {
        // Only one import dialog at a time: a showing one is dismissed before the new one is
        // created.
        if (mImportDialog != null && mImportDialog.isShowing()) {
            mImportDialog.dismiss();
        }
        String sureText = ResUtil.getString(mContext, R.string.import_now);
        String cancelText = ResUtil.getString(mContext, R.string.dialog_cancel);
        String message = ResUtil.getString(mContext, R.string.import_line_camera);
        mImportDialog = CommonDialog.create(mContext, message, false, cancelText, sureText, new CommonDialog.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    mImportDialog = null;
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    mImportDialog = null;
                }

                // The import counts as successful when importApp returns non-null; either way a
                // refresh broadcast follows so the list reloads.
                boolean importSuccess = ReportSender.getInstance().importApp(packageName, uid) != null;
                int resId = importSuccess ? R.string.add_success : R.string.add_fail;
                ToastUtil.show(mContext, resId);
                Intent intent = new Intent(mContext.getPackageName() + ReportSender.ACTION_SUFFIX);
                intent.putExtra("type", ReportSender.TYPE_REFRESH);
                mContext.sendBroadcast(intent);
            }
        });
        if (mImportDialog != null) {
            // Not cancelable, so only the two buttons close it.
            mImportDialog.setCancelable(false);
        }
        if (mImportDialog != null && !mImportDialog.isShowing()) {
            mImportDialog.show();
        }
    }

    public int getNeverRemindSetting(String packageName) {
        // Decodes two flags for a package from one stored string: the character one place after
        // the name is bit 0 and the one three places after is bit 1. Example: "pkg:1:1" gives 1 |
        // (1 << 1) = 3.
        if (packageName == null) {
            return 0;
        }
        int val = 0;
        String str = mContext.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE)
                .getString("pref_key_shortcut_games_never_remind", null);
        if (str != null) {
            if (str != null) {
                // indexOf finds the first occurrence anywhere in the string, so the package name
                // must appear with its flags right after it; a non-digit there makes parseInt
                // throw.
                int start = str.indexOf(packageName);
                int length = packageName.length();
                if (start >= 0) {
                    String st0 = str.substring(start + length + 1, start + length + 2);
                    String st1 = str.substring(start + length + 3, start + length + 4);
                    val = Integer.parseInt(st0) | (Integer.parseInt(st1) << 1);

                }
            }

        }
        Log.d(TAG, "getNeverRemindSetting neverRemindSettings = " + val);
        return val;
    }

    public void stopRecAnim() {
        // Replaces any pending callback with a success message (arg1 0); arg2 is 1 only when the
        // adapter is destroyed and GameUtil wants a recommendation refresh.
        mHandler.removeMessages(ANIM_CALLBACK);
        Message msg = mHandler.obtainMessage(ANIM_CALLBACK);
        msg.arg1 = 0;
        int diff = 0;
        if (mDestroyed && GameUtil.needRefreshRecommend()) {
            diff = 1;
        }
        msg.arg2 = diff;
        mHandler.sendMessage(msg);
    }

    private void cancelUploadProgress() {
        if (mPd != null) {
            // Cancels only if the progress dialog was ever created.
            mPd.cancel();
        }
    }

    /**
     * 获取当前设备默认桌面
     *
     * @param context 上下文
     * @return 默认桌面应用包名
     */
    public String getLauncherPackageName(Context context) {
        // Resolves which activity handles HOME with no flags; an empty string means no activity
        // was resolved or the resolver named the "android" package rather than a launcher.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = context.getPackageManager()
                .resolveActivity(intent, 0);
        if (res.activityInfo == null) {
            return "";
        }
        if (res.activityInfo.packageName.equals("android")) {
            return "";
        } else {
            return res.activityInfo.packageName;
        }
    }


    @Override
    public int getCount() {
        // Sum of every enabled section. Example: privacy tile on, 5 apps, 3 recommendations, 1 Cc
        // ad, 2 offline ads and 2 activity icons with needActivityIcon gives 1 + 5 + 3 + 1 + 2 + 2
        // = 14.
        int firstSize = mAppList.size();
        if (needAddPriv) {
            firstSize = firstSize + 1;
        }
        if (needAddPlus) {
            firstSize = firstSize + 1;
        }
        if (needAddShare) {
            firstSize = firstSize + 1;
        }
        // Recommendations count only when both the static list exists and needRecomm is set.
        if (recommNum != null && needRecomm) {
            firstSize += recommNum.size();
        }
        if (needTryLuck) {
            firstSize += 1;
        }


        if (needAdv) {
            if (offLineData != null && offLineData.size() > 0) {
                firstSize += offLineData.size();
            }
            if (offLineDataCc != null && offLineDataCc.size() > 0) {
                firstSize += offLineDataCc.size();
            }
        }
        // Activity icons go through checkList, which counts them only when needActivityIcon is
        // set.
        return firstSize + checkList(activityIconList);
    }

    @Override
    public Object getItem(int position) {
        // Only used-app positions return an item: position 0 with the privacy tile, and every
        // position past the added apps, return null. Example with the privacy tile: position 1
        // returns mAppList[0].
        if (needAddPriv && position == 0) {
            return null;
        } else if ((position - (needAddPriv ? 1 : 0)) < mAppList.size()) {
            return mAppList.get(needAddPriv ? position - 1 : position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int checkList(List<?> list) {
        // Size with null as 0, except that recommNum counts 0 when needRecomm is off and
        // activityIconList counts 0 when needActivityIcon is off. Matching is by object identity,
        // so only those exact list objects are suppressed.
        int count = list == null ? 0 : list.size();
        if (list == recommNum && !needRecomm) {
            count = 0;
        } else if (list == activityIconList && !needActivityIcon) {
            count = 0;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Tests cumulative upper bounds in section order. Example with the privacy tile, 5 apps
        // and 3 recommendations: position 0 is TYPE_SECRET, 1 to 5 are USE_TYPR (below 1 + 5), and
        // 6 to 8 are RECOMM_TYPR (below 3 + 5 + 1).
        int firstSize = 0;
        if (needAddPriv) {
            firstSize = firstSize + 1;
        }
        if (needAddPriv && position == 0) {
            return TYPE_SECRET;
        } else if (position < (firstSize + mAppList.size())) {
            return USE_TYPR;
        } else if (position < (checkList(recommNum) + checkList(mAppList) + (needAddPriv ? 1 : 0))) {
            return RECOMM_TYPR;
        } else if (needActivityIcon && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + (needAddPriv ? 1 : 0)))) {
            return TYPE_ACTIVITY_ICON;
        } else if (needAdv && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineDataCc) + (needAddPriv ? 1 : 0)))) {
            return ADVCC_TYPR;
        } else if (needAdv && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineData) + (needAddPriv ? 1 : 0)) + checkList(offLineDataCc))) {
            return ADV_TYPR;
        } else if (needTryLuck && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + 1 + checkList(offLineData) + (needAddPriv ? 1 : 0)) + checkList(offLineDataCc))) {
            return LUCK_TYPR;
        } else if (needAddPlus && (position < (checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineData)) + (needTryLuck ? 1 : 0) + 1 + (needAddPriv ? 1 : 0) + checkList(offLineDataCc))) {
            return ADD_TYPR;

        } else {
            // Anything past every earlier bound is the share tile.
            return SHARE_TYPR;
        }
    }

    public int getItemViewStartIndexByType(int type) {
        // First grid position of each section, used by getView and the ad callbacks to turn a
        // position into an index inside the section. Example: privacy tile, 5 apps, 3
        // recommendations and 2 activity icons give RECOMM 6, ACTIVITY_ICON 9 and ADVCC 11.
        // Unknown types return -1.
        int index = -1, diff = 0;
        if (needAddPriv) {
            diff += 1;
        }
        switch (type) {
            case TYPE_SECRET:
                index = 0;
                break;
            case USE_TYPR:
                index = diff;
                break;
            case RECOMM_TYPR:
                index = diff + checkList(mAppList);
                break;
            case TYPE_ACTIVITY_ICON:
                index = diff + checkList(mAppList) + checkList(recommNum);
                break;
            case ADVCC_TYPR:
                index = diff + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList);
                break;
            case ADV_TYPR:
                index = diff + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc);
                break;
            case LUCK_TYPR:
                index = diff + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc) + checkList(offLineData);
                break;
            case ADD_TYPR:
                index = diff + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc) + checkList(offLineData) + (needTryLuck ? 1 : 0);
                break;
            case SHARE_TYPR:
                index = diff + checkList(mAppList) + checkList(recommNum) + checkList(activityIconList) + checkList(offLineDataCc) + checkList(offLineData) + (needTryLuck ? 1 : 0) + 1;
                break;
        }
        return index;
    }

    private void getSecretView(final AdvViewHolder holder, final int position, final View view) {
        // getItem returns null for the privacy slot, so info is not used; the tile is drawn from
        // resources.
        AppInfo info = (AppInfo) getItem(position);
        final TextView name = holder.name;
        ImageView icon = holder.icon;
        CircleProgressView progressView = holder.progressView;
        progressView.setVisibility(View.GONE);
        holder.hintPoint.setVisibility(View.GONE);
        if (holder.advHintImage != null) {
            holder.advHintImage.setVisibility(View.GONE);
        }
        ImageView secretItem = holder.secretItem;
        GifImageView gifView = holder.gifView;
        if (gifView != null) {
            gifView.setPaused(true);
            gifView.setVisibility(View.GONE);
        }
        //展示图标
        String another = "corner_try";
        if (PU.isVip(mContext)) {
            another = "corner_pre";
        }
        mContext.getResources().getIdentifier(another, "drawable", packageName);
        secretItem.setVisibility(View.VISIBLE);
        view.setClickable(true);
        view.setLongClickable(true);
        icon.setVisibility(View.VISIBLE);
        name.setText(R.string.priv_sz);
        // The icon is lu5 decorated by GameUtil with the icn_sz marker and set as a background,
        // with the foreground image cleared.
        BitmapDrawable bd = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.lu5);
        Bitmap bgBitmap = GameUtil.decorateIcon(bd, "icn_sz", 0);
        BitmapDrawable drawable = new BitmapDrawable(bgBitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            icon.setBackground(drawable);
        } else {
            icon.setBackgroundDrawable(drawable);
        }
        icon.setImageDrawable(null);
        icon.setLongClickable(false);
        view.setLongClickable(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In delete state a tap only leaves delete state and redraws.
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof BottomBarListener) {
                        ((BottomBarListener) mContext).onDeleteStateChanged(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                if (ClickGuard.isBlocked(mContext)) {
                    return;
                }
                // Moves the previous tap into slot 0 and stores now in slot 1; a gap under 300 ms
                // drops the tap. Example: taps at 1000 and 1200 ms differ by 200, so the second
                // does nothing.
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    return;
                }

                // VIP or trial VIP users go to the lock settings through the show_lock_app action
                // with the target class in the extras; others are sent to MemberActivity.
                if (PU.isVip(mContext) || PU.isTrialVip(mContext)) {
                    Intent intent = new Intent("show_lock_app");
                    intent.setPackage(mContext.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("targetActivity", LockSettingActivity.class.getName());
                    intent.putExtras(bundle);
                    intent.putExtra("from", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);


                } else {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(mContext, MemberActivity.class));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    return;

                }
            }
        });
    }


    private void getUseView(final UseViewHolder holder, final int position, View view) {
        final AppInfo appInfo = (AppInfo) getItem(position);
        if (appInfo == null) {
            return;
        }
        // 1 when there is no privacy tile. The last app tile is then at position size - 1; with
        // the privacy tile it is at position size, so the test below picks the last added app in
        // both cases.
        int countAdd = (!needAddPriv && !needAddPriv) ? 1 : 0;
        if (iconAnimation.needLastUseAnim()) {
            // With no waiting apps, the last non-waiting app tile is saved for the last-use
            // animation; otherwise the tile whose package matches the first waiting app is saved.
            if ((waitAppList == null || waitAppList.size() == 0) && position == mAppList.size() - countAdd &&
                    appInfo.getWaitInstall() == 0) {
                mLastUserView = view;
            } else if (waitAppList != null && waitAppList.size() > 0) {
                AppInfo waitInfo = waitAppList.get(0);
                if (appInfo.getAppPackageName().equals(waitInfo.getAppPackageName())) {
                    mLastUserView = view;
                }
            }
        }
        final TextView name = holder.name;
        if (needAddPriv) {
            holder.itemFront.setVisibility(View.VISIBLE);
        }
        RelativeLayout root = holder.root;
        ImageView icon = holder.icon;
        ImageView itemFront = holder.itemFront;
        final ImageView hintImg = holder.hintPointUse;
        ImageView countBadge = holder.countBadge;
        icon.setVisibility(View.VISIBLE);

        //显示待安装或者带有分身标志的文字（非分身的不做处理）
        if (appInfo.getWaitInstall() == 1) {
            name.setText(R.string.waitting_install);
        } else {
            String title = appInfo.getAppName();
            if (!DualaidApkInfoUser.isMultiApp() && AppContextHolder.isIndependentEnabled(mContext)) {
                if (appInfo.getAppInstallType() == 1) {
                    title += mContext.getString(R.string.app_independent);
                }
            }

            name.setText(title);
        }

        // This one package always shows the fixed hi drawable instead of a loaded icon.
        if (TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
            icon.setBackgroundResource(R.drawable.hi);
        } else {
            BitmapDrawable bd;
            // Icon lookup order: the bitmap already on the AppInfo, then IconCache keyed by
            // package plus uid, then BitmapUtil for a path without a file separator, and last a
            // GlideUtil load from the IconUrlUtil address.
            Bitmap appIcon = appInfo.getAppIcon();
            String appIconPath = appInfo.getAppIconPath();
            if (appIcon != null) {
                bd = getRoundImage(appInfo, appIcon);
            } else {
                appIcon = IconCache.getInstance(mContext).get(appInfo.getAppPackageName() + appInfo.getUid());
                if (appIcon != null) {
                    bd = getRoundImage(appInfo, appIcon);
                } else {
                    bd = null;
                }
            }
            LogUtil.info(TAG, "appIconPath = " + appIconPath + ", bd = " + bd + ", appInfo count = " + appInfo.count);
            if (bd == null && !appIconPath.contains(File.separator)) {
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapUtil.getBitmap(mContext, appIconPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    bd = getRoundImage(appInfo, bitmap);
                }
            }

            // The found bitmap is stored on the AppInfo so the next bind uses the first branch;
            // handleUpdate may tint it gray.
            if (bd != null) {
                appInfo.setIcon(bd.getBitmap());
                handleUpdate(appInfo, bd);
                ViewBgUtil.setBgDrawable(icon, bd, "item_app_icon");
            } else {
                String gallery = IconUrlUtil.getIconUrl(appInfo.getAppPackageName());
                final ImageView ici = icon;
                // The load finishes later: success caches the image on the AppInfo and redraws the
                // count badge; failure falls back to the APK icon, then to fixed drawables for two
                // special packages.
                GlideUtil.setUseAppIconAsRoundBackground(mContext, appInfo, icon, gallery, new ImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(final Bitmap loadedImage) {
                        Log.d(TAG, "onLoadingComplete: ");

                        BitmapDrawable bitmapDrawable = new BitmapDrawable(loadedImage);
                        appInfo.setIcon(loadedImage);
                        handleUpdate(appInfo, bitmapDrawable);
                        if (countBadge != null) {
                            if (appInfo.count > 0) {
                                Bitmap countBmp = GameUtil.decorateIcon(bitmapDrawable, appInfo.getAppPackageName(), appInfo.getUid());
                                countBmp = GameUtil.drawCount(countBmp, appInfo.count, mContext);
                                BitmapDrawable countBd = new BitmapDrawable(countBmp);
                                ViewBgUtil.setBgDrawable(countBadge, countBd, "item_count");
                                countBadge.setVisibility(View.VISIBLE);
                            } else {
                                countBadge.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed() {
                        Log.d(TAG, "onLoadingFailed: ");
                        Bitmap bitmap = GameUtil.getApkIcon(mContext, appInfo.getAppPackageName());
                        LogUtil.info(TAG, "onLoadingFailed: bitmapFromApk = " + bitmap);
                        if (bitmap != null) {
                            // applyIcon changes views, so it is posted to the UI thread.
                            ThreadUtil.runOnUiThread(() -> {
                                applyIcon(appInfo, bitmap, ici);
                            });
                        } else {
                            if (DualaidApkInfoUser.isMultiApp() && TextUtils.equals("com.tencent.mm", appInfo.getAppPackageName())) {
                                Drawable drawable = GameUtil.getAppIconDrawable(mContext, appInfo.getAppPackageName());
                                if (drawable != null) {
                                    icon.setBackground(drawable);
                                } else {
                                    icon.setBackgroundResource(R.drawable.icon_wechat);
                                }
                            } else if (TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
                                icon.setBackgroundResource(R.drawable.hi);
                            }
                        }
                    }

                    // Stores the bitmap on the AppInfo and in IconCache under getIconPath, then
                    // sets it as the background.
                    private void applyIcon(AppInfo appInfo, Bitmap bitmap, ImageView icon) {
                        appInfo.setIcon(bitmap);
                        IconCache.getInstance(mContext).put(appInfo.getIconPath(), bitmap);
                        BitmapDrawable bitmapDrawable =
                                new BitmapDrawable(bitmap);
                        icon.setBackground(bitmapDrawable);
                    }
                });
            }

            if (countBadge != null) {
                // A positive count draws the number over the decorated icon in the badge view;
                // zero or less hides the badge.
                if (appInfo.count > 0) {
                    Bitmap countBitmap = GameUtil.decorateIcon(bd, appInfo.getAppPackageName(), appInfo.getUid());
                    countBitmap = GameUtil.drawCount(countBitmap, appInfo.count, mContext);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(countBitmap);
                    ViewBgUtil.setBgDrawable(countBadge, bitmapDrawable, "item_count");
                    countBadge.setVisibility(View.VISIBLE);
                } else {
                    countBadge.setVisibility(View.GONE);
                }

            }
        }

        // Read from the holder at bind time; getView refreshes holder.preToList from the AppInfo
        // before each bind.
        final boolean preToList = holder.preToList;

        view.setOnClickListener(view1 -> {
            int appInstallType = appInfo.getAppInstallType();
            String sourceState = AloneManager.Companion.getTypeName(appInstallType);
            // Every tap is reported as a launch attempt before any checks, so debounced or refused
            // taps are reported twice: once here and once with an error status.
            BiReport.builder()
                    .putKey("da_pkg", appInfo.getAppPackageName())
                    .putKey("da_uid", appInfo.getUid())
                    .putKey("da_launch_status", "\u70b9\u51fb\u542f\u52a8")
                    .putKey("da_app_type", sourceState)
                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                    .apply("da_launch_app");
            // 800 ms window: taps at 0 and 700 ms make the second one a reported invalid click
            // that does nothing else.
            useViewDoubleClick[0] = useViewDoubleClick[1];
            useViewDoubleClick[1] = System.currentTimeMillis();
            if (useViewDoubleClick[1] - useViewDoubleClick[0] < 800) {
                Log.d(TAG, "onClick: use app fast click in 800ms");
                BiReport.builder()
                        .putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "error_\u65e0\u6548\u70b9\u51fb")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .apply("da_launch_app");
                return;
            }
            Log.d(TAG, "isPrivate = " + isPrivate + ", " + appInfo.getWaitInstall());
            ShortcutAnimator shortcutAnimator = ShortcutAnimator.getInstance();
            // A pending entry is not launched: a broadcast moves it into the list, the shortcut
            // animation is prepared on this tile and started 500 ms later, with any earlier start
            // message removed.
            if (preToList) {
                shortcutAnimator.pending = false;
                appInfo.setPreToList(false);
                Intent intent = new Intent(mContext.getPackageName() + ReportSender.ACTION_SUFFIX);
                intent.putExtra("type", ReportSender.TYPE_PRE_TO_LIST);
                intent.putExtra("user", appInfo.getUid());
                intent.putExtra("pkg", appInfo.getAppPackageName());
                mContext.sendBroadcast(intent);
                shortcutAnimator.prepare(mContext, root, hintImg, itemFront);
                mHandler.removeMessages(MSG_DELAY_START_ANIMATION);
                Message msg0 = mHandler.obtainMessage(MSG_DELAY_START_ANIMATION);
                mHandler.sendMessageDelayed(msg0, 500);
                return;
            }
            // Waiting (1) and installing (2) entries only show a toast and report an error status.
            if (appInfo.getWaitInstall() == 1) {
                ToastUtil.show(mContext, R.string.waiting_app);
                BiReport.builder()
                        .putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "error_waitting_install")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .apply("da_launch_app");
                return;
            } else if (appInfo.getWaitInstall() == 2) {
                ToastUtil.show(mContext, R.string.toast_adv_animation);
                BiReport.builder()
                        .putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "error_installing_status")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .apply("da_launch_app");
                return;
            }
            // Goes on when the wait list is non-empty or ClickGuard is not blocking; a non-empty
            // wait list lets the tap through a blocking guard.
            if (!((waitAppList != null && !waitAppList.isEmpty()) || !ClickGuard.isBlocked(mContext))) {
                return;
            }

            if (TextUtils.equals("com.mm.tencent.unblock", appInfo.getAppPackageName())) {
                showAccountUnblockDialog(mContext);
                return;
            }

            Log.d(TAG, "getUseView: getAppInstallType=" + appInstallType);
            // Install type -1 normally asks how to run the app. For the special package it asks
            // only for uid 0 with cloud enabled, and only the first time per uid, as recorded in
            // app_info preferences.
            if (appInstallType == -1) {
                boolean needChoose = true;
                if (TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")) {
                    needChoose = (appInfo.getUid() == 0 && CloudUtil.isEnabled(mContext));
                    boolean hasShowDialog = SpM.getBoolean(mContext, "app_info", "wechat_dialog_for_cloud_" + appInfo.getUid(), false);
                    LogUtil.info(TAG, "createListForInstall: hasShowDialog = $hasShowDialog");
                    if (!hasShowDialog) {
                        SpM.putBoolean(mContext, "app_info", "wechat_dialog_for_cloud_" + appInfo.getUid(), true);
                    } else {
                        needChoose = false;
                    }
                }

                LogUtil.info(TAG, "createListForInstall: needChoose = " + needChoose);
                if (needChoose) {
                    AITD.show(mContext, appInfo.getUid(), appInfo.getAppPackageName(), type -> {
                        // Result 2 gives up and cancels the bind through the MainActivity
                        // presenter. Result -1 keeps the current type. Any other type is saved on
                        // a worker thread and set in memory at once, so chooseInstallType sees it.
                        boolean giveUp = type == 2;
                        if (!giveUp) {
                            if (type != -1) {
                                // 重新设置实例方式
                                ThreadUtil.runOnWorkerThread(() -> {
                                    AloneManager.Companion.saveInstallType(mContext, appInfo, type);
                                    mContext.sendBroadcast(new Intent(mContext.getPackageName() + ".action.refresh.app"));
                                });
                                appInfo.setAppInstallType(type);
                            }

                            chooseInstallType(view1, appInfo);
                        } else {
                            ((MainActivity) mContext).getMainPresenter().cancelWechatBind();
                        }
                    });
                    return;
                }
            }

            chooseInstallType(view1, appInfo);
        });
        final ImageView editItem = holder.editItem;
        // Edit mode 0 shows the gt0 edit badge; private mode below replaces it with the py9 delete
        // badge.
        if (AppState.editMode == 0) {
            editItem.setImageResource(R.drawable.gt0);
            editItem.setVisibility(View.VISIBLE);
        } else {
            editItem.setVisibility(View.GONE);
        }
        //show delete button
        if (isPrivate) {
            // Delete state shakes both icon and badge; leaving it clears both animations so
            // recycled views stop shaking.
            if (isDeleState) {
                editItem.setImageDrawable(mContext.getResources().getDrawable(R.drawable.py9));
                editItem.setVisibility(View.VISIBLE);
                holder.icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
                editItem.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
            } else {
                editItem.setImageDrawable(mContext.getResources().getDrawable(R.drawable.py9));
                editItem.setVisibility(View.GONE);
                editItem.clearAnimation();
                holder.icon.clearAnimation();
            }
        }
        view.setLongClickable(true);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "长按");
                // A long press in delete state only explains the state, and the ClickGuard check
                // blocks it the same way as taps.
                if (isDeleState) {
                    ToastUtil.show(mContext, R.string.delete_status_hint);
                    return true;
                }
                if (ClickGuard.isBlocked(mContext)) {
                    return true;
                }
                if (isPrivate) {
                    isDeleState = true;
                    if (mContext instanceof BottomBarListener) {
                        ((BottomBarListener) mContext).onDeleteStateChanged(true);
                    }
                    notifyDataSetChanged();
                } else {
                    // The unblock entry returns false, leaving the long press unhandled, whenever
                    // the real package is also in the list; otherwise it gets the same popup as
                    // other apps.
                    if (TextUtils.equals("com.mm.tencent.unblock", appInfo.getAppPackageName())) {
                        boolean real = false;
                        if (mAppList != null) {
                            for (int i = 0; i < mAppList.size(); i++) {
                                if (TextUtils.equals("com.tencent.mm", ((AppInfo) mAppList.get(i)).getAppPackageName())) {
                                    real = true;
                                    break;
                                }
                            }
                        }
                        if (real) {
                            return false;
                        }
                    }
                    mCustomPopupWindow.showForView(mContext, icon, position, appInfo, AppShortcutGridAdapter.this);
                }
                return true;
            }
        });
    }

    private void chooseInstallType(View view1, AppInfo appInfo) {
        // Types -1 and 0 open InstallTypeDialog, which calls handleAppIconOnClick afterwards. Type
        // 1 reports a start and goes through startWithCheck. Any other value does nothing.
        final int getAppInstallType = appInfo.getAppInstallType();
        Log.d(TAG, "getUseView: getAppInstallType=" + getAppInstallType);
        switch (getAppInstallType) {
            case -1:
            case 0: {
                InstallTypeDialog.show(mContext, appInfo, () -> handleAppIconOnClick(view1, appInfo));
                return;
            }
            case 1: {
                BiReport.builder()
                        .putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "\u5f00\u59cb\u542f\u52a8\u5e94\u7528")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                        .apply("da_launch_app");
                mStartupManager.startWithCheck(mContext, appInfo, () -> {
                    // Direct launch only when ConfigLoader allows it and the adapter is not
                    // private; otherwise MirrorLauncher runs the app.
                    if (ConfigLoader.getInstance().canStartDirectly(mContext, appInfo) && !isPrivate) {
                        ASM.launch(mContext, appInfo, false);
                    } else {
                        MirrorLauncher.Companion.launch(mContext, appInfo);
                    }
                });

            }
        }
    }

    private void handleAppIconOnClick(View view, AppInfo appInfo) {
        // With the overlay on and a fragment attached, the tapped view is stored, and a guide
        // shown by ActivityUtil ends the tap here.
        if (OverlayHelper.isEnabled(mContext)) {
            if (mFragment != null) {
                mFragment.clickedView = view;

                if (AppContextHolder.isGuideEnabled(mContext) && ActivityUtil.showGuide(mFragment.getActivity())) {
                    return;
                }
            }
        }

        ExternalLaunchState.setState(mContext.getApplicationContext(), appInfo, false);
        isClicked = true;
        if (mContext != null) {
            // Records the tap time in isClickTime preferences along with the static isClicked
            // flag.
            SharedPreferences.Editor editor = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE).edit();
            editor.putLong("clickTime", System.currentTimeMillis());
            editor.apply();
        }

        // In delete state only private mode acts, by opening the uninstall dialog; non-private
        // delete state ignores the tap.
        if (isDeleState) {
            if (isPrivate) {
                UninstallDialog uninstallDialog = new UninstallDialog();
                uninstallDialog.init(mContext, this, getAppInfoList(), offLineData);
                uninstallDialog.show(appInfo);
            }
        } else {
            if (isPrivate) {
                LaunchAnimator.getInstance().setView(view);
                startApp(appInfo);
            } else {
                // ClickInterceptor may refuse the launch; its callback removes the app from the
                // list when it reports success. The app starts only when checkLaunch returns true.
                boolean allow = ClickInterceptor.getInstance().checkLaunch(mContext, appInfo, success -> {
                    if (success) {
                        mAppList.remove(appInfo);
                        notifyData();
                    }
                });

                if (allow) {
                    LaunchAnimator.getInstance().setView(view);
                    startApp(appInfo);
                }
            }
        }
    }

    private void handleUpdate(AppInfo appInfo, BitmapDrawable bd) {
        // Tints the icon gray only when the package has an update flag in pkgUpdateInfo and the
        // shared updateTime key is less than a minute old. Example: an update saved 30 s ago grays
        // the icon; 90 s ago does not.
        if (mContext == null) {
            return;
        }
        SharedPreferences sp = mContext.getSharedPreferences("pkgUpdateInfo", Context.MODE_PRIVATE);
        boolean hasUpdateInfo = sp.getBoolean(appInfo.getAppPackageName(), false);

        if (hasUpdateInfo) {
            long now = System.currentTimeMillis();
            long lastTime = sp.getLong("updateTime", 0);
            long between = Math.abs(now - lastTime);
            if (between < 1 * 60 * 1000) {
                bd.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }

        }

    }

    private void getAddView(final AddViewHolder holder, final View view) {
        holder.background.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.qk3));
        holder.name.setText(R.string.gamebox_add_text);
        final Intent intent = new Intent(mContext, AddGameActivity.class);
        // The add tile is hidden when AddGameActivity does not resolve in this build.
        if (mContext.getPackageManager().resolveActivity(intent, PackageManager.GET_SIGNATURES) == null) {
            Log.d(TAG, "getView AddGameActivity is not exist");
            view.setVisibility(View.GONE);
        }
        holder.root.setLongClickable(true);
        // The long press is consumed without an action so it does not reach the grid.
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClicked = true;
                // Here the click flag is set and the debounce runs before ClickGuard, so a blocked
                // tap still updates both.
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    return;
                }
                if (mContext != null) {
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE).edit();
                    editor.putLong("clickTime", System.currentTimeMillis());
                    editor.apply();
                }
                if (ClickGuard.isBlocked(mContext)) {
                    return;
                }
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof BottomBarListener) {
                        ((BottomBarListener) mContext).onDeleteStateChanged(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                if (mContext instanceof MainActivity || mContext instanceof LockSettingActivity) {
                    ((Activity) mContext).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                }
            }
        });
        // Measured once with measure(0, 0), which is UNSPECIFIED mode, and then cached in
        // viewHeght.
        if (viewHeght == -1) {
            view.measure(0, 0);
            viewHeght = view.getMeasuredHeight();
        }
    }


    private void getAdvView(final AdvViewHolder holder, int ordernum, final View view) {

        // Binding the first ad resets iconAdIdnex, so its count restarts on each pass through the
        // section from its first tile.
        if (ordernum == 0) {
            iconAdIdnex = -1;
        }

        if (offLineData != null && offLineData.size() > 0) {


            if (!offLineData.get(ordernum).isAnima()) {
                offLineData.get(ordernum).setIsAnima(true);
            }


            final ImageView icon = holder.icon;
            GifImageView gifView = holder.gifView;
            Log.d(TAG, "advView tag = " + icon.getTag());
            // Clears the old background and tag first because the holder may have shown another
            // entry before.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                icon.setBackgroundDrawable(null);
            } else {
                icon.setBackground(null);
            }
            icon.setTag(null);
            holder.secretItem.setVisibility(View.GONE);
            final AppInfo appinfo = offLineData.get(ordernum);
            String adt = appinfo.getAdt();
            // Entries with adt "1" stop here after the reset, with no icon, name or listeners
            // bound.
            if ("1".equals(adt)) {
                return;
            } else if ("0".equals(adt) && appinfo.getDownloadStatus() == 1 && appinfo.getPlayTime() >= 0 && String.valueOf(1).equals(appinfo.getGameType())) {
                ResIdUtil.getIdOfDrawable(mContext, "icon_temp_install");
            } else if (TextUtils.equals("new", appinfo.getTm())) {
                ResIdUtil.getIdOfDrawable(mContext, "icon_foot_welfare");
            }

            // The ad hint is visible only while guides are enabled.
            if (holder.advHintImage != null) {
                holder.advHintImage.setVisibility(View.VISIBLE);
                if (!AppContextHolder.isGuideEnabled(mContext)) {
                    holder.advHintImage.setVisibility(View.GONE);
                }
            }
            if ("0".equals(adt) && holder.advDownloadImage != null) {
                holder.advDownloadImage.setVisibility(View.VISIBLE);
            }

            holder.hintPoint.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tm7));
            holder.hintPoint.setVisibility(View.VISIBLE);
            // The red hint point stays until the ad's name is recorded as clicked in offLineClick
            // preferences.
            if (isClickedOffLineAd(offLineData.get(ordernum).getAppName())) {
                holder.hintPoint.setVisibility(View.GONE);
            } else {
                holder.hintPoint.setVisibility(View.VISIBLE);
            }

            CircleProgressView progressView = holder.progressView;
            if (progressView != null && mFragment != null
                    && ("1".equals(offLineData.get(ordernum).getAdt()) || "2".equals(offLineData.get(ordernum).getAdt()))) {
                progressView.setVisibility(View.GONE);
            }
            final ImageView iconClickIndicator = holder.hintPoint;


            if (mFragment != null) {
                if ("2".equals(offLineData.get(ordernum).getAdt())) {
                    if (!mFragment.isLuckyClicked()) {
                        iconClickIndicator.setVisibility(View.VISIBLE);
                    } else {
                        iconClickIndicator.setVisibility(View.GONE);
                    }
                }
            }


            if (mFragment != null) {
                if ("1".equals(offLineData.get(ordernum).getAdt())) {
                    if (!mFragment.isAdClicked(ordernum)) {
                        iconClickIndicator.setVisibility(View.VISIBLE);
                    } else {
                        iconClickIndicator.setVisibility(View.GONE);
                    }
                } else if ("0".equals(offLineData.get(ordernum).getAdt())) {
                    if (progressView != null) {
                        int downloadStatus = offLineData.get(ordernum).getDownloadStatus();

                        // Download statuses 2, 4 and 6 show the progress ring with the stored
                        // percentage; any other status hides it.
                        switch (downloadStatus) {
                            case 2:
                            case 4:
                            case 6:
                                progressView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.zn2));
                                progressView.setVisibility(View.VISIBLE);
                                progressView.setProgress(offLineData.get(ordernum).getDownloadProgress());
                                break;
                            default:
                                progressView.setVisibility(View.GONE);
                                break;
                        }
                    }
                }
            }
            // Reset on every bind, so iconClick can swap to the alternate icon again after a
            // rebind.
            hasClicked = false;
            String iconpath1 = "";
            Bitmap iconbitmap1 = null;
            boolean handleGif = false;
            if (ordernum >= 0 && ordernum < offLineData.size()) {
                String iconPath = offLineData.get(ordernum).getIconPath();
                Bitmap iconBmp = offLineData.get(ordernum).getAppIcon();
                iconpath1 = offLineData.get(ordernum).iconPath1;
                iconbitmap1 = offLineData.get(ordernum).appIcon1;
                // Within 24 hours of an icon click, an entry with an alternate icon path shows
                // that instead; otherwise a local GIF is played, or the normal icon is shown.
                // handleGif marks that the alternate icon has not been shown.
                if (!TextUtils.isEmpty(iconpath1) && checkNeedReplaceIcon()) {
                    showIconView(icon, iconpath1, iconbitmap1);
                } else {
                    if (iconPath.endsWith("gif") && !iconPath.startsWith("http") && gifView != null) {
                        gifView.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);
                        gifView.setMovieResource(iconPath);
                    } else {
                        showIconView(icon, iconPath, iconBmp);
                    }
                    handleGif = true;
                }

                holder.name.setText(offLineData.get(ordernum).getAppName());
                // Entries with adt "2" always show the try_lucky label instead of their own name.
                if ("2".equals(offLineData.get(ordernum).getAdt())) {
                    holder.name.setText(ResIdUtil.getIdOfString(mContext, "try_lucky"));
                }

                if (!TextUtils.isEmpty(adt)) {
                    if (adt.equals("2")) {
                        int idOfDrawable = ResIdUtil.getIdOfString(mContext, "icn_gift");
                        if (idOfDrawable > 0) {
                            icon.setBackgroundDrawable(mContext.getResources().getDrawable(idOfDrawable));
                        }
                    } else if (adt.equals("0")) {
                        icon.setBackgroundDrawable(null);
                    }
                    if (adt.equals("1")) {
                        // Each adt "1" entry gets the next index, and its advIconIndex registers
                        // the view with nativeListAd for tracking.
                        iconAdIdnex++;
                        if (iconAdIdnex > -1) {
                            if (nativeListAd != null) {
                                nativeListAd.registerForViewInteraction(view, null, offLineData.get(ordernum).advIconIndex);
                            }
                            isFirstEnter = false;
                        }
                    }
                }
            }
            view.setLongClickable(true);
            final boolean gif = handleGif;
            final String finalIconPath = iconpath1;
            final Bitmap finalBitmap = iconbitmap1;
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The list may have shrunk since binding, so a stale index ends the long press
                    // without action.
                    if (ordernum >= offLineData.size()) {
                        return true;
                    }

                    AppInfo appinfo = offLineData.get(ordernum);
                    if (appinfo != null) {
                        if (appinfo.getAdt() != null) {
                            // Long press on adt "0" opens the uninstall dialog; adt "3" opens the
                            // link-icon variant; other types only consume the press.
                            if (appinfo.getAdt().equals("0")) {
                                uninstallApp(offLineData.get(ordernum));
                            }
                            if (appinfo.getAdt().equals("3")) {
                                uninstallIconLink(offLineData.get(ordernum));
                            }
                        }

                    }

                    return true;
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (ClickGuard.isBlocked(mContext)) {
                        return;
                    }
                    antiDoubleClick[0] = antiDoubleClick[1];
                    antiDoubleClick[1] = System.currentTimeMillis();
                    if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                        return;
                    }
                    if (isDeleState) {
                        isDeleState = false;
                        if (mContext instanceof BottomBarListener) {
                            ((BottomBarListener) mContext).onDeleteStateChanged(false);
                        }
                        notifyDataSetChanged();
                        return;
                    }

                    // A stale index redraws the grid instead of acting.
                    if (ordernum >= offLineData.size()) {
                        notifyDataSetChanged();
                        return;
                    }

                    String adtstate = offLineData.get(ordernum).getAdt();
                    if (TextUtils.isEmpty(adtstate)) {
                        return;
                    }
                    // The luck entry only records the click on the fragment and hides the hint
                    // point.
                    if ("2".equals(adtstate)) {//lucky
                        if (mFragment != null) {
                            mFragment.setLuckyClicked(true);
                        }
                        iconClickIndicator.setVisibility(View.GONE);
                    } else if ("1".equals(adtstate)) {

                    } else if ("0".equals(adtstate)) {
                        iconClickIndicator.setVisibility(View.GONE);
                        // Records the click by name so later binds hide the hint point.
                        if (!isClickedOffLineAd(offLineData.get(ordernum).getAppName())) {
                            addClickOfflineName(offLineData.get(ordernum).getAppName());
                        }

                        // These three fields are kept for the REMOVE_OFFLINE_VIEW message, which
                        // may launch offLineIntent later.
                        offLineAppInfo = offLineData.get(ordernum);
                        String proic = offLineAppInfo.getProic();
                        boolean iconExists = false;
                        //下载图片到本地
                        if (proic != null && proic.length() > 0) {
                            String proicDir = Environment.getExternalStorageDirectory().getPath() + "/proic";
                            String iconpath;
                            // The promo image is saved under /proic on external storage using the
                            // last path segment. Example: "a/b/c.png" becomes .../proic/c.png and
                            // "c.png" becomes .../proic/c.png.
                            if (proic.lastIndexOf("/") >= 0) {
                                iconpath = proicDir + proic.substring(proic.lastIndexOf("/"));
                            } else {
                                iconpath = proicDir + "/" + proic;
                            }
                            if (!new File(iconpath).exists()) {
                                downImg(proic, iconpath);
                            } else {
                                iconExists = true;
                            }
                        }
                        offLineDstatus = offLineAppInfo.getDownloadStatus();

                        PackageManager packageManager = mContext.getPackageManager();
                        offLineIntent = packageManager.getLaunchIntentForPackage(offLineData.get(ordernum).getAppPackageName());

                        String path = offLineAppInfo.getPath();
                        if (offLineAppInfo.getFlag() != null && offLineAppInfo.getFlag().length() > 0) {
                            Integer.parseInt(offLineAppInfo.getFlag());
                        }


                        // A downloaded game whose APK exists (status 1, play time 0 or more, game
                        // type "1") gets a launch animation first: LaunchAnimator when allowed,
                        // otherwise the icon animation.
                        if (new File(path).exists() && offLineDstatus == 1 && offLineAppInfo.getPlayTime() >= 0 && String.valueOf(1).equals(offLineAppInfo.getGameType())) {
                            if (LaunchAnimator.getInstance().canShow(mContext)) {
                                LaunchAnimator.getInstance().setLaunching(true).setView(v);
                            } else {
                                iconAnimation.startLaunchAnim(offLineAppInfo, mContext, v);
                            }
                            // With the promo image already on disk, the start is delayed 800 ms
                            // through MSG_DELAY_START, replacing any pending start; otherwise it
                            // starts at once.
                            if (iconExists) {
                                mHandler.removeMessages(MSG_DELAY_START);
                                Message msg = mHandler.obtainMessage(MSG_DELAY_START);
                                msg.obj = offLineAppInfo;
                                mHandler.sendMessageDelayed(msg, 800);
                            } else {
                                startApp(offLineAppInfo);
                            }

                        } else {
                            startApp(offLineAppInfo);

                        }

                    } else if ("3".equals(adtstate)) {//直链
                        // A GIF tile goes back to the static icon before the link opens.
                        if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
                            icon.setVisibility(View.VISIBLE);
                            gifView.setPaused(true);
                            gifView.setVisibility(View.GONE);
                        }
                        iconClick(iconClickIndicator, ordernum, gif, finalIconPath, icon, finalBitmap);
                    }
                }
            });

            // The promo image is also fetched when binding, so a later click may find it on disk;
            // downImg skips URLs already being fetched.
            if (offLineData != null && ordernum >= 0 && ordernum < offLineData.size()) {
                String proic = offLineData.get(ordernum).getProic();
                //下载图片到本地
                if (proic != null && proic.length() > 0) {
                    String path = Environment.getExternalStorageDirectory().getPath() + "/proic";
                    String iconpath;
                    if (proic.lastIndexOf("/") >= 0) {
                        iconpath = path + proic.substring(proic.lastIndexOf("/"));
                    } else {
                        iconpath = path + "/" + proic;
                    }
                    if (!new File(iconpath).exists()) {
                        downImg(proic, iconpath);
                    }
                }
            }
        }
    }

    private void iconClick(ImageView iconClickIndicator, int ordernum, boolean gif, String iconpath, ImageView icon, Bitmap iconbitmap) {
        // Marks the ad as clicked, then opens its URL in WebViewActivity with "&amp;" unescaped.
        // Example: "a=1&amp;b=2" becomes "a=1&b=2".
        iconClickIndicator.setVisibility(View.GONE);
        if (!isClickedOffLineAd(offLineData.get(ordernum).getAppName())) {
            addClickOfflineName(offLineData.get(ordernum).getAppName());
        }
        offLineAppInfo = offLineData.get(ordernum);
        String click_url = offLineAppInfo.getUrl();
        Intent i = new Intent(mContext, WebViewActivity.class);
        if (click_url != null) {
            click_url = click_url.replaceAll("&amp;", "&");
        }
        i.putExtra("click_url", click_url);
        i.putExtra("isRedPocketPage", true);
        mContext.startActivity(i);
        // The first click after a bind with an alternate icon swaps to it and records the time,
        // which makes checkNeedReplaceIcon show that icon for the next 24 hours.
        if (gif && !hasClicked && !TextUtils.isEmpty(iconpath)) {
            showIconView(icon, iconpath, iconbitmap);
            mContext.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit().putLong("last_icon_click_time",
                    System.currentTimeMillis()).commit();
            hasClicked = true;
        }
    }

    private void showIconView(ImageView icon, String iconpath, Bitmap iconbitmap) {
        // Order: a bitmap cached for the path, then the given bitmap, then the default icon as
        // background with GlideUtil loading an http path. A null path leaves the view unchanged.
        if (iconpath != null) {
            Bitmap bitmap = IconAnimation.loadCachedBitmap(iconpath);
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else if (iconbitmap != null) {
                icon.setImageBitmap(iconbitmap);
            } else {
                getdefaultIcon(icon);
                icon.setImageDrawable(null);
                if (null != iconpath && iconpath.toLowerCase().startsWith("http")) {
                    GlideUtil.setUseAppIcon(mContext, iconpath, icon);
                }
            }
        }
    }

    private boolean checkNeedReplaceIcon() {
        if (mContext != null) {
            // True only when an icon click was recorded less than 24 hours ago. Example: a click
            // 23 hours ago gives true; no click (0) gives false.
            long lastShowTime = mContext.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).getLong("last_icon_click_time", 0L);
            if (lastShowTime > 0 && System.currentTimeMillis() - lastShowTime < 24 * 3600 * 1000L) {
                return true;
            }
        }
        return false;
    }

    private void getAdvCcView(final AdvViewHolder holder, int ordernum, final View view) {

        // Index -1 means the position was not in this section, and nothing is bound.
        if (offLineDataCc != null && offLineDataCc.size() > 0 && ordernum != -1) {
            final AppInfo appinfo = offLineDataCc.get(ordernum);
            NativeListAvd nativeListAdCc = null;
            if (nativeListAdCcList != null && nativeListAdCcList.size() > 0) {
                nativeListAdCc = nativeListAdCcList.get(ordernum);
            }
            if (!appinfo.isAnima()) {
                appinfo.setIsAnima(true);
            }
            holder.secretItem.setVisibility(View.GONE);

            if (holder.advDownloadImage != null) {
                // appType -2 marks a different kind of Cc entry: no download badge, hint image ak2
                // instead of ql6, hint point rm3 kept hidden, and no long press unless isMainGame.
                if (appinfo.appType != -2) {
                    holder.advDownloadImage.setVisibility(View.VISIBLE);
                } else {
                    holder.advDownloadImage.setVisibility(View.GONE);
                }
            }

            int advHintId = R.drawable.ql6;
            if (appinfo.appType == -2) {
                advHintId = R.drawable.ak2;
            }
            if (holder.advHintImage != null) {
                if (advHintId == 0) {
                    holder.advHintImage.setVisibility(View.GONE);
                } else {
                    holder.advHintImage.setVisibility(View.VISIBLE);
                }
            }

            final ImageView icon = holder.icon;
            icon.setTag(null);

            GifImageView gifView = holder.gifView;
            if (gifView != null) {
                icon.setVisibility(View.VISIBLE);
                gifView.setPaused(true);
                gifView.setVisibility(View.GONE);
            }

            Log.d(TAG, "advCC tag = " + icon.getTag());
            final String iconPath;
            final Bitmap iconBmp;

            int hintImagId = R.drawable.tm7;
            if (appinfo.appType == -2) {
                hintImagId = R.drawable.rm3;
            }
            if (hintImagId != 0) {
                holder.hintPoint.setImageDrawable(mContext.getResources().getDrawable(hintImagId));
            }
            final ImageView iconClickIndicator = holder.hintPoint;
            String appName = appinfo.getAppName();
            if (appinfo.appType != -2) {
                // Other Cc entries keep their hint point until their name is recorded in the Cc
                // preferences file.
                if (isClickedOffLineAdCc(appName)) {
                    iconClickIndicator.setVisibility(View.GONE);
                } else {
                    iconClickIndicator.setVisibility(View.VISIBLE);
                }
            } else {
                iconClickIndicator.setVisibility(View.GONE);
            }
            if (holder.progressView != null) {
                holder.progressView.setVisibility(View.GONE);
            }
            // Icon order: a cached bitmap, the AppInfo bitmap, a GlideUtil load for http, a URI
            // for android.resource paths, and last a drawable of this package looked up by name.
            if (ordernum >= 0 && ordernum < offLineDataCc.size()) {
                iconPath = appinfo.getIconPath();
                iconBmp = appinfo.getAppIcon();
                if (iconPath != null) {
                    Bitmap bitmap = IconAnimation.loadCachedBitmap(iconPath);
                    if (bitmap != null) {
                        icon.setImageBitmap(bitmap);
                    } else if (iconBmp != null) {
                        icon.setImageBitmap(iconBmp);
                    } else {
                        getdefaultIcon(icon);
                        icon.setImageDrawable(null);
                        if (null != iconPath && iconPath.toLowerCase().startsWith("http")) {
                            GlideUtil.setUseAppIcon(mContext, iconPath, icon);
                        } else if (null != iconPath && iconPath.startsWith("android.resource")) {
                            icon.setImageURI(Uri.parse(iconPath));
                            icon.setBackgroundColor(0);
                        } else {
                            if (null != iconPath) {
                                int resource = mContext.getResources().getIdentifier(iconPath,
                                        "drawable", mContext.getPackageName());
                                if (resource != 0) {
                                    icon.setImageDrawable(mContext.getResources().getDrawable(resource));
                                    icon.setBackgroundColor(0);
                                }
                            }
                        }
                    }
                }

                holder.name.setText(appName);

                // The view is registered with the ad object of the same index so interactions are
                // tracked.
                if (nativeListAdCc != null) {
                    nativeListAdCc.registerForViewInteraction(view, null, appinfo.advIconIndex);
                }

            }
            view.setLongClickable(true);

            // VIP and privacy mode let long press remove even appType -2 entries, and they also
            // skip the stale-index check below.
            final boolean isMainGame = PU.isVip(mContext) || ActivityCheck.isPrivacyMode(mContext);
            //直连点不进去
            if (appinfo.appType != -2 || isMainGame) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (ordernum >= offLineDataCc.size() && !isMainGame) {
                            return true;
                        }

                        uninstallAppCc(appinfo);
                        return true;
                    }
                });
            } else {
                view.setOnLongClickListener(null);
            }
        }
    }

    private void getActivityIconView(final ActivityIconHolder holder, int ordernum, final View view) {
        Log.d(TAG, "getActivityIconView ");

        if (activityIconList != null && activityIconList.size() > 0) {
            final ImageView icon = holder.icon;
            Log.d(TAG, "activity tag = " + icon.getTag());
            icon.setTag(null);
            final AppInfo appinfo = activityIconList.get(ordernum);
            // type picks the click action and tag picks the corner label; tags other than 0, 3, 5,
            // 7 and 8 keep 0 for both ids.
            String type = appinfo.getType();
            int superscriptIconResId = 0;
            int superscriptTextResId = 0;
            int tag = appinfo.getTag();
            Log.d(TAG, "getActivityIconView: tag:" + tag + " type:" + appinfo.getType());
            switch (tag) {
                case 0:
                case 3:
                    superscriptIconResId = R.drawable.ql6;
                    superscriptTextResId = R.drawable.fn3;
                    break;
                case 5:
                    if (isVIP) {
                        superscriptIconResId = ResIdUtil.getIdOfDrawable(mContext, "icon_freedom_superscript");
                        superscriptTextResId = R.drawable.zc7;
                    } else {
                        superscriptIconResId = ResIdUtil.getIdOfDrawable(mContext, "icon_activity_foot");
                        superscriptTextResId = R.drawable.hh6;
                    }
                    break;

                case 7:
                    superscriptIconResId = ResIdUtil.getIdOfDrawable(mContext, "icon_foot_welfare");
                    superscriptTextResId = R.drawable.dy2;
                    break;
                case 8://游戏推荐
                    superscriptIconResId = ResIdUtil.getIdOfDrawable(mContext, "icon_foot_recommend");
                    superscriptTextResId = R.drawable.mg7;
                    break;
                default:
                    break;
            }
            // The superscript theme shows the icon in superscriptIcon; otherwise the text drawable
            // goes into itemFront.
            if (ThemeUtil.isSuperscriptStyle()) {
                holder.superscriptIcon.setImageDrawable(mContext.getResources().getDrawable(superscriptIconResId));
            } else {
                holder.superscriptIcon.setVisibility(View.GONE);
                holder.itemFront.setVisibility(View.VISIBLE);
                ViewBgUtil.setBgDrawable(holder.itemFront, ResUtil.getDrawable(mContext, superscriptTextResId), "item_front");
            }
            int hintImgId = R.drawable.rm3;
            holder.hintPoint.setImageResource(hintImgId);
            // The hint point stays until this game id is recorded in the activity_icon_sp_file
            // list.
            boolean isClickedActivityIcon = isClickedActivityIcon(appinfo.getGameId());
            Log.d(TAG, "clickedActivityIcon = " + isClickedActivityIcon);
            if (isClickedActivityIcon) {
                holder.hintPoint.setVisibility(View.GONE);
            } else {
                holder.hintPoint.setVisibility(View.VISIBLE);
            }

            holder.name.setText(appinfo.getAppName());

            holder.progressView.setVisibility(View.GONE);

            if (ordernum >= 0 && ordernum < activityIconList.size()) {
                String iconPath = appinfo.getIconPath();
                if (null != iconPath && iconPath.toLowerCase().startsWith("http")) {
                    GlideUtil.loadAsMix(mContext, iconPath, 0, icon);
                }
            }
            // A download in progress shows the ring and keeps it in cpView, which downloadApk
            // updates.
            if (appinfo.getDownloadStatus() == 2) {
                cpView = holder.progressView;
                holder.progressView.setVisibility(View.VISIBLE);
            }
            appinfo.getUrl();
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (ClickGuard.isBlocked(mContext)) {
                        return;
                    }
                    antiDoubleClick[0] = antiDoubleClick[1];
                    antiDoubleClick[1] = System.currentTimeMillis();
                    // Activity icons use a 1000 ms window instead of 300 ms.
                    if (antiDoubleClick[1] - antiDoubleClick[0] < 1000) {
                        return;
                    }

                    // Statistics sit in a try so a gameId that parseInt cannot read does not stop
                    // the action below.
                    try {
                        if ("0".equals(type)) {
                            AppInitHelper.getInstance().onEntry(mContext, 3);
                            StatisticBeanBuilder.getInstance().newBuilder()
                                    .setEventId(107)
                                    .setSource(Integer.parseInt(appinfo.getGameId()))
                                    .typeDisplay().send(mContext);

                        } else if ("1".equals(type)) {
                            //系统通知
                            StatisticBeanBuilder.getInstance().newBuilder()
                                    .setEventId(107)
                                    .setSource(Integer.parseInt(appinfo.getGameId()))
                                    .typeClick().send(mContext);
                        } else if ("2".equals(type)) {
                            //游戏推荐图标
                            StatisticBeanBuilder.getInstance().newBuilder()
                                    .setEventId(107)
                                    .setSource(Integer.parseInt(appinfo.getGameId()))
                                    .typeRecommend().send(mContext);
                        } else if ("3".equals(type)) {
                            //新年活动
                            StatisticBeanBuilder.getInstance().newBuilder()
                                    .setEventId(107)
                                    .setSource(Integer.parseInt(appinfo.getGameId()))
                                    .typeNewYear().send(mContext);
                        } else if ("4".equals(type)) {
                            //wa
                            StatisticBeanBuilder.getInstance().newBuilder()
                                    .setEventId(107)
                                    .setSource(Integer.parseInt(appinfo.getGameId()))
                                    .typeWa().send(mContext);
                        } else if (TYPE_DATA_YINGYONGBAO.equals(type)) {//应用宝
                            StatisticBeanBuilder.getInstance().newBuilder()
                                    .setEventId(107)
                                    .setSource(Integer.parseInt(appinfo.getGameId()))
                                    .typeWa().send(mContext);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // New year records the click only; WA does nothing more. The app-store type
                    // acts only with sub type "2". The ALI type adds a statistic. The special game
                    // id only hides markers. Anything else opens the web view.
                    if (TYPE_ACTIVITY_NEW_YEAR.equals(type)) {
                        AppShortcutGridAdapter.this.addClickActivityIconName(appinfo.getGameId());
                    } else if (!TYPE_ACTIVITY_WA.equals(type)) {
                        if (TYPE_DATA_YINGYONGBAO.equals(type)) {
                            if ("2".equals(appinfo.getSubType())) {
                                // A download already running goes to downloadApk, which installs a
                                // finished file or sends the request again; otherwise the ring is
                                // kept and confirmation is asked.
                                if (appinfo.getDownloadStatus() == 2) {
                                    downloadApk(appinfo, false);
                                    return;
                                }
                                //下载进度条
                                cpView = holder.progressView;
                                showDownLoadSureDialog(appinfo);
                            }

                            AppShortcutGridAdapter.this.addClickActivityIconName(appinfo.getGameId());
                        } else if (TYPE_DATA_ALI.equals(type)) {
                            if (appinfo.getDownloadStatus() == 2) {
                                downloadApk(appinfo, false);
                                return;
                            }
                            //下载进度条
                            cpView = holder.progressView;
                            showDownLoadSureDialog(appinfo);
                            StatisticBeanBuilder.getInstance().newBuilder()
                                    .setEventId(172)
                                    .setSource(1)
                                    .typeClick().send(mContext);

                            AppShortcutGridAdapter.this.addClickActivityIconName(appinfo.getGameId());

                        } else if (TextUtils.equals(appinfo.getGameId(), ICON_XIAOMAN)) {
                            AppShortcutGridAdapter.this.addClickActivityIconName(appinfo.getGameId());
                            holder.hintPoint.setVisibility(View.GONE);
                            holder.superscriptText.setVisibility(View.GONE);
                        } else {
                            accessToAliWebViewActivity(appinfo);
                        }

                    }
                }
            });

            // The delete button appears only for entries that report they can be removed by long
            // press.
            if (appinfo.canLongClickRemove()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            holder.deleteButton.setOnClickListener((v) -> {
                // A deleted WA icon is hidden per game id in activity_icon_sp_file; removal also
                // clears DownloadCache's downloading entry when it is the same game.
                if (TYPE_ACTIVITY_WA.equals(type)) {
                    SpM.putBoolean(mContext, "activity_icon_sp_file", "show_wa_icon_boolean_" + appinfo.getGameId(), false);
                }
                activityIconList.remove(appinfo);
                AppInfo downloadingInfo = DownloadCache.getDownloadingInfo();
                if (downloadingInfo != null && TextUtils.equals(downloadingInfo.getGameId(), appinfo.getGameId())) {
                    DownloadCache.setDownloadingInfo(null);
                }
                notifyDataSetChanged();
            });

            holder.root.setOnLongClickListener(v -> {
                if (ClickGuard.isBlocked(mContext)) {
                    return false;
                }

                final String message = ResUtil.getString(mContext, R.string.custom_dialog_message_del);
                String sureText = ResUtil.getString(mContext, R.string.dele);
                String cancelText = ResUtil.getString(mContext, R.string.dialog_cancel);
                // The delete text is passed as the left button and cancel as the right, so
                // onClickLeft deletes here, the opposite of showImportDialog.
                Dialog dialog = CommonDialog.create(mContext, message, false, sureText, cancelText, new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (TYPE_ACTIVITY_WA.equals(type)) {
                            SpM.putBoolean(mContext, "activity_icon_sp_file", "show_wa_icon_boolean_" + appinfo.getGameId(), false);
                        }
                        activityIconList.remove(appinfo);
                        AppInfo downloadingInfo = DownloadCache.getDownloadingInfo();
                        if (downloadingInfo != null && TextUtils.equals(downloadingInfo.getGameId(), appinfo.getGameId())) {
                            DownloadCache.setDownloadingInfo(null);
                        }
                        notifyDataSetChanged();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }

                return true;
            });
        }
    }

    private void accessToAliWebViewActivity(AppInfo appinfo) {
        // An empty URL only logs. A URL ending in ".apk" also passes type apk. The click is
        // recorded only when the page actually opens.
        Intent i = new Intent(mContext, WebViewActivity.class);
        String click_url1 = appinfo.getUrl();
        Log.d(TAG, "accessToAliWebViewActivity url=" + click_url1);
        if (!TextUtils.isEmpty(click_url1)) {
            i.putExtra("click_url", appinfo.getUrl());
            if (click_url1.endsWith(".apk")) {
                i.putExtra("type", "apk");
            }
            mContext.startActivity(i);
            AppShortcutGridAdapter.this.addClickActivityIconName(appinfo.getGameId());
        } else {
            Log.d(TAG, "activity icon url is empty");
        }
    }

    private void showDownLoadSureDialog(final AppInfo appInfo) {
        // When switch_dialog is 1, a confirmation dialog is shown before downloading; otherwise
        // clickToDownload runs its network checks.
        int hasSwitchedDialog = SpM.getInt(mContext, "activity_icon_sp_file", "switch_dialog", 0);
        if (hasSwitchedDialog == 1) {//已打开弹窗开关
                final Dialog confirmProcessDialog = CommonDialog.create(mContext,
                        String.format(mContext.getString(R.string.dialog_download), appInfo.getAppName()),
                        false, mContext.getString(R.string.dialog_cancel), mContext.getString(R.string.dialog_sure), new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                dialog.dismiss();
                                downloadApk(appInfo, true);
                            }
                        });
                confirmProcessDialog.show();

        } else {
            clickToDownload(appInfo);
        }
    }

    private void clickToDownload(final AppInfo appInfo) {
        // No network: a toast only. Mobile network: a continue dialog plus display statistics. Any
        // other connection downloads at once.
        boolean isNetWorkOn = AppInfoUtil.isNetworkAvailable(mContext);
        if (!isNetWorkOn) {
            ToastUtil.show(mContext, R.string.check_network);
            return;
        }
        boolean is3G = AppInfoUtil.isMobileNetwork(mContext);
        if (is3G) {
            Dialog dialog;
            String message = mContext.getString(R.string.new_no_wifi_ad_download);
            String cancel = mContext.getString(R.string.custom_dialog_btn_cancel);
            String ok = mContext.getString(R.string.go_on);
            dialog = CommonDialog.create(mContext, message, false, cancel, ok, new CommonDialog.DialogClickListener() {
                @Override
                public void onClickLeft(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onClickRight(Dialog dialog) {
                    dialog.dismiss();
                    downloadApk(appInfo, true);
                        if (TYPE_DATA_YINGYONGBAO.equals(appInfo.getType())) {
                            StatisticBeanBuilder.getInstance().newBuilder()
                                    .setEventId(143)
                                    .setSource(2)
                                    .typeClick().send(mContext);
                        } else if (TYPE_DATA_ALI.equals(appInfo.getType())) {
                            StatisticBeanBuilder.getInstance().newBuilder()
                                    .setEventId(172)
                                    .setSource(1)
                                    .typeDialogConfirm()
                                    .send(mContext);

                        }

                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

        if (TYPE_DATA_YINGYONGBAO.equals(appInfo.getType())) {
            StatisticBeanBuilder.getInstance().newBuilder()
                    .setEventId(143)
                    .setSource(2)
                    .typeDisplay().send(mContext);
        } else if (TYPE_DATA_ALI.equals(appInfo.getType())) {
            StatisticBeanBuilder.getInstance().newBuilder()
                    .setEventId(172)
                    .setSource(1)
                    .typeDialogShow()
                    .send(mContext);

        }

        } else {
            downloadApk(appInfo, true);
        }
    }

    private void downloadApk(AppInfo appInfo, boolean isAlowNotity) {
        // Without storage permission it returns, and the grant callback calls downloadApk again
        // with the same arguments.
        if (!PermissionChecker.checkStoragePermission(mContext, new BasePermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                downloadApk(appInfo, isAlowNotity);
            }

            @Override
            public void onDenied() {

            }
        })) {
            return;
        }

        // The file name is package plus appType plus ".apk" in the apk folder of DownloadPath.
        // Example: "com.x" with appType 3 gives "com.x3.apk".
        String mFileName = appInfo.getAppPackageName() + appInfo.appType + ".apk";
        String mPath = DownloadPath.getDir(packageName) + "apk";
        File apkFile = new File(mPath, mFileName);
        boolean isExist = apkFile.isFile();
        Log.d(TAG, apkFile.getPath() + " is exist:" + isExist);
        long fileSize = appInfo.fileSize;
        // The file counts as complete when fileSize is 0 or the file is at least fileSize bytes.
        // Example: fileSize 10 MB with 4 MB on disk is partial and is downloaded again.
        boolean hasChangeSize = fileSize == 0 ? false : apkFile.length() < fileSize ? true : false;
        if (isExist && !hasChangeSize) {
            DownloadTask task = DownloadCache.getTask(appInfo.getUrl());
            if (task != null) {
                DownloadCache.removeTask(task);
            }
            // Install path: drop the cached task, install, clear the downloading entry, hide the
            // ring, and tell the MainActivity presenter.
            ApkInstaller.install(mContext, apkFile);
            DownloadCache.setDownloadingInfo(null);
            if (cpView != null) {
                cpView.setVisibility(View.GONE);
                cpView = null;
            }
            ((MainActivity) mContext).getMainPresenter().onApkInstalled(appInfo.getType(), appInfo.getGameId());
        } else {
            Intent intent = new Intent(mContext.getPackageName() + ".action.download");
            intent.putExtra("filename", mFileName);
            // The gameid extra carries the package name, which is the key the download component
            // receives.
            intent.putExtra("gameid", appInfo.getAppPackageName());
            intent.putExtra("isShowUpatePrompt", false);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("filepath", mPath);
            intent.putExtra("urlpath", appInfo.getUrl());
            intent.putExtra("type", "apk");
            DownloadSender.send(mContext, intent);
            // Only a download not already running resets the ring, deletes the partial file, shows
            // a toast and marks the cached task and the AppInfo as status 2.
            if (appInfo.getDownloadStatus() != 2) {
                if (cpView != null) {
                    cpView.setProgress(0);
                    cpView.setVisibility(View.VISIBLE);
                }
                if (isExist) {
                    boolean delete = apkFile.delete();
                    LogUtil.info(TAG, "downloadApk: delete=" + delete);
                }
                ToastUtil.show(mContext, R.string.downloading);
                DownloadTask dt = DownloadCache.getTask(appInfo.getUrl());
                if (dt != null) {
                    dt.downloadStatus = 2;
                    ReportReceiver.getInstance().onDownloadStateChanged(mContext, dt);
                    DownloadReporter.report(mContext, 2, dt);
                    appInfo.setDownloadStatus(2);
                    DownloadCache.setDownloadingInfo(appInfo);
                }
            }
        }
    }

    public void downImg(final String imgSrc, final String path) {
        // Registers the URL before starting so a second call for it returns at once; every exit of
        // the thread removes it again so a later call can retry.
        synchronized (mDownImagMap) {
            if (mDownImagMap.contains(imgSrc)) {
                return;
            } else {
                mDownImagMap.add(imgSrc);
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                int startPos = 0;
                File targetFile, proicDir;
                RandomAccessFile threadfile = null;
                BufferedInputStream inStream = null;
                byte[] buf = new byte[1024];
                HttpURLConnection conn = null;
                String path0 = "";
                String path1 = "";
                try {
                    path0 = Environment.getExternalStorageDirectory().getPath() + "/proic";
                    // Data goes into path plus ".dload" and is renamed to path only when complete,
                    // so a file at path is always finished.
                    path1 = path + ".dload";
                    String path2 = path;

                    proicDir = new File(path0);
                    proicDir.mkdirs();
                    targetFile = new File(path1);
                    File t2File = new File(path2);
                    URL url = new URL(imgSrc);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(30 * 1000);
                    conn.setReadTimeout(30 * 1000);
                    // Identity encoding keeps Content-Length equal to the bytes written, which the
                    // length comparisons and Range offsets depend on.
                    conn.setRequestProperty("Accept-Encoding", "identity");

                    // Resume: ask for the bytes after the partial file. A reply other than 206
                    // means the server ignored the range, so the total is fetched with a new
                    // connection.
                    if (targetFile.exists()) {
                        startPos = (int) targetFile.length();
                        conn.setRequestProperty("Range", "bytes=" + startPos + "-");
                        int state = conn.getResponseCode();
                        if (state != HttpURLConnection.HTTP_PARTIAL) {
                            conn.disconnect();
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestProperty("Accept-Encoding", "identity");
                            int total = conn.getContentLength();
                            // Partial length equal to the total means the file is complete; it is
                            // renamed and the thread ends. Example: 5000 bytes on disk with total
                            // 5000. A longer partial file is deleted and fetched from 0.
                            if (startPos == total) {
                                // Strips the ".dload" suffix; any existing final file is deleted
                                // first so the rename does not collide with it.
                                String rename = path1.substring(0, path1.lastIndexOf(".dload"));
                                new File(rename).delete();
                                new File(path1).renameTo(new File(rename));
                                conn.disconnect();

                                synchronized (mDownImagMap) {
                                    mDownImagMap.remove(imgSrc);
                                }
                                return;
                            } else if (startPos > total) {
                                targetFile.delete();
                                startPos = 0;
                            }
                        }
                    } else {
                        // With no temp file but a final file present, a range request checks it;
                        // when the server ignores the range, a matching length ends the thread and
                        // any other length deletes the file and starts over.
                        if (t2File.exists()) {
                            startPos = (int) t2File.length();
                            conn.setRequestProperty("Range", "bytes=" + startPos + "-");
                            int state = conn.getResponseCode();
                            if (state != HttpURLConnection.HTTP_PARTIAL) {
                                conn.disconnect();
                                conn = (HttpURLConnection) url.openConnection();
                                conn.setRequestProperty("Accept-Encoding", "identity");
                                int total = conn.getContentLength();
                                if (startPos == total) {
                                    conn.disconnect();
                                    synchronized (mDownImagMap) {
                                        mDownImagMap.remove(imgSrc);
                                    }
                                    return;

                                } else {
                                    t2File.delete();
                                    startPos = 0;
                                }
                            }

                        }
                    }


                    // Expected total is the resume offset plus what the server will send. Example:
                    // resuming at 3000 with 2000 remaining gives 5000.
                    int total = startPos + conn.getContentLength();

                    inStream = new BufferedInputStream(conn.getInputStream());
                    threadfile = new RandomAccessFile(targetFile, "rw");
                    // Writing starts at the resume offset so earlier bytes stay in place.
                    threadfile.seek(startPos);
                    int len = 0;
                    int percent = 0;

                    while ((len = inStream.read(buf)) != -1) {
                        startPos += len;
                        threadfile.write(buf, 0, len);
                        int progress = (int) ((startPos / (float) total) * 100);
                        if (progress != percent) {
                            percent = progress;
                        }
                    }

                    conn.disconnect();
                    inStream.close();
                    threadfile.close();
                    String rename = path1.substring(0, path1.lastIndexOf(".dload"));
                    new File(rename).delete();
                    new File(path1).renameTo(new File(rename));

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (inStream != null) {
                            inStream.close();
                        }
                        if (threadfile != null) {
                            threadfile.close();
                        }
                    } catch (Exception e) {
                        // 关闭失败忽略
                    }
                    // Always leaves the in-progress set, on success or failure.
                    synchronized (mDownImagMap) {
                        mDownImagMap.remove(imgSrc);
                    }
                }
            }
        }).start();
    }

    /**
     * 记录已经点击过的离线广告
     *
     * @param name 广告名称
     */
    private void addClickOfflineName(String name) {
        // Clicked ad names are stored as one semicolon-joined string under offLineAdNames and
        // appended with no duplicate check. Example: "A" then "B" gives "A;B". commit writes
        // synchronously.
        String adNames = spOffLineAd.getString("offLineAdNames", null);
        StringBuilder sb;
        if (adNames != null && !"".equals(adNames)) {
            sb = new StringBuilder(adNames);
            sb.append(";" + name);
        } else {
            sb = new StringBuilder();
            sb.append(name);
        }
        spOffLineAd.edit().putString("offLineAdNames", sb.toString()).commit();
    }

    /**
     * 判断是否是已经点击过的离线广告
     *
     * @param name
     * @return
     */
    private boolean isClickedOffLineAd(String name) {
        // An exact match on each semicolon-separated part, so "A" does not match "AB".
        String adNames = spOffLineAd.getString("offLineAdNames", null);
        if (adNames != null) {
            String[] split = adNames.split(";");
            if (split != null) {
                for (String str : split) {
                    if (name.equals(str)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void addClickActivityIconName(String name) {
        // Same joined format, stored through SpM in activity_icon_sp_file and keyed by game id.
        String names = SpM.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        StringBuilder sb;
        if (TextUtils.isEmpty(names)) {
            sb = new StringBuilder();
            sb.append(name);
        } else {
            sb = new StringBuilder(names);
            sb.append(";" + name);
        }
        SpM.putString(mContext, "activity_icon_sp_file", "activity_icon_string_", sb.toString());
    }

    private boolean isClickedActivityIcon(String name) {
        // An empty stored string means nothing was clicked.
        String activityNames = SpM.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        Log.d(TAG, "activityNames = " + activityNames);
        if (!TextUtils.isEmpty(activityNames)) {
            String[] split = activityNames.split(";");
            if (split != null) {
                for (String str : split) {
                    if (name.equals(str)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 记录已经点击过的离线广告
     *
     * @param name
     */
    private void addClickOfflineCcName(String name) {
        // A separate preferences file, so a Cc ad and an offline ad with the same name are tracked
        // apart.
        String adNames = spOffLineAdCc.getString("offLineAdNames", null);
        Log.v(TAG, "name:" + name + " adNames:" + adNames);
        StringBuilder sb;
        if (adNames != null && !"".equals(adNames)) {
            sb = new StringBuilder(adNames);
            sb.append(";" + name);
        } else {
            sb = new StringBuilder();
            sb.append(name);
        }
        spOffLineAdCc.edit().putString("offLineAdNames", sb.toString()).commit();
    }

    /**
     * 判断是否是已经点击过的离线广告
     *
     * @param name
     * @return
     */
    private boolean isClickedOffLineAdCc(String name) {
        String adNames = spOffLineAdCc.getString("offLineAdNames", null);
        Log.v(TAG, "5445 name:" + name + " adNames:" + adNames);
        // A null name is treated as not clicked.
        if (adNames != null && name != null) {
            String[] split = adNames.split(";");
            if (split != null) {
                for (String str : split) {
                    if (name.equals(str)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @Deprecated
    private void getLuckView(final LuckViewHolder holder, final View view) {
        final ImageView iconClickIndicator = holder.hintPoint;
        final ImageView icon = holder.icon;
        // Builds the luck tile; a tap only hides its hint point after the debounce and the
        // delete-state check.
        int idOfDrawable = ResIdUtil.getIdOfString(mContext, "icn_gift");
        icon.setBackgroundDrawable(mContext.getResources().getDrawable(idOfDrawable));
        holder.root.setLongClickable(true);
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        holder.name.setText(ResIdUtil.getIdOfString(mContext, "try_lucky"));
        holder.hintPoint.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tm7));
        holder.hintPoint.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    Log.d(TAG, "onClick: ------getLuckView-----");
                    return;
                }

                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof BottomBarListener) {
                        ((BottomBarListener) mContext).onDeleteStateChanged(false);
                    }
                    notifyDataSetChanged();
                    return;
                }

                iconClickIndicator.setVisibility(View.GONE);
            }
        });

    }

    private void getRecomView(final RecommViewHolder holder, final int parmint, final View view) {
        int index;
        // Indexes past the end of the static list are clamped to its last element for display,
        // while the listeners below keep using parmint and check it against the list size.
        if (parmint >= recommNum.size()) {
            index = recommNum.size() - 1;
        } else {
            index = parmint;
        }
        final String appName = recommNum.get(index).appName;

        final Drawable drawable = recommNum.get(index).iconDrawable;
        final ImageView icon = holder.icon;
        final ImageView hintPoint = holder.hintPoint;
        final TextView textView = holder.name;
        ImageView itemFront = holder.itemFront;
        hintPoint.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tm7));
        hintPoint.setVisibility(View.VISIBLE);
        itemFront.setVisibility(View.GONE);
        icon.setBackgroundDrawable(drawable);

        if (appName != null) {
            holder.name.setText(appName);
        } else {
            holder.name.setText("");
        }

        // Delete state shows the rh0 badge and shakes; otherwise the badge is hidden and
        // animations cleared so recycled views stop shaking.
        if (isDeleState) {
            ImageView deleteItem = holder.deleteItem;
            deleteItem.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rh0));
            deleteItem.setVisibility(View.VISIBLE);
            icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
            deleteItem.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
        } else {
            ImageView deleteItem = holder.deleteItem;
            deleteItem.setImageDrawable(mContext.getResources().getDrawable(R.drawable.py9));
            deleteItem.setVisibility(View.GONE);
            deleteItem.clearAnimation();
            icon.clearAnimation();
        }

        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ClickGuard.isBlocked(mContext)) {
                    return true;
                }

                // A stale index only redraws; otherwise a long press enters delete state and tells
                // a BottomBarListener host.
                if (parmint >= recommNum.size()) {
                    notifyDataSetChanged();
                    return true;
                }
                isDeleState = true;
                if (mContext instanceof BottomBarListener) {
                    ((BottomBarListener) mContext).onDeleteStateChanged(true);
                }
                notifyData();
                return true;
            }
        });


        final AppInfo appInfo = new AppInfo(mContext, recommNum.get(parmint).packageName, appName, null,
                "", "", "0", String.valueOf(5),
                "" + (appName + recommNum.get(parmint).packageName).hashCode(), 0);
        appInfo.setDownloadStatus(1);
        appInfo.cid = 0;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300) {
                    return;
                }

                if (ClickGuard.isBlocked(mContext)) {
                    return;
                }
                isClicked = true;
                if (mContext != null) {
                    SharedPreferences.Editor editor = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE).edit();
                    editor.putLong("clickTime", System.currentTimeMillis());
                    editor.apply();
                }

                if (parmint >= recommNum.size()) {
                    notifyDataSetChanged();
                    return;
                }

                boolean shouldAlone = GameUtil.shouldAlone(mContext, recommNum.get(parmint).packageName);

                // A tap in delete state remembers the deletion per package, reports it, removes
                // the entry from the shared static list and refreshes.
                if (isDeleState) {
                    SpM.putBoolean(mContext, "has_delete_recomm_mm", "has_delete_recomm_mm_" + recommNum.get(parmint).packageName, true);
                    StatisticUtil.reportRecommendDelete(mContext, recommNum.get(parmint).packageName, 0,
                            "\u6fc0\u6d3b\u8def\u5f84\u7edf\u8ba1-\u63a8\u8350\u4f4d\u5220\u9664 ",
                            12, shouldAlone);
                    recommNum.remove(parmint);
                    notifyData();
                    return;
                }

                if (ClickGuard.isBlocked(mContext)) {
                    return;
                }

                StatisticUtil.reportRecommendClick(mContext, recommNum.get(parmint).packageName, 0);
                PackageInfo pi = null;
                String packageName = recommNum.get(parmint).packageName;
                // Looks in PackageHelper first and falls back to PackageManager; a missing package
                // leaves pi null.
                try {
                    pi = PackageHelper.getPackageInfo(packageName);
                    if (pi == null) {
                        pi = mContext.getPackageManager().getPackageInfo(packageName, 0);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                boolean hasInstalled = pi != null;

                // This package counts as installed even when neither lookup finds it.
                if (!hasInstalled && TextUtils.equals(packageName, "com.tencent.mm")) {
                    hasInstalled = true;
                }


                // Installed apps go to the fragment at once, then to AddUpgradeManager and
                // DownloadSender on a worker thread; others only get a toast.
                if (hasInstalled) {
                    if (mFragment != null) {
                        ArrayList<String> packages = new ArrayList<String>();
                        packages.add(packageName);

                        mFragment.addApps(packages, 2, 0);
                    }
                    ThreadUtil.runOnWorkerThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> packages = new ArrayList<String>();
                            packages.add(packageName);

                            AddUpgradeManager.getInstance(mContext).addPackages(packages);
                            DownloadSender.downloadApp(mContext, packageName);
                        }
                    });
                } else {
                    ToastUtil.show(mContext, R.string.uninstall);
                }
            }
        });
    }

    @Override
    public View getView(final int parmint, final View pView, ViewGroup paramViewGroup) {
        long currentTime = System.currentTimeMillis();
        // Despite its name, the window is 800 ms. Inside it, a recycled view that is the cached
        // one for this position and type is returned without rebinding, except for ADV tiles,
        // which always rebind.
        boolean withinTwoSeconds = mCreatedTime != 0 && Math.abs(currentTime - mCreatedTime) < 800;
        final int type = getItemViewType(parmint);
        LogUtil.d(TAG, "  parmInt:" + parmint + ", paramView = " + pView);
        View view = pView;
        packageName = mContext.getPackageName();
        View cacheView = null;
        int cacheType = -1;
        if (withinTwoSeconds) {
            if (parmint < mCacheViewList.size()) {
                cacheView = mCacheViewList.get(parmint);
            }
            if (parmint < mCacheTypeList.size()) {
                cacheType = mCacheTypeList.get(parmint);
            }
            if (cacheType != -1 && cacheType == type && cacheType != ADV_TYPR && (cacheView != null && cacheView == pView)) {
                return pView;
            }
        } else {
            // Once the window has passed, the caches are cleared on each call and stay empty.
            mCacheViewList.clear();
            mCacheTypeList.clear();
        }

        switch (type) {
            case TYPE_SECRET: {
                // A holder of another type is never reused: a missing or mismatched tag inflates a
                // new view.
                if (pView == null || pView.getTag() == null || !(pView.getTag() instanceof AdvViewHolder)) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.yn6, null);
                    AdvViewHolder holder = new AdvViewHolder();
                    holder.type = TYPE_SECRET;
                    RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root_relative);
                    // Tiles are square, each side screenWidth / column pixels.
                    root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));


                    holder.root = root;
                    holder.hintPoint = (ImageView) view.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);

                    holder.progressView = (CircleProgressView) view.findViewById(R.id.circle_progress_view);
                    holder.progressView.setVisibility(View.GONE);

                    holder.name = (TextView) view.findViewById(R.id.item_app_name);
                    holder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
                    holder.secretItem = (ImageView) view.findViewById(R.id.secret_item);

                    holder.advHintImage = (ImageView) view.findViewById(R.id.adv_hint_img);
                    holder.advDownloadImage = (ImageView) view.findViewById(R.id.adv_download_img);

                    holder.gifView = (GifImageView) view.findViewById(R.id.item_gif_view);
                    view.setTag(holder);
                }
                getSecretView((AdvViewHolder) view.getTag(), parmint, view);
                break;
            }
            case TYPE_ACTIVITY_ICON:
                Log.d(TAG, "type = 8");
                if (pView == null || pView.getTag() == null || !(pView.getTag() instanceof ActivityIconHolder)) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.yv7, null);
                    BackgroundUtil.setBackgroundDrawable(R.drawable.nz9, view, view.getContext());
                    ActivityIconHolder holder = new ActivityIconHolder();
                    RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root_relative);
                    root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));

                    holder.root = root;
                    holder.itemFront = (ImageView) view.findViewById(R.id.item_front);
                    holder.itemFront.setVisibility(View.GONE);
                    holder.superscriptIcon = (ImageView) view.findViewById(R.id.iv_superscript);
                    holder.name = (TextView) view.findViewById(R.id.item_app_name);
                    holder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
                    holder.progressView = (CircleProgressView) view.findViewById(R.id.circle_progress_view);

                    holder.hintPoint = (ImageView) view.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);

                    holder.superscriptText = (TextView) view.findViewById(R.id.tv_superscript);
                    holder.superscriptText.setVisibility(View.GONE);

                    holder.deleteButton = (ImageView) view.findViewById(R.id.delete_item);

                    view.setTag(holder);
                }

                // Offset of this position inside the activity-icon section.
                int index = parmint - getItemViewStartIndexByType(type);
                getActivityIconView((ActivityIconHolder) view.getTag(), index, view);
                break;


            case ADVCC_TYPR:
                if (pView == null || pView.getTag() == null || !(pView.getTag() instanceof AdvViewHolder)) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.yn6, null);
                    BackgroundUtil.setBackgroundDrawable(R.drawable.nz9, view, view.getContext());
                    AdvViewHolder holder = new AdvViewHolder();
                    RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root_relative);
                    root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));

                    holder.root = root;
                    holder.name = (TextView) view.findViewById(R.id.item_app_name);
                    holder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
                    holder.progressView = (CircleProgressView) view.findViewById(R.id.circle_progress_view);
                    holder.hintPoint = (ImageView) view.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.hintPoint = (ImageView) view.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.secretItem = (ImageView) view.findViewById(R.id.secret_item);
                    holder.secretItem.setVisibility(View.GONE);

                    holder.advHintImage = (ImageView) view.findViewById(R.id.adv_hint_img);
                    holder.advDownloadImage = (ImageView) view.findViewById(R.id.adv_download_img);
                    view.setTag(holder);
                }
                // Offset inside the Cc section; a position outside it gives a value the binder
                // does not expect.
                int fs = getItemViewStartIndexByType(ADVCC_TYPR);
                int n = parmint - fs;
                LogUtil.d(TAG, "index:" + n + "  parmInt:" + parmint + " -recommNum:" + checkList(recommNum) + " checkList(mAppList):" + checkList(mAppList));
                getAdvCcView((AdvViewHolder) view.getTag(), n, view);
                break;
            case ADV_TYPR:
                int index1 = -1;

                if (needAdv) {
                    SharedPreferences sp0 = mContext.getSharedPreferences("spAdinfosList", Context.MODE_PRIVATE);
                    int move = sp0.getInt("move", 0);
                    // Start of the offline section, the same sum getItemViewStartIndexByType
                    // returns for ADV_TYPR.
                    int fs1 = checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineDataCc) + (needAddPriv ? 1 : 0);
                    if (offLineData != null && offLineData.size() > 0) {
                        int z = 0;
                        int position = -1;
                        // The loop finds z = parmint - fs1 inside the section, or -1 when the
                        // position lies outside it.
                        for (; z < checkList(offLineData); z++) {
                            if (position < 0) {
                                position = fs1;
                            } else {
                                position++;
                            }

                            if (position == parmint) {
                                break;
                            }

                        }
                        if (z >= checkList(offLineData)) {
                            z = -1;
                        }
                        // Rotates ads by the stored move value. Example: three ads with move 1
                        // show entry 1 at offset 0 and entry 0 at offset 2.
                        index1 = (z + move) % offLineData.size();
                    }
                }


                if (pView == null || pView.getTag() == null || !(pView.getTag() instanceof AdvViewHolder)) {


                    view = LayoutInflater.from(mContext).inflate(R.layout.yn6, null);
                    BackgroundUtil.setBackgroundDrawable(R.drawable.nz9, view, view.getContext());
                    AdvViewHolder holder = new AdvViewHolder();
                    RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root_relative);
                    root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));

                    holder.root = root;
                    holder.name = (TextView) view.findViewById(R.id.item_app_name);
                    holder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
                    holder.progressView = (CircleProgressView) view.findViewById(R.id.circle_progress_view);
                    holder.hintPoint = (ImageView) view.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.secretItem = (ImageView) view.findViewById(R.id.secret_item);
                    holder.secretItem.setVisibility(View.GONE);

                    holder.advHintImage = (ImageView) view.findViewById(R.id.adv_hint_img);
                    holder.advDownloadImage = (ImageView) view.findViewById(R.id.adv_download_img);
                    holder.gifView = (GifImageView) view.findViewById(R.id.item_gif_view);
                    view.setTag(holder);
                }
                int finalIndex1 = index1;
                getAdvView((AdvViewHolder) view.getTag(), finalIndex1, view);
                break;
            case LUCK_TYPR:
                if (pView == null || pView.getTag() == null || !(pView.getTag() instanceof LuckViewHolder)) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.yn6, null);
                    BackgroundUtil.setBackgroundDrawable(R.drawable.nz9, view, view.getContext());

                    LuckViewHolder holder = new LuckViewHolder();
                    holder.root = (LinearLayout) view.findViewById(R.id.root);
                    holder.root.setLayoutParams(new AbsListView.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.name = (TextView) view.findViewById(R.id.item_app_name);
                    holder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
                    holder.hintPoint = (ImageView) view.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    view.setTag(holder);
                }
                getLuckView((LuckViewHolder) view.getTag(), view);
                break;
            case ADD_TYPR:
                if (pView == null || pView.getTag() == null
                        || !(pView.getTag() instanceof AddViewHolder)) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.yn6, null);
                    BackgroundUtil.setBackgroundDrawable(R.drawable.nz9, view, view.getContext());

                    AddViewHolder holder = new AddViewHolder();
                    holder.root = (LinearLayout) view.findViewById(R.id.root);
                    holder.root.setLayoutParams(new AbsListView.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.name = (TextView) view.findViewById(R.id.item_app_name);
                    holder.background = (ImageView) view.findViewById(R.id.item_app_icon);
                    view.setTag(holder);
                }
                getAddView((AddViewHolder) view.getTag(), view);
                break;
            case RECOMM_TYPR:
                int index2 = -1;
                if (checkList(recommNum) > 0) {
                    int fs1 = checkList(mAppList) + (needAddPriv ? 1 : 0);
                    int position = -1;
                    // index2 becomes parmint minus the section start, or stays -1 when the
                    // position is outside the recommendations.
                    for (int z = 0; z < recommNum.size(); z++) {
                        if (position < 0) {
                            position = fs1;
                        } else {
                            position++;
                        }

                        if (position == parmint) {
                            index2 = z;
                            break;
                        }

                    }
                }

                int finalIndex = index2;
                if (pView == null || pView.getTag() == null || !(pView.getTag() instanceof RecommViewHolder)) {
                    view = LayoutInflater.from(mContext).inflate(R.layout.ro5, null);
                    RecommViewHolder holder = new RecommViewHolder();
                    holder.root = (LinearLayout) view.findViewById(R.id.root);
                    holder.root.setLayoutParams(new AbsListView.LayoutParams(screenWidth / column, screenWidth / column));

                    holder.itemFront = (ImageView) view.findViewById(R.id.item_front);

                    View llrv = view.findViewById(R.id.ll_recommon_parent);
                    View rluuv = view.findViewById(R.id.rl_use_view_parent);
                    llrv.setVisibility(View.VISIBLE);
                    rluuv.setVisibility(View.GONE);
                    holder.itemFront.setVisibility(View.GONE);
                    holder.name = (TextView) view.findViewById(R.id.item_app_name);
                    holder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
                    holder.hintPoint = (ImageView) view.findViewById(R.id.hint_point);
                    holder.hintPoint.setVisibility(View.GONE);
                    holder.deleteItem = (ImageView) view.findViewById(R.id.delete_item);
                    view.setTag(holder);
                }
                getRecomView((RecommViewHolder) view.getTag(), finalIndex, view);
                break;

            case USE_TYPR: {
                if (pView == null || pView.getTag() == null || !(pView.getTag() instanceof UseViewHolder)) {
                    // The AppInfo is needed at inflate time to decide whether the front overlay is
                    // hidden.
                    AppInfo appInfo = (AppInfo) getItem(parmint);
                    view = LayoutInflater.from(mContext).inflate(R.layout.ro5, null);

                    UseViewHolder holder = new UseViewHolder();
                    RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root_relative);
                    root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));

                    holder.root = root;
                    holder.itemFront = (ImageView) view.findViewById(R.id.item_front);
                    // The overlay is hidden for private mode and the unblock entry only when
                    // inflating; later binds of a reused view do not restore it.
                    if (isPrivate || TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
                        holder.itemFront.setVisibility(View.GONE);
                    }

                    View llrv = view.findViewById(R.id.ll_recommon_parent);
                    View rluuv = view.findViewById(R.id.rl_use_view_parent);
                    llrv.setVisibility(View.GONE);
                    rluuv.setVisibility(View.VISIBLE);
                    holder.hintPointUse = (ImageView) view.findViewById(R.id.hint_point_use);
                    holder.hintPointUse.setVisibility(View.GONE);
                    holder.name = (TextView) view.findViewById(R.id.item_app_name_use);
                    holder.icon = (ImageView) view.findViewById(R.id.item_app_icon);
                    holder.countBadge = (ImageView) view.findViewById(R.id.item_count);
                    if (appInfo != null) {
                        holder.preToList = appInfo.isPreToList();
                    }
                    holder.editItem = (ImageView) view.findViewById(R.id.edit_item);
                    holder.deleteItem = (ImageView) view.findViewById(R.id.delete_item);
                    holder.menuItem = (ImageView) view.findViewById(R.id.item_menu);
                    view.setTag(holder);
                }
                // Reused holders refresh preToList from the item now at this position, since the
                // holder may have shown another app before.
                if (pView != null && pView.getTag() != null && pView.getTag() instanceof UseViewHolder) {
                    UseViewHolder holder = (UseViewHolder) pView.getTag();
                    AppInfo appInfo = (AppInfo) getItem(parmint);
                    if (appInfo != null) {
                        holder.preToList = appInfo.isPreToList();
                    }
                }
                getUseView((UseViewHolder) view.getTag(), parmint, view);
                break;
            }
            default:
                break;
        }

        if (view != null) {
            // Every tile gets the nz9 background; a preToList tile then gets the pressed color and
            // loses its front overlay.
            view.setBackgroundResource(R.drawable.nz9);
            if (view.getTag() instanceof UseViewHolder) {
                if (((UseViewHolder) view.getTag()).preToList) {
                    ((UseViewHolder) view.getTag()).itemFront.setVisibility(View.GONE);
                    view.setBackgroundColor(mContext.getResources().getColor(R.color.app_main_press_multiple));
                }
            }
        }

        if (withinTwoSeconds) {
            if (cacheView != null) {
                // set replaces an existing slot; add appends, so the caches stay aligned with
                // positions only while positions arrive in increasing order from 0.
                mCacheViewList.set(parmint, view);
            } else {
                mCacheViewList.add(view);
            }

            if (cacheType != -1) {
                mCacheTypeList.set(parmint, type);
            } else {
                mCacheTypeList.add(type);
            }
        }
        return view;
    }



    public void onStop() {
        Log.d(TAG, "onStop");
        if (mHandler != null) {
            // Drops pending ad-dismiss messages and hides the launch overlay even if a launch is
            // in progress.
            mHandler.removeMessages(MSG_DISMISS_AD);
            mHandler.removeMessages(MSG_DISMISS_AD_AND_LAUNCH_ANIM);
        }
        LaunchAnimator.getInstance().dismiss();
    }

    public void onProgress(NativeListAvd adlist, int position, GridView gridView, int progress) {
        if (offLineDataCc != null && offLineDataCc.size() > position) {
            // Child index is start + position with one Cc ad, start + position + 1 with two, and 0
            // otherwise. Example: start 9, two ads, position 0 gives child 10. getChildAt counts
            // visible children, so this matches only when the grid is scrolled to the top.
            int index = offLineDataCc.size() == 1 ? getItemViewStartIndexByType(ADVCC_TYPR) + position
                    : offLineDataCc.size() == 2 ? getItemViewStartIndexByType(ADVCC_TYPR) + position + 1 : 0;
            AdvViewHolder holder = (AdvViewHolder) gridView.getChildAt(index).getTag();
            holder.progressView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.zn2));
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(progress);
        }
    }

    public void lastUseItemAnimation() {
        // Sets isLastUseAnimating, which makes addList skip redraws, and queues LAST_USE_ANIM on
        // the main looper to run after the current message.
        if (iconAnimation.needLastUseAnim()) {
            AppState.isLastUseAnimating = true;
            mHandler.removeMessages(LAST_USE_ANIM);
            Message msg = mHandler.obtainMessage(LAST_USE_ANIM);
            mHandler.sendMessage(msg);
        }
    }

    public void setInstallingLastUseItem(boolean installing) {
        // When installing ends while the animation still reports installing, the last app is
        // started; otherwise the animation is reset and stopped.
        if (this.mInstallingLastUseItem && iconAnimation.isInstalling() && !installing) {
            mHandler.removeMessages(MSG_START_LAST_APP);
            mHandler.sendEmptyMessage(MSG_START_LAST_APP);
        } else if (this.mInstallingLastUseItem && !installing) {
            iconAnimation.setInstalling(false);
            iconAnimation.stop();
        }
        this.mInstallingLastUseItem = installing;
    }

    private class AddViewHolder {
        LinearLayout root;
        ImageView background;
        TextView name;
    }

    private class LuckViewHolder {
        LinearLayout root;
        ImageView icon;
        ImageView hintPoint;
        TextView name;
    }

    private class RecommViewHolder {
        LinearLayout root;
        ImageView deleteItem;
        ImageView icon;
        ImageView hintPoint;
        TextView name;
        ImageView itemFront;
    }

    private class UseViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView deleteItem;
        ImageView editItem;
        TextView name;
        ImageView itemFront;
        ImageView hintPointUse;
        ImageView countBadge;
        ImageView menuItem;
        /**
         * Copied from the AppInfo by getView so the click handler and background logic read it
         * without another lookup.
         */
        boolean preToList;
    }

    private class AdvViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView secretItem;
        ImageView advHintImage;
        ImageView advDownloadImage;
        ImageView hintPoint;
        CircleProgressView progressView;
        TextView name;
        GifImageView gifView;
        /**
         * Set only by the privacy tile inflation.
         */
        int type;
    }

    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView itemFront;
        ImageView superscriptIcon;
        ImageView icon;
        ImageView hintPoint;
        TextView name;
        CircleProgressView progressView;
        TextView superscriptText;
        ImageView deleteButton;
    }

    public boolean dismissPopWindow() {
        // Returns true only when it dismissed a showing popup; the static reference is cleared at
        // the same time.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            return true;
        }

        return false;
    }

    private void getdefaultIcon(final ImageView icon) {
        // Scales the default icon to the w_app size and rounds its corners; if rounding returns
        // null, the plain drawable is used as the background.
        Drawable iconDrawable = mContext.getResources().getDrawable(R.drawable.default_icon);
        if (icon != null) {
            Bitmap iconBitmap = GameUtil.drawableToBitmap(iconDrawable);
            iconBitmap = BitmapUtil.scalBitmap(mContext, iconBitmap,
                    ResUtil.getDimension(mContext, R.dimen.w_app), ResUtil.getDimension(mContext, R.dimen.w_app));
            iconBitmap = BitmapUtil.drawableToRoundBitmap(iconBitmap,
                    ResUtil.getDimension(mContext, R.dimen.round_radius), ResUtil.getDimension(mContext, R.dimen.round_radius));
            if (iconBitmap != null) {
                iconDrawable = new BitmapDrawable(mContext.getResources(), iconBitmap);
            }
            Drawable finalIconDrawable = iconDrawable;
            BackgroundUtil.setBackground(icon, finalIconDrawable);
        }
    }

    public void onClikenativeListAdItem(NativeListAvd adlist, int position, ViewGroup viewGroup) {


        // Requires a non-empty offLineData and an attached mFragment. The ad tile is located
        // counting back from the end of the grid.
        int index = 0;
        AppInfo lastAppInfo = null;
        if (offLineData != null) {
            lastAppInfo = offLineData.get(offLineData.size() - 1);
        }
        boolean isLuckShow = false;
        if (lastAppInfo != null) {
            if (lastAppInfo.getAdt() != null && lastAppInfo.getAdt().equals("2")) {
                isLuckShow = true;
            }
        }

        // Example: count 20, luck shown, three ads, position 1 gives child 20 - 1 - 1 - 3 + 1 =
        // 16, and with offLineData size 5 the fragment marks ad 5 - 1 - 3 + 1 = 2.
        index = getCount() - (isLuckShow ? 1 : 0) - 1 - (adlist.getCount()) + position;
        mFragment.markAdClicked(offLineData.size() - (isLuckShow ? 1 : 0) - (adlist.getCount()) + position);
        View root = viewGroup.getChildAt(index);
        AdvViewHolder holder = (AdvViewHolder) root.getTag();
        holder.hintPoint.setVisibility(View.GONE);
    }

    public void onClikenativeListAdCcItem(NativeListAvd adlist, int position, ViewGroup view) {

        if (offLineDataCc != null && position < offLineDataCc.size()) {
            // Records the click by name first, so the hint stays hidden on later binds even when
            // the child view is not found.
            addClickOfflineCcName(offLineDataCc.get(position).getAppName());
            // The child is at the Cc start + position + 1; a missing child or a holder of another
            // type ends without changes.
            int index = getItemViewStartIndexByType(ADVCC_TYPR) + position + 1;
            Log.v(TAG, "index1 :" + index + "  appname:" + offLineDataCc.get(position).getAppName());
            AdvViewHolder holder = null;
            View root = view.getChildAt(index);
            if (root == null) {
                return;
            }
            Object object = root.getTag();
            if (object instanceof AdvViewHolder) {
                holder = (AdvViewHolder) object;

            }
            if (holder == null) {
                return;
            }

            holder.hintPoint.setVisibility(View.GONE);
        }

    }

    public void sendClickAddRecomApp() {
        Log.d(TAG, "ANIM_CALLBACK");
        // Behavior 4 on the switch-button action, the same channel notifyData uses with behavior
        // 2.
        Intent intent = new Intent(packageName + ".action.switch.button");
        intent.putExtra("behavior", 4);
        mContext.sendBroadcast(intent);
    }

    private BitmapDrawable getRoundImage(AppInfo appInfo, Bitmap appIcon) {
        // Wraps the bitmap and lets GameUtil round it using the package and uid.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(appIcon);
        Bitmap topRight = GameUtil.getRoundIcon(mContext, bitmapDrawable, appInfo.getAppPackageName(), appInfo.getUid());
        BitmapDrawable bd = new BitmapDrawable(topRight);
        return bd;
    }

    private void toStart(String pkg) {
        Log.d(TAG, "toStart: packageName = " + pkg);
        InitialData instance = InitialData.getInstance(mContext);
        // Looks the package up with findAppInfo(-1, 0, pkg); when found, the launch animation is
        // chosen first, then the game starts on the 64-bit path. An unknown package does nothing.
        AppInfo iconInfo = instance.findAppInfo(-1, 0, pkg);
        if (iconInfo != null) {
           checkAnimation(iconInfo, null);
           startGame(iconInfo);
        }
    }

    private void LaunchAnimationForApp(AppInfo appInfo, View itemView, boolean haveAd) {
        // Shows the overlay, then cancels the previous dismissal timer so only the latest launch
        // sets when it closes.
        LaunchAnimator.getInstance().setAppInfo(appInfo).setLaunching(true).setHasAd(haveAd).setPrivate(isPrivate).setView(itemView).show(mContext, false);
        mHandler.removeCallbacks(mRemoveAniRunnable);
        mRemoveAniRunnable = new Runnable() {
            @Override
            public void run() {
                LaunchAnimator.getInstance().setLaunching(false).dismiss();
            }
        };
        // Slow-launch packages keep the overlay up to 5 minutes; others 100 seconds.
        mHandler.postDelayed(mRemoveAniRunnable, WaitRuleUtil.isSlowLaunch(appInfo.getAppPackageName()) ? TimeUnit.MINUTES.toMillis(5) : TimeUnit.SECONDS.toMillis(100));
    }

    private void checkAnimation(AppInfo appInfo, View itemView) {
        //是否显示开屏广告
        boolean showAd = GameUtil.isSplashAdEnabled();
        boolean isSafeApp = appInfo.getSafe();
        // isHaveAd needs splash ads on, no block from AdCheckManager, and an ad rule for the
        // package.
        boolean isHaveAd = showAd && !AdCheckManager.getInstance().isAdBlocked(mContext, appInfo) && LaunchRuleManager.getInstance().hasAdForPackage(mContext, appInfo.getAppPackageName());
        // With an ad pending and adTimeIsOk false, no animation is shown here.
        if (!showAd || !isHaveAd || adTimeIsOk) {
            boolean canLaunch = LaunchAnimator.getInstance().canShow(mContext);
            boolean canHideAd = !isSafeApp && canLaunch;
            // An unsafe app with the overlay allowed gets haveAd true; otherwise, with no ad or
            // adTimeIsOk set, the overlay shows with haveAd false.
            if (canHideAd && !adTimeIsOk) {
                LaunchAnimationForApp(appInfo, itemView, true);
            } else if (!isHaveAd || adTimeIsOk) {
                LaunchAnimationForApp(appInfo, itemView, false);
            }
        }
    }

    private void showAccountUnblockDialog(Context context) {
        AccountUnblockDialog dialog = new AccountUnblockDialog();
        dialog.setLoginListener(() -> {
            long lastClickTime = SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L);
            // A login within 1740 seconds (29 minutes) of the last unblock offers to continue or
            // to create a new one; later logins create directly. context must be a MainActivity.
            if (lastClickTime > 0 && Math.abs(System.currentTimeMillis() - lastClickTime) < 1740 * 1000) {
                ArrayList<AITD.Item> list = new ArrayList<>();
                list.add(new AITD.Item(context.getResources().getString(R.string.continue_unblock), null, 1, true));
                list.add(new AITD.Item(context.getResources().getString(R.string.new_acount_unblock), null, 2, false));
                new ItemListDialog(context, list).setListener(new ItemListDialog.OnItemClickListener() {

                    @Override
                    public void onItemClicked(AITD.Item item) {
                        Log.d(TAG, "onItemClicked: " + item.getId());
                        if (item.getId() == 1) {//直接进入
                            ((MainActivity) context).enterCloudPhone();
                        } else {//创建
                            ((MainActivity) context).getMainPresenter().createCloudPhone(true);
                        }
                        dialog.dismiss();
                    }

                    @Override
                    public void onCloseClicked() {
                        Log.d(TAG, "onCloseClicked: ");
                    }

                    @Override
                    public void onKeyBack() {
                        Log.d(TAG, "onKeyBack: ");
                    }
                }).show();
            } else {
                //直接创建
                ((MainActivity) context).getMainPresenter().createCloudPhone(true);
                dialog.dismiss();
            }
        });
        // Shown through the support fragment manager, so context must be a FragmentActivity.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "accountUnblockDialog");
    }

    public int getAdSize() {
        // Always 0 in this adapter.
        return 0;
    }
}
