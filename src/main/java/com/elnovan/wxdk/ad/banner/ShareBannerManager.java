/*
 * Runs one shared banner carousel on a main screen: a locally built share page, plus native list
 * ads from a factory type read from SharedPreferences. getInstance builds the singleton and opens
 * its preference stores. restoreBannerIndex must run before initBannerView, which builds the share
 * page, binds the info views, wires click and page-change listeners and adds the page unless the
 * user opted out. Clicks go through openAdActivity, which passes three guards before starting a
 * dialog activity. wrapClickListener and bindPollingLayout open a three-option remove-ad popup
 * whose choices are reported through BiReport.
 */
package com.elnovan.wxdk.ad.banner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.android.app.content.avds.strategy.AdStrategy;
import com.android.config.AdConfigChecker;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.DialogNameProvider;
import com.elnovan.wxdk.AdDialogActivity;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.settings.ActionReporter;
import com.elnovan.wxdk.settings.ActivityCheck;
import com.elnovan.wxdk.settings.AppContextHolder;
import com.elnovan.wxdk.settings.ClickGuard;
import com.elnovan.wxdk.settings.DensityUtil;
import com.elnovan.wxdk.settings.FeatureSwitch;
import com.elnovan.wxdk.settings.StatisticBeanBuilder;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.pay.alipay.PU;
import com.elnovan.wxdk.ui.MainFragment;
import com.elnovan.wxdk.util.AppStateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class ShareBannerManager {

    /**
     * Set by both loadNativeListAd and loadNativeList2Ad, so whichever ran last owns this field
     * and adsFactory.
     */
    public NativeListAvd nativeListAd;

    /**
     * Share page element, created by restoreBannerIndex; initShareBanner and the pager setup skip
     * it while it is null.
     */
    CarouselElement bannerData;
    public BannerPager bannerPager;
    /**
     * Cleared at the start of initBannerView and in resetBanner; refreshBannerAds walks it to
     * resume each entry's root factory.
     */
    Map<String, CarouselElement> bannerDataMap = new HashMap<>();// banner数据
    ArrayList<CarouselElement> bannerDataList = new ArrayList<>();
    private TextView titleView;
    private TextView buttonView;
    private TextView descView;
    private ImageView logoView;
    private RelativeLayout littleContentLayout;
    private TextView littleTitleView;
    private ViewGroup bannerInfoLayout;
    private FrameLayout titleLayout;
    /**
     * Keeps showGuideView from adding a second guide tag to the same content view; reset whenever
     * initShareBanner builds a new one.
     */
    private boolean guideShown;
    /**
     * Bound to the main looper; releaseInstance and resetBanner drop anything queued on it.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Holds pageIndex values as strings; rebuilt by updateReportedIds.
     */
    private HashSet<String> reportedIds = new HashSet<>();
    /**
     * While false, initBannerView rebinds the info views and onPageSelected fills them from the
     * selected element.
     */
    private boolean adsLoaded = false;
    AvdsFactory adsFactory;
    private ArrayList<AvdsFactory> factoryList = new ArrayList<>();
    /**
     * Assigned to the pager's updateListener in initBannerView, so pager updates reach
     * onAdDataUpdated.
     */
    public BannerPager.UpdateListener bannerUpdateListener = new BannerPager.UpdateListener() {
        @Override
        public void update() {
            onAdDataUpdated();
        }
    };


    /**
     * Milliseconds of the last accepted click; it starts at 0, so the first click is never treated
     * as rapid.
     */
    private long lastClickTime;

    /**
     * Injected through setAdLoader; its ad is cleared on releaseInstance and resetBanner when it
     * is set.
     */
    private AdStrategy<NativeAvd> adLoader;
    private SharedPreferences switcherPrefs;
    private SharedPreferences channelTabPrefs;
    /**
     * Last position passed to onPageSelected; updateReportedIds reads it.
     */
    private int realPosition = 0;
    private SharedPreferences switcherTimePrefs;

    private static ShareBannerManager instance;

    /**
     * Opens the preference stores from the context held by AppContextHolder, so building the
     * singleton needs no activity.
     */
    private ShareBannerManager() {
        Context context = AppContextHolder.getContext();
        initPrefs(context);
    }

    /**
     * True while the user drags and false once the pager is idle; both changes happen only when
     * the pager holds more than one page, and settling leaves it as it is.
     */
    private boolean userScrolling;

    public void setAdLoader(AdStrategy<NativeAvd> adLoader) {
        this.adLoader = adLoader;
    }

    private void initPrefs(Context context) {
        switcherPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        switcherTimePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        channelTabPrefs = context.getSharedPreferences("adChannelTab", Context.MODE_PRIVATE);
    }

    /**
     * Creation happens inside the class lock with a second null check; after releaseInstance nulls
     * the field, the next call builds a fresh manager with empty state.
     */
    public static ShareBannerManager getInstance() {
        if (null == instance) {
            synchronized (ShareBannerManager.class) {
                if (null == instance) {
                    instance = new ShareBannerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the stored "b_total" into the static InitFactory.b_total and places the share page
     * right after it, e.g. a stored 2 gives pageIndex 3, and a missing key gives 0 and pageIndex
     * 1.
     */
    public void restoreBannerIndex() {
        InitFactory.b_total = switcherPrefs.getInt("b_total", 0);
        Log.v("AdManagerOfMain", "initShare InitFactory.b_total:" + InitFactory.b_total);
        int pos = InitFactory.b_total + 1;
        if (bannerData == null) {
            bannerData = new CarouselElement(pos);
        } else {
            bannerData.pageIndex=pos;
        }
    }


    /**
     * Clears the image filter's banner list first, then resumes the root factory of each stored
     * element, skipping null elements and null factories.
     */
    public void refreshBannerAds() {
        Log.v("AdManagerOfMain", "fetchAd of banner");
        AvdImageFilterManager.getInstance().cleanBannerList();
        Set<Map.Entry<String, CarouselElement>> entrySet = bannerDataMap.entrySet();
        for (Map.Entry<String, CarouselElement> entry : entrySet) {
            CarouselElement bannerData = entry.getValue();
            if (bannerData != null && bannerData.rootFactory != null) {
                bannerData.rootFactory.resumAd();
            }
        }
    }

    /**
     * The key comes from InitFactory.getPref("ic", 1) and picks the factory type from
     * switcherPrefs, -1 when absent; slot 3 of that factory is requested and filled through a
     * MainFragment inner callback. A null factory ends the call silently.
     */
    public void loadNativeListAd(Context context, MainFragment mainFragment) {
        String adSwitCh = InitFactory.getPref("ic", 1);
        int factory_type = switcherPrefs.getInt(adSwitCh, -1);
        Log.v("AdManagerOfMain", "factory type:" + factory_type);
        adsFactory = InitFactory.initAdFactory(context, factory_type);
        if (adsFactory != null) {
            nativeListAd = (NativeListAvd) adsFactory.getAD(3);
            if (nativeListAd != null) {
                nativeListAd.applyNativeAd(context, mainFragment.new NativeListCallback(nativeListAd));
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not nativeList ad!");
            }
        }
    }

    /**
     * Returns at once unless ShareUtil2.isOldMan is true; otherwise the factory type comes from
     * the "icon" JSON, slot 6 is requested and the ad is tagged with that type as its source.
     */
    public void loadNativeList2Ad(Context context, MainFragment mainFragment) {
        boolean oldMan1 = ShareUtil2.isOldMan(context);
        if (!oldMan1)
            return;
        int factory_type = readAdFactoryType();
        Log.v("AdManagerOfMain", "factory type:" + factory_type);
        adsFactory = InitFactory.initAdFactory(context, factory_type);
        if (adsFactory != null) {
            nativeListAd = (NativeListAvd) adsFactory.getAD(6);
            if (nativeListAd != null) {
                nativeListAd.setAd_source(factory_type);
                nativeListAd.applyNativeAd(context, mainFragment.new NativeList2Callback(nativeListAd));
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not nativeList2 ad!");
            }
        }
    }

    /**
     * Reads "con" from the JSON string under "icon", e.g. {"con":5} gives 5. A missing key,
     * unparsable text or a missing "con" throws inside the try, is logged, and yields -1.
     */
    private int readAdFactoryType() {
        String factory_ic_json = switcherPrefs.getString("icon", null);
        int con = -1;
        try {
            con = new JSONObject(factory_ic_json).getInt("con");
        } catch (Exception e) {
            Log.e("AdManagerOfMain","bdallice:"+e.getLocalizedMessage());
        }
        return con;
    }

    /**
     * The order matters: the share page is built and the views are bound before the listeners
     * below use buttonView, bannerInfoLayout and titleLayout.
     */
    public void initBannerView(final Context context, ViewGroup convertView,
                               boolean hasLoadedEmptyBanner, boolean hasLoadedTest) {
        if (convertView == null)
            return;
        bannerDataMap.clear();

        initShareBanner(context);
        Log.d("AdManagerOfMain", "initAdvNew");
        if (!adsLoaded)
            bindViews(convertView);
        bannerPager = convertView.findViewById(R.id.cb);
        titleLayout = convertView.findViewById(R.id.adv_title_fl);
        if (bannerPager != null) {
            try {
                // Paid users or a disabled banner hide the pager, its parent and the title. The
                // cast assumes the pager's parent is a RelativeLayout, and the catch lets setup go
                // on if this step throws.
                if (PU.isPaidUser(context) || ActivityCheck.isBannerDisabled(context)) {
                    ((RelativeLayout) bannerPager.getParent()).setVisibility(View.GONE);
                    bannerPager.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                } else {
                    ((RelativeLayout) bannerPager.getParent()).setVisibility(View.VISIBLE);
                    bannerPager.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bannerPager.updateListener = bannerUpdateListener;
            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAdClick(context);
                }
            });
            bannerInfoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performAdClick(context);
                }
            });
            // setOnClickListener makes a view clickable, so these calls must come after the
            // listeners to leave both views unclickable until something re-enables them.
            buttonView.setClickable(false);
            bannerInfoLayout.setClickable(false);
            bannerPager.setPagerChangeListener(new ViewPager.OnPageChangeListener() {
                // Last element reported as shown, so whenShow fires only when the selected element
                // differs from the one before, not on every reselect.
                CarouselElement showing = null;

                @Override
                public void onPageSelected(int position) {
                    CarouselElement carouselElement = bannerPager.getElement(position, true);
                    // A position with no element is ignored, leaving realPosition unchanged.
                    if (carouselElement == null) return;
                    if (!adsLoaded) {
                        showAdContent(carouselElement);
                    }
                    if (showing != carouselElement) {
                        showing = carouselElement;
                        if (showing.showListener != null) {
                            showing.showListener.whenShow();
                        }
                    }
                    realPosition = position;
                    Log.v("AdManagerOfMain", "realPosition:" + realPosition + "  pos:" + carouselElement.pageIndex
                            + "  con(ad source):" + carouselElement.getAd_source() + "  bid:" + carouselElement.getAd_bid() + " flag:" + carouselElement.getAd_flag_upload());
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    switch (arg0) {
                        case ViewPager.SCROLL_STATE_IDLE:
                            // Single-page pagers never change userScrolling.
                            if (bannerPager.getCount() > 1)
                                userScrolling = false;
                            break;
                        case ViewPager.SCROLL_STATE_DRAGGING:
                            if (bannerPager.getCount() > 1)
                                userScrolling = true;
                            break;
                        case ViewPager.SCROLL_STATE_SETTLING:
                            break;
                    }
                }
            });
            // The flag is written by onNeverShowClick; true hides the whole banner area instead of
            // adding the share page.
            boolean isShowBannerShare = SpM.getBoolean(context, "user_phone_info",
                    "not_show_share_banner", false);
            if (isShowBannerShare) {
                hideBannerViews();
            } else {
                // The share page is added only after initShareBanner gave it a content view; the
                // carousel helper is marked paused and the ad title row is hidden, because this
                // page carries no ad text.
                if (bannerPager != null && bannerData != null && bannerData.contentView != null) {
                    bannerPager.addElement(bannerData);
                    bannerPager.getCarouseUtil().paused = true;
                    titleLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Simulates a click on the current page's content view. For ad source 31 it clicks every child
     * of fl_native tagged "jrtt_new_button" and falls back to the content view when none is found.
     * Any exception, such as a content view that is not a ViewGroup, is swallowed.
     */
    private void performAdClick(Context context) {
        try {
            if (bannerPager != null) {
                int currentItem = bannerPager.getCurrentItem();
                CarouselElement carouselElement = bannerPager.getElement(currentItem, false);
                if (carouselElement != null) {
                    ViewGroup bannerContentView = (ViewGroup) carouselElement.contentView;
                    FrameLayout native_ad = bannerContentView.findViewById(R.id.fl_native);
                    if (carouselElement.getAd_source() == 31) {
                        int childCount = native_ad.getChildCount();
                        boolean hasClickView=false;
                        for (int i = 0; i < childCount; i++) {
                            View childAt = native_ad.getChildAt(i);
                            if (childAt != null && TextUtils.equals((String) childAt.getTag(), "jrtt_new_button")) {
                                hasClickView=true;
                                childAt.performClick();
                            }
                        }
                        if (!hasClickView) bannerContentView.performClick();
                    } else {
                        bannerContentView.performClick();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the info-area views once; showAdContent and the click wiring rely on them
     * afterwards.
     */
    private void bindViews(ViewGroup convertView) {
        if (convertView == null) return;
        bannerInfoLayout = convertView.findViewById(R.id.banner_info_Rl);
        if (bannerInfoLayout != null)
            bannerInfoLayout.setVisibility(View.VISIBLE);
        titleView = convertView.findViewById(R.id.adv_title);
        buttonView = convertView.findViewById(R.id.adv_but);
        descView = convertView.findViewById(R.id.adv_dec_little);
        littleContentLayout = convertView.findViewById(R.id.rl_little_content);
        littleTitleView = convertView.findViewById(R.id.adv_title_little);
        logoView = (ImageView) convertView.findViewById(R.id.iv_ad_logo);
    }

    /**
     * Fills the info area from the element's texts: 0 is the small title, 1 the button text, 2 the
     * description and 3 the logo bitmap. An entry of the wrong type throws ClassCastException,
     * caught below, leaving the views updated only up to that point.
     */
    private void showAdContent(CarouselElement carouselElement) {

        Log.d("AdManagerOfMain", "showAdContent: " + carouselElement);
        // Content type 0 elements have no info to show, so the area keeps its previous content.
        if (carouselElement.contentType == 0) return;
        try {
            String butText = (String) carouselElement.texts.get(1);
            buttonView.setText(butText);

            String littleTitle = (String) carouselElement.texts.get(0);
            String desc = (String) carouselElement.texts.get(2);
            buttonView.setVisibility(View.VISIBLE);
            littleContentLayout.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            ((RelativeLayout) bannerPager.getParent()).setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            littleTitleView.setText(littleTitle);
            // An empty or null description hides its view instead of showing a blank line.
            if (TextUtils.isEmpty(desc)) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(desc);
            }
            Bitmap logo_bitmap = (Bitmap) carouselElement.texts.get(3);
            // With no logo bitmap the logo view is hidden, so no stale image from a previous page
            // stays visible.
            if (logo_bitmap == null)
                logoView.setVisibility(View.GONE);
            else {
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageBitmap(logo_bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    // 初始化分享楼层
    public void initShareBanner(final Context context) {
        // Builds the share page only while it has no content view, so repeated calls keep the
        // first one. It is marked as not an ad, gets the share string at texts 0 and 1, and a
        // click on it calls openAdActivity.
        if (bannerData == null)
            return;
        Log.v("AdManagerOfMain", "clSharebanner.i:" + bannerData.pageIndex);
        if (bannerData.contentView == null) {
            ShareBannerHolder shareBannerHolder = new ShareBannerHolder(context);
            shareBannerHolder.tagView.setVisibility(View.GONE);
            bannerData.isAd = false;
            bannerData.contentView = shareBannerHolder.rootView;
            bannerData.contentView.setTag(R.id.viewholder, shareBannerHolder);
            shareBannerHolder.iconView.setImageResource(R.drawable.fq3);
            final String share = context.getString(R.string.ic_share);
            bannerData.texts.append(0, share);
            bannerData.texts.append(1, share);

            // The new content view has no guide yet, so the flag is cleared before showGuideView
            // checks it.
            guideShown = false;
            showGuideView(context);
            bannerData.contentView.setOnClickListener(view -> onShareBannerClick(context, view));
        }
    }

    private void onShareBannerClick(Context context, View view) {
        openAdActivity(context);
    }

    /**
     * The guide tag is added only when ads are enabled, config flag 1 is off, this view has no
     * guide yet, and the user is logged in or the guide was shown before. "jh2_already_show" is
     * written even if no view was found, so from then on the login condition no longer matters.
     */
    public void showGuideView(final Context context) {
        boolean closeGuide = !FeatureSwitch.isEnabled(AppContextHolder.getConfigFlags(context), 1);
        Boolean isLogin = SpM.getBoolean(context, "abi_config", "w_login_real_0", false);
        Boolean show = SpM.getBoolean(context, "app_info", "jh2_already_show", false);
        if (AdConfigChecker.isAdEnabled() && closeGuide && !guideShown && (isLogin || show)) {
            View guideView = LayoutInflater.from(context).inflate(R.layout.c3, null);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtil.dp2px(context, 9));
            drawable.setColor(Color.parseColor("#40000000"));
            guideView.setBackground(drawable);
            // An 18 dp tall tag pinned to the end side of the content view with 8 dp top and right
            // margins.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(context, 18));
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            lp.topMargin = DensityUtil.dp2px(context, 8);
            lp.rightMargin = DensityUtil.dp2px(context, 8);
            if (bannerData.contentView != null) {
                ViewGroup viewGroup = (ViewGroup) bannerData.contentView;
                viewGroup.addView(guideView, lp);
                guideShown = true;
            }
            SpM.putBoolean(context, "app_info", "jh2_already_show", true);
            guideView.setOnClickListener(view -> onGuideClick(context, guideView, view));
        }
    }

    private void onGuideClick(Context context, View guideView, View view) {
        showClosePopup(context, guideView);
    }

    /**
     * The context must implement DialogNameProvider or the cast throws here uncaught. The popup
     * opens 4 dp below the guide and offers two choices: close hides the banner for now, and "not
     * show" also persists the opt-out.
     */
    private void showClosePopup(Context context, View guideView) {
        PopupWindow popupWindow = new PopupWindow(context);
        View popupView = LayoutInflater.from(context).inflate(R.layout.c1, null);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(DensityUtil.dp2px(context, 6));
        drawable.setColor(Color.parseColor("#80000000"));
        popupView.setBackground(drawable);
        String pageName = ((DialogNameProvider) context).getPageName();
        popupView.findViewById(R.id.tv_close).setOnClickListener(v -> onCloseConfirm(popupWindow, pageName, v));
        popupView.findViewById(R.id.tv_not_show).setOnClickListener(v -> onNeverShowClick(popupWindow, pageName, context, v));
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);
        int verticalOffset = DensityUtil.dp2px(context, 4);
        popupWindow.showAsDropDown(guideView, 0, verticalOffset);
    }

    private void onCloseConfirm(PopupWindow popupWindow, String pageName, View view) {
        popupWindow.dismiss();
        BiReport.builder().clickView(pageName, pageName + "POP框-关闭");
        hideBannerViews();
    }

    /**
     * Persisting the flag makes later initBannerView calls hide the banner on their own.
     */
    private void onNeverShowClick(PopupWindow popupWindow, String pageName, Context context, View view) {
        popupWindow.dismiss();
        BiReport.builder().clickView(pageName, pageName + "POP框-不再显示");
        hideBannerViews();
        SpM.putBoolean(context, "user_phone_info", "not_show_share_banner", true);
    }

    /**
     * Needs bannerPager and titleLayout to be found by initBannerView first; before that these
     * calls throw NullPointerException.
     */
    private void hideBannerViews() {
        ((RelativeLayout) bannerPager.getParent()).setVisibility(View.GONE);
        bannerPager.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
    }

    /**
     * When the set is non-empty it is cleared under its own lock, then re-seeded with the current
     * page if that page has ad source 3, e.g. realPosition 2 holding pageIndex 4 gives {"4"}.
     */
    public void updateReportedIds() {
        if (reportedIds != null && reportedIds.size() > 0) {
            synchronized (reportedIds) {
                reportedIds.clear();
            }
            Log.d("AdManagerOfMain", "mRealPosition = " + realPosition);
            if (realPosition >= 0) {
                CarouselElement carouselElement = bannerPager.getElement(realPosition, true);
                if (carouselElement != null && carouselElement.getAd_source() == 3)
                    if (carouselElement != null && !reportedIds.contains(String.valueOf(carouselElement.pageIndex))) {
                        reportedIds.add(String.valueOf(carouselElement.pageIndex));
                    }
            }
        }
    }

    public void onAdDataUpdated() {

    }

    /**
     * Drops pending handler work and nulls the singleton; callers still holding this object can
     * use it, but getInstance will return a new one.
     */
    public void releaseInstance() {
        handler.removeCallbacksAndMessages(null);
        AvdImageFilterManager.getInstance().cleanBannerList();
        instance = null;
        if (adLoader != null)
            adLoader.clearAd();
    }

    /**
     * Unlike releaseInstance, keeps the singleton and bannerData and only stops and empties the
     * pager and ad data.
     */
    public void resetBanner() {
        handler.removeCallbacksAndMessages(null);
        if (bannerPager != null) {
            bannerPager.stopCarousel();
            bannerPager.clearElements();
        }
        bannerDataMap.clear();
        if (adLoader != null)
            adLoader.clearAd();
    }

    /**
     * The guards run in order and each returns without reporting, so isRapidClick updates its
     * timer only when the app is not restricted. NEW_TASK allows starting from a non-activity
     * context, and a failed start is swallowed.
     */
    public void openAdActivity(Context context) {

        if (AppStateUtil.isRestricted(context)) {
            return;
        } else if (isRapidClick()) {
            return;
        } else if (ClickGuard.shouldIntercept(context)) {
            return;
        }

        ActionReporter.report(context, 1);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        AppContextHolder.prepareLaunch(context);
        intent.setComponent(new ComponentName(context.getPackageName(), AdDialogActivity.class.getName()));
        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }

    }

    // Only a click accepted after the 500 ms window restarts the timer.
    private boolean isRapidClick() {
        // Clicks at 1000, 1300 and 1600 ms: 1300 is rejected (300 ms), and 1600 is accepted
        // because 600 ms passed since 1000.
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        if (elapsedTime < 500) {
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * Does nothing without a show listener; otherwise it fires it and then fills the info area
     * from that element.
     */
    public void onBannerShow(Context context, CarouselElement adLayout) {
        Log.d("AdManagerOfMain", "onePageBannerWhenShow: ");
        if (adLayout != null && adLayout.showListener != null) {
            adLayout.showListener.whenShow();
            showAdContent(adLayout);
        }
    }

    // Shows the remove-ad popup for a banner inside the polling layout
    public void bindPollingLayout(View view, String businessSource) {
        // The view's context must be an Activity holding view_polling_layout. Auto-scroll stops
        // before the popup opens, and with a null VIP listener the middle option only runs
        // GameUtil.
        Context context = view.getContext();
        ViewPollingLayout rl = ((Activity) context).findViewById(R.id.view_polling_layout);
        rl.stopAutoScroll();
        showRemoveAdPopup(view, v -> removeFromPolling(rl, view, v), null, businessSource);
    }

    /**
     * Removes, by identity, every list entry that is the clicked view's parent, and writes the
     * list back only when something was removed.
     */
    private static void removeFromPolling(ViewPollingLayout rl, View view, View v1) {
        List<View> viewList = rl.getViewList();
        if (viewList != null) {
            boolean isModified = false;
            Iterator<View> itr = viewList.iterator();
            while (itr.hasNext()) {
                View v = itr.next();
                if (v == view.getParent()) {
                    itr.remove();
                    isModified = true;
                }
            }
            if (isModified) rl.setViewList(viewList);
        }
    }

    /**
     * The close option hides the banner and then runs the wrapped listener; the VIP option uploads
     * a statistic.
     */
    private void onBannerAdClick(View.OnClickListener adClickListener, Context context, View view) {
        showRemoveAdPopup(view, v -> dismissAndClick(adClickListener, v), v -> showVipPromotion(context, v), "Banner");
    }

    /**
     * The returned listener opens the remove-ad popup instead of running the given listener, which
     * runs only when the user picks the close option.
     */
    public View.OnClickListener wrapClickListener(Context context, View.OnClickListener recyclerInnerClickListener) {
        return view -> onBannerAdClick(recyclerInnerClickListener, context, view);
    }

    private void dismissAndClick(View.OnClickListener recyclerClickListener, View view) {
        hideBannerViews();
        if (recyclerClickListener != null) recyclerClickListener.onClick(view);
    }

    private static void showVipPromotion(Context context, View view) {
        StatisticBeanBuilder.create().begin().setLabel("点击banner去广告选择开通会员")
                .setStatus(19000).setType(1).build().uploadImmediate(context);
    }

    /**
     * Adds a full-screen overlay to the decor view; any touch on it dismisses the popup, and
     * dismissal hides the overlay. The context must be an Activity implementing
     * DialogNameProvider, and any failure is caught and printed.
     */
    public void showRemoveAdPopup(View parentView, OnClickListener closeConfirm, OnClickListener vipListener,
                                  String businessSource) {
        Context context = parentView.getContext();
        try {
            BiReport.builder().clickView(((DialogNameProvider) context).getPageName(), businessSource + "-关闭广告");
            Activity activity = (Activity) context;
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            PopupWindow popupWindow = new PopupWindow(context);
            View clickView = new View(context);
            clickView.setBackgroundResource(R.color.install_plugin_bg);
            rootView.addView(clickView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            clickView.setVisibility(View.VISIBLE);
            clickView.setOnTouchListener((v, event) -> onTouchDismiss(popupWindow, v, event));
            View popupView = LayoutInflater.from(context).inflate(R.layout.cc, null);
            com.android.app.util.resource.BackgroundUtil.setBgDrawable(popupView.findViewById(R.id.triangle_view),
                    new TriangleDrawable(context.getResources().getColor(R.color.color_ffffff), Gravity.TOP),
                    "triangleView");
            TextView column2 = popupView.findViewById(R.id.banner_close2);
            // Each option reports a label ending in its own visible text, so renaming an option
            // changes the reported label.
            column2.setOnClickListener(v -> onCloseAdClick(closeConfirm, context, businessSource, column2, popupWindow, v));

            TextView column1 = popupView.findViewById(R.id.banner_close1);
            column1.setOnClickListener(v -> onCloseAdWithGame(context, vipListener, businessSource, column1, popupWindow, v));

            TextView column3 = popupView.findViewById(R.id.banner_close3);
            column3.setOnClickListener(v -> onCloseAdOnly(popupWindow, context, businessSource, column3, v));
            popupWindow.setContentView(popupView);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            int popupWidth = DensityUtil.dp2px(context, 182);
            popupWindow.setWidth(popupWidth);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOnDismissListener(() -> hideView(clickView));
            Log.d("AdManagerOfMain", "onRemoveAdClick: ");
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            // Puts the popup's right edge 14 dp right of the anchor's centre, e.g. at density 2
            // with a 600 px anchor: -364 + 300 + 28 = -36.
            int dx = -popupWidth + parentView.getWidth() / 2 + DensityUtil.dp2px(context, 14);
            popupWindow.showAsDropDown(parentView, dx, 0);
            BiReport.builder().exposureDialog(((DialogNameProvider) context).getPageName(), businessSource + "-banner广告关闭弹窗");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so it can still reach other handlers after the
     * popup closes.
     */
    private static boolean onTouchDismiss(PopupWindow popupWindow, View pv, MotionEvent e) {
        popupWindow.dismiss();
        return false;
    }

    private static void onCloseAdClick(View.OnClickListener closeConfirm, Context context, String businessSource, TextView column2, PopupWindow popupWindow, View v) {
        if (closeConfirm != null) closeConfirm.onClick(v);
        BiReport.builder().clickView(((DialogNameProvider) context).getPageName(), businessSource + "-banner广告关闭弹窗-"+column2.getText());
        popupWindow.dismiss();
    }

    /**
     * GameUtil.handleBannerClose runs first, even when no VIP listener is given.
     */
    private static void onCloseAdWithGame(Context context, View.OnClickListener vipListener, String businessSource, TextView column1, PopupWindow popupWindow, View v) {
        GameUtil.handleBannerClose(context);
        if (vipListener != null) vipListener.onClick(v);
        BiReport.builder().clickView(((DialogNameProvider) context).getPageName(), businessSource + "-banner广告关闭弹窗-"+column1.getText());
        popupWindow.dismiss();
    }

    private static void onCloseAdOnly(PopupWindow popupWindow, Context context, String businessSource, TextView column3, View v) {
        popupWindow.dismiss();
        BiReport.builder().clickView(((DialogNameProvider) context).getPageName(), businessSource + "-banner广告关闭弹窗-"+column3.getText());
    }

    /**
     * The overlay is hidden, not removed, so the decor view keeps it after the popup closes.
     */
    private static void hideView(View clickView) {
        clickView.setVisibility(View.GONE);
    }


}
