package com.elnovan.wxdk.settings;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Alipay payment: the server creates the order and signs it, Alipay's PayTask pays it, and the
 * callback gets Alipay's result status ("9000" paid, "6001" cancelled, others failed).
 */
public class PayManager {
    private static final PayManager INSTANCE = new PayManager();

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, Map<String, Object> params, PayCallBackImpl callback) {
        String body = new JSONObject(params).toString();
        HttpClient.getInstance().post(CommonData.URL_FOR_CLOUD_PAY, body, new HttpClient.Callback() {
            @Override
            public void onSuccess(String response) {
                JSONObject data;
                try {
                    data = new JSONObject(response).optJSONObject("data");
                } catch (Exception e) {
                    data = null;
                }
                if (data == null || data.optString("orderInfo").isEmpty()) {
                    callback.onPayFinish(-1, "4000", response, null);
                    return;
                }
                String orderInfo = data.optString("orderInfo");
                String orderId = data.optString("orderId");
                ThreadUtil.runOnBackground(() -> {
                    Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                    callback.onPayFinish(0, result.get("resultStatus"), result, orderId);
                });
            }

            @Override
            public void onFailed(String info) {
                callback.onPayFinish(-1, "4000", info, null);
            }
        });
    }
}
