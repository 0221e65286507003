package com.galtenor.kxqp.pay;

import android.content.Context;

import com.android.ai.model.PangolinDiscountBean;

/** The discount strategy the user is in, as the pay reports name it. */
public class PangolinDiscountManager {
    /** The state of the user's discount group, or "" when the pay config gave none. */
    public static String getDiscountStrategyGroup(Context context) {
        PangolinDiscountBean.SubGroup group = PayConfig.Helper.getSubGroup(context);
        return group == null ? "" : String.valueOf(group.b());
    }
}
