package com.elnovan.wxdk.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovan.wxdk.AppState;
import com.elnovan.wxdk.R;

import java.io.File;

/**
 * Icon animations of the home grid: the result of adding a recommended app, the bounce of the
 * newly added ("last use") app, and the icon that grows out of an offline-ad cell while it starts.
 */
public class IconAnimation {
    private final Context context;
    private final AppShortcutGridAdapter adapter;
    private boolean recAnimating = true;
    private int result;
    private boolean installing;
    private View lastUseView;
    private ImageView offlineView;

    public IconAnimation(Context context, AppShortcutGridAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    /** The icon of an ad or activity cell, from the local copy the grid downloads to /sdcard/proic. */
    public static Bitmap loadCachedBitmap(String iconPath) {
        String file = iconPath;
        if (iconPath.toLowerCase().startsWith("http")) {
            file = Environment.getExternalStorageDirectory().getPath() + "/proic" + iconPath.substring(iconPath.lastIndexOf("/"));
        }
        return new File(file).isFile() ? BitmapFactory.decodeFile(file) : null;
    }

    /** The add of a recommended app has answered. */
    public void finishRecAnim() {
        recAnimating = false;
    }

    /** 1: added, -1: failed. */
    public void setResult(int result) {
        this.result = result;
    }

    /** Shows the result of the add. */
    public void end() {
        if (!recAnimating && result != 0) {
            ToastUtil.show(context, result > 0 ? R.string.add_success : R.string.add_fail);
        }
        result = 0;
        recAnimating = true;
    }

    /** A newly added app (waiting or installing) is still to be shown with the bounce. */
    public boolean needLastUseAnim() {
        return !AppState.isLastUseAnimating
                && (adapter.mInstallingLastUseItem || (adapter.waitAppList != null && !adapter.waitAppList.isEmpty()));
    }

    /** Bounces the new app's cell; at the end its name and front come back and the grid refreshes. */
    public void startLastUseAnim(View view, ImageView hint, TextView name, ImageView front) {
        lastUseView = view;
        ScaleAnimation bounce = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        bounce.setDuration(300);
        bounce.setRepeatMode(Animation.REVERSE);
        bounce.setRepeatCount(3);
        bounce.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hint.setVisibility(View.GONE);
                front.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                lastUseView = null;
                // Still installing: the grid starts the app when the install ends.
                installing = adapter.mInstallingLastUseItem;
                AppState.isLastUseAnimating = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(bounce);
    }

    /** The icon of the offline-ad app grows from its cell while the app starts. */
    public void startLaunchAnim(AppInfo appInfo, Context context, View view) {
        if (!(context instanceof Activity)) {
            return;
        }
        removeOfflineView();
        offlineView = new ImageView(context);
        if (appInfo.getAppIcon() != null) {
            offlineView.setImageBitmap(appInfo.getAppIcon());
        } else {
            offlineView.setImageResource(R.drawable.default_icon);
        }
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
        lp.leftMargin = loc[0];
        lp.topMargin = loc[1];
        ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(offlineView, lp);
        ScaleAnimation grow = new ScaleAnimation(1f, 3f, 1f, 3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        grow.setDuration(800);
        grow.setFillAfter(true);
        offlineView.startAnimation(grow);
    }

    public void stopOfflineAnim(Context context) {
        if (offlineView != null) {
            offlineView.clearAnimation();
        }
    }

    public void removeOfflineView() {
        if (offlineView != null && offlineView.getParent() != null) {
            offlineView.clearAnimation();
            ((ViewGroup) offlineView.getParent()).removeView(offlineView);
        }
        offlineView = null;
    }

    public boolean isInstalling() {
        return installing;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    /** Stops every running animation. */
    public void stop() {
        if (lastUseView != null) {
            lastUseView.clearAnimation();
            lastUseView = null;
            AppState.isLastUseAnimating = false;
        }
        removeOfflineView();
    }
}
