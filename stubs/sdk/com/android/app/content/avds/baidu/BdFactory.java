// Stand-in for the Baidu ad platform's factory (platform 1), which the app loads from its
// downloaded "bd" jar: the platform is present and gives no ads.
package com.android.app.content.avds.baidu;

import android.content.Context;

import com.android.app.content.avds.AvdsFactory;

public class BdFactory extends AvdsFactory {

    private BdFactory(Context context) {
        super(context);
    }

    public static BdFactory getInstance(Context context, int adPlatId) {
        return new BdFactory(context);
    }

    @Override
    public <T> T getAD(int type) {
        return null;
    }
}
