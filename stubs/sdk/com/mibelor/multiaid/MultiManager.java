// Stand-in for the clone engine's launcher (a host program): it records the launches asked of it.
package com.mibelor.multiaid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MultiManager {
    private static final MultiManager INSTANCE = new MultiManager();
    public static boolean needPermissionCheck;
    /** "pkg:uid" of each startApp call, in order. */
    public final List<String> started = new ArrayList<>();

    public static MultiManager getInstance() {
        return INSTANCE;
    }

    public void startApp(Context context, String apkPath, String pkg, int uid, boolean withPlugin, boolean ignoreLimit) {
        started.add(pkg + ":" + uid);
    }
}
