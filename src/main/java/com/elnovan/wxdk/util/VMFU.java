package com.elnovan.wxdk.util;

import android.content.Context;

import com.elnovan.wxdk.common.SpM;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.NetUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The virtual engine's self-check flags: attributes pulled from the self-check server and kept on
 * the device, and the engine splits (per version) currently held in use.
 */
public class VMFU {
    private static VMFU instance;
    private static final Set<String> HELD = new HashSet<>();
    private final Context context;

    private VMFU(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VMFU getInstance(Context context) {
        if (instance == null) {
            instance = new VMFU(context);
        }
        return instance;
    }

    /** Pulls the attributes in the background; a successful reply replaces the kept ones. */
    public void start() {
        ThreadUtil.execute(() -> {
            String body = "{\"pkg\":" + JSONObject.quote(context.getPackageName()) + "}";
            String reply = NetUtil.post(CommonData.VM_FLAG_PULL_URL, body, 15000, 15000);
            if (!reply.isEmpty()) {
                SpM.putString(context, "vm_flag", "attrs", reply);
            }
        });
    }

    /** Attribute {@code name} of virtual app {@code index}: its per-index value, else the shared one; "" if none. */
    public String getValue(int index, String name) {
        try {
            JSONObject attrs = new JSONObject(SpM.getString(context, "vm_flag", "attrs", "{}"));
            JSONObject perIndex = attrs.optJSONObject(name);
            return perIndex != null ? perIndex.optString(String.valueOf(index), "") : attrs.optString(name, "");
        } catch (Exception e) {
            return "";
        }
    }

    /** Takes the split of that engine version for use; false while it is already held. */
    public static boolean check(Context context, String split, int version) {
        synchronized (HELD) {
            return HELD.add(version + "/" + split);
        }
    }

    public void release(int version, String split) {
        synchronized (HELD) {
            HELD.remove(version + "/" + split);
        }
    }
}
