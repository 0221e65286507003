/*
 * Runs the splash ad and the interstitial ad that sit between a caller and its next screen, then
 * routes on to the main UI, a game screen, or back to the caller. The intent extras "position" and
 * "interstitial_position" default to -1 and choose which of the two flows run. onCreate shows a
 * preloaded splash or loads one, and it also sets up an InsertAdController. Ad events reach
 * mAdCallback and the interstitial listener, while a main-looper Handler drives the skip
 * countdown, the check after resume and the timeouts, all sharing one set of boolean flags. Exits
 * go through finishSelf, and releaseResources runs at most once.
 */
package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.alone.AloneManager;
import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AdToPayUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.adcontrol.AdControlManager;
import com.android.app.content.avds.cache.AdShowPolicy;
import com.android.app.content.avds.cache.SplashHighCache;
import com.android.app.content.avds.cache.SplashMiddleCache;
import com.android.app.content.avds.bean.AdPubConfig;
import com.android.app.content.avds.bean.AdReportBiBaseBean;
import com.android.app.content.avds.config.AdConfigUtil2;
import com.android.app.content.avds.splash.SplashLoadManager;
import com.android.app.content.avds.splash.SplashLoadManager2;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.test.InsertAdTestReport;
import com.android.config.AdConfigChecker;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.DialogNameProvider;
import com.example.bytedancebi.PageUrlProvider;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.ui.BaseTransparentFragmentActivity;
import com.galtenor.kxqp.util.ThreadUtil;
import com.android.app.util.resource.ResourceUtil;
import com.elnovan.wxdk.GameActivity;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.ad.banner.InsertAdController;
import com.elnovan.wxdk.ad.banner.InterstitialAdManager;
import com.elnovan.wxdk.settings.banner.MainUiLauncher;
import com.elnovan.wxdk.util.LogUtil;
import com.elnovan.wxdk.uuu.ATFU;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/**
 * Implements DialogNameProvider so that getPageName gives the page name used in every BI report
 * this screen sends, including those built by other screens that launch ads from here.
 */
public class SplashActivity extends BaseTransparentFragmentActivity implements DialogNameProvider {
    /**
     * Message codes for mHandler: the countdown ticks once a second, the resume check is posted
     * 300 ms after each resume, and the interstitial timeout is posted after the controller's jump
     * time.
     */
    public static final int MSG_TIME_COUNT_DOWN = 1;
    private static final int MSG_RESUME_START_APP = 2;
    private static final int MSG_TIME_OUT = 3;
    private static final int MSG_INTERSTITIAL_TIME_OUT = 4;
    /**
     * Splash position from the intent, or -1 when this launch shows no splash; values 1 to 8
     * choose the statistics position, the background handling, the preference keys and the exit
     * route.
     */
    private int mSplashPosition;
    private int mInsertPosition;
    /**
     * Counts cache-reload broadcasts; onAdShow and onInsertAdFinish both check it is below 1, so
     * together they send at most one reload per activity.
     */
    private int mInsertFinishTimes = 0;
    private String mFrom;
    /**
     * Seconds left on the skip countdown, set by setCountDownTime and lowered by
     * MSG_TIME_COUNT_DOWN; it never goes below zero.
     */
    private int mCountDown;
    private int mUser;
    private String mGameId;
    private String mGameLib;
    private boolean mAdHasClicked;
    Context mContext;
    private InsertAdController mInterstitialManager;
    public String mLogTag = "SplashActivity";
    /**
     * Bound to the main looper, so every message runs on the UI thread in order with the lifecycle
     * callbacks and may touch views and the shared flags.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.debug(mLogTag, "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                case MSG_TIME_COUNT_DOWN:   //跳过按钮倒计时
                    // Decrement first, then clear any queued tick so that only one one-second
                    // chain exists even when startJumpCountDown has also posted one; the chain
                    // stops once the count reaches zero.
                    mCountDown--;
                    Log.d(mLogTag, "handleMessage: MSG_TIME_COUNT_DOWN " + mCountDown
                        + ", " + mAdHasClicked + ", " + mHasPaused + ", clickToPay=" + mClickToPay
                        + ", " + mJumpBtnShown);
                    mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
                    // Example: setCountDownTime(5) gives 6, so ticks bring it to 5, 4, 3, 2, 1, 0
                    // and the splash ends about six seconds after the countdown starts.
                    if (mCountDown <= 0) {
                        mCountDown = 0;
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
                    }
                    if (mSkipView.getVisibility() == View.VISIBLE && mCountDown > 0) {
                        mSkipView.setText(getString(R.string.skip_text));
                    }

                    // Ends the splash only when the user is still on this screen and has not
                    // tapped the ad or the pay button; otherwise the count rests at zero and the
                    // resume check decides later.
                    if (mCountDown == 0 && !mAdHasClicked && !mHasPaused && !mClickToPay) {
                        // Close and countdown-end events are reported here only when the pay
                        // button was placed on the banner, because that is the case where this
                        // screen owns the skip flow.
                        if (mJumpBtnShown) {
                            SplashManager.getInstance().reportClickAction(mAdInfo, "关闭广告");
                            SplashManager.getInstance().reportClickAction(mAdInfo, "倒计时结束");
                        }
                        finishSelf(4);
                    }
                    break;
                // Runs after each resume and decides whether coming back from an ad click, the
                // Home key, the pay screen or a deferred interstitial timeout should now end this
                // screen.
                case MSG_RESUME_START_APP:
                    LogUtil.debug(mLogTag, "handleMessage: MSG_RESUME_START_APP adHasClicked = " + mAdHasClicked
                        + ", interstitialAdHasClicked = " + mInterstitialClicked
                        + ", mIsHome = " + mIsHome
                        + ", clickToPay = " + mClickToPay
                        + ", " + mPendingJump + ", " + mSplashDone);
                    int plat = getBestInterstitialAdPlat();
                    // For interstitial platforms 116 and 117, a stop that is still pending
                    // (mWaitingJump) counts as a reason to continue; for other platforms it does
                    // not.
                    boolean bDontAuto = plat == 116 || plat == 117;
                    // Leaves at once unless at least one trigger is set, so an ordinary resume
                    // with no click, Home press, pay visit or pending jump changes nothing.
                    if (!mAdHasClicked && (!bDontAuto || !mWaitingJump) && !mInterstitialClicked && !mIsHome && !mClickToPay && !mPendingJump) {
                        break;
                    }
                    boolean closeActive = AvdsFactory.insertAutoClosePlat(plat);
                    boolean callPayActive = false;
                    // callPayActive is true only when the user tapped pay and the pay activity or
                    // pay dialog is still showing; mClickToPay is then cleared so the next resume
                    // will not act on it again.
                    if (mClickToPay && (ActivityCheck.isPayActivityShown(mContext) || ActivityCheck.isPayDialogShown(mContext))) {
                        callPayActive = true;
                    }
                    mClickToPay = false;
                    Log.d(mLogTag, "handleMessage: " + callPayActive + ", mCountDown=" + mCountDown + ", " + closeActive + ", " + mWaitingJump);
                    if (mInsertPosition != -1) {
                        // The interstitial is handled on a pending timeout, when pay is still on
                        // screen, or when a click (or platforms 116 and 117) goes with an
                        // auto-close platform or a pending stop.
                        if (mPendingJump || callPayActive || (bDontAuto || mInterstitialClicked) && (closeActive || mWaitingJump)) {
                            if (mPendingJump) {
                                if (mInterstitialManager != null) {
                                    mInterstitialManager.setTimeUp(true);
                                }
                            }
                            // handleJumpAd is asked before closeAd runs, so the answer reflects
                            // the ad as it was when the user returned.
                            boolean isInterstitialClosed = isInterstitialClosed();
                            if (closeActive) {
                                mInterstitialClicked = false;
                                mInterstitialManager.closeAd();
                            }
                            // Finishes when the jump ad was not closed; for interstitial platforms
                            // 112, 133 and 79 it tries to finish whatever the jump result was.
                            if (!isInterstitialClosed || (plat == 112) || (plat == 133) || (plat == 79)) {
                                tryFinishSelf();
                            }
                        }
                    }
                    // A splash that is still running is closed here, with the countdown-end report
                    // added only if the count had already reached zero.
                    if (mSplashPosition != -1) {
                        if (!mSplashDone) {
                            SplashManager.getInstance().reportClickAction(mAdInfo, "关闭广告");
                            if (mCountDown == 0) {
                                SplashManager.getInstance().reportClickAction(mAdInfo, "倒计时结束");
                            }
                            mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
                            finishSelf(4);
                        }
                    }
                    // All return triggers are reset so that the next resume begins from a clean
                    // state.
                    mAdHasClicked = false;
                    mWaitingJump = false;
                    mInterstitialClicked = false;
                    mIsHome = false;
                    break;
                case MSG_TIME_OUT:
                    Log.e(mLogTag, "handleMessage: MSG_TIME_OUT load ad time out ");
                    mAdLoadTimedOut = true;
                    finishSelf(4);
                    break;
                // If the user is away after a click, pressed Home or went to pay, the timeout only
                // sets mPendingJump; the next MSG_RESUME_START_APP then handles it.
                case MSG_INTERSTITIAL_TIME_OUT:
                    LogUtil.debug(mLogTag, "handleMessage: MSG_INTERSTITIAL_TIME_OUT ," + mHasPaused + ", "
                        + mInterstitialClicked + ", " + mIsHome + ", " + mClickToPay);
                    if ((mInterstitialClicked && mHasPaused)
                        || mIsHome || mClickToPay) {
                        mPendingJump = true;
                        break;
                    }
                    if (mInterstitialManager != null) {
                        mInterstitialManager.setTimeUp(true);
                    }
                    // setTimeUp is called before the jump check so the controller knows the
                    // interstitial's time has run out when it handles the jump ad.
                    boolean isClose = isInterstitialClosed();
                    if (!isClose) {
                        tryFinishSelf();
                    }
                    break;
            }
        }
    };
    /**
     * Set once a splash exposure (result 1004) has been handled; onBackPressed logs it.
     */
    private boolean mAdHasShow = false;
    private boolean mIsHome;
    /**
     * Report data for the shown splash, created on exposure (1004); it stays null before that, and
     * the close report in onAdDismiss checks for that.
     */
    private AdReportBiBaseBean mAdInfo;
    private View mDescriptView;
    private RelativeLayout mBottomView;
    private RelativeLayout mBottomViewOppo;
    private TextView mBtnAdToPay;
    private TextView mAppNameView;
    private ImageView mSplashLogo;
    private ImageView mLogoImage;
    private ViewGroup mAdContainer;
    private ViewGroup mSplashContainer;
    private TextView mSkipView;
    private View mRootView;
    /**
     * True when the pay button and skip view were put on the banner for platform 31 or 100, which
     * makes the countdown send its own close reports.
     */
    private boolean mJumpBtnShown;
    private boolean mVpFlag;
    private boolean mClickToPay;
    /**
     * True when a dismiss came in while the screen was paused; resumeSplashAds then runs that
     * dismiss on the next resume.
     */
    private boolean mHasHandledDismiss;
    private boolean mHasPaused;         //页面被切换到后台
    /**
     * Set by an interstitial timeout that came while the user was away; it makes the next resume
     * check treat the interstitial as timed out.
     */
    private boolean mPendingJump;
    private boolean mAdLoadTimedOut = false;    //广告加载超时
    /**
     * Set by onStop and by the interstitial activity's stop, and cleared after a resume check or a
     * return from the pay screen.
     */
    private boolean mWaitingJump;
    private boolean mInterstitialClicked;
    /**
     * Set by finishSelf(4) once the splash is over; tryFinishSelf and the interstitial callbacks
     * only end the screen after this, so an interstitial never cuts a running splash short.
     */
    private boolean mSplashDone;
    /**
     * Set when finishSelf has started the main UI for jump type 1; onStop then finishes this
     * screen shortly after.
     */
    private boolean mHasStartMain;
    private boolean mHasStop;
    private boolean mHasDestroyed;
    private boolean mSplashShown = false;
    private String mAdTag = "";
    /**
     * Used as it is for every position except 1, where onCreate replaces it with the manager from
     * SplashLoadManager.reportLoadStart, which may already hold a loaded splash.
     */
    private SplashLoadManager2 mAdManager = new SplashLoadManager2();
    private SplashAvd mBestSplash;
    private ParallelAdBean mBestParallelBean;
    SharedPreferences mPrefs;
    /**
     * Receives the splash ad's results, dismissals and time records. Its adHandled flag lives in
     * this single instance, so the close report goes out at most once per activity even when
     * several dismiss paths fire.
     */
    private final CallBackForAdAction mAdCallback = new CallBackForAdAction() {
        boolean adHandled;

        @Override
        public void onHandle(int report, Map<String, Object> map) {
            handleSplashResult(report, map);
        }

        @Override
        public void onAdDismiss(int report) {
            Log.d(mLogTag, "setCallBackForAdParallel onAdDismiss: " + report);
            int plat = getBestAdPlat();
            // For splash platforms 70, 72 and 79, a dismiss that comes after the user tapped the
            // ad is ignored; the resume check ends the splash when the user comes back.
            if ((plat != 70 && plat != 72 && plat != 79) || !mAdHasClicked) {
                if (mAdInfo != null && !adHandled) {
                    adHandled = true;
                    SplashManager.getInstance().reportClickAction(mAdInfo, "关闭广告");
                    // Report code 3 adds a video-error event and code 2 a countdown-end event; the
                    // skip view sends 1 and dismissSplashAd sends 4, which add nothing.
                    if (report == 3) {
                        SplashManager.getInstance().reportClickAction(mAdInfo, "视频播放错误");
                    }
                    if (report == 2) {
                        SplashManager.getInstance().reportClickAction(mAdInfo, "倒计时结束");
                    }
                }
                handleSplashDismiss();
            }
        }

        @Override
        public void onRemember() {
            rememberSplashTime();
        }
    };

    private ToNoAdBtnBean mNoAdBtnBean;
    /**
     * Set on exposure for platforms 17 and 93 so that result 1006 can place the pay button next to
     * the ad's own skip label once it is on screen.
     */
    boolean mWaitingExposure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features such as FEATURE_NO_TITLE have to be requested before any content is
        // added, so setupWindow runs before super.onCreate and setContentView.
        setupWindow();
        super.onCreate(savedInstanceState);
        // Creation time that onBackPressed uses for its 15-second lock.
        mStartTime = System.currentTimeMillis();
        Log.d(mLogTag, "onCreate: splashFlags = " + getWindow().getAttributes().flags
            + ", " + (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));
        mContext = this;
        mClickToPay = false;
        mWaitingJump = false;
        mAdPubConfig = AdConfigUtil.getAdPubConfig(this);

        // Marks a splash as in progress for the shared SplashManager; finishSelf, finishAndRelease
        // and releaseResources clear it again.
        SplashManager.getInstance().setSplashInProgress(true);

        setContentView(R.layout.ki2);
        mPrefs = AppContextHolder.getContext().getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        final Intent intent = getIntent();
        // The Home-key runnable is kept in mMainRunnable so that releaseResources can unregister
        // the same instance.
        HomeKeyReceiver.addHomeRunnable(mMainRunnable = () -> onHomeClick());

        mIsHome = false;
        mHasHandledDismiss = false;
        mJumpBtnShown = false;
        // Missing extras give -1; the check further down ends the screen when both are -1.
        mSplashPosition = intent.getIntExtra("position", -1);
        mInsertPosition = intent.getIntExtra("interstitial_position", -1);
        mFrom = intent.getStringExtra("from");
        Log.d(mLogTag, "onCreate: intentFrom = " + mFrom);

        BiReport biReport = BiReport.builder().putKey("da_activity", getPageName()).putKey("da_splash_pos", mSplashPosition).putKey("da_insert_pos", mInsertPosition);
        // An empty or missing "from" is reported as "other".
        if (TextUtils.isEmpty(mFrom)) {
            mFrom = "other";
        }
        biReport.putKey("da_from", mFrom);

        // Only the main position 1 takes the manager from SplashLoadManager.reportLoadStart, so
        // only it can start with a splash that was loaded earlier.
        if (mSplashPosition == 1) {
            mAdManager = SplashLoadManager.reportLoadStart();
        }
        if (mSplashPosition == 1 || mSplashPosition == 3
            || mSplashPosition == 8) {
            if (mSplashPosition == 3) {
                SplashManager.refreshLaunchState();
            }

            biReport.putKey("da_best_ad", mAdManager.getBestSplash() != null ? "da_success" : "da_fail")
                .putKey("da_code_launch", SplashManager.isCodeLaunch() ? 1 : 2)
                .putKey("da_tag", AdStatisticUtil.INSTANCE.getSplashTag())
                .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"));
        }
        biReport.putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");

        Log.d(mLogTag, "onCreate: splashPosition = " + mSplashPosition + ", " + mInsertPosition);
        // With nothing to show, tryFinishSelf calls finishSelf(-1), which matches no position
        // branch and only clears the in-progress flag and posts the delayed finish; initView is
        // skipped since no view is needed.
        if (mSplashPosition == -1 && mInsertPosition == -1) {
            tryFinishSelf();
            return;
        }

        initView();

        // Positions 2 and 3 start with the background hidden and read the game launch extras that
        // toLaunchApp passes on.
        if (mSplashPosition == 3 || mSplashPosition == 2
            || mInsertPosition == 3 || mInsertPosition == 2) {
            setSplashBgVisible(false);
            mGameLib = intent.getStringExtra("gamelib");
            mUser = intent.getIntExtra("user", 0);
            mGameId = intent.getStringExtra("gameid");
            mVpFlag = getIntent().getBooleanExtra("vp", false);
        }

        // Key prefix for the failure count and last-shown time that rememberSplashTime writes to
        // the "adSwitcher" preferences.
        mPrefKey = InitFactory.getPref("sl", mSplashPosition);
        if (mSplashPosition != -1) {
            // Report
            AdStatisticUtil.AD_POSITION ad_position = AdStatisticUtil.AD_POSITION.MAIN;
            // Maps the splash position to the statistics position used when a load result is
            // reported; a position missing from the switch, such as 6, stays MAIN.
            switch (mSplashPosition) {
                case 1: {
                    ad_position = AdStatisticUtil.AD_POSITION.MAIN;
                    break;
                }
                case 5: {
                    ad_position = AdStatisticUtil.AD_POSITION.SWITCH;
                    break;
                }
                case 2: {
                    ad_position = AdStatisticUtil.AD_POSITION.APP;
                    break;
                }
                case 4: {
                    ad_position = AdStatisticUtil.AD_POSITION.HOME;
                    break;
                }
                case 3: {
                    ad_position = AdStatisticUtil.AD_POSITION.SHORT;
                    break;
                }
                case 7: {
                    ad_position = AdStatisticUtil.AD_POSITION.POOL;
                    break;
                }
                case 8: {
                    ad_position = AdStatisticUtil.AD_POSITION.NOTIFICATION;
                    break;
                }
            }

            AdStatisticUtil.AD_POSITION finalAd_position = ad_position;
            // Only position 1 can use an ad that was already loaded; other positions leave
            // mBestSplash null and fall through to loadSplash.
            if (mSplashPosition == 1) {
                mBestSplash = mAdManager.getBestSplash();
                mBestParallelBean = mAdManager.getBestParallelBean();
            }
            Log.d(mLogTag, "onCreate: splashPosition = " + mSplashPosition + ", bestSplash = " + mBestSplash + ", bestParallelAdBean = " + mBestParallelBean);
            // A preloaded ad gets the callback on the cache it came from (type 2 middle, type 1
            // high) as well as on the manager, and it is shown after the container has been laid
            // out, through post.
            if (mBestSplash != null && mBestParallelBean != null) {
                if (mBestParallelBean.getFromCache()) {
                    if (mBestParallelBean.getCacheType() == 2) {
                        SplashMiddleCache.setCallback(mAdCallback);
                    } else if (mBestParallelBean.getCacheType() == 1) {
                        SplashHighCache.setCallback(mAdCallback);
                    }
                }
                mAdManager.setCallBackForAdAction(mAdCallback);

                mAdContainer.post(() -> showSplashAd());
            } else {
                // Loads the splash asynchronously; onSplashAdCallback gets the ad, or null on
                // failure, together with the statistics position computed above.
                mAdManager.loadSplash(mContext, mSplashPosition, avd -> onSplashAdCallback(finalAd_position, avd));
            }
        }

        // Runs for every launch; it returns at once when no interstitial position was given.
        setupInterstitialAd(this);
    }

    /**
     * Ignored while paused, unless the pause came from going to pay. Otherwise it reports the Home
     * press, finishes after 800 ms except for interstitial position 5, and sets mIsHome so the
     * resume check acts.
     */
    private void onHomeClick() {
        if (mHasPaused) {
            if (!mClickToPay) {
                Log.d(mLogTag, "onCreate: User click home or recent, but current ui is Pause");
                return;
            }
        }
        Log.d(mLogTag, "User click home or recent, splashPostion = " + mSplashShown + ", insertPosition = " + mInsertPosition);
        if (mSplashPosition != -1 || mInsertPosition != -1) {
            BiReport biReport = BiReport.builder().putKey("da_activity", getPageName()).putKey("da_splash_pos", mSplashPosition).putKey("da_insert_pos", mInsertPosition);
            if (mSplashPosition != -1) {
                String splashTag = AdStatisticUtil.INSTANCE.getSplashTag();
                if (!TextUtils.isEmpty(splashTag)) {
                    biReport.putKey("da_tag", splashTag)
                        .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"));
                }
            }
            // Positions 1, 3 and 8 add the launch type; positions 1 and 8 also add whether a best
            // splash exists and whether it was shown.
            if (mSplashPosition == 1 || mSplashPosition == 3
                || mSplashPosition == 8) {
                biReport.putKey("da_code_launch", SplashManager.isCodeLaunch() ? 1 : 2);
                if (mSplashPosition == 1 || mSplashPosition == 8) {
                    biReport.putKey("da_best_ad", mAdManager.getBestSplash() != null ? "da_success" : "da_fail")
                        .putKey("da_ad_has_show", mSplashShown ? 1 : 0);
                }
            }
            biReport.apply("da_ui_home");
            biReport.putKey("da_ui_event_name", "HomeClick").apply("da_ui_activity_event");

            // Interstitial position 5 is not finished on Home, so its ad can stay up.
            if (mInsertPosition != 5) {
                mHandler.postDelayed(() -> finishAndRelease(), 800);
            }
        }
        mIsHome = true;

        if (mInsertPosition != 5) {
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Called 800 ms after a Home press; the interstitial controller first handles its pending jump
     * ad, and the in-progress flag is cleared after finish.
     */
    private void finishAndRelease() {
        Log.d(mLogTag, "finish001");
        if (mInsertPosition != -1) {
            isInterstitialClosed();
        }
        finish();
        SplashManager.getInstance().setSplashInProgress(false);
    }

    private void showSplashAd() {
        // The posted show can run after the screen has started finishing, so it does nothing in
        // that case.
        if (isFinishing()) {
            return;
        }
        mSplashShown = true;
        setSplashBgVisible(true);
        boolean showSplashAd = mAdManager.showAd(this, mAdContainer);
        Log.d(mLogTag, "onCreate: showSplash = " + showSplashAd);
        // A failed show is handled like a dismiss; handleLoadAdSuccess then runs for any preloaded
        // ad, and for platform 50 it ends the splash at once.
        if (!showSplashAd) {
            handleSplashDismiss();
        }
        if (mBestSplash != null) {
            handleLoadAdSuccess();
        }
    }

    /**
     * Handles the result of loadSplash. A loaded ad is reported as action 2; a failure is reported
     * as action 5, but only when a splash tag exists. Reports are sent even if the screen is
     * already finishing.
     */
    private void onSplashAdCallback(AdStatisticUtil.AD_POSITION adPosition, SplashAvd avd) {
        Log.d(mLogTag, "onCreate: call ad: " + avd + ", " + AdStatisticUtil.INSTANCE.getSplashTag());
        mBestSplash = avd;
        if (avd != null) {
            mBestParallelBean = mAdManager.getBestParallelBean();
            AdStatisticUtil.uploadSplashAction(mContext, adPosition, AdStatisticUtil.INSTANCE.getSplashTag(), 2);
        } else if (!TextUtils.isEmpty(AdStatisticUtil.INSTANCE.getSplashTag())) {
            AdStatisticUtil.uploadSplashAction(mContext, adPosition, AdStatisticUtil.INSTANCE.getSplashTag(), 5);
        }
        if (isFinishing()) {
            return;
        }
        setSplashBgVisible(true);
        // A null ad, or an ad without a parallel bean, ends the splash through
        // handleSplashDismiss.
        if (avd != null && mBestParallelBean != null) {
            if (mBestParallelBean.getFromCache()) {
                if (mBestParallelBean.getCacheType() == 2) {
                    SplashMiddleCache.setCallback(mAdCallback);
                } else if (mBestParallelBean.getCacheType() == 1) {
                    SplashHighCache.setCallback(mAdCallback);
                }
            }
            mAdManager.setCallBackForAdAction(mAdCallback);

            // The ad is given this activity as its context before it is shown in mAdContainer.
            avd.setContext(this);
            boolean showSplashAd = mAdManager.showAd(SplashActivity.this, mAdContainer);
            if (!showSplashAd) {
                handleSplashDismiss();
            }
            if (avd != null) {
                mSplashShown = true;
                handleLoadAdSuccess();
            }
        } else {
            handleSplashDismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.debug(mLogTag, "onNewIntent: splashPosition = " + mSplashPosition + ", mInsertPosition = " + mInsertPosition);
        // A new intent means the screen is in front again, so a launch for position 3 that was
        // blocked by mHasStop can run again.
        mHasStop = false;

        BiReport biReport = BiReport.builder().putKey("da_activity", getPageName()).putKey("da_splash_pos", mSplashPosition).putKey("da_insert_pos", mInsertPosition);
        if (mSplashPosition != -1) {
            String splashTag = AdStatisticUtil.INSTANCE.getSplashTag();
            if (!TextUtils.isEmpty(splashTag)) {
                biReport.putKey("da_tag", splashTag)
                    .putKey("da_strategy_type", AdControlManager.INSTANCE.getAdStrategyType("splash"));
            }
        }
        if (mSplashPosition == 1 || mSplashPosition == 3) {
            biReport.putKey("da_code_launch", SplashManager.isCodeLaunch() ? 1 : 2);
            if (mSplashPosition == 1) {
                biReport.putKey("da_best_ad", mAdManager.getLoadedSplash() != null ? "da_success" : "da_fail")
                    .putKey("da_ad_has_show", mSplashShown ? 1 : 0);
            }
        }
        biReport.putKey("da_ui_event_name", "onNewIntent").apply("da_ui_activity_event");

        // A new intent for interstitial position 3 tries to end the screen, which only happens
        // once any splash is done.
        if (mInsertPosition == 3) {
            tryFinishSelf();
        }
    }

    /**
     * Acts only for splash positions 2, 4 and 5 and interstitial positions 2 and 4. Under the
     * result-mode or blue theme it shows or hides the whole root; otherwise it swaps the
     * background drawable and the logo.
     */
    private void setSplashBgVisible(boolean visible) {
        Log.d(mLogTag, "checkAppBgShow: " + visible + ", " + mSplashPosition + ", " + mInsertPosition);
        if (mSplashPosition == 2 || mInsertPosition == 2
            || mSplashPosition == 4 || mInsertPosition == 4
            || mSplashPosition == 5) {
            if (RomChecker.isResultMode() || RomChecker.isBlueTheme()) {
                mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                mRootView.setBackgroundResource(visible ? (AdConfigChecker.useAltBackground() ? R.drawable.fp : R.drawable.wa0) : 0);
                if (mSplashLogo != null) {
                    mSplashLogo.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                // For interstitial position 5 the root is also removed when hiding, although the
                // branch above has already set no background.
                if (mInsertPosition == 5 && !visible) {
                    mRootView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * False when no interstitial controller exists; otherwise the result of handleJumpAd on the
     * controller's current best insert ad.
     */
    private boolean isInterstitialClosed() {
        boolean isClose = mInterstitialManager != null && mInterstitialManager.handleJumpAd(mInterstitialManager.getBestInsertAd());
        Log.d(mLogTag, "handleInterstitialJumpAd: isClose = " + isClose);
        return isClose;
    }

    private InsertAdController.InsertAdListener mInterstitialListener;

    /**
     * Builds the interstitial controller and its listener, then starts loading. The listener is
     * set before loadAd so that events raised during loading reach this screen.
     */
    private void setupInterstitialAd(Activity activity) {
        Log.d(mLogTag, "dealInterstitialAvd: " + mInsertPosition);
        if (mInsertPosition == -1) {
            return;
        }
        mInterstitialManager = new InsertAdController();
        // Without a splash there is nothing to wait for, so the interstitial is shown as soon as
        // it is ready.
        if (mSplashPosition == -1) {
            mInterstitialManager.setShowDirectly(true);
        }
        if (mInsertPosition != -1) {
            mInterstitialManager.bindActivity(this);
        }
        mInterstitialListener = new InsertAdController.InsertAdListener() {

            @Override
            public void onActivityStop(Activity activity, int position) {
                Log.d(mLogTag, "onStop: interstitialAdManager adPlat = " + position + ", interstitialAdHasClicked = " + mInterstitialClicked);
                // A stop of the interstitial's own activity sets the same flags as this activity's
                // onStop.
                mHasStop = true;
                mWaitingJump = true;
            }

            @Override
            public void onAdShow(ParallelAdBean bestInsertAdBean, InterstitialAvd bestInsertAd) {
                Log.d(mLogTag, "onAdShow: interstitialAdManager show: " + mInsertPosition + ", splashPosition = " + mSplashPosition + ", onInsertAdFinishTimes = " + mInsertFinishTimes
                    + ", mSplashDone = " + mSplashDone + ", bestInsertAd = " + bestInsertAd + ", bestParallelAdBean = " + bestInsertAdBean);
                if (isFinishing()) {
                    return;
                }
                // With no insert cache at interstitial position 2, the first shown ad triggers one
                // cache-reload broadcast 1.5 seconds later.
                if (!AdShowPolicy.hasInsertCache() && mInsertPosition == 2 && mInsertFinishTimes < 1) {
                    if (bestInsertAd != null) {
                        mInsertFinishTimes++;
                        Log.d(mLogTag, "onAdShow: sendBroadcast ACTION_LOAD_CACHE");
                        ThreadUtil.postDelayed(() -> sendLoadCacheAfterShow(), 1500);
                    }
                }
                // Changes the page name used by later reports to mark an interstitial at this
                // position.
                mAdTag = "-" + AdControlManager.INSTANCE.getPositionName(mInsertPosition) + "-插屏广告";
                InterstitialAdManager.onAdShown();
                // Interstitial position 4 hides the app background only when an ad is really
                // there; every other position shows it behind the ad.
                if (mInsertPosition == 4) {
                    if (bestInsertAd != null) {
                        setSplashBgVisible(false);
                    }
                } else {
                    setSplashBgVisible(true);
                }
                // No ad to show: the screen ends only when there is no splash or the splash has
                // already finished.
                if ((bestInsertAdBean == null || bestInsertAd == null) && (mSplashPosition == -1 || mSplashDone)) {
                    tryFinishSelf();
                }
            }

            @Override
            public void onAdClick(int position, String adId) {
                Log.d(mLogTag, "onAdClick: interstitialAdManager click: " + position + ", adId = " + adId);
                mInterstitialClicked = true;
            }

            @Override
            public void setInterstitialAdJumpTime() {
                long jumpTime = mInterstitialManager.getJumpTime();
                Log.d(mLogTag, "setInterstitialAdJumpTime: jumpTime = " + jumpTime);
                // A jump time of 0 schedules no timeout; any other value, in milliseconds, posts
                // MSG_INTERSTITIAL_TIME_OUT.
                if (jumpTime != 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_INTERSTITIAL_TIME_OUT, jumpTime);
                }
            }

            @Override
            public void clickToPay() {
                mClickToPay = true;
            }

            @Override
            public void onActivityDestroy(Activity activity) {
                String className = activity.getComponentName().getClassName();
                Log.d(mLogTag, "onDestory: interstitialAdManager destory: " + className);
                // Once the interstitial's activity is destroyed, a stop it caused no longer blocks
                // the game launch in finishSelf.
                mHasStop = false;
            }

            @Override
            public void onActivityResume(Activity activity) {
                Log.d(mLogTag, "onResume: interstitialAdManager resume");
                // Returning to the interstitial's activity runs the same resume logic as this
                // screen, including the delayed resume check.
                resumeSplashAds();
            }

            @Override
            public void onActivityPause(Activity activity) {
                Log.d(mLogTag, "onPause: interstitialAdManager pause");
                mHasPaused = true;
            }

            @Override
            public void onInsertAdFinish(ParallelAdBean bestAdBean, InterstitialAvd bestAd) {
                Log.d(mLogTag, "onInsertAdFinish: interstitialAdManager finish, mSplashDone = " + mSplashDone + ", splashPosition = " + mSplashPosition
                    + ", onInsertAdFinishTimes = " + mInsertFinishTimes + ", " + bestAd);
                // Same one-time cache reload, but here it fires when the interstitial finishes
                // without an ad, or closes.
                if (!AdShowPolicy.hasInsertCache() && mInsertPosition == 2 && mInsertFinishTimes < 1) {
                    if (bestAd == null) {
                        mInsertFinishTimes++;
                        Log.d(mLogTag, "onInsertAdFinish: sendBroadcast ACTION_LOAD_CACHE");
                        ThreadUtil.postDelayed(() -> sendLoadCacheAfterFinish(), 1500);
                    }
                }
                // A finished interstitial that still has an ad leaves the closing to the jump and
                // timeout paths.
                if (bestAd != null) {
                    return;
                }
                // After releaseResources the screen is already going, so no new finish is started.
                if (mHasDestroyed) {
                    return;
                }
                if (mSplashPosition == -1
                    || mSplashDone) {
                    tryFinishSelf();
                }
            }

            private void sendLoadCacheAfterShow() {
                Log.d(mLogTag, "onAdShow: sendBroadcast ACTION_LOAD_CACHE delay");
                // The action name is built from the package name, so only receivers listening for
                // this app's action get the reload request.
                Intent intent = new Intent(mContext.getPackageName() + ".action.load.insert.cache");
                mContext.sendBroadcast(intent);
            }

            private void sendLoadCacheAfterFinish() {
                Log.d(mLogTag, "onInsertAdFinish: sendBroadcast ACTION_LOAD_CACHE delay");
                Intent intent = new Intent(mContext.getPackageName() + ".action.load.insert.cache");
                mContext.sendBroadcast(intent);
            }
        };
        mInterstitialManager.setListener(mInterstitialListener);
        mInterstitialManager.loadAd(activity, mInsertPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shared with the interstitial's resume callback: it clears the pause flags, runs any
        // dismiss that was put off, and posts the resume check.
        resumeSplashAds();

        Log.d(mLogTag, "onResume: splashFlags = " + getWindow().getAttributes().flags
            + ", " + (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN));

        if (mInterstitialManager != null) {
            mInterstitialManager.onResume();
        }

        // Shake detection pauses in onPause and resumes here; finishSelf(4) destroys it when the
        // splash ends.
        AdShakeManager.getInstance(mContext).resume();
    }

    /**
     * Clears the paused and stopped flags first, so a deferred dismiss or the resume check sees
     * the screen as in front.
     */
    private void resumeSplashAds() {
        Log.d(mLogTag, "onResume: adHasClicked = " + mAdHasClicked + ", mHasHandleAdDismiss " + mHasHandledDismiss
            + ", mSplashDone = " + mSplashDone + ", " + mClickToPay + ", " + mWaitingJump);
        mHasPaused = false;
        mHasStop = false;
        if (mClickToPay) {
            // Coming back from the pay screen cancels a pending stop jump; the pay state itself is
            // judged in the resume check.
            mWaitingJump = false;
        }
        // A dismiss that came in while paused is run now, in place of the resume check; pay and
        // jump state are dropped because the splash is ending anyway.
        if (mHasHandledDismiss && !mSplashDone) {
            mClickToPay = false;
            mWaitingJump = false;
            handleSplashDismiss();
            return;
        }
        if (mBestSplash != null) {
            mBestSplash.onResume();
        }
        if (mAdManager != null && mAdManager.getBestSplash() != null) {
            mAdManager.getBestSplash().onResume();
        }
        // Posted with a 300 ms delay so that onPause can still cancel it if the resume is only
        // brief.
        mHandler.sendEmptyMessageDelayed(MSG_RESUME_START_APP, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(mLogTag, "onPause: adHasClicked = " + mAdHasClicked);
        AdShakeManager.getInstance(mContext).pause();
        // Drops a pending resume check so it cannot run while the screen is in the background.
        mHandler.removeMessages(MSG_RESUME_START_APP);
        mHasPaused = true;
        if (mBestSplash != null) {
            mBestSplash.onPause();
        }
        if (mInterstitialManager != null) {
            mInterstitialManager.onPause();
        }
        if (mAdManager != null && mAdManager.getBestSplash() != null) {
            mAdManager.getBestSplash().onPause();
        }
    }

    private Runnable mMainRunnable;

    /**
     * Source platform of the manager's best splash, or -1 when there is none.
     */
    private int getBestAdPlat() {
        int adPlat = -1;
        if (mAdManager != null && mAdManager.getBestSplash() != null) {
            adPlat = mAdManager.getBestSplash().getAd_source();
        }
        Log.d(mLogTag, "getBestAdPlat: adSource=" + adPlat);
        return adPlat;
    }

    /**
     * Platform of the interstitial's best bean, or -1 when there is no controller or no bean yet.
     */
    private int getBestInterstitialAdPlat() {
        int adPlat = -1;
        if (mInterstitialManager != null) {
            final ParallelAdBean parallelAdBean = mInterstitialManager.getBestAdBean();
            if (parallelAdBean != null) {
                adPlat = parallelAdBean.getAdPlat();
            }
        }
        Log.d(mLogTag, "getBestInterstitialAdPlat: adSource=" + adPlat);
        return adPlat;
    }

    @Override
    protected void onStop() {
        // Exceptions thrown by super.onStop are printed and dropped, so the flag updates below
        // still run.
        try {
            super.onStop();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        int adSource = getBestInterstitialAdPlat();
        // When there is no interstitial or its platform is not 31, any stop counts; for platform
        // 31 a stop only counts after an ad click, a Home press or an interstitial click.
        if (mInsertPosition == -1 || adSource != 31) {
            mHasStop = true;
        } else {
            if (mAdHasClicked || mIsHome || mInterstitialClicked) {
                mHasStop = true;
            }
        }
        mWaitingJump = true;
        Log.d(mLogTag, "onStop: " + adSource);
        //已经启动过主界面时，结束开屏页面
        if (mAdPubConfig != null && mAdPubConfig.getJumpType() == 1) {
            if (mHasStartMain) {
                // The finish is delayed 200 ms, so the main UI started by finishSelf can come up
                // first.
                ThreadUtil.postDelayed(() -> finishOnStop(), 200);
            }
        }
    }

    private void finishOnStop() {
        Log.d(mLogTag, "onStop: hasStartMain finish");
        finish();
    }

    /**
     * Restarts the one-second tick chain from the current mCountDown; any tick already queued is
     * removed so that only one chain runs.
     */
    private void startJumpCountDown() {
        Log.d(mLogTag, "jumpTimeStart: " + mCountDown);
        if (mSkipView.getVisibility() == View.VISIBLE) {
            mSkipView.setText(getString(R.string.skip_text));
        }
        mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
        mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
    }

    /**
     * Looks up the views this screen uses. Under the logo theme the root gets either the
     * alternative background or the default background with the logo, and the logo is hidden for
     * position 2.
     */
    private void initView() {
        Log.d(mLogTag, "initView: ");
        mRootView = findViewById(R.id.rl_root);
        if (RomChecker.isLogoTheme()) {
            if (AdConfigChecker.useAltBackground()) {
                mRootView.setBackgroundResource(R.drawable.fp);
            } else {
                mRootView.setBackgroundResource(R.drawable.wa0);
                mSplashLogo = findViewById(R.id.iv_splash_logo);
                if (mSplashPosition != 2
                    && mInsertPosition != 2) {
                    mSplashLogo.setVisibility(View.VISIBLE);
                }
            }
        }
        // The splash layout is found by resource name; an id of 0 means it does not exist in this
        // build, and the color is then skipped.
        if (RomChecker.isBlueTheme() && AdConfigChecker.useBlueBackground()) {
            int llId = ResourceUtil.getId(mContext, "ll_splash");
            if (llId != 0) {
                View llSplash = findViewById(llId);
                llSplash.setBackgroundColor(Color.parseColor("#3C5BD2"));
            }
        }
        mSkipView = findViewById(R.id.tv_jump);
        // The skip view follows the same dismiss path as an SDK dismiss, with report code 1.
        mSkipView.setOnClickListener(v -> onSkipClick(v));
        mSplashContainer = findViewById(R.id.splash_container);
        mSplashContainer.setVisibility(View.VISIBLE);
        mAdContainer = findViewById(R.id.adsRl);
        mBottomView = findViewById(R.id.splashBottomView);
    }

    private void onSkipClick(View v) {
        mAdCallback.onAdDismiss(1);
    }

    /**
     * Builds the bottom area when the splash is exposed. It prefers the alternate bottom view when
     * the layout has one, and it reads the no-ad button config for the position, where position 4
     * uses key 8 and position 5 uses key 13.
     */
    private void checkSplashBottomView(int plat) {
        mBottomViewOppo = findViewById(R.id.splashBottomView_OPPO);
        Log.d(mLogTag, "checkSplashBottomView: " + mBottomViewOppo + ", " + mBottomView);
        mBottomView = mBottomViewOppo != null ? mBottomViewOppo : mBottomView;
        int adPos = mSplashPosition;
        if (mSplashPosition == 4) {
            adPos = 8;
        } else if (mSplashPosition == 5) {
            adPos = 13;
        }
        mNoAdBtnBean = AdConfigUtil.getNoAdBtnBean(adPos);
        // Platforms counted as own ad platforms get no pay button config, so only the plain
        // outside button is added.
        if (AvdsFactory.isOwnAdPlat(plat)) {
            mNoAdBtnBean = null;
        }
        if (mNoAdBtnBean != null) {
            int splashPos = mNoAdBtnBean.getSplashPos();
            int btnStyle = mNoAdBtnBean.getBtnStyle();

            // Style 1 at slot 3 puts a styled button in the bottom area; style 2 tries a banner;
            // anything else, or a banner slot with no layout, falls back to the outside button.
            if (btnStyle == 1 && splashPos == 3) {
                LayoutInflater.from(this).inflate(R.layout.cx, mBottomView);
                mBtnAdToPay = findViewById(R.id.bottom_btn_ad_to_pay);
                setBtnAdToPay(mNoAdBtnBean, mBtnAdToPay);
            } else {
                if (btnStyle == 2 && setupBannerAdToPay(mNoAdBtnBean)) {
                    return;
                }
                setupOutsideBtnAdToPay();
            }
        } else {
            setupOutsideBtnAdToPay();
        }

        // These views exist only after the layouts above have been inflated, so they are looked up
        // last; setSplashViewContent checks each one for null.
        mLogoImage = findViewById(R.id.iv_logo);
        mAppNameView = findViewById(R.id.tv_app_name);
        mDescriptView = findViewById(R.id.tv_descript);
    }

    private AdPubConfig mAdPubConfig;

    /**
     * Inflates the outside pay button into the bottom view and centers it; unlike the other styles
     * it gets no config styling here.
     */
    private void setupOutsideBtnAdToPay() {
        LayoutInflater.from(this).inflate(R.layout.cw, mBottomView);

        mBtnAdToPay = findViewById(R.id.outside_btn_ad_to_pay);
        mBottomView.setGravity(Gravity.CENTER);
    }

    /**
     * Inflates a banner for slot 2 (a title with a 15 dp icon and a button with 18 dp corners) or
     * for slot 3 (title, subtitle and two arrows). Any other slot returns false so the caller uses
     * the outside button.
     */
    private boolean setupBannerAdToPay(ToNoAdBtnBean noAdBtnBean) {
        int splashPos = noAdBtnBean.getSplashPos();
        switch (splashPos) {
            case 2: {
                LayoutInflater.from(this).inflate(R.layout.no_ad_banner_1, mBottomView);

                mBtnAdToPay = findViewById(R.id.bottom_btn_ad_to_pay);
                TextView bannerText = findViewById(R.id.banner_ad_to_pay_title);
                bannerText.setText(noAdBtnBean.getBannerStr());
                bannerText.setTextColor(Color.parseColor(noAdBtnBean.getBannerStrColor()));
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.ua0);
                int dp15 = DensityUtil.dp2px(mContext, 15.0F);
                drawable.setBounds(0, 0, dp15, dp15);
                bannerText.setCompoundDrawables(drawable, null, null, null);
                setBtnAdToPayStyled(noAdBtnBean, mBtnAdToPay, 18);
                break;
            }
            case 3: {
                LayoutInflater.from(this).inflate(R.layout.no_ad_banner_2, mBottomView);

                TextView bannerText1 = findViewById(R.id.banner_ad_to_pay_title);
                TextView bannerText2 = findViewById(R.id.banner_ad_to_pay_sub_title);
                View bannerArrow1 = findViewById(R.id.banner_ad_to_pay_arrow);
                View bannerArrow2 = findViewById(R.id.banner_arrow);
                bannerArrow1.setBackground(AdToPayUtil.getWhiteArrowDrawable(mContext));
                bannerArrow2.setBackground(AdToPayUtil.getBtnServerDrawable(noAdBtnBean, DensityUtil.dp2px(mContext, 19.0F), 1));
                bannerText1.setText(noAdBtnBean.getBannerStr());
                bannerText2.setText(noAdBtnBean.getBannerStrSub());
                bannerText1.setTextColor(Color.parseColor(noAdBtnBean.getBannerStrColor()));
                bannerText2.setTextColor(Color.parseColor(noAdBtnBean.getBannerStrColor()));
                // An action value of 2 adds a scale animation, as it does for the styled button.
                if (noAdBtnBean.getBtnAct() == 2) {
                    AdToPayUtil.scaleAnimation(bannerArrow2);
                }
                break;
            }
            default:
                return false;
        }
        // The banner is filled with a left-to-right gradient when both colors are set and with a
        // solid color when only the first is set; otherwise it has no fill, always with 12 dp
        // corners.
        mBottomView.setGravity(Gravity.CENTER);
        View bannerLayout = findViewById(R.id.banner_ad_to_pay);
        if (bannerLayout != null) {
            bannerLayout.setOnClickListener(mAdClickListener);
            GradientDrawable drawableBg = new GradientDrawable();
            drawableBg.setShape(GradientDrawable.RECTANGLE);
            drawableBg.setCornerRadius(DensityUtil.dp2px(mContext, 12.0F));
            if (!TextUtils.isEmpty(noAdBtnBean.getBannerColor()) && !TextUtils.isEmpty(noAdBtnBean.getBannerColorEnd())) {
                drawableBg.setColors(new int[]{Color.parseColor(noAdBtnBean.getBannerColor()), Color.parseColor(noAdBtnBean.getBannerColorEnd())});
                drawableBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                drawableBg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (!TextUtils.isEmpty(noAdBtnBean.getBannerColor())) {
                drawableBg.setColor(Color.parseColor(noAdBtnBean.getBannerColor()));
            }
            bannerLayout.setBackground(drawableBg);
        }
        return true;
    }

    /**
     * Shared by the banner and every styled pay button, so all of them open the same pay flow.
     */
    View.OnClickListener mAdClickListener = (v) -> onAdToPayClick(v);

    /**
     * Marks the pay tap so that pause, Home, countdown and resume logic hold the screen open,
     * reports a click, and opens the pay screen tagged with the splash position and ad type 4.
     */
    private void onAdToPayClick(View v) {
        mClickToPay = true;
        Log.d(mLogTag, "onAdToPayClickListener: " + mClickToPay + ", " + mSplashPosition);
        if (mAdInfo != null) {
            SplashManager.getInstance().reportAdEvent(mAdInfo, "da_ad_event_click");
        }
        Intent intent = GameUtil.getAdToPayIntent(this);
        if (mSplashPosition == 3 || mInsertPosition == 3) {
            intent.putExtra("from", "shortcut");
        }
        intent.putExtra("ad_position", mSplashPosition);
        intent.putExtra("ad_type", 4);
        startActivity(intent);

        // Java groups this as (main started and position 1) or position 8, so position 8 always
        // closes the splash 500 ms later while position 1 needs the main UI to be started.
        if (AppContextHolder.isMainStarted(mContext) && (mSplashPosition == 1) || (mSplashPosition == 8)) {
            mHandler.postDelayed(() -> dismissSplashAd(), 500);
        }
    }

    /**
     * Sends the dismiss with code 4, which reports the close once and runs handleSplashDismiss,
     * and then calls finishSelf(4) directly as well.
     */
    private void dismissSplashAd() {
        if (mAdCallback != null) {
            mAdCallback.onAdDismiss(4);
        }
        finishSelf(4);
    }

    @Override
    public String getPageName() {
        // mAdTag is empty until an ad is shown, after which the name marks the position and ad
        // kind.
        return "开屏页面" + mAdTag;
    }

    /**
     * Stops the countdown in both cases. In front, the splash ends now; in the background the
     * dismiss is only recorded, and resumeSplashAds runs it on the next resume.
     */
    private void handleSplashDismiss() {
        if (LogUtil.enabled) {
            LogUtil.trace(mLogTag, "handleSplashDismiss: " + mHasPaused);
        } else {
            Log.d(mLogTag, "handleSplashDismiss: " + mHasPaused);
        }
        mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
        if (!mHasPaused) {
            finishSelf(4);
            mHasHandledDismiss = false;
        } else {
            mHasHandledDismiss = true; //页面在后台，等onResume再处理
        }
    }

    private String mPrefKey;

    /**
     * Handles SDK result codes: 1001 checks for an immediate finish, 1002 and 1003 end the splash,
     * 1004 is exposure, 1005 is a click, and 1006 places the pay button; other codes only log.
     */
    private void handleSplashResult(int result, Map<String, Object> param) {
        Object adPlatObj = param.get("adPlat");
        // A missing platform becomes 0. String.valueOf turns any missing value into the text
        // "null", which the price rule below checks for.
        int adPlat = adPlatObj == null ? 0 : Integer.parseInt(String.valueOf(adPlatObj));
        String adId = String.valueOf(param.get("adId"));
        String tag = String.valueOf(param.get("tag"));
        String priceObj = String.valueOf(param.get("price"));
        String pricePObj = String.valueOf(param.get("price_param"));
        String winPrice = String.valueOf(param.get("win_price"));
        LogUtil.debug(mLogTag, "handleSplashResult: " + adPlat + ", " + adId + ", " + result
            + ", tag = " + tag + ", priceObj = " + priceObj + ", winPrice = " + winPrice
            + ", pricePObj = " + pricePObj + ", position = " + mSplashPosition);
        String price = winPrice;
        // Price choice: win_price if it is digits only, else price, and if that is empty or "null"
        // then price_param. Example: win_price missing ("null", not digits) and price "35" gives
        // "35".
        if (TextUtils.isEmpty(price) || !TextUtils.isDigitsOnly(price)) {
            price = priceObj;
        }
        if (TextUtils.isEmpty(price) || price.equalsIgnoreCase("null")) {
            price = pricePObj;
        }
        if (result == 1004) {
            LogUtil.debug(mLogTag, "handleSplashResult: price = " + price + ", " + mSplashPosition);
        }

        boolean showBtnAdToPay = false;
        switch (result) {
            case 1001:
                handleLoadAdSuccess();
                break;
            case 1002:
            case 1003:
                {
                    finishSelf(4);
                    break;
                }
            case 1004:
                // On exposure the page name is updated, the bottom area is built for this
                // platform, and platform 100 shows the skip view right away.
                mAdTag = "-" + AdControlManager.INSTANCE.getPositionName(mSplashPosition) + "-开屏广告";
                mWaitingExposure = false;
                checkSplashBottomView(adPlat);
                if (adPlat == 100) {
                    mSkipView.setVisibility(View.VISIBLE);
                }
                // The install day comes from the parallel bean, and is 0 when no bean is known.
                mAdInfo = new AdReportBiBaseBean(mSplashPosition, adPlat, adId, price, tag);
                mAdInfo.setInstallDay(mBestParallelBean == null ? 0 : mBestParallelBean.getInstallDay());

                if (mNoAdBtnBean != null) {
                    int splashPos = mNoAdBtnBean.getSplashPos();
                    int btnStyle = mNoAdBtnBean.getBtnStyle();
                    mAdInfo.setBtnStyle(btnStyle);
                    if (btnStyle == 1 && splashPos == 2) {
                        Object jumpObj = param.get("show_jump");
                        // A missing show_jump counts as true. Platform 100, or 31 without its own
                        // jump tip, gets the button and skip on the banner; 17 and 93 wait for
                        // 1006; any other platform looks for the button inside the ad view.
                        boolean showJumpTip = jumpObj == null || (boolean) jumpObj;
                        boolean showBtnOnBanner = (adPlat == 31 && !showJumpTip) || adPlat == 100;
                        if (showBtnOnBanner) {
                            mSkipView.setVisibility(View.VISIBLE);
                            mBtnAdToPay.setVisibility(View.VISIBLE);
                            setBtnAdToPay(mNoAdBtnBean, mBtnAdToPay);
                            showBtnAdToPay = true;
                            mJumpBtnShown = true;
                        } else if (adPlat == 17 || adPlat == 93) {
                            //等广告曝光后再定位按钮
                            mWaitingExposure = true;
                        } else {
                            showBtnAdToPay = handleSplashStatistic(param);
                        }
                    } else if (splashPos == 3 || (btnStyle == 2 && splashPos != 1)) {
                        // Slot 3, or style 2 in any slot other than 1, shows a button that was
                        // already added, so only the show report remains.
                        showBtnAdToPay = true;
                    }
                }

                // Recording the time resets the failure count; the countdown uses jump_time, and
                // when it is missing the count starts at 7.
                rememberSplashTime();
                setSplashViewContent();

                Object jumpTime = param.get("jump_time");
                int countDown = jumpTime != null ? (int) jumpTime : 0;
                setCountDownTime(countDown);

                mAdHasShow = true;

                // Test mode shows the platform, id, tag, strategy and price in a toast.
                if (ATFU.isTestMode(mContext)) {
                    ToastUtil.show(mContext, "开屏-平台:" + adPlat + ", Id:" + adId + ", tag: " + tag + ", "
                        + AdControlManager.INSTANCE.getAdStrategyType("splash") + ", price = " + price);
                }
                break;
            case 1005: {
                // Only the first click is counted. Platforms 1000 and up also watch for the app
                // being left: a pause reports the deep link as false and a stop reports it as
                // true.
                if (!mAdHasClicked) {
                    AdAwakeStatisticUtil.INSTANCE.click(this, adPlat, adId);
                    if (adPlat >= 1000) {
                        AdAwakeStatisticUtil.INSTANCE.checkDeepLinkLeaveApp(this, param, new ActivityLifecycleHub.ActivityLifecycleListener() {
                            @Override
                            public void onActivityCreated(Activity activity) {

                            }

                            @Override
                            public void onActivityStarted(Activity activity) {

                            }

                            @Override
                            public void onActivityResumed(Activity activity) {

                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                                SplashManager.getInstance().reportDeeplinkAction(mAdInfo, param, false);
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                                SplashManager.getInstance().reportDeeplinkAction(mAdInfo, param, true);
                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {

                            }
                        });
                    }
                }
                // The refresh is only handed to AdControlManager here; mAdHasClicked then makes
                // the resume check end the splash.
                AdControlManager.INSTANCE.setPendingClickAction(() -> refreshAdsAfterShow());
                AdControlManager.INSTANCE.addKaAdClick(mContext);
                mAdHasClicked = true;
                break;
            }
            case 1006: {
                if (mNoAdBtnBean != null) {
                    // Acts only when exposure left the button waiting and the platform is 17 or
                    // 93; any other 1006 is ignored.
                    if (!mWaitingExposure || (adPlat != 17 && adPlat != 93)) {
                        break;
                    }
                    Object adViewObj = param.get("adView");
                    ViewGroup adViewGroup = adViewObj == null ? null : (ViewGroup) adViewObj;
                    if (adViewGroup != null) {
                        TextView textView = findSkipTextView(adViewGroup);
                        if (textView != null) {
                            int[] location = new int[2];
                            textView.getLocationInWindow(location);
                            // Only a label with a positive x is used. The right margin is screen
                            // width minus x plus 40; for example, width 1080 and x 900 give 220,
                            // which puts the button's right edge 40 px left of the label.
                            if (location[0] > 0) {
                                Log.d(mLogTag, "ACTION_AD_EXPOSURE handleSplashResult: location=" + Arrays.toString(location) + ", " + textView.getWidth()
                                    + ", " + DensityUtil.getScreenWidth(mContext));
                                mBtnAdToPay.setVisibility(View.VISIBLE);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBtnAdToPay.getLayoutParams();
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                                layoutParams.rightMargin = DensityUtil.getScreenWidth(mContext) - location[0] + 40;
                                layoutParams.topMargin = location[1];
                            }
                        }
                        Log.d(mLogTag, "ACTION_AD_EXPOSURE handleSplashStatistic: textView=" + textView);
                    }
                    // Style and show report run even when no label was found, so the button keeps
                    // its layout position.
                    setBtnAdToPay(mNoAdBtnBean, mBtnAdToPay);
                    showBtnAdToPay = true;
                }
                break;
            }
        }
        LogUtil.debug(mLogTag, "handleSplashResult: showBtnAdToPay=" + showBtnAdToPay);
        // The show report is delayed 100 ms and runs on the ThreadUtil handler, after the button
        // changes above.
        if (showBtnAdToPay) {
            ThreadUtil.postDelayed(() -> reportAdShow(), 100);
        }
    }

    /**
     * Runs through the pending click action. When reload-after-click is on, it closes and reloads
     * the interstitial for this position, skipping a controller in state 9. Position 1 uses the
     * shared controller and then clears the shared reference.
     */
    private void refreshAdsAfterShow() {
        if (AdConfigChecker.isReloadAfterClick()) {
            //点击后重新拉取一次广告
            if (mSplashPosition == 1) {
                InsertAdController manager = AdControlManager.INSTANCE.getCallback();
                Log.d(mLogTag, "handleSplashResult: ");
                if (manager != null && manager.getState() != 9) {
                    manager.closeAd();
                    manager.loadAd(mContext, 1);
                    AdControlManager.INSTANCE.setCallback((InsertAdController) null);
                }
            } else {
                if (mInterstitialManager != null && mInterstitialManager.getState() != 9) {
                    mInterstitialManager.closeAd();
                    mInterstitialManager.loadAd(mContext, mInsertPosition);
                }
            }
            // Positions 2 and 3 are not included in the app-wide refresh broadcast.
            if (mSplashPosition != 2
                && mSplashPosition != 3) {
                Intent intent = new Intent(mContext.getPackageName() + ".action.refresh_all_ad");
                mContext.sendBroadcast(intent);
            }
        }
    }

    private void reportAdShow() {
        SplashManager.getInstance().reportAdEvent(mAdInfo, "da_ad_event_show");
    }

    /**
     * Looks for the pay button inside the ad's own view and styles it; false when the result
     * carried no ad view, in which case no show report is sent.
     */
    private boolean handleSplashStatistic(Map<String, Object> param) {
        Object adViewObj = param.get("adView");
        ViewGroup adViewGroup = adViewObj == null ? null : (ViewGroup) adViewObj;
        Log.d(mLogTag, "handleSplashStatistic: noAdBtnBean=" + mNoAdBtnBean + ", " + adViewGroup);
        if (adViewGroup == null) {
            return false;
        }
        TextView textView = adViewGroup.findViewById(R.id.btn_ad_to_pay);
        setBtnAdToPay(mNoAdBtnBean, textView);
        return true;
    }

    /**
     * The plain pay button uses 12 dp corners; the banner button uses 18.
     */
    private void setBtnAdToPay(ToNoAdBtnBean bean, TextView textView) {
        setBtnAdToPayStyled(bean, textView, 12);
    }

    /**
     * Depth-first search: a nested group is searched fully before later siblings, and the first
     * TextView whose text contains the skip label is returned, or null.
     */
    private TextView findSkipTextView(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = viewGroup.getChildAt(i);
            Log.d(mLogTag, "findTextViewWithSkipText: child=" + child);
            if (child instanceof ViewGroup) {
                TextView textView = findSkipTextView((ViewGroup) child);
                if (textView != null) {
                    return textView;
                }
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                if (textView.getText().toString().contains("跳过")) {
                    return textView;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when either argument is null. Otherwise it shows the view and sets the text, a
     * left-to-right gradient or a solid fill, the text color, the shared pay click and, for action
     * 2, a scale animation.
     */
    private void setBtnAdToPayStyled(ToNoAdBtnBean bean, TextView textView, int dp) {
        if (bean != null && textView != null) {
            Log.d(mLogTag, "setBtnAdToPay: " + textView + ", " + bean);

            textView.setVisibility(View.VISIBLE);
            textView.setText(bean.getBtnStr());
            GradientDrawable drawableBg = new GradientDrawable();
            drawableBg.setShape(GradientDrawable.RECTANGLE);
            drawableBg.setCornerRadius(DensityUtil.dp2px(mContext, dp));
            if (!TextUtils.isEmpty(bean.getBtnColor()) && !TextUtils.isEmpty(bean.getBtnColorEnd())) {
                drawableBg.setColors(new int[]{Color.parseColor(bean.getBtnColor()), Color.parseColor(bean.getBtnColorEnd())});
                drawableBg.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                drawableBg.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            } else if (!TextUtils.isEmpty(bean.getBtnColor())) {
                drawableBg.setColor(Color.parseColor(bean.getBtnColor()));
            }
            textView.setBackground(drawableBg);
            textView.setTextColor(Color.parseColor(bean.getStrColor()));
            textView.setOnClickListener(mAdClickListener);
            if (bean.getBtnAct() == 2) {
                AdToPayUtil.scaleAnimation(textView);
            }
        }
    }

    private void handleLoadAdSuccess() {
        Log.d(mLogTag, "handleLoadAdSuccess: ");
        int adSource = getBestAdPlat();
        // Platform 50 ends the splash as soon as it is shown or loaded, after recording the time;
        // releaseResources does not destroy this platform's ad.
        if (adSource == 50) {
            Log.d(mLogTag, "xiaomi ad");
            rememberSplashTime();
            finishSelf(4);
        }
    }

    private void rememberSplashTime() {   //记录开屏广告展示时间
        LogUtil.debug(mLogTag, "rememberSplashTime: pref = " + mPrefKey);
        // Resets the failure count and stamps the last time under the position's prefix, then
        // writes the per-position keys to "adSwitcherTime"; each put is a separate edit and apply.
        mPrefs.edit().putInt(mPrefKey + "failedcount", 0).apply();
        mPrefs.edit().putLong(mPrefKey + "lasttime", System.currentTimeMillis()).apply();
        final SharedPreferences adPrefs = AppContextHolder.getContext().getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        long currentTimeMillis = System.currentTimeMillis();
        String lastTimeKey = "lasttime";
        String cacheLastTimeKey = "shortcut_splash_lasttime";
        // Defaults are "lasttime" and "shortcut_splash_lasttime". Position 1 writes "lasttime" and
        // "main_splash_lasttime"; position 3 writes "shortcut_lasttime" and
        // "shortcut_splash_lasttime"; positions 7 and 8 keep both defaults.
        if (mSplashPosition == 1) {
            cacheLastTimeKey = "main_splash_lasttime";
        } else if (mSplashPosition == 2) {
            lastTimeKey = "icon_lasttime";
        } else if (mSplashPosition == 3) {
            lastTimeKey = "shortcut_lasttime";
        } else if (mSplashPosition == 4) {
            lastTimeKey = "home_lasttime";
            cacheLastTimeKey = "home_splash_lasttime";
        } else if (mSplashPosition == 5) {
            lastTimeKey = "switch_lasttime";
            cacheLastTimeKey = "switch_splash_lasttime";
        }
        Log.d(mLogTag, "rememberSplashTime: lastTimeKey = " + lastTimeKey + ", " + mSplashPosition);
        adPrefs.edit().putLong(lastTimeKey, currentTimeMillis).apply();
        adPrefs.edit().putLong(cacheLastTimeKey, currentTimeMillis).apply();
    }

    private void tryFinishSelf() {
        LogUtil.trace(mLogTag, "finishSelf: mSplashDone = " + mSplashDone + ", splashPosition = " + mSplashPosition);
        // Used by the interstitial paths: it ends the screen only when there is no splash or the
        // splash is done, and adType -1 skips splash teardown and the further-interstitial checks.
        if (mSplashPosition == -1 || mSplashDone) {
            finishSelf(-1);
        }
    }

    /**
     * Makes sure toLaunchApp runs at most once per activity.
     */
    boolean mToLaunchApp;

    private void finishSelf(int adType) {
        LogUtil.debug(mLogTag, "finishSelf: adHasClicked = " + mAdHasClicked + ", toLaunchApp = " + mToLaunchApp
            + ", hasOnPause = " + mHasPaused + ", splashPosition = " + mSplashPosition
            + ", mInsertPosition = " + mInsertPosition + ", mSplashDone = " + mSplashDone + ", adType = " + adType);
        // adType 4 ends the splash and hides its container; -1 comes from interstitial paths and
        // leaves both alone.
        if (adType == 4) {
            mSplashContainer.setVisibility(View.GONE);
        }
        // With both ads present, a second splash end after the first is ignored, so the
        // interstitial it left running is not closed.
        if (adType == 4 && mSplashPosition != -1
            && mInsertPosition != -1 && mSplashDone) {
            return;
        }
        if (mSplashPosition != -1) {
            if (adType == 4) {
                // mSplashDone is set before any branch below, so isContinueShowInsert already sees
                // the splash as finished.
                mSplashDone = true;
                if (mBestSplash != null) {
                    mBestSplash.destory();
                }
                AdShakeManager.getInstance(mContext).destroy();
            }
        }
        if (mSplashPosition == 1) {
            Intent intent = getIntent();
            if (intent == null) {
                intent = new Intent();
            }
            // Jump type 1 starts the main UI and leaves this screen to onStop; otherwise it
            // finishes now. The delayed finish at the end runs in both cases.
            if (mAdPubConfig != null && mAdPubConfig.getJumpType() == 1) {
                new MainUiLauncher().startMainUI(mContext, intent);
                mHasStartMain = true;
            } else {
                Log.d(mLogTag, "finish003");
                finish();
            }
        } else if (mSplashPosition == 2 || mInsertPosition == 2) {
            // Branches below match splash or interstitial position. A splash end (adType 4)
            // returns early while isContinueShowInsert keeps the interstitial on screen.
            if (adType != -1 && mInsertPosition == 2 && isContinueShowInsert()) {
                Log.d(mLogTag, "finishSelf: ------return, " + adType + ", " + mInsertPosition);
                return;
            }
            setSplashBgVisible(false);
            SplashManager.SplashCallback callBackForUser = SplashManager.getInstance().getUserCallback();
            LogUtil.debug(mLogTag, "finishSelf: callBackForUser" + callBackForUser);
            // The user callback is cleared before it is called, so a repeated finishSelf cannot
            // call handleNex twice.
            if (callBackForUser != null) {
                SplashManager.getInstance().setUserCallback(null);
                callBackForUser.handleNex();
            }
        } else if (mSplashPosition == 3 || mInsertPosition == 3) {
            if (adType != -1 && mInsertPosition == 3 && isContinueShowInsert()) {
                Log.d(mLogTag, "finishSelf: ------return222, " + adType + ", " + mInsertPosition);
                return;
            }
            Log.d(mLogTag, "finishSelf: toLaunchApp=" + mToLaunchApp + ", mHasStop=" + mHasStop);
            // The game is not launched once this screen has stopped; onNewIntent clears mHasStop
            // so that a later call can launch it.
            if (!mToLaunchApp && !mHasStop) {
                mToLaunchApp = true;
                toLaunchApp();
            }
        } else if (mSplashPosition == 4 || mInsertPosition == 4) {
            setSplashBgVisible(false);
            if (adType != -1 && mInsertPosition == 4 && isContinueShowInsert()) {
                return;
            }
            finish();
        } else if (mSplashPosition == 5 || mInsertPosition == 5) {
            setSplashBgVisible(false);
            if (adType != -1 && mInsertPosition == 5 && isContinueShowInsert()) {
                return;
            }
            finish();
        }
        // Every path that does not return clears the in-progress flag, removes the transition
        // animation and posts a finish 200 ms later as a fallback.
        SplashManager.getInstance().setSplashInProgress(false);
        overridePendingTransition(0, 0);
        mHandler.postDelayed(() -> finishIfNotFinishing(), 200);
    }

    private void finishIfNotFinishing() {
        if (!isFinishing()) {
            Log.d(mLogTag, "finish004");
            finish();
        }
    }

    /**
     * Decides whether a splash end should hand over to the interstitial. It is false without a
     * splash, without a controller, or while the pay screen or dialog is showing.
     */
    private boolean isContinueShowInsert() {
        if (mSplashPosition == -1 || mInterstitialManager == null
            || ActivityCheck.isPayActivityShown(mContext) || ActivityCheck.isPayDialogShown(mContext)) {
            return false;
        }
        int strategyStatus = mInterstitialManager.getStrategyStatus();
        Log.d(mLogTag, "isContinueShowInsert: insertStrategyStatus = " + strategyStatus + ", mSplashDone = " + mSplashDone);
        // Status 0 switches to direct show and waits; 2 stops; any status not listed waits as
        // well.
        switch (strategyStatus) {
            case 0:
                if (mInterstitialManager != null) {
                    mInterstitialManager.setShowDirectly(true);
                }
                return true;
            case 1:
                // Status 1 with no ad yet waits only while the splash runs; called from
                // finishSelf(4), mSplashDone is already true, so this gives false and the screen
                // moves on.
                if (mInterstitialManager.getBestInsertAd() == null) {
                    return !mSplashDone;
                }
                // With an ad ready it is shown now, the listener is set again, and a test report
                // runs 5 seconds later.
                ThreadUtil.postDelayed(() -> runDelayedAdTest(), 5000);
                mInterstitialManager.setListener(mInterstitialListener);
                mInterstitialManager.showAd(this, mInsertPosition);
                return true;
            case 2:
                return false;
        }
        return true;
    }

    private static void runDelayedAdTest() {
        InsertAdTestReport.getInstance().run();
    }

    /**
     * Alone mode launched from "mirror", and result mode, only set RESULT_OK; otherwise
     * GameActivity starts with the extras read in onCreate and "from" set to mLogTag.
     */
    private void toLaunchApp() {
        Log.d(mLogTag, "toLaunchApp: " + mUser + ", " + mGameLib);
        if (AloneManager.INSTANCE.isAlone()) {
            Intent intent = getIntent();
            String from = intent.getStringExtra("from");
            Log.d(mLogTag, "toLaunchApp: from=" + from);
            if (TextUtils.equals(from, "mirror")) {
                setResult(Activity.RESULT_OK);
                return;
            }
        }
        if (RomChecker.isResultMode()) {
            setResult(Activity.RESULT_OK);
            return;
        }
        Intent intent = new Intent(mContext, GameActivity.class);
        intent.putExtra("user", mUser);
        intent.putExtra("gamelib", mGameLib);
        intent.putExtra("gameid", mGameId);
        intent.putExtra("vp", mVpFlag);
        intent.putExtra("from", mLogTag);
        startActivity(intent);
    }

    private long mStartTime;

    @Override
    public void onBackPressed() {
        Log.d(mLogTag, "onBackPressed: adHasShow = " + mAdHasShow + ", adHasClicked = " + mAdHasClicked + ", " + mInsertPosition);
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_splash_pos", mSplashPosition).putKey("da_insert_pos", mInsertPosition)
            .putKey("da_ui_event_name", "onBackPressed").apply("da_ui_activity_event");
        // Back is ignored while the interstitial still has an ad.
        if (mInsertPosition != -1) {
            if (mInterstitialManager != null && mInterstitialManager.getBestInsertAd() != null) {
                //插屏广告没有被关闭
                Log.d(mLogTag, "onBackPressed: has BestInsertAd");
                return;
            }
        }
        // Back is also ignored for 15 seconds after creation; the absolute difference keeps the
        // lock at most 15 seconds even if the clock moves backwards.
        if (Math.abs(System.currentTimeMillis() - mStartTime) < 15_000) {
            Log.d(mLogTag, "onBackPressed: in 15s");
            return;
        }

        // The splash is ended first, so its teardown and routing run before the default back
        // handling.
        finishSelf(4);
        super.onBackPressed();
    }

    @Override
    @Deprecated
    public void finish() {
        // Finishing releases ad resources straight away; releaseResources guards itself, so the
        // later call from onDestroy does nothing.
        super.finish();
        Log.d(mLogTag, "finish: ");
        releaseResources();
    }

    private void setCountDownTime(int timeOut) {
        // A jump time of 0 gives 7 seconds; any other value gets one extra second, so 5 gives 6.
        mCountDown = timeOut == 0 ? 7 : (timeOut + 1);
        startJumpCountDown();
    }

    private void setSplashViewContent() {
        if (mBottomView != null) {
            mBottomView.setVisibility(View.VISIBLE);
        }
        // Positions 1 and 4 show the app name and icon without the description; other positions
        // show the description.
        if (mSplashPosition == 1 || mSplashPosition == 4) {
            if (mDescriptView != null) {
                mDescriptView.setVisibility(View.GONE);
            }
            if (mAppNameView != null) {
                mAppNameView.setText(R.string.app_name);
            }
            if (mLogoImage != null) {
                mLogoImage.setImageResource(R.drawable.icon);
            }
        } else if (mDescriptView != null) {
            mDescriptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(mLogTag, "onDestroy: " + mBestSplash);
        releaseResources();
    }

    /**
     * Runs once, guarded by mHasDestroyed. It removes every pending message and runnable,
     * including the delayed finishes, and destroys the splash ad, the interstitial controller and
     * the load manager.
     */
    private void releaseResources() {
        Log.d(mLogTag, "destroy: mHasDestroy=" + mHasDestroyed);
        if (mHasDestroyed) {
            return;
        }
        HomeKeyReceiver.removeHomeRunnable(mMainRunnable);
        SplashManager.getInstance().setSplashInProgress(false);
        mHasDestroyed = true;
        mSplashShown = false;
        if (mBestSplash != null) {
            if (getBestAdPlat() != 50) {
                mBestSplash.destory();
            }
        }
        mHandler.removeCallbacksAndMessages(null);
        // Interstitial position 3 also clears the shared activity lifecycle listener list.
        if (mInsertPosition == 3) {
            ActivityLifecycleHub.listeners.clear();
        }
        if (mInterstitialManager != null) {
            mInterstitialManager.destroy(1);
        }
        mAdManager.destroy();
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Window window = getWindow();
        // On API 28 and later the window is set to draw into the short-edge cutout, by reflection;
        // any failure is printed and the window keeps its default.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            try {
                Field layoutInDisplayCutoutMode = attributes.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.set(attributes, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
                window.setAttributes(attributes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The content is laid out behind the status bar, with the status bar hidden and, from API
        // 21, a transparent status bar color.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            ((ViewGroup) getWindow().getDecorView()).setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    public static void startSplash(Activity activity) {
        enterSplashActivity(activity, 1);
    }

    /**
     * Position 1 is tagged as launched from main; position 8 starts in a new cleared task and is
     * tagged as a notification launch.
     */
    public static void enterSplashActivity(Context context, int position) {
        Log.d("SplashActivity", "enterSplashActivity: loadSplash " + context + ", " + position);
        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("position", position);
        String from = "未知";
        if (position == 1) {
            from = "main";
        } else if (position == 8) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            from = "notify";
        }
        intent.putExtra("from", from);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * When pulling is enabled and home_show_main_time is above 0, the pull runs after that many
     * milliseconds; otherwise it runs now.
     */
    public static void pullSplashOrInsertAd(Context context, int position, Runnable runnable) {
        int delayedTime = AdConfigUtil2.getIntConf(context, "home_show_main_time", 0);
        LogUtil.debug("SplashActivity", "pullSplashOrInsertAd: " + delayedTime + ", " + InsertAdController.pullEnabled);
        if (InsertAdController.pullEnabled && delayedTime > 0) {
            ThreadUtil.postDelayed(() -> pullSplashOrInsertAdDelayed(context, position, runnable), delayedTime);
        } else {
            pullSplashOrInsertAdNow(context, position, runnable);
        }
    }

    private static void pullSplashOrInsertAdDelayed(Context context, int position, Runnable runnable) {
        pullSplashOrInsertAdNow(context, position, runnable);
    }

    /**
     * Decides whether a Home return or an app switch opens this screen. Only position 4 can carry
     * a splash, and only when its show time allows it; the interstitial depends on checkShow, and
     * a last status of 127 blocks it.
     */
    public static void pullSplashOrInsertAdNow(final Context context, final int position, Runnable runnable) {
        Log.d("SplashActivity", "pullSplashOrInsertAd: position = " + position);
        String from = "未知";
        String uiName = "未知";
        String url = null;
        try {
            if (context instanceof DialogNameProvider) {
                DialogNameProvider provider = (DialogNameProvider) context;
                if (provider != null) {
                    uiName = provider.getPageName();
                }
            }
            if (context instanceof PageUrlProvider) {
                PageUrlProvider urlProvider = (PageUrlProvider) context;
                if (urlProvider != null) {
                    url = urlProvider.getPageUrl();
                }
            }
            // The page name falls back to the class name only when the provider's name is empty.
            if (TextUtils.isEmpty(uiName) && context instanceof Activity) {
                Activity activity = (Activity) context;
                uiName = activity.getClass().getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.debug("SplashActivity", "pullSplashOrInsertAd: uiName = " + uiName + ", url = " + url);
        BiReport.builder().putKey("da_activity", uiName).putKey("da_ui_event_name", "pullAdEnter")
            .putKey("da_ui-position", String.valueOf(position)).putKey("da_url", url)
            .apply("da_ui_activity_event");

        SplashManager.refreshLaunchState();
        if (position == 4) {
            BiReport.builder().putKey("da_activity", uiName).putKey("da_ui_event_name", "homeBack").putKey("da_url", url)
                .apply("da_ui_activity_event");
            from = "home";
        } else if (position == 5) {
            from = "switch";
        }
        Intent intent = new Intent(context, SplashActivity.class);
        boolean timeIsOk = false;
        if (position == 4) {
            timeIsOk = SplashManager.getInstance().checkShowTime(context, position, uiName);
        }
        if (timeIsOk) {
            intent.putExtra("position", position);
        }
        boolean insertIsOk = InsertAdController.checkShow(context, position, null, uiName);
        if (InsertAdController.sLastStatus == 127) {
            insertIsOk = false;
        }
        if (insertIsOk) {
            // The runnable runs only when an interstitial will be shown, before the activity is
            // started.
            if (runnable != null) {
                runnable.run();
            }
            intent.putExtra("interstitial_position", position);
        }
        Log.d("SplashActivity", "pullSplashOrInsertAd: timeIsOk = " + timeIsOk + ", " + insertIsOk + ", " + from);
        if (timeIsOk || insertIsOk) {
            intent.putExtra("from", from);
            // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start the screen;
            // start failures are printed and dropped.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(0, 0);
            }
        }
    }
}
