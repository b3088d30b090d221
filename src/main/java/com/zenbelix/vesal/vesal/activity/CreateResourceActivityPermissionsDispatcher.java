/*
 * Decides how CreateResourceActivity gets the CAMERA permission and which of its callbacks runs
 * afterwards. needsPermissionWithCheck calls needsPermission at once if the permission is already
 * held, offers a rationale through a PermissionRequest, or asks the system. The activity must
 * forward the system's answer to onRequestPermissionsResult, which matches request code 0 and
 * calls needsPermission, neverAskAgain or showRecordDenied. The pending request holds only a weak
 * reference to the activity.
 */
package com.zenbelix.vesal.vesal.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Routes the camera permission for CreateResourceActivity. The requests and
 * onRequestPermissionsResult share the code REQUEST_NEEDSPERMISSION.
 */
final class CreateResourceActivityPermissionsDispatcher {
    /**
     * Any other code passed to onRequestPermissionsResult falls through to default and does
     * nothing.
     */
    private static final int REQUEST_NEEDSPERMISSION = 0;
    
    private static final String[] PERMISSION_NEEDSPERMISSION = {"android.permission.CAMERA"};

    private CreateResourceActivityPermissionsDispatcher() {
    }

    static void needsPermissionWithCheck(CreateResourceActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
            target.needsPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
            // The activity shows its rationale, then calls proceed or cancel on the request it is
            // given.
            target.onShowRationale(new NeedsPermissionPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
        }
    }

    static void onRequestPermissionsResult(CreateResourceActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDSPERMISSION:
                // For apps targeting below API 23, the grant array is not relied on; the
                // permission's current state decides.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
                    target.showRecordDenied();
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermission();
                    break;
                }
                // A denial with no rationale to show is treated as the user having chosen not to
                // be asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                    target.neverAskAgain();
                    break;
                }
                target.showRecordDenied();
                break;
            default:
                break;
        }
    }

    /**
     * The weak reference keeps a pending rationale from holding the activity alive; once the
     * activity has been collected, proceed and cancel do nothing.
     */
    private static final class NeedsPermissionPermissionRequest implements PermissionRequest {
        private final WeakReference<CreateResourceActivity> weakTarget;

        private NeedsPermissionPermissionRequest(CreateResourceActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            CreateResourceActivity target = this.weakTarget.get();
            if (target != null) {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
            }
        }

        @Override
        public void cancel() {
            CreateResourceActivity target = this.weakTarget.get();
            if (target != null) {
                target.showRecordDenied();
            }
        }
    }
}
