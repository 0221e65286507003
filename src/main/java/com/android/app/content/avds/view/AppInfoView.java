package com.android.app.content.avds.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.content.avds.data.PrivacyInfo;

/**
 * One line of app compliance info for download ads: "name version developer | 隐私 | 权限".
 */
public class AppInfoView extends LinearLayout {

    /**
     * Whether the app name is shown in front of the version.
     */
    public static boolean isShowAppName = false;

    private final TextView mInfoText;
    private final TextView mPrivacyText;
    private final TextView mPermissionText;
    private OnAppInfoClickListener mListener;
    private PrivacyInfo mInfo;

    public interface OnAppInfoClickListener {
        void onPrivacyClick(String url);

        void onPermissionClick(String url);
    }

    public AppInfoView(Context context) {
        this(context, null);
    }

    public AppInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mInfoText = addText(context, null);
        mPrivacyText = addText(context, "隐私");
        mPermissionText = addText(context, "权限");
        mPrivacyText.setOnClickListener(v -> {
            if (mListener != null && mInfo != null) {
                mListener.onPrivacyClick(mInfo.getPrivacy());
            }
        });
        mPermissionText.setOnClickListener(v -> {
            if (mListener != null && mInfo != null) {
                mListener.onPermissionClick(mInfo.getPermission());
            }
        });
    }

    private TextView addText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setTextSize(10);
        textView.setTextColor(Color.parseColor("#99ffffff"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setPadding(0, 0, 12, 0);
        textView.setText(text);
        addView(textView);
        return textView;
    }

    public void updateData(PrivacyInfo info) {
        mInfo = info;
        if (info == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (isShowAppName && !TextUtils.isEmpty(info.getAppName())) {
            builder.append(info.getAppName()).append(' ');
        }
        if (!TextUtils.isEmpty(info.getVersion())) {
            builder.append("版本 ").append(info.getVersion()).append(' ');
        }
        if (!TextUtils.isEmpty(info.getDeveloper())) {
            builder.append(info.getDeveloper());
        }
        mInfoText.setText(builder.toString().trim());
        mPrivacyText.setVisibility(TextUtils.isEmpty(info.getPrivacy()) ? GONE : VISIBLE);
        mPermissionText.setVisibility(TextUtils.isEmpty(info.getPermission()) ? GONE : VISIBLE);
    }

    public void setAppInfoListener(OnAppInfoClickListener listener) {
        mListener = listener;
    }

    /**
     * Opens the url in the browser.
     */
    public static void showContentInWeb(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("AppInfoView", "showContentInWeb: " + e.getMessage());
        }
    }
}
