/*
 * Collects SinglePermission entries through a fluent builder and starts the request flow on the
 * activity behind the context. addPermission and addEntry skip null and duplicate entries and,
 * when runtime permissions apply, also gather the raw permission names for validation. request
 * runs the PermissionValidator checks on those names, then either calls onGranted directly when
 * every entry is already granted or hands the list to PermissionFragment.start. Whether runtime
 * permissions apply is computed once per process and cached.
 */
package com.mibelor.permissions.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class PermissionRequest {

  /**
   * Process-wide result of PermissionUtils.checkRuntime; null means it has not been computed yet.
   */
  private static Boolean cachedRuntimeCheck;

  private final ArrayList<SinglePermission> permissions = new ArrayList<>();
  /**
   * Filled only when runtime permissions apply, so otherwise it stays empty and the validation
   * block in request is skipped.
   */
  private final List<String> permissionNames = new ArrayList<>();

  private final Context context;
  private Boolean runtimeCheck;
  private PermissionCallback callback;

  public static PermissionRequest create(Context context) {
    return new PermissionRequest(context);
  }

  private PermissionRequest(Context context) {
    this.context = context;
  }

  public PermissionRequest addPermission(String prompt, String title, String... permissions) {
    return addEntry(new SinglePermission(prompt, title, permissions));
  }

  public PermissionRequest addEntry(SinglePermission permission) {
    // Duplicates are judged by SinglePermission.equals through List.contains.
    if (permission == null || permissions.contains(permission)) {
      return this;
    }
    if (context != null && isRuntimePermissionRequired(context)) {
      permissionNames.addAll(PermissionUtils.toList(permission.permissions));
    }
    permissions.add(permission);
    return this;
  }

  public void request(PermissionListener listener) {
    // Nothing is requested without a context or at least one entry; the problem is only logged,
    // and the listener gets no call.
    if (context == null || permissions.isEmpty()) {
      Log.e("ZMPermissions", "request: mContext = " + context + " permissions " + permissions);
      return;
    }
    if (callback == null) {
      // A DefaultPermissionCallback is used when no callback has been set.
      callback = new DefaultPermissionCallback();
    }
    Context context = this.context;
    // A copy, so anything done to the list during validation leaves the builder's own list
    // unchanged.
    List<String> permissionNames = new ArrayList<>(this.permissionNames);

    boolean runtime = isRuntimePermissionRequired(context);

    Activity activity = PermissionUtils.findActivity(context);
    if (activity == null) {
      Log.e("ZMPermissions", "request: activity is null." + context);
      return;
    }
    if (!PermissionValidator.checkActivityStatus(activity, runtime)) {
      Log.e("ZMPermissions", "request: checkActivityStatus");
      return;
    }
    if (runtime) {
      if (!PermissionValidator.checkPermissionArgument(permissionNames, true)) {
        Log.e("ZMPermissions", "request: checkPermissionArgument");
        return;
      }
      PermissionSettings settings = PermissionUtils.getSettings(context);
      PermissionValidator.checkManifest(context, permissionNames);
      PermissionValidator.checkSettings(context, permissionNames, settings);
      PermissionValidator.checkPermissionNames(permissionNames);
      PermissionValidator.checkPermissionGroups(permissionNames);
      PermissionValidator.checkActivityPermissions(activity, permissionNames, settings);
      PermissionValidator.checkSettingsEntries(permissionNames, settings);
      PermissionValidator.checkSettingsList(permissionNames, settings);
      PermissionValidator.checkContextList(context, permissionNames);
      PermissionValidator.checkContextSettings(context, permissionNames, settings);
    }

    // When every entry is already granted, the listener hears onGranted right away and no fragment
    // is created, so the callback is never called.
    if (PermissionChecker.isAllGranted(context, permissions)) {
      if (listener != null) {
        listener.onGranted();
      }
      return;
    }
    PermissionFragment.start(activity, permissions, callback, listener);
  }

  private boolean isRuntimePermissionRequired(Context context) {
    // Two-level cache: the first builder in the process calls checkRuntime, and later builders
    // copy the static value into their own field.
    if (this.runtimeCheck == null) {
      if (cachedRuntimeCheck == null) {
        cachedRuntimeCheck = PermissionUtils.checkRuntime(context);
      }
      this.runtimeCheck = cachedRuntimeCheck;
    }
    return runtimeCheck;
  }

  public static boolean hasPermissions(Context context, String... permissions) {
    return hasPermissionList(context, PermissionUtils.toList(permissions));
  }

  public static boolean hasPermissionList(Context context, List<String> permissions) {
    return PermissionChecker.checkPermissionList(context, permissions);
  }
}
