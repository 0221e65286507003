package com.elnovan.wxdk.settings;

/** The upgrade offer as the independent-clone stub reads it (an {@link UpdateInfo}). */
public class UpgradeInfo {
    private final UpdateInfo info;

    UpgradeInfo(UpdateInfo info) {
        this.info = info;
    }

    public boolean isEnabled() {
        return info.isValid();
    }

    public String getVersion() {
        return info.getVersionCode();
    }

    /** "3" is a forced upgrade. */
    public String getUpgradeType() {
        return info.getShowDialog();
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
