package com.elnovan.wxdk.settings;

import android.app.Dialog;
import android.content.Context;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.common.SpM;

import org.json.JSONObject;

/**
 * The tip shown before an app is added. Tips come from the server's tips config, kept as JSON
 * in prefs "user_phone_info"/"wechat_start_tips" (NetRequestUtil.pullWechatTipsConfig), keyed by
 * package: a text, or an object with "content".
 */
public class TipHelper {

    /** The tip for pkg, or null when there is none. */
    public static String getTip(Context context, String pkg) {
        try {
            Object tip = new JSONObject(SpM.getString(context, "user_phone_info", "wechat_start_tips", "{}")).opt(pkg);
            if (tip instanceof JSONObject) {
                tip = ((JSONObject) tip).optString("content");
            }
            return tip instanceof String && !((String) tip).isEmpty() ? (String) tip : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** A dialog with the tip: the left button cancels (onCancel may be null), the right one runs onAdd. */
    public static CommonDialog.Builder buildTipDialog(String tip, Context context, final Runnable onAdd,
                                                      final Runnable onCancel, String addText, String pkg) {
        return new CommonDialog.Builder().setMessage(tip).setLeftText(context.getString(R.string.dialog_cancel))
                .setRightText(addText).setListener(new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        onAdd.run();
                    }
                });
    }
}
