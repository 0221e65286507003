/*
 * Runs an ordered list of SinglePermission entries through a headless fragment attached to an
 * activity, one entry at a time. start picks a free request code, stores it and the list in the
 * arguments bundle, and adds the fragment. onResume starts the sequence once through requestNext,
 * which keeps its position in the "request_index" argument. Results come back through
 * onRequestPermissionsResult for ordinary permissions, or through onActivityResult and run for the
 * settings route; a full grant moves on to the next entry, and a refusal ends in finishDenied.
 * Both finishGranted and finishDenied call cleanup, and the screen orientation stays locked while
 * the fragment is attached if the activity left it unspecified.
 */
package com.mibelor.permissions.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A Fragment implementation request permission via runtime permission request.
 * <p>This Fragment will ensure that request continuously.
 *
 * @see PermissionRequest
 */
public final class PermissionFragment extends Fragment implements Runnable {

  /**
   * Request codes held by live fragments in this process, shared by all instances; start adds a
   * code and cleanup removes it, so two running fragments never get the same code.
   */
  private static final List<Integer> requestCodes = new ArrayList<>();
  /**
   * Set on the first onResume so that later resumes, such as returning from the system dialog or a
   * settings screen, do not restart the sequence.
   */
  private boolean requested;
  /**
   * Only start sets this to true, so an instance created any other way detaches itself in its
   * first onResume.
   */
  private boolean ready;
  /**
   * The activity's orientation before attach; onDetach restores only when this was unspecified,
   * which is the case where onAttach locked it.
   */
  private int originalOrientation;

  private PermissionListener listener;
  private PermissionCallback callback;

  /**
   * Start request Permissions in the activity.
   *
   * @param activity    Holding host.
   * @param permissions A list of request permissions.
   * @param callback    PermissionCallback.
   * @param listener    PermissionListener.
   */
  public static void start(Activity activity, ArrayList<SinglePermission> permissions, PermissionCallback callback, PermissionListener listener) {
    PermissionFragment permissionFragment = new PermissionFragment();

    Bundle arguments = new Bundle();
    int requestCode;
    do {
      // nextInt(256) gives codes 0 to 255; if 17 is already in requestCodes the loop draws again
      // until it gets an unused value.
      requestCode = new Random().nextInt((int) Math.pow(2, 8));
    } while (requestCodes.contains(requestCode));
    requestCodes.add(requestCode);
    arguments.putInt("request_code", requestCode);
    arguments.putParcelableArrayList("request_permissions", permissions);
    permissionFragment.setArguments(arguments);
    // Keeps the same instance across activity recreation, so listener and callback, which are not
    // in the bundle, survive a rotation.
    permissionFragment.setRetainInstance(true);
    permissionFragment.setReady(true);
    permissionFragment.setListener(listener);
    permissionFragment.setCallback(callback);
    permissionFragment.attachTo(activity);
  }

  public void attachTo(Activity activity) {
    if (isActivityAlive(activity)) {
      // commitAllowingStateLoss lets the add or remove go through even after the activity has
      // saved its state.
      activity.getFragmentManager().beginTransaction().add(this, this.toString()).commitAllowingStateLoss();
    }
  }

  public void detachFrom(Activity activity) {
    if (isActivityAlive(activity)) {
      activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
  }

  public void setListener(PermissionListener listener) {
    this.listener = listener;
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

  public void setCallback(PermissionCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    originalOrientation = activity.getRequestedOrientation();
    if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
      return;
    }
    // Locking keeps the activity from being recreated by rotation while a dialog or settings
    // screen is showing.
    PermissionUtils.lockOrientation(activity);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
      return;
    }
    if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Makes sure the request code is freed and onFinish fires even if the sequence never finished;
    // because cleanup nulls callback, onFinish runs only once.
    cleanup();
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!ready) {
      detachFrom(getActivity());
      return;
    }
    if (requested) {
      return;
    }
    requested = true;
    requestNext();
  }

  /**
   * Moves to the next entry and either skips it, asks for it, or ends the sequence with
   * finishGranted once the list is used up.
   */
  private void requestNext() {
    final Bundle arguments = getArguments();
    final Activity activity = getActivity();
    if (arguments == null || !isActivityAlive(activity) || callback == null) {
      return;
    }
    ArrayList<SinglePermission> permissions = arguments.getParcelableArrayList("request_permissions");
    if (permissions == null || permissions.isEmpty()) {
      cleanup();
      return;
    }
    // When PermissionManager.isSupported returns false, the whole list counts as granted without
    // asking.
    if (!PermissionManager.isSupported()) {
      finishGranted();
      return;
    }
    // The index is -1 when absent, so the first call asks for entry 0; with three entries, the
    // call after entry 2 computes 3 and finishes granted.
    int requestIndex = arguments.getInt("request_index", -1) + 1;
    if (permissions.size() <= requestIndex) {
      finishGranted();
      return;
    }
    // Stored before asking, so the result handlers read the index of the entry that is in flight.
    arguments.putInt("request_index", requestIndex);
    SinglePermission permission = permissions.get(requestIndex);
    // Recurses past null, empty or already granted entries, so the depth is at most the list size.
    if (permission == null || permission.permissions == null || permission.permissions.length == 0 || PermissionChecker.isGranted(activity, permission)) {
      // This request permission is null or granted, will try the next.
      requestNext();
    } else {
      final int requestCode = getArguments().getInt("request_code");
      callback.onRequest(activity, permission);
      // Special permissions go through the callback's three-argument onRequest; its onGranted
      // opens a settings screen with the same request code, and the result arrives in
      // onActivityResult.
      if (PermissionChecker.isSpecialPermission(permission)) {
        callback.onRequest(activity, permission, new PermissionListener() {
          @Override
          public void onGranted() {
            PermissionFragment.this.startActivityForResult(PermissionUtils.createSettingsIntent(activity, PermissionUtils.toList(permission.permissions)), requestCode);
          }

          @Override
          public void onDenied() {
            PermissionFragment.this.finishDenied();
          }
        });
      } else {
        // The answer comes back in onRequestPermissionsResult under this fragment's request code.
        requestPermissions(permission.permissions, requestCode);
      }
    }
  }

  private void finishGranted() {
    // Cleanup runs whether or not a listener was given.
    if (listener != null) {
      listener.onGranted();
    }
    cleanup();
  }

  private void finishDenied() {
    if (listener != null) {
      listener.onDenied();
    }
    cleanup();
  }

  private void cleanup() {
    listener = null;
    if (callback != null) {
      callback.onFinish();
      callback = null;
    }
    final Bundle arguments = getArguments();
    if (arguments != null) {
      // The cast selects List.remove(Object) and not remove(int index), so the code value itself
      // is removed and not an element at that position.
      requestCodes.remove((Integer) arguments.getInt("request_code"));
    }

    // detachFrom is only attempted while the fragment is still in the fragment manager.
    if (isAdded()) {
      Activity activity = getActivity();
      if (activity != null) {
        detachFrom(activity);
      }
    }
  }

  private boolean isActivityAlive(Activity activity) {
    return activity != null && !activity.isDestroyed() && !activity.isFinishing();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The platform passes empty arrays when a request is interrupted; that is treated as a denial.
    if (permissions.length == 0 || grantResults.length == 0) {
      finishDenied();
      return;
    }
    final Bundle arguments = getArguments();
    final Activity activity = getActivity();
    if (!isActivityAlive(activity) || arguments == null || callback == null) {
      return;
    }
    // Results carrying another fragment's code are ignored.
    if (requestCode != arguments.getInt("request_code")) {
      return;
    }
    PermissionUtils.notifyResults(activity, permissions, grantResults);
    List<String> permissionList = PermissionUtils.toList(permissions);
    // Every permission in the answer granted moves on to the next entry.
    if (PermissionChecker.getGrantedList(permissionList, grantResults).size() == permissionList.size()) {
      requestNext();
      return;
    }
    List<String> deniedList = PermissionChecker.getDeniedList(permissionList, grantResults);
    // When shouldShowRationale reports false for the denied names, the sequence ends at once;
    // otherwise the user is offered the settings route below.
    if (!PermissionChecker.shouldShowRationale(activity, deniedList)) {
      finishDenied();
      return;
    }
    ArrayList<SinglePermission> requestPermissions = arguments.getParcelableArrayList("request_permissions");
    if (requestPermissions == null) {
      return;
    }
    if (requestPermissions.isEmpty()) {
      return;
    }
    // No default is given here because requestNext has already stored the index, and the range
    // check guards against a missing or stale value.
    int requestIndex = arguments.getInt("request_index");
    if (requestIndex < 0 || requestIndex >= requestPermissions.size()) {
      return;
    }
    SinglePermission permission = requestPermissions.get(requestIndex);
    callback.onRequest(activity, permission, new PermissionListener() {
      @Override
      public void onGranted() {
        // Opens settings for the names in this result, not for the entry's full list.
        PermissionFragment.this.startActivityForResult(PermissionUtils.createSettingsIntent(activity, PermissionUtils.toList(permissions)), requestCode);
      }

      @Override
      public void onDenied() {
        PermissionFragment.this.finishDenied();
      }
    });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    final Activity activity = getActivity();
    final Bundle arguments = getArguments();
    if (!isActivityAlive(activity) || arguments == null) {
      return;
    }
    if (requestCode != arguments.getInt("request_code")) {
      return;
    }
    ArrayList<SinglePermission> permissions = arguments.getParcelableArrayList("request_permissions");
    if (permissions == null || permissions.isEmpty()) {
      return;
    }
    int requestIndex = arguments.getInt("request_index");
    if (requestIndex < 0 || requestIndex >= permissions.size()) {
      return;
    }
    SinglePermission permission = permissions.get(requestIndex);
    List<String> permissionList = PermissionUtils.toList(permission.permissions);
    // This fragment is passed as the Runnable whose run re-checks the current entry after
    // returning from settings.
    PermissionUtils.dispatchResult(permissionList, this);
  }

  @Override
  public void run() {
    if (!isAdded()) {
      return;
    }
    final Activity activity = getActivity();
    final Bundle arguments = getArguments();
    if (activity == null || arguments == null) {
      return;
    }
    ArrayList<SinglePermission> permissions = arguments.getParcelableArrayList("request_permissions");
    if (permissions == null || permissions.isEmpty()) {
      return;
    }
    int requestIndex = arguments.getInt("request_index");
    if (requestIndex < 0 || requestIndex >= permissions.size()) {
      return;
    }
    SinglePermission permission = permissions.get(requestIndex);
    List<String> permissionList = PermissionUtils.toList(permission.permissions);
    if (PermissionChecker.getGrantedList(activity, permissionList).size() == permissionList.size()) {
      requestNext();
    } else {
      finishDenied();
    }
  }
}
