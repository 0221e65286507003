package com.galtenor.kxqp.pay;

import android.content.Context;

import com.android.ai.model.PangolinDiscountBean;

/** The pay config: the user's discount group and how long its offer lasts. */
public class PayConfig {

    public static class Helper {
        private static PangolinDiscountBean.SubGroup subGroup;
        private static long endTime;

        public static PangolinDiscountBean.SubGroup getSubGroup(Context context) {
            return subGroup;
        }

        /** Milliseconds left of the offer; 0 or less when it is over. */
        public static long getRemainingTime() {
            return endTime - System.currentTimeMillis();
        }

        /** Loads the config for the given scene; this build has no pay-config server, so the kept config stays and done runs. */
        public static void load(Context context, Integer scene, Runnable done) {
            done.run();
        }
    }
}
