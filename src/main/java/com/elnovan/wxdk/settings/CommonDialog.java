package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's two-button dialog (title, message, optional check box, left/right buttons),
 * plus plain show/dismiss helpers and dialogs from a layout.
 */
public class CommonDialog {

    public interface DialogClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    public interface OnButtonClickListener extends DialogClickListener {
    }

    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }

    /** A dialog showing the message with left/right buttons; hideLeft leaves only the right one. */
    public static Dialog createDialog(Context context, String message, boolean hideLeft, String left, String right,
                                      DialogClickListener listener) {
        return new Builder().setMessage(message).setHideLeftButton(hideLeft).setLeftText(left).setRightText(right)
                .setClickListener(listener).create(context);
    }

    public static Dialog create(Context context, String message, boolean hideLeft, String left, String right,
                                DialogClickListener listener) {
        return createDialog(context, message, hideLeft, left, right, listener);
    }

    /** A dialog whose content is the given layout. */
    public static Dialog createLayoutDialog(Context context, int layout, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutInflater.from(context).inflate(layout, null));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static Dialog createDialog(Context context, int layout) {
        return createLayoutDialog(context, layout, true);
    }

    public static Dialog create(Context context, int layout) {
        return createLayoutDialog(context, layout, true);
    }

    /** Shows the dialog unless its activity is finishing. */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) return;
        Context c = dialog.getContext();
        if (c instanceof Activity && ((Activity) c).isFinishing()) return;
        dialog.show();
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    public static class Builder {
        private CharSequence title;
        private CharSequence message;
        private float messageSize = 16f;
        private int messageColor = Color.parseColor("#333333");
        private int messageMargin;
        private String leftText;
        private String rightText;
        private int leftBackground;
        private int rightBackground;
        private boolean showLeft = true;
        private boolean showRight = true;
        private boolean showCheckBox;
        private String checkBoxText;
        private OnCheckedListener checkedListener;
        private DialogClickListener listener;

        public Builder setTitle(CharSequence title) { this.title = title; return this; }
        public Builder setMessage(CharSequence message) { this.message = message; return this; }
        public Builder setMessage(CharSequence message, float size) { this.messageSize = size; return setMessage(message); }
        public Builder setContent(CharSequence content) { return setMessage(content); }
        public Builder setShowContent(boolean show) { if (!show) message = null; return this; }
        public Builder setMessageColor(int color) { this.messageColor = color; return this; }
        public Builder setMessageMargin(int margin) { this.messageMargin = margin; return this; }
        public Builder setLeftText(String text) { this.leftText = text; return this; }
        public Builder setRightText(String text) { this.rightText = text; return this; }
        public Builder setRightButtonText(String text) { return setRightText(text); }
        public Builder setLeftBackground(int res) { this.leftBackground = res; return this; }
        public Builder setRightBackground(int res) { this.rightBackground = res; return this; }
        public Builder setShowLeftButton(boolean show) { this.showLeft = show; return this; }
        public Builder setLeftVisible(boolean show) { return setShowLeftButton(show); }
        public Builder setHideLeftButton(boolean hide) { return setShowLeftButton(!hide); }
        public Builder setSingleButton(boolean single) { return setShowLeftButton(!single); }
        public Builder setShowRightButton(boolean show) { this.showRight = show; return this; }
        public Builder setRightVisible(boolean show) { return setShowRightButton(show); }
        public Builder setShowCheckBox(boolean show) { this.showCheckBox = show; return this; }
        public Builder setCheckBoxText(String text) { this.checkBoxText = text; return this; }
        public Builder setOnCheckedListener(OnCheckedListener l) { this.checkedListener = l; return this; }
        public Builder setClickListener(DialogClickListener l) { this.listener = l; return this; }
        public Builder setListener(DialogClickListener l) { return setClickListener(l); }
        public Builder setOnButtonClickListener(DialogClickListener l) { return setClickListener(l); }

        public Dialog build(Context context) {
            return create(context);
        }

        public Dialog create(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad);
            if (title != null) {
                TextView t = new TextView(context);
                t.setText(title);
                t.setTextSize(18f);
                t.setGravity(Gravity.CENTER);
                root.addView(t);
            }
            if (message != null) {
                TextView m = new TextView(context);
                m.setText(message);
                m.setTextSize(messageSize);
                m.setTextColor(messageColor);
                m.setPadding(messageMargin, pad, messageMargin, pad);
                root.addView(m);
            }
            if (showCheckBox) {
                CheckBox box = new CheckBox(context);
                box.setText(checkBoxText);
                box.setOnCheckedChangeListener((b, checked) -> {
                    if (checkedListener != null) checkedListener.onChecked(checked);
                });
                root.addView(box);
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            if (showLeft) buttons.addView(button(context, leftText, leftBackground, pad, v -> {
                if (listener != null) listener.onClickLeft(dialog); else dialog.dismiss();
            }));
            if (showRight) buttons.addView(button(context, rightText, rightBackground, pad, v -> {
                if (listener != null) listener.onClickRight(dialog); else dialog.dismiss();
            }));
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private static TextView button(Context context, String text, int background, int pad, View.OnClickListener l) {
            TextView b = new TextView(context);
            b.setText(text);
            b.setTextSize(16f);
            b.setPadding(pad, pad / 2, pad, pad / 2);
            if (background != 0) b.setBackgroundResource(background);
            b.setOnClickListener(l);
            return b;
        }
    }
}
