package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import com.elnovan.wxdk.R;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.DeviceInfoJson;

import org.json.JSONObject;

/** Binds a phone number to the account with a code sent to it, as BoundEmailActivity binds an email. */
public class PhoneBindActivity extends Activity {
    private SharedPreferences userPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        EditText phone = findViewById(R.id.bind_phone);
        EditText code = findViewById(R.id.bind_code);
        phone.setText(getIntent().getStringExtra("phone_num"));
        findViewById(R.id.bind_send_code).setOnClickListener(v -> {
            String number = phone.getText().toString().trim();
            if (PhoneLoginManager.getInstance().isValidPhoneNumber(number)) {
                PhoneLoginManager.getInstance().sendIdentifyCode(number, 2, new PhoneLoginManager.IdentifyCodeCallback() {
                    @Override
                    public void onSuccess(String response) {
                        runOnUiThread(() -> ToastUtil.show(PhoneBindActivity.this, R.string.bind_code_sent));
                    }

                    @Override
                    public void onFailure(String msg) {
                        runOnUiThread(() -> ToastUtil.showText(PhoneBindActivity.this, msg));
                    }
                }, this);
            }
        });
        findViewById(R.id.bind_submit).setOnClickListener(v ->
                submit(phone.getText().toString().trim(), code.getText().toString().trim()));
    }

    private void submit(String number, String code) {
        try {
            JSONObject json = DeviceInfoJson.getParamsJson(this);
            json.put("bz", "phone");
            json.put("data", number);
            json.put("code", code);
            String url = CommonData.BIND_EMAIL_PHONE_URL + "?supportType=202207";
            HttpClient.getInstance().post(url, SpAesStore.encrypt(json.toString()), new HttpClient.Callback() {
                @Override
                public void onSuccess(String response) {
                    boolean bound;
                    try {
                        bound = new JSONObject(response).optInt("code") == 1;
                    } catch (Exception e) {
                        bound = false;
                    }
                    boolean success = bound;
                    runOnUiThread(() -> onBindResult(success, number));
                }

                @Override
                public void onFailed(String info) {
                    runOnUiThread(() -> onBindResult(false, number));
                }
            });
        } catch (Exception e) {
            onBindResult(false, number);
        }
    }

    private void onBindResult(boolean success, String number) {
        ToastUtil.show(this, success ? R.string.msg_bound_success : R.string.msg_bound_fail);
        if (success) {
            SpAesStore.getInstance().putString(userPrefs, CommonData.USER_PHONENUMBER, number);
            finish();
        }
    }
}
