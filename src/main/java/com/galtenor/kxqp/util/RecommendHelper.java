package com.galtenor.kxqp.util;

import android.content.Context;

import com.elnovan.wxdk.common.SpM;
import com.elnovan.wxdk.settings.PackageHelper;

import java.util.ArrayList;
import java.util.List;

/** The packages recommended on the add-app page. */
public class RecommendHelper {
    private static final RecommendHelper INSTANCE = new RecommendHelper();

    public static RecommendHelper getInstance() {
        return INSTANCE;
    }

    /** The default list, without those the user removed from the recommendations. */
    public String[] getRecommendArray(Context context) {
        List<String> list = new ArrayList<>();
        for (String pkg : PackageHelper.DEFAULT_PKG_LIST) {
            if (!SpM.getBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm_" + pkg, false)) {
                list.add(pkg);
            }
        }
        return list.toArray(new String[0]);
    }
}
