/*
 * Sends usage statistics: a few Java methods build events with BiReport's builder, tagging each
 * with a package name and an index, but most entry points are native methods whose bodies are
 * outside Java. WeChat reports are filtered in Java and then passed to ThreadUtil to run a native
 * callback. An IMObserver listener forwards each event, plus the captured context, package and
 * index, to a second native callback. A local app-defend configuration decides whether an unblock
 * prompt should show. The maps and counters are static, so every caller shares them.
 */
package com.elnovan.wxdk.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.plugin.IMObserver;
import com.galtenor.kxqp.model.CntConfigBean;
import com.galtenor.kxqp.model.LocalAppDefendBean;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.elnovan.wxdk.settings.AppInfo;
import com.elnovan.wxdk.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;

public class StatisticUtil {

    private static final Log LOG = LogFactory.getLog(StatisticUtil.class);

    private static boolean initialized;
    /**
     * Keyed by an int, with each entry holding its own string-to-string parameter map.
     */
    private static Map<Integer, Map<String, String>> eventParams = new HashMap<>();
    private static Map<String, Boolean> switchCache = new HashMap<>();
    private static int lastSwitchState = -1;
    private static String defaultTag = "default";
    private static int lastCode = -1;

    /**
     * `TextUtils.equals` treats two nulls as equal, so a null `packageName` is unequal to the
     * literal and returns early without reporting.
     */
    public static void reportWeChatStatistic(Context context, String packageName, int index) {
        // Only WeChat is reported
        if (!TextUtils.equals(packageName, "com.tencent.mm")) {
            return;
        }
        // The lambda only captures the arguments; `ThreadUtil.execute` decides where the native
        // body runs, and this method returns without waiting for it.
        ThreadUtil.execute(() -> _lambda$0KI7FNms5eriHmF4ildVWrlcmU4(context, index, packageName));
    }

    /**
     * Replaces the observer's listener; each callback passes the event name and params along with
     * the context, package and index captured here.
     */
    private static void attachObserverListener(Context context, String packageName, int index, IMObserver observer) {
        observer.setMLisenter((name, params) -> _lambda$Fb0APNA30Y2_LR98jcWHp2xQt_c(context, packageName, index, name, params));
    }

    /**
     * True only when the local defend bean exists, its `cnt_3` entry is non-null, switch is 1 and
     * show time is 2. For example, switch 1 with show time 1 gives false, as does a null bean; the
     * result is logged either way.
     */
    private static boolean shouldShowUnblock(Context context) {
        boolean show;
        LocalAppDefendBean localAppData = NetRequestUtil.Companion.getLocalAppDefendBean(context);
        if (localAppData != null) {
            CntConfigBean cnt = localAppData.getCnt_3();
            show = cnt != null && cnt.getSwitch() == 1 && cnt.getShowTime() == 2;
        } else {
            show = false;
        }
        LogUtil.debug("StatisticUtil", "isShowUnblock: " + show);
        return show;
    }

    /**
     * The overloads of `a` through `p` differ only by parameter list, so Java resolves each call
     * by signature, and the native side must register a matching signature for each.
     */
    private static native Class<?> a(Context context, Class<?> type);

    public static native JSONArray a(Context context, int index);

    public static native void a(Context context);

    public static native void a(Context context, int index, String packageName);

    public static native void a(Context context, int index, String packageName, String value, int code, boolean flag);

    public static native void a(Context context, String packageName);

    public static native void a(Context context, String packageName, int index);

    public static native void a(Context context, String packageName, int index, String value);

    public static native void a(Context context, String packageName, int index, String value, int code, boolean flag);

    private static native void a(Context context, String packageName, int index, String value, Map<String, String> params);

    public static native void a(Context context, String packageName, int index, String value, boolean flag);

    public static native void a(Context context, String packageName, int index, boolean flag, String value);

    public static native void a(Context context, String packageName, int index, boolean flag, String value, int code);

    public static native void a(Boolean enabled, Context context, String packageName, int index);

    public static native void a(String packageName, int index, int type, int state, Boolean enabled, int code, Context context, boolean flag);

    public static native void a(String packageName, Context context, int index);

    public static native void a(String packageName, Context context, AppInfo appInfo, boolean flag);

    public static native void b(Context context);

    private static native void b(Context context, int index, String packageName);

    public static native void b(Context context, String packageName, int index);

    public static native void b(Context context, String packageName, int index, String value, int code, boolean flag);

    private static native void b(Context context, String packageName, int index, String value, Map params);

    public static native void b(Context context, String packageName, int index, String value, boolean flag);

    public static native void c(Context context);

    public static native void c(Context context, String packageName, int index);

    public static native void c(Context context, String packageName, int index, String value, boolean flag);

    public static native void d(Context context);

    public static native void d(Context context, String packageName, int index);

    public static native void e(Context context);

    public static native void e(Context context, String packageName, int index);

    public static native void f(Context context);

    public static native void g(Context context);

    public static native void g(Context context, String packageName, int index);

    public static native void h(Context context);

    public static native void h(Context context, String packageName, int index);

    public static native void i(Context context);

    public static native void i(Context context, String packageName, int index);

    public static native void j(Context context);

    public static native void j(Context context, String packageName, int index);

    public static native void k(Context context);

    public static native void k(Context context, String packageName, int index);

    public static native void l(Context context, String packageName, int index);

    /**
     * Native bodies for the two lambdas above; the argument order here must match what those
     * lambdas pass.
     */
    private static native void _lambda$0KI7FNms5eriHmF4ildVWrlcmU4(Context context, int index, String packageName);

    private static native void _lambda$Fb0APNA30Y2_LR98jcWHp2xQt_c(Context context, String packageName, int index, String name, Map params);

    private static native Class<?> m(Context context);

    public static native void m(Context context, String packageName, int index);

    public static native void n(Context context, String packageName, int index);

    public static native void o(Context context, String packageName, int index);

    public static native void p(Context context, String packageName, int index);


    /** Sends one statistic event through BiReport with the package and index it concerns. */
    private static void report(String event, String packageName, int index) {
        // Every event sent through this helper carries exactly two keys, `da_pkg` and `da_index`,
        // and is named by the string given to `apply`.
        com.example.bytedancebi.BiReport.builder().putKey("da_pkg", packageName)
                .putKey("da_index", index).apply(event);
    }

    public static void reportLaunch(Context context) {
        // Reports the host app's own package with a fixed index of 0, so launch events always have
        // `da_index` 0.
        report("da_stat_launch", context.getPackageName(), 0);
    }

    public static void reportAppClick(Context context, String packageName, int uid) {
        // The uid goes into `da_index`, sharing that key with the index values of other events.
        report("da_stat_app_click", packageName, uid);
    }

    public static void reportRecommendClick(Context context, String packageName, int index) {
        report("da_stat_recommend_click", packageName, index);
    }

    /**
     * Adds value, code and the `alone` flag under their own keys, beyond the two keys that
     * `report` sets.
     */
    public static void reportRecommendDelete(Context context, String packageName, int index, String value, int code, boolean alone) {
        com.example.bytedancebi.BiReport.builder().putKey("da_pkg", packageName).putKey("da_index", index)
                .putKey("da_value", value).putKey("da_code", code).putKey("da_alone", alone).apply("da_stat_recommend_delete");
    }

    /**
     * The parameter order differs from the other methods, with package first and context second;
     * state is stored as `da_index`.
     */
    public static void reportAddGame(String packageName, Context context, int state) {
        report("da_stat_add_game", packageName, state);
    }

    /**
     * Logs the same five keys as `reportBatchAddShow` and differs only in the event name.
     */
    public static void reportBatchAdd(Context context, String packageName, int uid, String name, boolean present) {
        com.example.bytedancebi.BiReport.builder().putKey("da_pkg", packageName).putKey("da_index", uid)
                .putKey("da_name", name).putKey("da_present", present).apply("da_stat_batch_add");
    }

    public static void reportBatchAddShow(Context context, String packageName, int uid, String name, boolean present) {
        com.example.bytedancebi.BiReport.builder().putKey("da_pkg", packageName).putKey("da_index", uid)
                .putKey("da_name", name).putKey("da_present", present).apply("da_stat_batch_add_show");
    }
}
