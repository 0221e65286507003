package com.elnovan.wxdk.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: keeps them on the activity stack and names the page for reports.
 */
public class BaseActivity extends AppCompatActivity {
    /** Subclasses clear this before onCreate to skip the base registration. */
    protected boolean baseInitEnabled = true;
    private boolean logLifecycle;
    private boolean launching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (baseInitEnabled) {
            ActivityStack.getInstance().addActivity(this);
        }
        log("onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        log("onDestroy");
    }

    /** Views of the page layout; the subclasses look up only ids their layout has. */
    @Override
    @NonNull
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    public String getPageTitle() {
        return getClass().getSimpleName();
    }

    public String getPageName() {
        return getPageTitle();
    }

    public String getActivityName() {
        return getPageName();
    }

    public void setLogTag(boolean enabled) {
        logLifecycle = enabled;
    }

    /** Marks whether this screen is still launching the app. */
    public void setLaunchState(boolean launching) {
        this.launching = launching;
        log("launching = " + launching);
    }

    private void log(String msg) {
        if (logLifecycle) Log.d(getActivityName(), msg);
    }
}
