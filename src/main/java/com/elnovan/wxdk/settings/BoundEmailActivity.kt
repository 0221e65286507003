/*
 * Lets the user bind an email address to the account, or unbind the one already bound, with each
 * step confirmed by a code the server emails. onCreate reads the stored address and picks mode 1
 * (enter an email and a code) or mode 2 (show the masked address with an unbind button);
 * confirming the unbind dialog moves to mode 3. Every clickable view is routed through onClick by
 * an integer tag that setState reassigns for each mode. Code requests save the returned code and
 * its send time in a preferences file keyed by address, and the confirm clicks check against that
 * before submitEmail posts the new address, or an empty one to unbind. A Handler drives the
 * 60-second resend countdown and shows the server-error toast.
 */
package com.elnovan.wxdk.settings

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.app.util.resource.ResourceUtil
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.CommonData
import com.elnovan.wxdk.R
import com.elnovan.wxdk.util.LogUtil

import org.json.JSONException
import org.json.JSONObject

/**
 * 绑定邮箱
 */
class BoundEmailActivity : BaseActivity(), View.OnClickListener {

    private lateinit var context: Context
    private lateinit var topLayout: RelativeLayout
    private lateinit var backButton: ImageView
    private lateinit var titleView: TextView
    private lateinit var noteView: TextView
    private lateinit var emailInputLayout: RelativeLayout
    private lateinit var emailInput: EditText
    private lateinit var clearButton: ImageView
    private lateinit var currentEmailView: TextView
    private lateinit var identifyCodeLayout: LinearLayout
    private lateinit var identifyCodeInput: EditText
    private lateinit var getCodeButton: TextView
    private lateinit var timeDownView: TextView
    private lateinit var codeWrongView: TextView
    private lateinit var hintView: TextView
    private lateinit var sureButton: TextView

    /**
     * Written by setState on every mode change; clicks are dispatched on view tags, not on this
     * value.
     */
    private var mode: Int = 0
    /**
     * Holds the bound address, read and written through SpAesStore under CommonData.USER_EMAIL.
     */
    private lateinit var userPrefs: SharedPreferences
    /**
     * Holds each requested code and its send time under "MSG_CODE_" and "MSG_TIME_" keys suffixed
     * with the address.
     */
    private lateinit var msgPrefs: SharedPreferences
    /**
     * Address the stored codes are keyed under. In mode 1 it is replaced by the typed address once
     * that address passes the format check, so the later bind check compares against the address
     * the code was sent to.
     */
    private var userEmail: String? = null
    /**
     * Receives the code string from the latest successful code response, not an address.
     */
    private var email: String? = null
    /**
     * Seconds left before the code button is shown again; reset to 60 each time a code is
     * requested.
     */
    private var countdown: Int = 60

    companion object {
        /**
         * Requires an alphanumeric first character, an @, one or more dot-terminated domain labels
         * and a final label of at least two lowercase letters.
         */
        private fun isValidEmail(s: String): Boolean {
            return matchesRegex(s, "^[a-z0-9A-Z]+[- | a-z0-9A-Z . _]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}$")
        }
    }

    override fun getPageName(): String {
        return "绑定邮箱"
    }

    /**
     * bindViews must run before setState, because setState touches the lateinit views. context
     * must also be assigned first, since mode 2 uses it to convert dp to pixels.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        BiReport.builder().putKey("da_activity", getPageName()).putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")
        setContentView(R.layout.activity_bound_email)
        bindViews()
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
        userEmail = SpAesStore.getInstance().getString(userPrefs, CommonData.USER_EMAIL)
        msgPrefs = getSharedPreferences("MSG_INDENTIFY_CODE", Context.MODE_PRIVATE)
        // An empty or missing stored address means nothing is bound yet, so mode 1 is shown;
        // otherwise mode 2 is shown.
        setState(
            if (TextUtils.isEmpty(userEmail)) 1
            else 2
        )
    }

    /**
     * Besides looking up views, this assigns the click tags that onClick switches on: 1 back, 2
     * clear, and 6 for the code button's initial bind behaviour. The confirm button gets its tag
     * only from setState.
     */
    private fun bindViews() {
        topLayout = findViewById(R.id.top)
        backButton = findViewById(R.id.iv_back)
        titleView = findViewById(R.id.title)
        noteView = findViewById(R.id.tv_note)
        emailInputLayout = findViewById(R.id.rl_input_email)
        emailInput = findViewById(R.id.et_input_email)
        clearButton = findViewById(R.id.iv_clear)
        currentEmailView = findViewById(R.id.tv_cur_email)
        identifyCodeLayout = findViewById(R.id.ll_input_identify_code)
        identifyCodeInput = findViewById(R.id.et_input_identify_code)
        getCodeButton = findViewById(R.id.tv_get_identify_code)
        timeDownView = findViewById(R.id.tv_time_down)
        codeWrongView = findViewById(R.id.tv_code_wrong)
        hintView = findViewById(R.id.tv_hint)
        sureButton = findViewById(R.id.tv_sure)
        val listener = this
        backButton.setOnClickListener(listener)
        backButton.setTag(1)
        clearButton.setOnClickListener(listener)
        clearButton.setTag(2)
        getCodeButton.setOnClickListener(listener)
        getCodeButton.setTag(6)
        sureButton.setOnClickListener(listener)
        identifyCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            // Clearing the code field hides the wrong-code marker. INVISIBLE keeps its space, so
            // the layout does not shift.
            override fun afterTextChanged(s: Editable) {
                if (s.length == 0) {
                    codeWrongView.setVisibility(View.INVISIBLE)
                }
            }
        })
    }

    // 1: bind a new email, 2: show the bound email, 3: verify the code before unbinding
    private fun setState(w: Int) {
        mode = w
        when (w) {
            1 -> {
                noteView.setVisibility(View.VISIBLE)
                noteView.setText(R.string.bound_note)
                emailInputLayout.setVisibility(View.VISIBLE)
                currentEmailView.setVisibility(View.GONE)
                identifyCodeLayout.setVisibility(View.VISIBLE)
                // In bind mode the code button validates the typed address and requests a code for
                // it (tag 6).
                getCodeButton.setTag(6)
                hintView.setVisibility(View.GONE)
                sureButton.setText(R.string.bound_email)
                // Tag 3 makes the confirm button check the typed address and code, then bind.
                sureButton.setTag(3)
            }
            2 -> {
                noteView.setVisibility(View.VISIBLE)
                noteView.setText(R.string.email_bound)
                emailInputLayout.setVisibility(View.GONE)
                identifyCodeLayout.setVisibility(View.GONE)
                currentEmailView.setVisibility(View.VISIBLE)
                // The same view is reused in mode 3, which resets this offset to 0; here it is
                // pulled up 15dp because the input rows are hidden.
                currentEmailView.setTranslationY(ResourceUtil.dip2px(context, -15f).toFloat())
                if (TextUtils.isEmpty(userEmail)) {
                    userEmail =
                        SpAesStore.getInstance().getString(userPrefs, CommonData.USER_EMAIL)
                }
                currentEmailView.setText(maskEmail(userEmail!!))
                hintView.setVisibility(View.VISIBLE)
                sureButton.setText(R.string.relieve_bound)
                // Tag 5 opens the unbind confirmation dialog instead of acting directly.
                sureButton.setTag(5)
            }
            3 -> {
                noteView.setVisibility(View.GONE)
                emailInputLayout.setVisibility(View.GONE)
                currentEmailView.setVisibility(View.VISIBLE)
                currentEmailView.setTranslationY(0f)
                if (TextUtils.isEmpty(userEmail)) {
                    userEmail =
                        SpAesStore.getInstance().getString(userPrefs, CommonData.USER_EMAIL)
                }
                currentEmailView.setText(maskEmail(userEmail!!))
                identifyCodeLayout.setVisibility(View.VISIBLE)
                // In unbind mode the code button carries tag 5, so a resend goes back through the
                // confirmation dialog, whose right button requests a new code for the bound
                // address.
                getCodeButton.setTag(5)
                hintView.setVisibility(View.GONE)
                // Tag 4 checks the code and then unbinds by submitting an empty address.
                sureButton.setTag(4)
            }
        }
    }

    override fun onClick(v: View) {
        // Only views given an integer tag are registered with this listener, and their tag selects
        // the branch.
        when (v.getTag() as Int) {
            1 -> {
                hideKeyboard(v)
                finish()
            }

            2 -> emailInput.setText("")
            3 -> {
                val email = emailInput.text.toString()
                val code = identifyCodeInput.text.toString()
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.show(context, R.string.email_cant_null)
                    return
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(context, R.string.identify_cant_null)
                    return
                }
                // The code and time are looked up under userEmail, which was set to the typed
                // address when the code was requested.
                val savedCode = msgPrefs.getString("MSG_CODE_$userEmail", "")
                val timestamp = msgPrefs.getLong("MSG_TIME_$userEmail", 0L)
                // Minutes since the code was sent, by integer division. For example, a code sent
                // 1,860,000 ms ago gives 31, which is over 30, so it is expired. A timestamp of 0
                // means no code was stored, so the expiry check is skipped and the comparison
                // below fails instead.
                if (Math.abs(((System.currentTimeMillis() - timestamp) / 60000).toInt()) > 30 && timestamp != 0L) {
                    ToastUtil.show(context, R.string.user_get_code_has_died)
                    codeWrongView.setVisibility(View.VISIBLE)
                    return
                }
                // Binding needs both matches. If the address was edited after the code was
                // requested, it no longer equals userEmail and the code is rejected even if it is
                // correct.
                if (TextUtils.equals(email, userEmail) && TextUtils.equals(code, savedCode)) {
                    codeWrongView.setVisibility(View.INVISIBLE)
                    submitEmail(userEmail)
                } else {
                    codeWrongView.setVisibility(View.VISIBLE)
                }
            }

            4 -> {
                val code = identifyCodeInput.text.toString()
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(context, R.string.identify_cant_null)
                    return
                }
                val savedCode = msgPrefs.getString("MSG_CODE_$userEmail", "")
                val timestamp = msgPrefs.getLong("MSG_TIME_$userEmail", 0L)
                if (Math.abs(((System.currentTimeMillis() - timestamp) / 60000).toInt()) > 30 && timestamp != 0L) {
                    ToastUtil.show(context, R.string.user_get_code_has_died)
                    codeWrongView.setVisibility(View.VISIBLE)
                    return
                }
                if (TextUtils.equals(code, savedCode)) {
                    codeWrongView.setVisibility(View.INVISIBLE)
                    // An empty address tells the server to remove the binding; submitEmail also
                    // shows the unbind toast for it.
                    submitEmail("")
                } else {
                    codeWrongView.setVisibility(View.VISIBLE)
                }
            }

            5 -> showUnboundDialog(context)
            6 -> {
                val email = emailInput.text.toString()
                Log.d("BoundEmailActivity", "onClick: input:$email")
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.show(context, R.string.email_cant_null)
                    return
                }
                // Only a well-formed address starts a request. The countdown is restarted after
                // clearing any pending tick, so repeated taps do not run two timers at the same
                // time.
                if (isValidEmail(email)) {
                    userEmail = email
                    checkAndSendIdentifyCode(email)
                    getCodeButton.setVisibility(View.GONE)
                    timeDownView.setVisibility(View.VISIBLE)
                    countdown = 60
                    handler.removeMessages(1)
                    handler.sendEmptyMessage(1)
                } else {
                    ToastUtil.show(context, R.string.email_format_wrong)
                }
            }
        }
    }

    /**
     * Requests a code for the already bound address during unbinding. It sends the device
     * parameters plus the address, encrypted with SpAesStore, and handles the decrypted JSON reply
     * asynchronously.
     */
    private fun sendIdentifyCode(emailAddress: String?) {
        try {
            val json =
                com.galtenor.kxqp.util.DeviceInfoJson.getParamsJson(context)
            json.put("email", emailAddress)
            LogUtil.log("BoundEmailActivity", "sendIdentifyCode: $json")
            val encrypted = SpAesStore.encrypt(json.toString())
            LogUtil.log("BoundEmailActivity", "sendIdentifyCode: $encrypted")
            val url = StringBuilder(CommonData.EMAIL_IDENTIFY_URL).apply {
                append("?")
                append("supportType=202207")
            }
            LogUtil.log("BoundEmailActivity", "sendIdentifyCode: $url")
            HttpClient.getInstance().post(url.toString(), encrypted, object : HttpClient.Callback {
                override fun onSuccess(response: String) {
                    Log.d("BoundEmailActivity", "onSuccess: $response")
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            val decrypted = SpAesStore.decrypt(response, CommonData.AESKey)
                            val jsonObject = JSONObject(decrypted)
                            // success 1 stores the code and its send time for this address, 2
                            // means the request limit was hit, and anything else falls through to
                            // the server-error toast through the handler.
                            when (jsonObject.optInt("success")) {
                                1 -> {
                                    email = jsonObject.optString("code")
                                    if (!TextUtils.isEmpty(email)) {
                                        // Saved under the address passed in, which is the same
                                        // value the confirm branch uses for its lookup.
                                        msgPrefs.edit().putString("MSG_CODE_$emailAddress", email)
                                            .apply()
                                        msgPrefs.edit().putLong(
                                            "MSG_TIME_$emailAddress",
                                            System.currentTimeMillis()
                                        ).apply()
                                    } else {
                                        Log.d("BoundEmailActivity", "code is empty")
                                    }
                                }

                                2 -> ToastUtil.show(context, R.string.user_get_code_reach_limit)
                                else -> {
                                    handler.removeMessages(2)
                                    handler.sendEmptyMessage(2)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            handler.removeMessages(2)
                            handler.sendEmptyMessage(2)
                        }
                    } else {
                        ToastUtil.show(context, R.string.user_get_indentify_code_failed)
                        Log.d("BoundEmailActivity", "response is null")
                    }
                }

                override fun onFailed(info: String) {
                    Log.d("BoundEmailActivity", "onFailed: $info")
                    handler.removeMessages(2)
                    handler.sendEmptyMessage(2)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same request as sendIdentifyCode, used when binding a new address. It also asks the server
     * to check the address first.
     */
    private fun checkAndSendIdentifyCode(emailAddress: String?) {
        try {
            val json =
                com.galtenor.kxqp.util.DeviceInfoJson.getParamsJson(context)
            json.put("email", emailAddress)
            // With this flag set, the reply may come back with success 3 and a message, which is
            // shown as-is.
            json.put("check", "1")
            LogUtil.log("BoundEmailActivity", "checkAndSendIdentifyCode: $json")
            val encrypted = SpAesStore.encrypt(json.toString())
            LogUtil.log("BoundEmailActivity", "checkAndSendIdentifyCode: $encrypted")
            val url = StringBuilder(CommonData.EMAIL_IDENTIFY_URL).apply {
                append("?")
                append("supportType=202207")
            }
            LogUtil.log("BoundEmailActivity", "checkAndSendIdentifyCode: $url")
            HttpClient.getInstance().post(url.toString(), encrypted, object : HttpClient.Callback {
                override fun onSuccess(response: String) {
                    Log.d("BoundEmailActivity", "onSuccess: $response")
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            val decrypted = SpAesStore.decrypt(response, CommonData.AESKey)
                            val jsonObject = JSONObject(decrypted)
                            when (jsonObject.optInt("success")) {
                                1 -> {
                                    email = jsonObject.optString("code")
                                    if (!TextUtils.isEmpty(email)) {
                                        Log.d("BoundEmailActivity", "code received")
                                        msgPrefs.edit().putString("MSG_CODE_$emailAddress", email)
                                            .apply()
                                        msgPrefs.edit().putLong(
                                            "MSG_TIME_$emailAddress",
                                            System.currentTimeMillis()
                                        ).apply()
                                    } else {
                                        Log.d("BoundEmailActivity", "code is empty")
                                    }
                                }

                                2 -> ToastUtil.show(context, R.string.user_get_code_reach_limit)
                                3 -> ToastUtil.showText(context, jsonObject.optString("msg"))
                                else -> {
                                    handler.removeMessages(2)
                                    handler.sendEmptyMessage(2)
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            handler.removeMessages(2)
                            handler.sendEmptyMessage(2)
                        }
                    } else {
                        ToastUtil.show(context, R.string.user_get_indentify_code_failed)
                        Log.d("BoundEmailActivity", "response is null")
                    }
                }

                override fun onFailed(info: String) {
                    Log.d("BoundEmailActivity", "onFailed: $info")
                    handler.removeMessages(2)
                    handler.sendEmptyMessage(2)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun maskEmail(email: String): String {
        val index = email.indexOf("@")
        return if (index > 2) {
            email.substring(0, 2) + "***" + email.substring(index - 1)
        } else {
            email
        }
    }

    /**
     * Posts the address to the binding endpoint, or an empty string to unbind. On success it
     * stores the same value locally and closes the screen, so the next visit opens in the matching
     * mode.
     */
    private fun submitEmail(emailAddress: String?) {
        try {
            val json =
                com.galtenor.kxqp.util.DeviceInfoJson.getParamsJson(context)
            json.put("bz", "email")
            json.put("data", emailAddress)
            LogUtil.log("BoundEmailActivity", "toServer: $json")
            val encrypted = SpAesStore.encrypt(json.toString())
            LogUtil.log("BoundEmailActivity", "toServer: $encrypted")
            val url = StringBuilder(CommonData.BIND_EMAIL_PHONE_URL).apply {
                append("?")
                append("supportType=202207")
            }
            LogUtil.log("BoundEmailActivity", "toServer: $url")
            HttpClient.getInstance().post(url.toString(), encrypted, object : HttpClient.Callback {
                override fun onSuccess(response: String) {
                    Log.d("BoundEmailActivity", "onSuccess: $response")
                    try {
                        // Unlike the code requests, this reply is parsed directly without
                        // decrypting it first.
                        val jsonObject = JSONObject(response)
                        // code 0 means the bind failed, 1 success, 2 a server message to display,
                        // and anything else or a parse error shows the generic server-error toast.
                        when (jsonObject.optInt("code")) {
                            0 -> ToastUtil.show(context, R.string.msg_bound_fail)
                            1 -> {
                                if (TextUtils.isEmpty(emailAddress)) {
                                    ToastUtil.show(context, R.string.msg_unbound_success)
                                } else {
                                    ToastUtil.show(context, R.string.msg_bound_success)
                                }
                                // After an unbind this stores an empty address, which onCreate
                                // then reads as nothing bound.
                                SpAesStore.getInstance()
                                    .putString(userPrefs, CommonData.USER_EMAIL, emailAddress)
                                finish()
                            }

                            2 -> ToastUtil.showText(context, jsonObject.optString("msg"))
                            else -> {
                                handler.removeMessages(2)
                                handler.sendEmptyMessage(2)
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        handler.removeMessages(2)
                        handler.sendEmptyMessage(2)
                    }
                }

                override fun onFailed(info: String) {
                    Log.d("BoundEmailActivity", "onFailed: $info")
                    handler.removeMessages(2)
                    handler.sendEmptyMessage(2)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Touching outside the dialog, or tapping the left button, dismisses it and leaves the mode
     * unchanged.
     */
    private fun showUnboundDialog(context: Context) {
        CommonDialog.createDialog(
            context,
            context.getString(R.string.dialog_unbound),
            false,
            context.getString(R.string.exit_dialog_no),
            context.getString(R.string.relieve_bound),
            object : CommonDialog.DialogClickListener {
                override fun onClickLeft(dialog: Dialog) {
                    dialog.dismiss()
                }

                // Switches to mode 3 before requesting the code, so the code field and the
                // countdown are visible while the request is in flight.
                override fun onClickRight(dialog: Dialog) {
                    dialog.dismiss()
                    setState(3)
                    sendIdentifyCode(userEmail)
                    getCodeButton.setVisibility(View.GONE)
                    timeDownView.setVisibility(View.VISIBLE)
                    countdown = 60
                    handler.removeMessages(1)
                    handler.sendEmptyMessage(1)
                }
            }).apply {
            setCanceledOnTouchOutside(true)
            show()
        }
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed, so
     * messages are handled on that thread's Looper. what 1 is a countdown tick and what 2 shows
     * the server-error toast, which lets the network callbacks report errors through it.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // Starting from 60, the first tick shows "60s" and sets 59. After sixty ticks
                    // one second apart, countdown reaches 0 and the next tick brings the code
                    // button back. Removing pending ticks first keeps only one chain alive.
                    if (countdown > 0) {
                        timeDownView.text = "${countdown}s后重发"
                        countdown = countdown - 1
                        removeMessages(1)
                        sendEmptyMessageDelayed(1, 1000)
                    } else {
                        getCodeButton.visibility = View.VISIBLE
                        timeDownView.visibility = View.GONE
                    }
                }

                2 -> ToastUtil.show(context, R.string.server_exception)
            }
        }
    }

    /**
     * Does nothing for a null view; otherwise hides the soft keyboard using that view's window
     * token before the back button closes the screen.
     */
    protected fun hideKeyboard(view: View?) {
        if (view == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
