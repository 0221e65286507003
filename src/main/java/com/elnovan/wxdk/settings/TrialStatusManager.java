package com.elnovan.wxdk.settings;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

/**
 * Asks the server for the user's free VIP trial and keeps the last status
 * (3 = the request failed); a trial given is kept where the pay state keeps it (prefs "alipay", "trial_endTime").
 */
public class TrialStatusManager {
    private static final TrialStatusManager INSTANCE = new TrialStatusManager();
    private int status;

    public interface Callback {
        void onResult(int status);
    }

    public static TrialStatusManager getInstance() {
        return INSTANCE;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Requests the trial; the callback runs on the main thread. */
    public void checkStatus(Context context, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        String body;
        try {
            body = SpAesStore.encrypt(new JSONObject().put("uid", SpAesStore.getInstance().getRid(context))
                    .put("pkg", context.getPackageName()).toString());
        } catch (Exception e) {
            callback.onResult(3);
            return;
        }
        HttpClient.getInstance().post(CommonData.CONFIG_VIP_TRIAL_URL, body, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) {
                int s = 3;
                try {
                    String plain = SpAesStore.decrypt(result);
                    JSONObject answer = new JSONObject(plain != null ? plain : result);
                    s = answer.optInt("status", 3);
                    if (answer.has("trial_endTime")) {
                        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit()
                                .putLong("trial_endTime", answer.optLong("trial_endTime")).commit();
                    }
                } catch (Exception ignored) {
                }
                final int r = s;
                main.post(() -> callback.onResult(r));
            }

            @Override
            public void onFailed(String msg) {
                main.post(() -> callback.onResult(3));
            }
        });
    }

    public void check(Context context, Callback callback) {
        checkStatus(context, callback);
    }
}
