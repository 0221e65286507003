package com.elnovan.wxdk.settings;

import android.content.Context;

import com.galtenor.kxqp.util.ThreadUtil;

/** The app upgrade as the independent-clone stub uses it, over {@link AddUpgradeManager}. */
public class UpgradeManager {
    public interface Listener extends AddUpgradeManager.UpgradeListener {
    }

    private final AddUpgradeManager manager;

    private UpgradeManager(AddUpgradeManager manager) {
        this.manager = manager;
    }

    public static UpgradeManager getInstance(Context context) {
        return new UpgradeManager(AddUpgradeManager.getInstance(context));
    }

    public UpgradeInfo getUpgradeInfo() {
        UpdateInfo info = manager.getUpdateInfo();
        return info == null ? null : new UpgradeInfo(info);
    }

    public boolean isNotRemind(Context context, String version) {
        return manager.isNotRemind(version);
    }

    public void setListener(Listener listener) {
        manager.setUpgradeListener(listener);
    }

    /**
     * Asks the version server (blocking; call off the main thread). With {@code show} a newer
     * version is offered in the upgrade dialog, whose buttons reach the listener.
     */
    public boolean checkIsNewVersion(Context context, boolean show) {
        boolean hasNew = manager.queryUpgrade(context, false);
        UpdateInfo info = manager.getUpdateInfo();
        if (hasNew && show && info != null) {
            ThreadUtil.runOnMain(() -> manager.showUpgrade(context, AddUpgradeManager.toExtras(info)));
        }
        return hasNew;
    }
}
