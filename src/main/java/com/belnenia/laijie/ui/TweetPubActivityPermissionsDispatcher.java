/*
 * Routes TweetPubActivity's coarse location permission check. If the permission is already held,
 * it calls requestLocation directly. Otherwise it shows the activity's rationale first or asks the
 * system directly, and the system's answer then leads to requestLocation, showDeniedForStorage or
 * showNeverAskForStorage.
 */
package com.belnenia.laijie.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TweetPubActivityPermissionsDispatcher {

    /**
     * Request code that matches the system's callback to this permission request in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_REQUESTLOCATION = 5;

    private static final String[] PERMISSION_REQUESTLOCATION = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};

    private TweetPubActivityPermissionsDispatcher() {
    }

    static void requestLocationWithPermissionCheck(TweetPubActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATION)) {
            target.requestLocation();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATION)) {
                target.showRationaleForStorage(new TweetPubActivityRequestLocationPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION);
            }
        }
    }

    static void onRequestPermissionsResult(TweetPubActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_REQUESTLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestLocation();
                } else {
                    // After a denial, a false rationale flag means the system will not prompt
                    // again, so the settings hint is shown instead of the plain denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATION)) {
                        target.showNeverAskForStorage();
                    } else {
                        target.showDeniedForStorage();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the activity weakly so a pending rationale dialog does not keep a closed screen alive.
     * If the activity is gone, proceed and cancel do nothing.
     */
    private static final class TweetPubActivityRequestLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<TweetPubActivity> weakTarget;

        private TweetPubActivityRequestLocationPermissionRequest(TweetPubActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            TweetPubActivity target = weakTarget.get();
            if (target == null) return;
            // Asks again with the same request code, so the answer returns through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION);
        }

        @Override
        public void cancel() {
            TweetPubActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForStorage();
        }
    }
}
