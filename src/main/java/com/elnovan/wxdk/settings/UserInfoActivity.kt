/*
 * Shows the stored user's name, phone number and registration time, and lets them be saved to a
 * text file and opened from it. onCreate builds the page from the "title" extra, then loadUserInfo
 * decrypts the locally stored user info and posts it to CommonData.urluserInfoDown with a
 * UserInfoCallback. The callback moves to the UI thread, decrypts the reply with
 * CommonData.AESKey, and fills both the views and the userName, phoneName and regesterTime fields.
 * Those fields must be set before the click handlers can save or open the file, because its path
 * is derived from phoneName.
 */
package com.elnovan.wxdk.settings

import android.content.Context
import android.os.Looper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.bytedancebi.BiReport
import com.galtenor.kxqp.util.CommonData
import com.elnovan.wxdk.GameUtil
import com.elnovan.wxdk.R
import com.elnovan.wxdk.common.SpM
import com.elnovan.wxdk.util.LogUtil
import org.json.JSONObject
import java.io.File

class UserInfoActivity : BaseActivity(), View.OnClickListener {

    /**
     * Reads the title view's current text, so the result depends on when it is called. In onCreate
     * it runs after the extra has been applied, so the report gets the passed title.
     */
    override fun getPageTitle(): String {
        return findViewById<TextView>(R.id.title).text.toString()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("UserInfoManagerActivity", "onCreate: ")
        setContentView(R.layout.y)
        val downloadButton = findViewById<TextView>(R.id.tv_apply_download).apply {
            setOnClickListener(this@UserInfoActivity)
        }
        // The field is assigned here, before any request is sent, because the callback and onClick
        // both use it.
        tv_download_info = findViewById<TextView>(R.id.tv_download_info).apply {
            setOnClickListener(this@UserInfoActivity)
        }
        val title = intent.getStringExtra("title")
        if (title != null) {
            findViewById<TextView>(R.id.title).apply { this.text = title }
            // Review mode hides both download controls, and personalReview later stops the
            // callback from showing the saved file path.
            if (title == this.getString(R.string.persional_info_review)) {
                downloadButton.visibility = View.GONE
                tv_download_info.visibility = View.GONE
                personalReview = true
            }
        }
        BiReport.builder().putKey("da_activity", getPageTitle()).putKey("da_ui_event_name", "onCreate")
            .apply("da_ui_activity_event")

        findViewById<ImageView>(R.id.ib_back).apply { setOnClickListener(this@UserInfoActivity) }

        val title2 = findViewById<TextView>(R.id.title)

        // When RomChecker reports one of these three ROMs, the back icon and the title switch to
        // the button_back_normal_black drawable and color_333333.
        if (RomChecker.isMiui() || RomChecker.isFlyme() || RomChecker.isEmui()) {
            findViewById<ImageView>(R.id.ib_back).run {
                setImageResource(R.drawable.button_back_normal_black)
            }
            title2.run {
                setTextColor(resources.getColor(R.color.color_333333))
            }
        }

        loadUserInfo(this)
    }

    private fun loadUserInfo(context: Context) {
        // The shared LoadingDialog gets this context and message, and the callback dismisses it on
        // both success and failure.
        val loadingDialog = LoadingDialog.getInstance().apply {
            setContext(context)
            setMessage(R.string.checking)
        }
        val login = SpAesStore.getInstance().isLoggedIn(context)
        val preference = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
        val data = SpAesStore.getInstance().getUserInfo(preference, context)
        // If nothing is stored, a toast is shown and no request is sent. The activity stays open
        // with empty fields, so the download click does nothing.
        if (TextUtils.isEmpty(data)) {
            ToastUtil.show(context, R.string.server_exception)
            return
        }
        LogUtil.d("UserInfoManagerActivity", "getUserInfo = $data")
        // The one-argument decrypt of the stored value becomes the request body.
        val userInfo = SpAesStore.decrypt(data)
        val hasPay = SpM.getBoolean(context, "pay_pre_use_file", "user_pay_success", false)
        val result = !login && hasPay
        LogUtil.d("UserInfoManagerActivity", "getUserInfo: result = $result, login = $login, hasPay = $hasPay")
        val url = CommonData.urluserInfoDown
        LogUtil.d("UserInfoManagerActivity", "getUserInfo: $url")
        HttpClient.getInstance().post(url, userInfo, UserInfoCallback(loadingDialog, context, this))
    }

    /**
     * Holds the dialog, the context and the activity so the reply can update the activity's views
     * and fields or close it.
     */
    class UserInfoCallback(private val loadingDialog: LoadingDialog, private val context: Context, private val user: UserInfoActivity) : HttpClient.Callback {
        override fun onSuccess(response: String) {
            // The reply comes on the HTTP thread; the views are filled on the UI thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // When the reply is posted back, onSuccess runs again on the main looper, where
                // the check passes, so the body runs only there.
                user.runOnUiThread { onSuccess(response) }
                return
            }
            LogUtil.d("UserInfoManagerActivity", "success $response")
            loadingDialog.dismiss()
            if (TextUtils.isEmpty(response)) {
                LogUtil.d("UserInfoManagerActivity", "server return empty")
                ToastUtil.show(context, "server exception")
                user.finish()
                return
            }
            val decryptResponse = SpAesStore.decrypt(response, CommonData.AESKey)
            LogUtil.d("UserInfoManagerActivity", "onSuccess: decryptResponse = $decryptResponse")
            // A reply that cannot be parsed is logged and the views keep their earlier text. A
            // missing "data" object leaves the fields unset.
            try {
                val json = JSONObject(decryptResponse)
                val data = json.optJSONObject("data")
                data?.apply {
                    // optString gives an empty string rather than null for a missing key, so each
                    // block still runs and assigns its field.
                    optString("user_name")?.apply name@{
                        user.findViewById<TextView>(R.id.tv_user_name_value).apply {
                            text = this@name
                        }
                        user.userName = this@name
                    }
                    optString("phone_num")?.apply phone@{
                        user.findViewById<TextView>(R.id.tv_user_phone_value).apply {
                            text = this@phone
                        }
                        // phoneName is set before getUserInfoFile reads it, and reading it earlier
                        // would throw because the field is lateinit.
                        user.phoneName = this@phone
                        if (!user.personalReview) {
                            val file = File(user.getUserInfoFile(context))
                            val exists = file.exists()
                            // A file left by an earlier save for the same phone number is shown
                            // right away.
                            if (exists) {
                                user.tv_download_info.visibility = View.VISIBLE
                                user.tv_download_info.text = file.absolutePath
                            } else {
                                user.tv_download_info.visibility = View.GONE
                            }
                        }
                    }
                    optString("reg_time")?.apply time@{
                        user.findViewById<TextView>(R.id.tv_user_register_time_value).apply {
                            text = this@time
                        }
                        user.regesterTime = this@time
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.d("UserInfoManagerActivity", "json exception")
            }
        }

        /**
         * On failure the dialog is dismissed, the message is shown as a toast, and the page is
         * closed.
         */
        override fun onFailed(info: String) {
            LogUtil.d("UserInfoManagerActivity", "failed = $info")
            loadingDialog.dismiss()
            ToastUtil.show(context, info)
            user.finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_apply_download -> {
                val context = v.context
                // This reads the three fields set by the callback; until the reply has set them,
                // the click does nothing.
                if (::userName.isInitialized && ::phoneName.isInitialized && ::regesterTime.isInitialized) {
                    saveUserInfoFile(context)
                }
            }
            R.id.tv_download_info -> {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addCategory(Intent.CATEGORY_DEFAULT)
                }
                val context = v.context
                val fileName = getUserInfoFile(context)
                val file = File(fileName)
                LogUtil.d("UserInfoManagerActivity", "onClick: file exist = ${file.exists()}, ${file.absolutePath}")
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val realPath = GameUtil.getUriForFile(v.context.applicationContext, file)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    realPath
                } else {
                    Uri.fromFile(file)
                }
                intent.setDataAndType(uri, "text/plain")
                LogUtil.d("UserInfoManagerActivity", "onClick: url = $uri, intent = $intent")

                // If no app handles text/plain, startActivity throws; the error is only printed
                // and the page stays open.
                try {
                    this@UserInfoActivity.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.ib_back -> {
                finish()
            }
        }
    }

    /**
     * Writes three labeled lines from the callback's fields, replacing any earlier file. It
     * creates the parent folder if needed, writes the text as UTF-8, then shows the path in a
     * toast and in tv_download_info.
     */
    private fun saveUserInfoFile(context: Context) {
        val text = "用户名称：${userName}" + "\n" +
                "手机号：${phoneName}" + "\n" +
                "注册时间：${regesterTime}"
        val file = File(getUserInfoFile(context))
        if (file.exists()) {
            file.delete()
        }
        if (!(file.parentFile.exists())) {
            file.parentFile.mkdirs()
        }
        file.writeText(text)
        LogUtil.d("UserInfoManagerActivity", "writeUserInfoToLocal: ${file.readText()}")
        // String.format inserts the absolute path into the download_done resource.
        val format = String.format(context.getString(R.string.download_done), file.absolutePath)
        ToastUtil.show(context, format)
        findViewById<TextView>(R.id.tv_download_info).apply {
            this.text = file.absolutePath
            visibility = View.VISIBLE
        }
    }

    /**
     * Builds the path from phoneName. For example, phoneName "12345" gives
     * <cacheDir>/Download/12345.txt, so each phone number has its own file.
     */
    private fun getUserInfoFile(context: Context): String {
        val fileName = context.cacheDir.absolutePath + File.separator +
                "Download" +
                File.separator + "$phoneName.txt"
        LogUtil.d("UserInfoManagerActivity", "getUserInfoFileName: $fileName")
        return fileName
    }

    /**
     * These fields are set only by UserInfoCallback, and being lateinit, reading one before it is
     * set throws.
     */
    private lateinit var userName: String
    private lateinit var phoneName: String
    private lateinit var regesterTime: String
    private lateinit var tv_download_info: TextView
    /**
     * Set in onCreate when the title matches the review string, and read by the callback.
     */
    private var personalReview = false

    companion object {
        @JvmStatic
        fun startActivity(context: Context, title: String) {
            Log.d("UserInfoManagerActivity", "startActivity: $title")
            Intent(context, UserInfoActivity::class.java).apply {
                putExtra("title", title)
                context.startActivity(this)
            }
        }
    }
}
