package com.android.app.content.avds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Shared parts of the ad path tests: an activity showing a container, the app's callbacks that
 * record the event codes, and the factory set up the way InitFactory.getFactoryByType does it.
 */
public abstract class AdPaths {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    protected final FrameLayout container = new FrameLayout(activity);
    protected final List<Object> events = new ArrayList<>();
    protected Map<String, Object> last;
    protected final AvdParallelCallBack callBack = new AvdParallelCallBack() {
        @Override
        public void onAdHandle(int type, Map<String, Object> map) {
            events.add(type);
            last = map;
        }

        @Override
        public void onAdDismissed(int type) {
            events.add("dismissed " + type);
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }
    };
    protected final AvdCallBackImp nativeCallBack = new AvdCallBackImp() {
        @Override
        public void onHandle(int type, Map<String, Object> map) {
            events.add(type);
            last = map;
            if (type == 102) {
                container.addView((View) map.get("ad_view"));
            }
        }
    };

    /** What InitFactory.getFactoryByType does after getInstance. */
    protected AvdsFactory prepare(AvdsFactory factory, int plat) {
        activity.setContentView(container);
        factory.setAdPlatId(plat);
        factory.setApplication(app);
        factory.initSdk(app);
        factory.setPersonalStatus(true);
        idle();
        return factory;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Map<String, Object> adId(String id) {
        return Collections.singletonMap("adId", id);
    }

    protected static View dialogView() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected String text(String idName) {
        return ((android.widget.TextView) container.findViewById(ObtainData.idOfId(idName, activity))).getText().toString();
    }
}
