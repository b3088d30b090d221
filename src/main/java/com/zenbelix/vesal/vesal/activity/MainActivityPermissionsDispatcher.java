/*
 * Runs MainActivity's storage permission flow. needsPermissionWithCheck calls needsPermission at
 * once if both read and write external storage are granted; otherwise it either hands
 * onShowRationale a request object or asks the system directly. MainActivity must forward its
 * onRequestPermissionsResult here, where request code 2 routes the answer to needsPermission,
 * permissionDenied or OnNeverAsk.
 */
package com.zenbelix.vesal.vesal.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  private static final int REQUEST_NEEDSPERMISSION = 2;

  /**
   * Both permissions are checked and requested together, so a partial grant counts as not granted.
   */
  private static final String[] PERMISSION_NEEDSPERMISSION = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private MainActivityPermissionsDispatcher() {
  }

  static void needsPermissionWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
      target.needsPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
        target.onShowRationale(new NeedsPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
        // For apps targeting below API 23 the result array is not relied on; the actual permission
        // state is checked again, and a missing grant is reported as denied.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
          target.permissionDenied();
          return;
        }
        // verifyPermissions needs every entry granted; when any is denied, a false rationale flag
        // means the user chose not to be asked again.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsPermission();
        } else {
            if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)){
            	//被拒绝但是不再提示
            	target.OnNeverAsk();
            }else{
            	target.permissionDenied();
            }
        }
        break;
      default:
        break;
    }
  }

  private static final class NeedsPermissionPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale prompt does not keep a finished activity alive; both
     * callbacks do nothing once the activity has been collected.
     */
    private final WeakReference<MainActivity> weakTarget;

    private NeedsPermissionPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.permissionDenied();
    }
  }
}
