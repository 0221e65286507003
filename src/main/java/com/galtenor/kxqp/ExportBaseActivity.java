/*
 * Base activity that, on every resume, pads and colors the view tagged "top" with the theme's
 * add_title_bg color and tints the status bar by placing a colored strip the height of the status
 * bar in the decor view. applyStatusBar runs from onResume and calls tintStatusBar, which reuses
 * one statusBarView and detaches it through clearStatusBar before adding it again. setFullScreen
 * and setUseTitleColor change what the next resume does. onStop undoes the foreground flag set
 * during resume, and finish picks a slide or no-op exit transition.
 */
package com.galtenor.kxqp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mibelor.multiaid.support.ScreenUtil;
import com.mibelor.multiaid.support.SystemUiUtil;
import com.mibelor.multiaid.support.ThemeResolver;
import com.mibelor.multiaid.support.ViewUtil;

public class ExportBaseActivity extends Activity {

    /**
     * A single strip reused across resumes; it stays null until the first tint on API 19 or
     * higher.
     */
    private View statusBarView;
    private Context context;
    protected boolean useTitleColor = true;
    protected boolean slideAnim = true;
    protected boolean fadeAnim = false;
    private boolean fullScreen = false;

    /**
     * 是否处理名为"top"的顶部视图（默认开启）
     */
    boolean statusBarEnabled = true;
    /**
     * Limits the top padding to the first applyStatusBar call of this activity instance.
     */
    boolean firstLayout = true;
    protected void applyStatusBar() {
        //首次为顶部视图加上顶部偏移，并设置"top"视图的背景
        if(statusBarEnabled) {
            // Searches the content view for the tag; the lookup on the next lines then searches
            // inside this result.
            View topContainer = ViewUtil.findByTag("top", findViewById(android.R.id.content));
            if (firstLayout) {
                firstLayout = false;
                ViewUtil.setPadding(topContainer, 0, ScreenUtil.getTopInset(this), 0, 0);
            }
            ViewUtil.applyBackground(ViewUtil.findByTag("top", topContainer), ThemeResolver.getColor(this, "add_title_bg"), "top");
        }
        // Set to true on each resume and back to false in onStop.
        SystemUiUtil.setForeground(true);
        //为已经创建的activity设置状态栏
        if(useTitleColor){
            int statusBarColor = ThemeResolver.getColorResId(this, "add_title_bg");
            // Zero means the theme gave no color resource, so the status bar is left as it is.
            if (statusBarColor != 0) {
                tintStatusBar(this, statusBarColor);
            }
        }
    }
    public void clearStatusBar(Context context) {
        // Does nothing before API 19 or before tintStatusBar has created the strip.
        if (Build.VERSION.SDK_INT >= 19 && statusBarView != null) {
            try {
                Window win = ((Activity) context).getWindow();
                if (Build.VERSION.SDK_INT >= 21) {
                    win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    win.setStatusBarColor(Color.TRANSPARENT);
                } else {
                    win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
                // Detaching the strip lets tintStatusBar add it again, since adding a view that
                // already has a parent throws IllegalStateException.
                decorViewGroup.removeView(statusBarView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用一个状态栏高度的视图为状态栏着色
     *
     * @param context 需要设置的activity
     * @param resId   颜色资源id
     */
    @SuppressLint("NewApi")
    public void tintStatusBar(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 19) {
            Window win = ((Activity) context).getWindow();
            //21以下只能调整状态栏到透明，不能换色
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21 the bar itself is made transparent so the strip under it shows
                // through; on API 19 and 20 only the translucent flag is available.
                win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                win.setStatusBarColor(Color.TRANSPARENT);
            } else {
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            // Created once and reused, so repeated resumes do not build new strips.
            if (statusBarView == null) {
                statusBarView = new View(this);//build a View to fill status bar
            }
            if (!fullScreen) {
                // resId must be a color resource id, not a color value, because it is resolved
                // here.
                int color = getResources().getColor(resId);
                statusBarView.setBackgroundColor(color);
                statusBarView.setLayoutParams(layoutParams);
                // Removes the strip if it is attached, so the addView below never finds it already
                // parented.
                clearStatusBar(context);
                decorViewGroup.addView(statusBarView);
            } else {
                // In full screen no strip is added and the content root is not inset.
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            ViewGroup rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (rootView != null && !fullScreen) {
                // Lets the first content child be inset by the status bar area so it is not drawn
                // under the strip.
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        }
    }


    public void setFullScreen(boolean fullscreen) {
        fullScreen = fullscreen;
    }


    public int getStatusBarHeight() {
        return ScreenUtil.getStatusBarHeight(this);
    }

    public void setUseTitleColor(boolean titleColor) {
        useTitleColor = titleColor;
    }

    @Override
    public void finish() {
        super.finish();
        // getIdentifier yields 0 when an animation name is missing, which means no animation for
        // that side; fadeAnim only applies when slideAnim is false, and 0, 0 turns the transition
        // off.
        if (slideAnim) {
            overridePendingTransition(getResources().getIdentifier("slide_right_in", "anim", getPackageName()), getResources().getIdentifier("slide_right_out", "anim", getPackageName()));
        } else if (fadeAnim) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyStatusBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SystemUiUtil.setForeground(false);
    }
}
