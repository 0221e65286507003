package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.elnovan.wxdk.R;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.util.ThreadUtil;

/** Sign-in with phone number and password; closes with RESULT_OK once the server accepts them. */
public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EditText phone = findViewById(R.id.login_phone);
        EditText password = findViewById(R.id.login_password);
        findViewById(R.id.login_button).setOnClickListener(v -> {
            String number = phone.getText().toString().trim();
            String pwd = password.getText().toString();
            if (!PhoneLoginManager.getInstance().isValidPhoneNumber(number)
                    || !PhoneLoginManager.getInstance().checkPassword(this, pwd)) {
                return;
            }
            ThreadUtil.runOnNetwork(() -> {
                boolean ok;
                try {
                    ok = NetRequestUtil.LoginRequest.checkLogin(this, number, pwd, 0);
                } catch (Exception e) {
                    ok = false;
                }
                boolean success = ok;
                runOnUiThread(() -> onLoginResult(success));
            });
        });
    }

    private void onLoginResult(boolean success) {
        ToastUtil.show(this, success ? R.string.login_success : R.string.login_failed);
        if (success) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
