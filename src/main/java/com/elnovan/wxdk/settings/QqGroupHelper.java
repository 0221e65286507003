package com.elnovan.wxdk.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Customer-service links: web chat, copy a QQ number, open a QQ chat or group. */
public class QqGroupHelper {

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Tells the user when QQ is not installed. */
    public static void prepare(Context context) {
        if (context.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq") == null) {
            ToastUtil.show(context, "QQ");
        }
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("qq", text));
    }

    /** types 1 opens a chat with the QQ number, others join the group of the key. */
    public static void joinQq(Context context, int types, String qq, String qqKey) {
        String uri = types == 1 ? "mqqwpa://im/chat?chat_type=wpa&uin=" + qq
                : "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqKey;
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    private static void start(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
