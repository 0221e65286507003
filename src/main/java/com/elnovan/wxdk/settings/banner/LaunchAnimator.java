package com.elnovan.wxdk.settings.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnovan.wxdk.R;
import com.elnovan.wxdk.settings.AppInfo;

/**
 * The full-screen launch cover shown over the home screen while an added app starts in the clone:
 * the icon grows out of the tapped cell, with the app's name and a "starting" line. In the private
 * space the app's icon and name are not shown.
 */
public class LaunchAnimator {
    private static final LaunchAnimator INSTANCE = new LaunchAnimator();
    private AppInfo appInfo;
    private View anchor;
    private View cover;
    private boolean launching;
    private boolean hasAd;
    private boolean isPrivate;

    public static LaunchAnimator getInstance() {
        return INSTANCE;
    }

    public LaunchAnimator setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public LaunchAnimator setLaunching(boolean launching) {
        this.launching = launching;
        return this;
    }

    public boolean isLaunching() {
        return launching;
    }

    /** hasAd: a splash ad follows the cover, so the cover says the ad comes first. */
    public LaunchAnimator setHasAd(boolean hasAd) {
        this.hasAd = hasAd;
        return this;
    }

    public LaunchAnimator setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
        return this;
    }

    /** The tapped cell the cover grows from. */
    public LaunchAnimator setView(View view) {
        this.anchor = view;
        return this;
    }

    /** The cover needs a live Activity to draw on. */
    public boolean canShow(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing() && cover == null;
    }

    public void show(Context context, boolean animate) {
        if (!canShow(context) || appInfo == null) {
            return;
        }
        Activity activity = (Activity) context;
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.WHITE);
        box.setClickable(true);
        if (!isPrivate) {
            ImageView icon = new ImageView(activity);
            if (appInfo.getAppIcon() != null) {
                icon.setImageBitmap(appInfo.getAppIcon());
            } else {
                icon.setImageResource(R.drawable.default_icon);
            }
            int size = activity.getResources().getDimensionPixelSize(R.dimen.w_app);
            box.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(activity);
            name.setText(appInfo.getAppName());
            box.addView(name);
        }
        TextView hint = new TextView(activity);
        hint.setText(hasAd ? R.string.toast_adv_animation : R.string.waiting_app);
        box.addView(hint);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(box,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cover = box;
        if (animate || anchor != null) {
            float px = 0.5f;
            float py = 0.5f;
            if (anchor != null && box.getRootView().getWidth() > 0) {
                int[] loc = new int[2];
                anchor.getLocationInWindow(loc);
                px = (loc[0] + anchor.getWidth() / 2f) / box.getRootView().getWidth();
                py = (loc[1] + anchor.getHeight() / 2f) / box.getRootView().getHeight();
            }
            ScaleAnimation grow = new ScaleAnimation(0.1f, 1f, 0.1f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, px, ScaleAnimation.RELATIVE_TO_SELF, py);
            grow.setDuration(300);
            box.startAnimation(grow);
        }
    }

    /** Removes the cover. */
    public void dismiss() {
        if (cover != null && cover.getParent() != null) {
            cover.clearAnimation();
            ((ViewGroup) cover.getParent()).removeView(cover);
        }
        cover = null;
        anchor = null;
    }
}
