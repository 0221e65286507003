/*
 * Screen for changing the account's phone number, offering two ways to prove ownership before
 * moving on to PhoneBindActivity. The first sends an SMS code to the stored old number, stores the
 * returned code and its time in local preferences, and runs a 60-second resend countdown on a
 * main-looper Handler; verifyIdentifyCode then checks the typed code against that store. The
 * second, shown when no number is stored or the user says the number is unusable, checks a phone
 * number and password on a background thread. It posts the result back through the same Handler so
 * toasts and navigation run on the main thread.
 */
package com.elnovan.wxdk.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.info.AppInfoUtil;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.util.BackgroundUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThemeUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.R;
import com.elnovan.wxdk.pay.alipay.PU;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:修改手机号界面
 */
public class ChangePhoneNumActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private Context context;
    /**
     * USERINFO preferences, from which the old phone number is read through SpAesStore.
     */
    SharedPreferences userPrefs;
    private ImageView clearCodeButton;
    private EditText identifyCodeEdit;
    private View changeLayout;
    private View rootView;
    private View changeLayout2;
    // 获取验证码
    private TextView getCodeButton;
    // 剩余时间秒数
    private int countdownSeconds;
    private TextView countdownText;
    // 修改手机,提交按钮
    private TextView submitButton2;
    
    // 发送短信获取验证码成功后，将收到的验证码保存在本地
    private SharedPreferences msgPrefs;
    // 提交
    private TextView submitButton;
    // 是否可用
    private Drawable enabledBackground;
    private Drawable disabledBackground;
    // 原手机号
    private String oldPhoneNumber;
    private EditText phoneNumEdit;
    private EditText passwordEdit;
    private RadioButton radioButton1;
    private RadioButton radioButton2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        BiReport.builder()
                .putKey("da_activity", getPageName()).
                putKey("da_ui_event_name", "onCreate").
                apply("da_ui_activity_event");
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE);
        // If inflation returns null, no content view is set and initView never runs, so every view
        // field stays null.
        rootView = ResUtil.inflate(context, R.layout.activity_change_phone_num);
        if (rootView != null) {
            setContentView(rootView);
            Log.d("ChangePhoneNumActivity", "!!!!!!!!!!");
            initView();
        }

    }

    /**
     * Binds both verification layouts. The SMS layout is visible by default and the password
     * layout replaces it when no phone number is stored.
     */
    private void initView() {
        ViewBinder viewBinder = ViewBinder.getInstance(context);
        // 第三个参数为按钮的tag，在onClick中区分点击的按钮
        backButton = (ImageView) viewBinder.bindView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        if(RomChecker.isLightTheme() || RomChecker.isLightStatusBar() || RomChecker.isWhiteTitleBar()){
            backButton.setImageResource(R.drawable.button_back_normal_black);
        }
        TextView mTitleTextView = (TextView) findViewById(R.id.title);
        if(RomChecker.isLightTheme() || RomChecker.isLightStatusBar() || RomChecker.isWhiteTitleBar()){
            mTitleTextView.setTextColor(ResUtil.getColor(context, R.color.color_333333));
        }
        TextView originPhoneNumberTextView = (TextView) findViewById(R.id.old_phone_number);
        String phoneNumber = SpAesStore.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
        oldPhoneNumber = phoneNumber;
        Log.d("ChangePhoneNumActivity","num:"+phoneNumber);
        // Masks the middle digits by keeping the first three and everything from index 7, so
        // "13812345678" shows as "138****5678". Numbers of seven digits or fewer skip this and
        // leave the label's layout text unchanged.
        if (phoneNumber.length() > 7) {
            String beforPhone = phoneNumber.substring(0, 3);
            String endPhone = phoneNumber.substring(7);
            phoneNumber = beforPhone + "****" + endPhone;
            originPhoneNumberTextView.setText(String.format(context.getString(R.string.original_phone_number), phoneNumber));
        }
        identifyCodeEdit= (EditText) findViewById(R.id.et_input_identify_code);
        // The watcher uses submitButton and clearCodeButton, which are assigned further down in
        // initView, so the code field must not change before initView finishes.
        identifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                final int textLength = TextUtils.getTrimmedLength(s);
                // The submit button is enabled and clickable only when exactly six
                // non-whitespace-trimmed characters are entered. Any other length detaches the
                // listener as well as disabling it, so a click cannot reach onClick.
                if (textLength == 6) {
                    submitButton.setBackgroundDrawable(enabledBackground);
                    submitButton.setOnClickListener(ChangePhoneNumActivity.this);
                    submitButton.setEnabled(true);
                } else {
                    if(ThemeUtil.getThemeName() == ""){
                        submitButton.setBackgroundDrawable(disabledBackground);
                    }else{
                        BackgroundUtil.setBgDrawable(submitButton,  ThemeUtil.getDrawable(context,"user_button_bg_selector"), "identify_bound_new");
                    }

                    submitButton.setOnClickListener(null);
                    BackgroundUtil.setBgDrawable(submitButton,  ThemeUtil.getDrawable(context,"user_button_bg_selector"), "identify_bound_new");
                    submitButton.setEnabled(false);
                }
                submitButton.setTextColor(ResUtil.getColor(context, submitButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));
                // The clear icon is shown only while the field has text.
                clearCodeButton.setVisibility(identifyCodeEdit.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
            }                                                                                                                                                 
                        
        });
        // Tags 0, 1 and 2 given here select back, request-code and submit in the tag switch of
        // onClick.
        getCodeButton = (TextView) viewBinder.bindView(rootView, R.id.tv_get_indentify_code, 1);
        getCodeButton.setOnClickListener(this);

        countdownText = (TextView) findViewById(R.id.tv_time_down);
        submitButton = (TextView) viewBinder.bindView(rootView, R.id.identify_bound_new, 2);
        enabledBackground = getResources().getDrawable(R.drawable.bg_button_enabled);
        if(ThemeUtil.getThemeName() == ""){
            disabledBackground = getResources().getDrawable(R.drawable.bg_button_disabled);
            submitButton.setBackgroundDrawable(disabledBackground);
        }else{
            BackgroundUtil.setBgDrawable(submitButton,  ThemeUtil.getDrawable(context,"user_button_bg_selector"), "identify_bound_new");
        }

        BackgroundUtil.setBgDrawable(submitButton,  ThemeUtil.getDrawable(context,"user_button_bg_selector"), "identify_bound_new");

        // The button starts disabled until the watcher sees a six-character code.
        submitButton.setEnabled(false);
        submitButton.setTextColor(ResUtil.getColor(context, submitButton.isEnabled() ? R.color.app_title_white : R.color.image_item_text_color));

        clearCodeButton = (ImageView) findViewById(R.id.iv_clear_code);
        clearCodeButton.setOnClickListener(v -> clearIdentifyCode(v));
        clearCodeButton.setVisibility(identifyCodeEdit.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_phone_not_use).setOnClickListener(this);
        changeLayout = findViewById(R.id.change_phone_num_layout);
        changeLayout2 = findViewById(R.id.change_phone_num_layout_2);
        // Without a stored number there is nothing to send a code to, so the password layout is
        // shown straight away.
        if(!SpAesStore.getInstance().hasPhoneNumber(context)){
            changeLayout.setVisibility(View.GONE);
            changeLayout2.setVisibility(View.VISIBLE);
        }
        initPasswordVerifyViews();
    }

    private void clearIdentifyCode(View v){
        identifyCodeEdit.setText("");
    }

    /**
     * Binds the password path: phone and password fields, the two login-type radio buttons read by
     * login, and its own submit button.
     */
    private void initPasswordVerifyViews(){
        submitButton2 = (TextView) findViewById(R.id.identify_bound_new2);
        submitButton2.setOnClickListener(this);

        phoneNumEdit = (EditText) findViewById(R.id.et_phone_num);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        radioButton1 = (RadioButton) findViewById(R.id.radio_button_1);
        radioButton2 = (RadioButton) findViewById(R.id.radio_button_2);
        radioButton1.setOnClickListener(this);
        radioButton2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_phone_not_use) {
            changeLayout.setVisibility(View.GONE);
            changeLayout2.setVisibility(View.VISIBLE);
        } else if (id == R.id.radio_button_1) {
            radioButton1.setChecked(true);
        } else if (id == R.id.radio_button_2) {
            radioButton2.setChecked(true);
        } else if (id == R.id.identify_bound_new2) {
            // Invalid phone numbers get a toast here; checkPassword is expected to give its own
            // feedback, since a failing password returns with no message in this method.
            final PhoneLoginManager loginManager = PhoneLoginManager.getInstance();
            String phone = phoneNumEdit.getText().toString().trim();
            if (!loginManager.isValidPhoneNumber(phone)) {
                String error = ResUtil.getString(context, R.string.user_input_legal_phone_number);
                ToastUtil.showToast(context, error);
                return;
            }
            String psw = passwordEdit.getText().toString().trim();
            if (!loginManager.checkPassword(context, psw)) {
                return;
            }

            // 登录验证中 ...
            LoadingDialog.getInstance().create(context);
            LoadingDialog.getInstance().show(0);
            // The network check runs off the main thread. The loading dialog stays up until
            // onVerifyResult dismisses it.
            ThreadUtil.runInBackground(() -> {
                login(phone, psw);
            });
        }
        Object obj = v.getTag();
        if (obj == null) {
            return;
        }
        int tag = Integer.parseInt(obj.toString());
        switch (tag) {
            case 0:
                hideKeyboard(backButton);
                finish();
                break;
            case 1:
                requestIdentifyCode();
                break;
            case 2:
                verifyIdentifyCode();
                hideKeyboard(submitButton);
                break;
            default:
                break;
        }
    }

    private static final int LOGIN_TYPE_ACCOUNT = 0;
    private static final int LOGIN_TYPE_PHONE = 1;
    private static final int LOGIN_TYPE_PHONE_INDENTIFY = 2;

    /**
     * Neither radio checked maps to the account type 0, the first radio to 1 and the second to 2.
     * checkLogin blocks this background thread until it returns.
     */
    private void login(String phoneNum, String psw) {
        int loginType = LOGIN_TYPE_ACCOUNT;
        if (radioButton1.isChecked()) {
            loginType = LOGIN_TYPE_PHONE;
        } else if (radioButton2.isChecked()) {
            loginType = LOGIN_TYPE_PHONE_INDENTIFY;
        }
        boolean success = NetRequestUtil.LoginRequest.checkLogin(context, phoneNum, psw, loginType);
        // Posting to countdownHandler, which is bound to the main looper, moves the dialog, toast
        // and activity start back onto the UI thread.
        countdownHandler.post(() -> onVerifyResult(success, phoneNum));
    }

    private void onVerifyResult(boolean success, String phoneNum) {
        LoadingDialog.getInstance().dismiss();
        showVerifyToast(context, success);
        if (success) {
            // Only the password path forwards the phone number to the next screen.
            openNextStep(phoneNum);
        }
    }
    /**
     * Builds a custom toast view: a rounded rectangle with an 8dp radius, filled with translucent
     * black, and a 36dp icon. The layout's default icon is kept on success and swapped for the
     * fail icon otherwise. The toast is shown for 2000 ms.
     */
    public void showVerifyToast(Context context, boolean success) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null);
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(DensityUtil.dip2px(context, 8f));
        gd.setColor(Color.parseColor("#cc000000"));
        view.setBackground(gd);

        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        params.width = DensityUtil.dip2px(context, 36f);
        params.height = DensityUtil.dip2px(context, 36f);

        TextView textView = (TextView) view.findViewById(R.id.tv_text);
        textView.setTextSize(16);
        if (success) {
            textView.setText(R.string.info_verify_success);
        } else {
            textView.setText(R.string.info_verify_fail);
            icon.setImageResource(R.drawable.ic_verify_fail);
        }
        ToastUtil.showCustomToast(context, view, 2000);
    }

    // 验证验证码是否正确
    private void verifyIdentifyCode() {
        GameUtil.a();
        // Checks run in order and the first failure shows a toast and stops: network available,
        // code not empty, code not expired, code matching.
        if (!AppInfoUtil.isNetworkAvailable(context)) {
            String message = ResUtil.getString(context, R.string.network_unavailable);
            ToastUtil.showToast(context, message);
            return;
        }
        final String identifyCode = identifyCodeEdit.getText().toString().trim();
        
        if (TextUtils.isEmpty(identifyCode)) {
            String message = ResUtil.getString(context, R.string.user_input_indentify_code);
            ToastUtil.showToast(context, message);
            return;
        }
        // The empty default means that, if no code was ever stored, a non-empty input can never
        // match.
        String codeFromMsg = msgPrefs.getString("MSG_CODE_" + oldPhoneNumber, "");
        long lastTime = msgPrefs.getLong("MSG_TIME_" + oldPhoneNumber, 0);
        long nowTime = System.currentTimeMillis();
        // Whole minutes since the code was stored, truncated by integer division: 30 min 59 s
        // gives 30 and still passes, while 31 min gives 31 and is rejected.
        int diffTime = (int) ((nowTime - lastTime) / (60 * 1000));
        Log.d("ChangePhoneNumActivity", "diffTime = " + diffTime);
        // lastTime of 0 means no request has been stored, so the expiry check is skipped and the
        // comparison below decides.
        if (diffTime > 30 && lastTime != 0) {  // 大于30分钟,验证码失效, 若第一次为0
            String message = ResUtil.getString(context, R.string.user_get_code_has_died);
            ToastUtil.showToast(context, message);
            return;
        }

        if (!TextUtils.equals(identifyCode, codeFromMsg)) {
            String message = ResUtil.getString(context, R.string.user_get_code_error);
            ToastUtil.showToast(context, message);
            return;
        }

        // The SMS path passes an empty number, so PhoneBindActivity receives no phone_num extra.
        openNextStep("");
    }

    // 验证成功后进行下一步操作
    private void openNextStep(String phone) {
        Intent intent = new Intent(context, PhoneBindActivity.class);
        // The extra is added only for a non-empty number, which the next screen can use to tell
        // the two paths apart.
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra("phone_num", phone);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        // Finishing removes this screen from the back stack, so back from PhoneBindActivity does
        // not return here.
        finish();
    }

    private void hideKeyboard(View v) {
        if (v == null) {
            return;
        }
        InputMethodManager mInputtManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputtManager != null) {
            mInputtManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    // 请求验证码，存储手机号，验证码和请求的时间
    private void requestIdentifyCode() {
        PhoneLoginManager loginManager = PhoneLoginManager.getInstance();
        // With no stored number no request is sent and no countdown starts.
        if (TextUtils.isEmpty(oldPhoneNumber)) {
            return;
        }
        // The result arrives in the callback. A non-empty response goes to
        // parseIdentifyCodeResponse; an empty response or a failure only shows a toast.
        loginManager.sendIdentifyCode(oldPhoneNumber, 2, new PhoneLoginManager.IdentifyCodeCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("ChangePhoneNumActivity", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    parseIdentifyCodeResponse(response);
                } else {
                    String message = ResUtil.getString(context, R.string.user_get_indentify_code_failed);
                    ToastUtil.showToast(context, message);
                    Log.d("ChangePhoneNumActivity", "response is null");
                }
            }

            @Override
            public void onFailure(String msgFailed) {
                String message = ResUtil.getString(context, R.string.user_get_indentify_code_failed);
                Log.d("ChangePhoneNumActivity", "msgFailed = " + msgFailed);
                ToastUtil.showToast(context, message);
            }
        }, context);
        // The "sent" toast and the countdown start as soon as the request is issued, without
        // waiting for the callback.
        String message = ResUtil.getString(context, R.string.user_get_code_has_send);
        ToastUtil.showToast(context, message);
        if (getCodeButton != null && countdownText != null) {
            getCodeButton.setVisibility(View.GONE);
            countdownText.setVisibility(View.VISIBLE);
            countdownSeconds = 60;
            message = ResUtil.getString(context, R.string.user_get_indentify_code_again);
            countdownText.setText(countdownSeconds + message);
            // Removing any pending message 100 before queueing keeps a single tick chain, so a
            // repeated request restarts from 60 instead of counting down twice as fast.
            countdownHandler.removeMessages(100);
            countdownHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }
    // 剩余时间显示,处理
    Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && getCodeButton != null && countdownText != null) {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    String message = ResUtil.getString(context, R.string.user_get_indentify_code_again);
                    countdownText.setText(countdownSeconds + message);
                    countdownHandler.removeMessages(100);
                    countdownHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    getCodeButton.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
            }
        }
    };

    // 保存验证码信息
    private void parseIdentifyCodeResponse(String response) {
        String dataResponse = null;
        try {
            dataResponse = PU.decrypt(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ChangePhoneNumActivity", "exception = " + e.getMessage());
        }
        if (TextUtils.isEmpty(dataResponse)) {
            Log.d("ChangePhoneNumActivity", "data is empty");
            return;
        }
        try {
            JSONObject object = new JSONObject(dataResponse);
            String status = object.optString("status", "0");
            String flag = object.optString("flag", "0");
            Log.d("ChangePhoneNumActivity", "status:" + status + "  flag:" + flag);
            // Only status "1" counts as a reply. Within it, flag "0" carries the code, flag "1"
            // means the sending limit was reached, and any other flag is only logged.
            if (TextUtils.equals(status, "1")) {
                flag = object.optString("flag", "0");
                if (TextUtils.equals(flag, "0")) {
                    String code = object.optString("code");
                    // An empty code stores nothing, so any earlier code and its time stay in
                    // force.
                    if (!TextUtils.isEmpty(code)) {
                        Log.d("ChangePhoneNumActivity", "code received");
                        // The code and its time are saved together under the same old-number
                        // suffix, which is how verifyIdentifyCode finds them; the time starts the
                        // 30-minute validity window.
                        msgPrefs.edit().putString("MSG_CODE_" + oldPhoneNumber, code).apply();
                        msgPrefs.edit().putLong("MSG_TIME_" + oldPhoneNumber, System.currentTimeMillis()).apply();
                    } else {
                        Log.d("ChangePhoneNumActivity", "code is empty");
                    }
                } else if (TextUtils.equals(flag, "1")) {
                    String message = ResUtil.getString(context, R.string.user_get_code_reach_limit);
                    ToastUtil.showToast(context, message);
                } else {
                    Log.d("ChangePhoneNumActivity", "暂无处理");
                }
            } else {
                String message = ResUtil.getString(context, R.string.user_get_indentify_code_failed);
                ToastUtil.showToast(context, message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("ChangePhoneNumActivity", "exception = " + e.getMessage());
        }
    }

    @Override
    public String getPageName() {
        // Reported as da_activity in the onCreate analytics event.
        return "修改手机号";
    }
}
