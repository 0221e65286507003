package com.android.e;

import android.content.Context;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.InitFactory;

import org.json.JSONArray;
import org.json.JSONException;

/** Sets up the factory of each supported ad platform once the user has agreed. */
public class SdkInitializer {

    public static void init(Context context) {
        try {
            JSONArray plats = new JSONArray(AdConfigUtil.getSupportPlat(context));
            for (int i = 0; i < plats.length(); i++) {
                InitFactory.initAdFactory(context, plats.getJSONObject(i).getInt("AdPlat"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
