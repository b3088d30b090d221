/*
 * Decides how SplashActivity obtains its three permissions and routes each outcome back to its
 * annotated methods. needPermissonWithCheck either proceeds at once, shows the rationale or
 * requests with code 3. onRequestPermissionsResult reads the system's answer for that code.
 */
package com.zenbelix.vesal.vesal.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
    private static final int REQUEST_NEEDPERMISSON = 3;

    private static final String[] PERMISSION_NEEDPERMISSON = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};

    private SplashActivityPermissionsDispatcher() {
    }

    static void needPermissonWithCheck(SplashActivity target) {
        // Proceeds only when every one of the three permissions is already held.
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSON)) {
            target.needPermisson();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSON)) {
                target.showRationale(new NeedPermissonPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSON, REQUEST_NEEDPERMISSON);
            }
        }
    }

    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_NEEDPERMISSON:
            // Below target SDK 23 the grant results are not consulted; the permissions actually
            // held decide the outcome.
            if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDPERMISSON)) {
                target.onDenied();
                return;
            }
            // Requires every entry in grantResults to be granted.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                target.needPermisson();
            } else {
                // A denial with no rationale to show is treated as "never ask again".
                if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDPERMISSON)) {
                    target.neverAsk();
                } else {
                    target.onDenied();
                }
            }
            break;
        default:
            break;
        }
    }

    private static final class NeedPermissonPermissionRequest implements PermissionRequest {
        /**
         * If the activity has been garbage collected, proceed() and cancel() do nothing.
         */
        private final WeakReference<SplashActivity> weakTarget;

        private NeedPermissonPermissionRequest(SplashActivity target) {
            this.weakTarget = new WeakReference<SplashActivity>(target);
        }

        @Override
        public void proceed() {
            SplashActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDPERMISSON, REQUEST_NEEDPERMISSON);
        }

        @Override
        public void cancel() {
            SplashActivity target = weakTarget.get();
            if (target == null) return;
            target.onDenied();
        }
    }
}
