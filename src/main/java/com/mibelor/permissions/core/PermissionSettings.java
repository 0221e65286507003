package com.mibelor.permissions.core;

import java.util.List;

/** The app's declared permissions and target SDK. */
public class PermissionSettings {
    final List<String> declared;
    final int targetSdk;

    PermissionSettings(List<String> declared, int targetSdk) {
        this.declared = declared;
        this.targetSdk = targetSdk;
    }
}
