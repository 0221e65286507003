/*
 * Runs a page activity with no title bar whose layout comes from ResUtil and whose top-left back
 * button finishes the page and hides the soft keyboard. The button's icon is replaced, and
 * depending on ThemeUtil's theme name the button's parent gets the theme's title background color.
 */
package com.elnovan.wxdk.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThemeUtil;
import com.galtenor.kxqp.util.ViewStyleUtil;
import com.elnovan.wxdk.R;

public class BackButtonActivity extends BasePageActivity{
    private int backButtonRes;//返回按钮资源id
    private View rootView;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before super.onCreate and before any content view
        // is set, or Android rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        rootView = ResUtil.inflateLayout(this, R.layout.eg5);
        // If ResUtil returns no view, setContentView is skipped and the activity keeps whatever
        // content it already had.
        if (rootView != null) {
            setContentView(rootView);
        }
        // Runs after setContentView so that findViewById can locate the back button inside the
        // inflated layout.
        initBackButton();
    }

    /**
     * 初始化左上方返回键
     */
    private void initBackButton() {
        backButtonRes = R.id.ib_back;
        if (backButtonRes > 0) {
            ImageButton ib_back = (ImageButton) findViewById(backButtonRes);
            final int backRes = R.drawable.lh2;
            if (backRes > 0) {
                ib_back.setImageDrawable(getResources().getDrawable(backRes));
            }
            ib_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {
                    finish();
                    // The keyboard is hidden with the clicked view's window token, which stays
                    // usable while the finishing activity is still on screen.
                    final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }
            });
            if (ThemeUtil.getThemeName() != "") {
                final ViewParent parent = ib_back.getParent();
                if (parent != null && parent instanceof View) {
                    // The button's parent is colored, not the button itself, so the whole bar that
                    // holds the button takes the "add_title_bg" theme color.
                    ViewStyleUtil.setBgColor((View) parent, ThemeUtil.getColor(context, "add_title_bg"), "viewParent");

                }
            }
        }

    }

}
