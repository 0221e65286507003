/*
 * Base activity for the cloud screens. On each resume it styles the top bar, then, if the theme
 * defines add_title_bg, either makes the status bar transparent or paints a colored view behind
 * it. On create it applies an orientation workaround on API 26 before super.onCreate, reports a
 * da_ui_activity_event through BiReport keyed by getPageName, and registers in ActivityStack;
 * onDestroy unregisters. Subclasses set transparentStatus before super.onResume to choose the
 * transparent path.
 */
package com.android.app.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.app.cloudPhone.client.R;
import com.android.orientation.OrientationUtils;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.DialogNameProvider;
import com.galtenor.kxqp.ui.ZmFragmentActivity;
import com.galtenor.kxqp.util.AppResourceUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThemeResUtil;
import com.galtenor.kxqp.util.ViewUtil;
import com.elnovan.wxdk.settings.ActivityStack;

public class BaseFragmentActivity extends ZmFragmentActivity implements DialogNameProvider {
    /**
     * Colored view put at index 0 of the decor view; created once, reused, and detached before
     * each re-add.
     */
    private View statusBarView;
    /**
     * When false, onResume leaves the status bar unstyled.
     */
    protected boolean titleBgEnabled = true;
    /**
     * Read in onResume to choose setTransparentStatusBar over setStatusBarColor, so it must be set
     * before super.onResume.
     */
    protected boolean transparentStatus = false;

    /**
     * Gates all of applyTopBarStyle.
     */
    boolean topBarEnabled = true;
    /**
     * One-shot flag, cleared on the first applyTopBarStyle, so the notch margin is applied once
     * per instance rather than on every resume.
     */
    boolean marginApplied = true;

    public void setTransparentStatus(boolean transparentStatus) {
        this.transparentStatus = transparentStatus;
    }

    /**
     * context must be an Activity because of the cast below; before KitKat nothing happens. On
     * Lollipop and later the translucent flag is cleared and the window draws a transparent system
     * bar with this view's color under it; on KitKat the translucent flag is set instead.
     */
    public void setStatusBarColor(Context context, int resId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        // Height equals the status bar height, so the colored view covers exactly that strip.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ResUtil.getStatusBarHeight(context));
        if (statusBarView == null) {
            statusBarView = new View(this);
        }
        // resId must be a color resource; getColor throws Resources.NotFoundException for an
        // unknown id.
        int color = getResources().getColor(resId);
        statusBarView.setBackgroundColor(color);
        statusBarView.setLayoutParams(layoutParams);
        // Detaching first lets repeated resumes re-add the same view; adding a view that already
        // has a parent throws IllegalStateException.
        removeStatusBarView(context);
        // Index 0 draws it first, beneath the decor view's other children.
        decorView.addView(statusBarView, 0);
        ViewGroup rootView = findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) rootView.getChildAt(0);
        // Null until setContentView has inflated a layout into android.R.id.content.
        if (content != null) {
            //true ：为了给顶部的状况栏留出空间；false：代表的就是填充整个屏幕了
            content.setFitsSystemWindows(true);
            //true ：是需要剪切；false：不需要剪切
            content.setClipToPadding(true);
        }
    }

    /**
     * 设置沉浸式状态栏
     */
    public void setTransparentStatusBar(Context context) {
        // Unlike setStatusBarColor it adds no view, and on Lollipop and later it sets
        // SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN so content is laid out under the status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = ((Activity) context).getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
          window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Restores the same window flags as setStatusBarColor and detaches statusBarView; any
     * exception, such as a non-Activity context failing the cast, is printed and swallowed.
     */
    public void removeStatusBarView(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (statusBarView == null) return;
        try {
            Window window = ((Activity) context).getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.removeView(statusBarView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, and only on API 26 when OrientationUtils reports that a fix
        // is needed.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationUtils.needFixOrientation(this)) {
            boolean result = OrientationUtils.fixOrientation(this);
            Log.d("BaseFragmentActivity", "onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);

        // getPageName names the page in the event, and subclasses override it.
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        // Paired with removeActivity in onDestroy.
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume; the margin part runs only once, per marginApplied.
        applyTopBarStyle();
        int titleBgColor = ThemeResUtil.getColorId(this, "add_title_bg");
        // 0 is not a valid resource id, so a theme without add_title_bg leaves the status bar
        // untouched.
        if (titleBgColor != 0 && titleBgEnabled) {
            if (transparentStatus) {
               setTransparentStatusBar(this);
            } else {
                setStatusBarColor(this, titleBgColor);
            }
        }
    }

    protected void applyTopBarStyle() {
        if (topBarEnabled) {
            View topView = ViewUtil.findView(R.id.top, findViewById(android.R.id.content));
            if (marginApplied) {
                marginApplied = false;
                // Shifts the top view down by the value from
                // AppResourceUtil.getDiffOfNotch_StatusHeight.
                ViewUtil.setMarginDiff(topView, 0, AppResourceUtil.getDiffOfNotch_StatusHeight(this), 0, 0);
            }
            ViewUtil.setBgColor(topView, ThemeResUtil.getBackground(this, "add_title_bg"), "top");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition is called right after finish so the slide-right animations
        // apply to this closing transition.
        if (slideAnimOnFinish) {
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
    }

    @Override
    protected void onStop() {
        // Exceptions from super.onStop are printed and swallowed instead of propagating.
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageName() {
        // Defaults to the fully qualified class name; subclasses return a display name.
        return this.getClass().getName();
    }
}
