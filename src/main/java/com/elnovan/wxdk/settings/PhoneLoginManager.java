package com.elnovan.wxdk.settings;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;

import org.json.JSONObject;

/** Phone number checks and the SMS code request of the account server. */
public class PhoneLoginManager {
    private static final PhoneLoginManager INSTANCE = new PhoneLoginManager();

    public interface IdentifyCodeCallback {
        void onSuccess(String response);

        void onFailure(String msg);
    }

    public static PhoneLoginManager getInstance() {
        return INSTANCE;
    }

    public boolean isValidPhoneNumber(String phone) {
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /** 6 to 16 characters; otherwise a toast tells the user. */
    public boolean checkPassword(Context context, String password) {
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 16) {
            ToastUtil.show(context, "6-16");
            return false;
        }
        return true;
    }

    /** Asks the server to send a code of the type (2 = change phone) to the phone. */
    public void sendIdentifyCode(String phone, int type, final IdentifyCodeCallback callback, Context context) {
        String body;
        try {
            body = SpAesStore.encrypt(new JSONObject().put("phone", phone).put("type", type)
                    .put("pkg", context.getPackageName()).toString());
        } catch (Exception e) {
            callback.onFailure(e.getMessage());
            return;
        }
        HttpClient.getInstance().post(CommonData.INDENTIFY_URL, body, new HttpClient.Callback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(String msg) {
                callback.onFailure(msg);
            }
        });
    }
}
