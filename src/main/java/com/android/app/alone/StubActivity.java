package com.android.app.alone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.config.AdConfigChecker;
import com.android.app.content.avds.AdNewConfigUtil;
import com.example.bytedancebi.BiPage;
import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.ui.BaseTransparentFragmentActivity;
import com.galtenor.kxqp.util.AgreementUtil;
import com.galtenor.kxqp.util.LaunchHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.AccountUtil;
import com.elnovan.wxdk.settings.FreeTimeManager;
import com.elnovan.wxdk.settings.LoginCheck;
import com.elnovan.wxdk.settings.PrefStore;
import com.elnovan.wxdk.settings.SpAesStore;
import com.elnovan.wxdk.settings.ToastUtil;
import com.elnovan.wxdk.settings.UpgradeInfo;
import com.elnovan.wxdk.settings.UpgradeManager;
import com.elnovan.wxdk.settings.dialog.LoginCheckDialog;
import com.elnovan.wxdk.free.FTI;
import com.elnovan.wxdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Transparent launcher for a cloned app shortcut. It decides, in order, between privacy consent,
 * an unsupported-target dialog, the VIP deep link, an upgrade prompt and the normal launch path.
 */
public class StubActivity extends BaseTransparentFragmentActivity implements BiPage {

    private Intent intent;
    private boolean isFinish;
    private Dialog dialog;

    private SharedPreferences preferences;
    private String targetPackage;
    private String targetName;
    private int versionCode;
    private String mirrorPackage;
    private boolean loginRequired;
    private final int REQUEST_CODE_UPDATE = 100;
    private final int REQUEST_CODE_SECOND = 101;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        // Runs before any field use below, so targetPackage is read here only after r() has had
        // its chance to set it.
        r();
        boolean agreePrivacy = AgreementUtil.hasUserAgreed(this);
        LogUtil.log("StubActivity", "onCreate: userAgree = " + agreePrivacy);
        if (agreePrivacy) {
            try {
                Intent intent = new Intent(SmtServService.SERVICE_ACTION);
                intent.setComponent(new ComponentName(getPackageName(), SmtServService.class.getName()));
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without privacy consent the main launcher activity is started instead, tagged
            // "from"="stub", and this activity stops; nothing past this point runs until consent
            // is given.
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                launchIntent.putExtra("from", "stub");
                startActivity(launchIntent);
                Log.d("StubActivity", "onCreate: for launch.");
                u();
                return;
            }
        }
        // This target is refused outright; the dialog path returns before any launch report or
        // upgrade check.
        if (TextUtils.equals(targetPackage, "com.tencent.tmgp.pubgmhd")) {
            showErrorDialog();
            return;
        }
        String action = getIntent().getAction();
        // The desktop long-press shortcut arrives with this action; it opens the VIP page and
        // finishes without launching the target.
        boolean actionLogin = TextUtils.equals(action, "android.intent.action.OPEN_VIP");
        LogUtil.log("StubActivity", "processDeepLink action: " + action + ", " + actionLogin);
        if (actionLogin) {
            BiReport.builder()
                    .putKey("da_activity", "桌面长按Icon")
                    .putKey("da_view", "桌面长按Icon-多开会员")
                    .apply("da_click");
            GameUtil.openVip(this);
            finish();
            return;
        }

        Bundle bundle = getIntent().getExtras();
        Log.d("StubActivity", "onCreate: extras = " + (bundle != null ? bundle.size() : null) + ", " + l());

        // The launch report is skipped only when A() returns 2.
        if (A() != 2) {
            BiReport.builder()
                    .putKey("da_pkg", x())
                    .putKey("da_uid", B())
                    .putKey("da_launch_status", "点击启动")
                    .putKey("da_app_type", "独立分身")
                    .putKey("da_report_position", "主包")
                    .putKey("da_launch_position", "快捷方式ICON")
                    .apply("da_launch_app");
        }
        LaunchHelper.onLaunch();
        // The remote upgrade info is consulted only once isNewVersion is stored as true; otherwise
        // launch continues directly.
        Boolean newVersion = PrefStore.getInstance(this).getBoolean("isNewVersion", false);
        Log.d("StubActivity", "onCreate: newVersion = " + newVersion);
        if (newVersion) {
            UpgradeManager upgradeManager = UpgradeManager.getInstance(this);
            UpgradeInfo upl = upgradeManager.getUpgradeInfo();
            LogUtil.log("StubActivity", "onCreate: upl = " + upl);
            if (upl != null && upl.isEnabled()) {
                boolean notRemind = upgradeManager.isNotRemind(this, upl.getVersion());
                Log.d("StubActivity", "onCreate: notRemind = " + notRemind + ", upl = " + upl);
                // Type "3" is shown even when the user chose not to be reminded, and its right
                // button does not take the access$6600 path.
                if (!notRemind || TextUtils.equals(upl.getUpgradeType(), "3")) {
                    upgradeManager.setListener(new UpgradeManager.Listener() {
                        @Override
                        public void onClickRight() {
                            Log.d("StubActivity", "onClickRight: ");
                            if (!TextUtils.equals(upl.getUpgradeType(), "3")) {
                                StubActivity.access$6600(StubActivity.this, true);
                            }
                        }

                        @Override
                        public void onClickLeft() {
                            if (StubActivity.access$5800(StubActivity.this)) {
                                return;
                            }
                            StubActivity.this.c();
                        }
                    });
                    // The version check runs off the UI thread and this method returns;
                    // continueLaunch is not called here, so the upgrade flow owns what happens
                    // next.
                    ThreadUtil.runInBackground(() -> _lambda$0rz_Oj_Dz5pExt8WkbzpyEuTMA8(this, upgradeManager));
                    return;
                }
            }
        }
        continueLaunch();
    }

    /**
     * Runs on a background thread. A false result hops back to the UI thread through the lambda.
     */
    private void checkNewVersion(UpgradeManager upgradeManager) {
        boolean checkIsNewVersion = upgradeManager.checkIsNewVersion(this, true);
        Log.d("StubActivity", "onCreate: checkIsNewVersion = " + checkIsNewVersion);
        if (!checkIsNewVersion) {
            ThreadUtil.runOnUi(() -> _lambda$KOmga4M6fQxREXEccpA1qAFB08E(this));
        }
    }

    private void showErrorDialog() {
        LogUtil.log("StubActivity", "showDialogForError: " + targetName);
        BiReport.builder()
                .putKey("da_activity", n())
                .putKey("da_dialog", n() + "-pubg弹窗")
                .putKey("da_pkg", targetPackage)
                .putKey("da_pkg_mirror", mirrorPackage)
                .putKey("da_ver", versionCode)
                .putKey("da_mirror_app_name", targetName)
                .apply("da_dialog_exposure");
        String message = "暂不支持";
        // Without a name the message stays the short form and no uninstall hint is added.
        if (!TextUtils.isEmpty(targetName)) {
            message += "，请先卸载" + targetName;
        }
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("确定",
                        (dialogInterface, which) -> _lambda$uuYoKtqeYfsIkbqMubUa7rm0soQ(this, dialogInterface, which))
                .setCancelable(false)
                .show();
    }

    private void continueLaunch() {
        // When h() is true, v() replaces the whole launch path below.
        if (h()) {
            v();
            return;
        }
        r();
        preferences = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        boolean isLogin = SpAesStore.getInstance().isLoggedIn(this);
        Boolean paySuccess = SpM.getBoolean(this, "pay_pre_use_file", "user_pay_success", false);
        boolean isMirrorInstalled = AccountUtil.isMirrorInstalled(this);
        int userId = B();
        // The login, payment and mirror state are read here on the UI thread and passed by value
        // to the background task.
        ThreadUtil.runInBackground(
                () -> _lambda$rIG84uMs6hm_9mvYE7KR9ENONeI(this, isLogin, paySuccess, userId, isMirrorInstalled));
        handler.post(() -> _lambda$kKqDTg5uryBiiGPmychmMs7g1nk(this));
        // Records a per-user flag in "abi_config" keyed by userId, for example
        // "wx_login_success_0" for user 0.
        boolean hasLoggedInWx = m();
        LogUtil.log("StubActivity", "onCreate: getMirrorUserId=" + userId + ", " + hasLoggedInWx);
        if (hasLoggedInWx) {
            SpM.putBoolean(this, "abi_config", "wx_login_success_" + userId, true);
        }
        LogUtil.log("StubActivity", "onCreate: paySuccess=" + paySuccess);
        // A user who paid but is not logged in is sent to login instead of launching; isFinish
        // marks that this activity has handed off.
        if (!isLogin && AccountUtil.needsLogin(this, true)) {
            if (paySuccess) {
                Map<String, Object> extras = new HashMap<>();
                extras.put("payPreToLogin", true);
                GameUtil.startLogin(this, extras);
                LogUtil.log("StubActivity", "finish 014");
                isFinish = true;
                return;
            }
        }
        if (AdConfigChecker.isFreeTimeEnabled()) {
            FTI.getInstance().start(this, new FreeTimeManager.Callback() {
                // Set when the "freeOne" timeout handles the outcome, so onFinish does not launch
                // a second time.
                boolean handled = false;

                @Override
                public void onFreeTimeAvailable() {
                    StubActivity.access$7600(StubActivity.this);
                }

                @Override
                public void onFinish() {
                    if (!handled) {
                        StubActivity.access$7600(StubActivity.this);
                    }
                }

                @Override
                public void onFreeTimeOut(String callFrom) {
                    Log.d("StubActivity", "onFreeTimeOut: " + callFrom);
                    // Only "freeOne" is handled; other timeout sources are logged and ignored.
                    // Members and trial members launch without the login check.
                    if (TextUtils.equals(callFrom, "freeOne")) {
                        handled = true;
                        if (AccountUtil.isMember(StubActivity.this, false)
                                || AccountUtil.isTrialMember(StubActivity.this, false)) {
                            StubActivity.access$7600(StubActivity.this);
                            return;
                        }

                        new LoginCheckDialog().show(StubActivity.this, new LoginCheck.Callback() {
                            @Override
                            public void onSuccess(String status) {
                                StubActivity.access$7600(StubActivity.this);
                            }

                            @Override
                            public void onFailure(String status) {
                                StubActivity.access$7700(StubActivity.this, true);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            });
        } else {
            // With free time disabled, FTI is still initialised with the application context, so
            // the Activity is not kept by it.
            FTI.getInstance().init(getApplicationContext());
            checkUpdateAndLaunch();
        }
    }

    private void initAdConfig() {
        if (!AccountUtil.isAdFree(this)) {
            AdNewConfigUtil.loadAdConfig();
        }
        // The discount hint runs now if the server A/B config has already been pulled; otherwise
        // it is parked and run once the pull completes.
        if (LaunchHelper.isDiscountEnabled()) {
            Runnable r = () -> _lambda$F1rnuqK_oUyektpxszee3BPVt1E(this);
            boolean flag = AdNewConfigUtil.INSTANCE.getHasPullServerAB();
            if (flag) {
                r.run();
            } else {
                AdNewConfigUtil.INSTANCE.setDiscountHintRunnable(r);
            }
        }
    }

    private void checkUpdateAndLaunch() {
        if (t()) {
            return;
        }
        boolean upL = j();
        Log.d("StubActivity", "onCreate: shortcutCheckUpdate=" + upL);
        // Versions below 42, or when i() is true, are passed restart=true.
        if (a()) {
            a(this, f(), l() < 42 || i(), g(),
                    () -> _lambda$u_qRy1DdzHvuCAejhGcEeR6zAiA(this, upL),
                    () -> _lambda$_hKHms8iaPKkAsMYUVxBe6HMmso(this));
        } else {
            // When the shortcut asked for an update check and none applies, the user is told they
            // are on the latest version and u() runs instead of s().
            if (upL) {
                ToastUtil.show(this, R.string.now_is_the_last_version);
                u();
            } else {
                s();
            }
        }
    }

    // The methods below are implemented in native code.

    private native int A();

    private native int B();

    private native void C();

    private native void E();

    private native void F();

    private native void a(int requestCode, int resultCode, Intent data);

    public static native void a(Activity activity, String packageName, boolean restart, String name,
                                Runnable confirmAction, Runnable cancelAction);

    private native void a(DialogInterface dialogInterface, int which);

    private native void a(boolean value);

    private native void a(boolean isLogin, Boolean paySuccess, int userId, boolean isMirrorInstalled);

    static native boolean access$5800(StubActivity activity);

    static native boolean access$6600(StubActivity activity, boolean value);

    private native boolean a(String pkg);

    static native void access$7600(StubActivity activity);

    static native boolean access$7700(StubActivity activity, boolean value);

    static native void access$8200(StubActivity activity);

    private static native void _lambda$0rz_Oj_Dz5pExt8WkbzpyEuTMA8(StubActivity activity,
                                                                  UpgradeManager upgradeManager);

    private static native void _lambda$F1rnuqK_oUyektpxszee3BPVt1E(StubActivity activity);

    private static native void _lambda$KOmga4M6fQxREXEccpA1qAFB08E(StubActivity activity);

    private static native void _lambda$_hKHms8iaPKkAsMYUVxBe6HMmso(StubActivity activity);

    private static native void _lambda$kKqDTg5uryBiiGPmychmMs7g1nk(StubActivity activity);

    private static native void _lambda$rIG84uMs6hm_9mvYE7KR9ENONeI(StubActivity activity, boolean isLogin,
                                                                  Boolean paySuccess, int userId,
                                                                  boolean isMirrorInstalled);

    private static native void _lambda$u_qRy1DdzHvuCAejhGcEeR6zAiA(StubActivity activity,
                                                                   boolean shortcutCheckUpdate);

    private static native void _lambda$uuYoKtqeYfsIkbqMubUa7rm0soQ(StubActivity activity,
                                                                   DialogInterface dialogInterface, int which);

    private native void r();

    private native void s();

    private native boolean t();

    private native void u();

    private native void v();

    private native void w();

    private native String x();

    private native String y();

    private native int z();

    public native boolean a();

    public native void b();

    public native void c();

    public native void d();

    public native String e();

    public native String f();

    @Override
    protected native void finalize() throws Throwable;

    public native String g();

    public native boolean h();

    public native boolean i();

    public native boolean j();

    public native boolean k();

    public native int l();

    public native boolean m();

    @Override
    public native String n();

    @Override
    protected native void onActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public native void onBackPressed();

    @Override
    protected native void onDestroy();

    @Override
    protected native void onNewIntent(Intent intent);

    @Override
    protected native void onResume();
}
