// Stand-in for StubActivity's native method bodies (library not in the tree): those on a clone shortcut's launch path.
package com.android.server.natives;

import com.android.app.alone.StubActivity;
import com.elnovan.wxdk.app.platforms.ASM;
import com.elnovan.wxdk.settings.AppInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;


@Implements(StubActivity.class)
public class ShadowStubActivity extends ShadowActivity {
    @RealObject
    private StubActivity activity;

    /** Reads the shortcut's target package (extra "pkg", as GameUtil.addShortcut puts it). */
    @Implementation
    protected void r() {
        ReflectionHelpers.setField(activity, "targetPackage", activity.getIntent().getStringExtra("pkg"));
    }

    /** The target package. */
    @Implementation
    protected String x() {
        return ReflectionHelpers.getField(activity, "targetPackage");
    }

    /** The clone's user (space) id, extra "uid" of the shortcut. */
    @Implementation
    protected int B() {
        return activity.getIntent().getIntExtra("uid", 0);
    }

    /** The launch: the target starts in the clone engine as the grid starts it, then this activity ends. */
    @Implementation
    protected void s() {
        String pkg = x();
        ASM.startApp(activity, new AppInfo(activity, pkg, pkg, null, null, null, "0", "5", pkg, B()), false);
        u();
    }

    /** Ends this activity without launching. */
    @Implementation
    protected void u() {
        activity.finish();
    }

    @Implementation
    protected void onResume() {
        SuperCall.run(activity, "onResume");
    }

    /** Named apart from ShadowActivity.onDestroy, which Activity's own onDestroy reaches. */
    @Implementation(methodName = "onDestroy")
    protected void onDestroyStub() {
        SuperCall.run(activity, "onDestroy");
    }
}
