package com.elnovan.wxdk.ad.banner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovan.wxdk.GameUtil;
import com.elnovan.wxdk.settings.AppBridgeBase.PayCallback;

/** The VIP offer dialogs: a text with a cancel (left) and a confirm (right) button, or a tip. */
public class DiscountState {
    public interface Listener extends DualClickListener {
    }

    public static void show(Context context, CharSequence content, Listener listener) {
        new AlertDialog.Builder(context)
                .setMessage(content)
                .setNegativeButton(android.R.string.cancel, (d, w) -> listener.onLeftClick())
                .setPositiveButton(android.R.string.ok, (d, w) -> listener.onRightClick())
                .show();
    }

    /** Fills the given dialog with the offer; confirming opens the pay page. */
    public static void show(Context context, Dialog dialog, CharSequence content, PayCallback payCallback) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(content);
        root.addView(text);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            dialog.dismiss();
            payCallback.onPayResult("cancel");
        });
        root.addView(cancel);
        Button pay = new Button(context);
        pay.setText(android.R.string.ok);
        pay.setOnClickListener(v -> {
            dialog.dismiss();
            GameUtil.startPayActivity(context);
            payCallback.onPayResult("pay");
        });
        root.addView(pay);
        dialog.setContentView(root);
        dialog.show();
    }

    public static void showTip(Context context, CharSequence content) {
        new AlertDialog.Builder(context).setMessage(content).setPositiveButton(android.R.string.ok, null).show();
    }
}
