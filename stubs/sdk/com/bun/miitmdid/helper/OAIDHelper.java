// Stand-in for the MSA OAID SDK helper (com.bun.miitmdid.helper.OAIDHelper): this host has no OAID provider, so it answers "not supported".
package com.bun.miitmdid.helper;

import android.content.Context;

public class OAIDHelper {
    public interface OnOaidListener {
        void onResult(boolean supported, String oaid);
    }

    public OAIDHelper(String certUrl) {
    }

    public void getOAID(Context context, OnOaidListener listener) {
        listener.onResult(false, "");
    }
}
