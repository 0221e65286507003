/*
 * Wires the app's own screens and helpers into the shared bridge. It sends the main launch to
 * MainActivity and plugs payment, web, login and storage-space handling into the cloud
 * EventManager. It also forwards value building, mirroring and IPC calls to library helpers. The
 * storage-space flow shows one dialog driven by callbacks[0] and, from its corner tip, a second
 * dialog driven by callbacks[1]. createPayDialog returns its dialog at once and passes it to
 * DiscountState.show either immediately or after an asynchronous trial-status check, or not at all
 * when the free-trial notice is shown instead.
 */
package com.elnovan.wxdk.ad.banner;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.app.alone.VirtualAttributes;
import com.android.app.alone.producer.Producer;
import com.android.app.alone.producer.util.MirrorHelper;
import com.android.app.cloud.event.EventAction;
import com.android.app.cloud.event.EventManager;
import com.android.app.cloud.event.EventManager.StorageSpaceCallback;
import com.android.app.cloud.manager.CloudApiFactory;
import com.android.app.cloud.zmcaplayer.client.VideoActivity;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.galtenor.kxqp.pay.ali.CloudPayActivity;
import com.elnovan.wxdk.settings.CommonDialog;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.free.FSU;
import com.elnovan.wxdk.pay.alipay.PU;
import com.elnovan.wxdk.settings.AppBridgeBase;
import com.elnovan.wxdk.settings.DensityUtil;
import com.elnovan.wxdk.settings.LoginActivity;
import com.elnovan.wxdk.settings.SpAesStore;
import com.elnovan.wxdk.settings.ToastUtil;
import com.elnovan.wxdk.settings.TrialStatusManager;
import com.elnovan.wxdk.settings.WebViewActivity;
import com.elnovan.wxdk.ui.MainActivity;
import com.elnovan.wxdk.util.VMFU;
import com.elnovan.wxdk.settings.AppContextHolder;

import okhttp3.Interceptor;

import org.json.JSONObject;

public class AppBridge extends AppBridgeBase {

    private String TAG = "ClassForAllPkg";

    @Override
    public void startMainUI(Context context, Intent intent) {
        // A null intent is logged and dropped before super runs, so the base handling is skipped
        // as well.
        if(intent == null) {
            Log.e(TAG, "startMainUI: intent is null");
            return;
        }
        super.startMainUI(context, intent);
        // The explicit component replaces any target already on the intent, so every main-UI
        // launch opens MainActivity in the caller's own package.
        ComponentName componentName = new ComponentName(context.getPackageName(), MainActivity.class.getName());
        intent.setComponent(componentName);
        context.startActivity(intent);
    }

    @Override
    public Fragment createPayFragment() {
        return new PayMoreCountsFragment();
    }

    @Override
    public void registerCloudListener(Application application) {
        super.registerCloudListener(application);
        // Registered after the base registration; each callback below maps a cloud event onto one
        // of this app's screens or dialogs.
        EventManager.getInstance().setEventAction(new EventAction() {
            @Override
            public void onPay(Activity activity, JSONObject jsonObject) {
                CloudPayActivity.launch(activity, jsonObject);
            }

            @Override
            public void onWebJump(Context context, JSONObject obj) {
                WebViewActivity.start(context, obj);
            }

            @Override
            public boolean hasLogin(Context context) {
                return SpAesStore.getInstance().isLoggedIn(context);
            }

            @Override
            public void onLoginRequired(Activity activity) {
                // overridePendingTransition must follow startActivity for the slide animation to
                // apply to this launch.
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }

            @Override
            public void onStorageSpaceDialog(Activity activity, String content, final StorageSpaceCallback... callbacks) {
                // callbacks must hold at least one entry here because callbacks[0] is read
                // unconditionally below; tapping the corner tip also needs a second entry, while
                // null entries are simply skipped.
                Dialog dialog = CommonDialog.createDialog(activity, R.layout.a_);
                TextView contentView = dialog.findViewById(R.id.tv_content);
                contentView.setText(content);

                dialog.findViewById(R.id.tv_left).setOnClickListener(view -> leftClick(dialog, callbacks, view));
                dialog.findViewById(R.id.tv_right).setOnClickListener(view -> rightClick(dialog, callbacks, view));
                dialog.findViewById(R.id.tv_corner_tips).setOnClickListener(view -> onCornerTipsClick(dialog, activity, callbacks, view));

                // Outside touches cannot close it, so the two buttons, the corner tip and the back
                // key are the only ways out.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnKeyListener((dialog1, keyCode, event) -> onStorageBackKey(callbacks, dialog1, keyCode, event));

                CommonDialog.show(dialog);

                // onPurchase is called as soon as the dialog is shown, before the user makes any
                // choice.
                if (callbacks[0] != null) {
                    callbacks[0].onPurchase();
                }
            }

            // Both button handlers dismiss before calling back, so the callback runs with the
            // dialog already closed; left maps to onUpgrade and right to onRenew.
            private static void leftClick(Dialog dialog, StorageSpaceCallback[] callbacks, View view) {
                dialog.dismiss();
                if (callbacks[0] != null) {
                    callbacks[0].onUpgrade();
                }
            }

            private static void rightClick(Dialog dialog, StorageSpaceCallback[] callbacks, View view) {
                dialog.dismiss();
                if (callbacks[0] != null) {
                    callbacks[0].onRenew();
                }
            }

            // Replaces the storage dialog with a second one whose left button reports onUpgrade,
            // right button onRenew, and back key onDismiss, all to callbacks[1].
            private void onCornerTipsClick(Dialog dialog, Activity activity, StorageSpaceCallback[] callbacks, View view) {
                dialog.dismiss();
                Dialog dialog1 = new CommonDialog.Builder()
                        .setTitle(activity.getString(R.string.can_not_clean_space))
                        .setShowLeftButton(true)
                        .setShowRightButton(true)
                        .setMessage(activity.getString(R.string.tips_can_not_clean_cloud_space), 14.0F)
                        .setMessageColor(activity.getResources().getColor(R.color.color_333333))
                        .setMessageMargin(DensityUtil.dpToPx(activity, 32.0F))
                        .setLeftBackground(R.drawable.iw3)
                        .setRightBackground(R.drawable.as4)
                        .setLeftText(activity.getString(R.string.reset_cloud_phone))
                        .setRightText(activity.getString(R.string.upgrade_space_config))
                        .setClickListener(new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                dialog.dismiss();
                                if (callbacks[1] != null) {
                                    callbacks[1].onUpgrade();
                                }
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                dialog.dismiss();
                                if (callbacks[1] != null) {
                                    callbacks[1].onRenew();
                                }
                            }
                        }).create(activity);

                // If create returns no dialog, nothing is shown and callbacks[1] gets no
                // onPurchase.
                if (dialog1 != null) {
                    dialog1.setCanceledOnTouchOutside(false);
                    dialog1.setOnKeyListener((dialog2, keyCode, event) -> onCornerBackKey(callbacks, dialog2, keyCode, event));

                    CommonDialog.show(dialog1);

                    if(callbacks[1] != null) {
                        callbacks[1].onPurchase();
                    }
                }
            }

            // Acting only on ACTION_DOWN of the back key keeps onDismiss to one call per press,
            // and returning false leaves the event unconsumed so the dialog still closes through
            // its default back handling.
            private static boolean onCornerBackKey(StorageSpaceCallback[] callbacks, DialogInterface dialog2, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (callbacks[1] != null) {
                        callbacks[1].onDismiss();
                    }
                }
                return false;
            }

            // Same handling as onCornerBackKey, but reports to callbacks[0] for the first dialog.
            private static boolean onStorageBackKey(StorageSpaceCallback[] callbacks, DialogInterface dialog1, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (callbacks[0] != null) {
                        callbacks[0].onDismiss();
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean isVideoActivity(Activity activity) {
        return activity instanceof VideoActivity;
    }

    @Override
    public void addInterceptor(Interceptor interceptor) {
        CloudApiFactory.setInterceptor(interceptor);
    }

    @Override
    public void initApp(Application application) {
        super.initApp(application);
        // The holder is filled before the provider is set because the lambda fetches the context
        // from AppContextHolder on every lookup, not once here.
        AppContextHolder.init(application);
        VirtualAttributes.setProvider((key, kk) -> {
            // The provider receives (key, kk) but passes them to getValue in reverse order, kk
            // first.
            String val = VMFU.getInstance(AppContextHolder.getContext()).getValue(kk, key);
            return val;
        });
    }

    /**
     * This and the following overrides only forward their arguments to Producer, MirrorHelper and
     * IpcSender.
     */
    @Override
    public String buildValue(String key, int i) {
        return Producer.buildValue(key, i);
    }

    @Override
    public String buildSignedValue(String inputValue, String key) {
        return Producer.buildSignedValue(inputValue, key);
    }

    @Override
    public IBinder createMirrorBinder(int input, int length, Runnable producerRunnable) {
        return MirrorHelper.createBinder(input, length, producerRunnable);
    }

    @Override
    public void startMirrorProducer(Activity activity, String input, int i, boolean b) {
        // Arguments are reordered for the launcher: the flag b goes before the int i.
        MirrorProducerActivity.launcher.startActivity(activity, input, b, i);
    }

    @Override
    public JSONObject fetchMirrorInfo(Context context, String key) {
        return MirrorHelper.fetchInfo(context, key);
    }

    @Override
    public void sendIpcMessage(Context context, String dataId, String msg) {
        com.android.app.alone.ipc.IpcSender.send(context, dataId, msg);
    }

    @Override
    public Dialog createPayDialog(Context context, PayCallback payCallback) {
        // After the negation isLogin is true only when free trial is disabled; then the pay dialog
        // is shown at once, otherwise the trial status is fetched first and the dialog is handled
        // in the callback.
        boolean isLogin = FSU.getInstance(context).isFreeTrialEnabled();
        isLogin = !isLogin;
        // The dialog is created and returned right away, even when its content is set later from
        // the status callback.
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if(!isLogin) {
            TrialStatusManager.getInstance().checkStatus(context, status -> onPayStatusReceived(context, payCallback, dialog, status));
        } else {
            showPayDialog(context, dialog, payCallback);
        }
        return dialog;
    }

    /**
     * Stores the status, then takes one of three paths: status 3 shows a network-error toast and
     * still opens the pay dialog; a free pay shows a notice and returns without the pay dialog;
     * otherwise a toast precedes the pay dialog.
     */
    private void onPayStatusReceived(Context context, PayCallback payCallback, Dialog dialog, int status) {
        TrialStatusManager.getInstance().setStatus(status);
        Log.d(TAG, "status = " + status);
        if(status == 3) {
            ToastUtil.show(context, R.string.network_error);
        } else {
            boolean freePay = PU.isFreePay(context, true);
            Log.d(TAG, "freePay = " + freePay);
            if(freePay) {
                // The notice's single right button only dismisses it; the free-trial result is
                // sent from the dismiss listener, so closing the notice by any route reports it.
                Dialog freeDialog = new CommonDialog.Builder().setContent(context.getString(R.string.free_trial_toast_du1)).setSingleButton(true).setRightText(context.getString(R.string.sure)).setClickListener(new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }
                }).create(context);
                // If create returns null the method still returns early, so neither the notice nor
                // the pay dialog appears and payCallback is not called.
                if (freeDialog != null) {
                    freeDialog.setOnDismissListener(dialog1 -> notifyFreeTrial(payCallback, dialog1));
                    CommonDialog.show(freeDialog);
                }
                return;
            } else {
                ToastUtil.show(context, R.string.free_trial_toast_2);
            }
        }
        showPayDialog(context, dialog, payCallback);
    }

    private static void notifyFreeTrial(PayCallback payCallback, DialogInterface dialog1) {
        // Reports the fixed result string freeTrial to the caller's callback.
        payCallback.onPayResult("freeTrial");
    }

    private void showPayDialog(Context context, Dialog dialog, PayCallback payCallback) {
        String goodsDetail = context.getString(R.string.add_game_dialog);
        SpannableString spannableString = new SpannableString(goodsDetail);
        // Bolds the characters at indices 2 to 5 (the end index 6 is exclusive), so the
        // add_game_dialog text must be at least six characters long or setSpan throws.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 2, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // DiscountState.show receives the dialog made in createPayDialog together with the styled
        // text and the callback.
        DiscountState.show(context, dialog, spannableString, payCallback);
    }
}
