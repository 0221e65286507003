// Stand-in for the JD ad platform's factory (platform 70), which the app loads from its downloaded
// "jingdong" jar: the platform is present and gives no ads.
package com.android.app.content.jingdong;

import android.content.Context;

import com.android.app.content.avds.AvdsFactory;

public class JingdongFactory extends AvdsFactory {

    private JingdongFactory(Context context) {
        super(context);
    }

    public static JingdongFactory getInstance(Context context, int adPlatId) {
        return new JingdongFactory(context);
    }

    @Override
    public <T> T getAD(int type) {
        return null;
    }
}
