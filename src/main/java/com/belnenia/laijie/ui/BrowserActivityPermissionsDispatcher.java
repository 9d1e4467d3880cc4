/*
 * Guards BrowserActivity.downloadFile behind the external storage read and write permissions. If
 * both are held the download runs at once; otherwise a pending request holding the URL is stored
 * and either the activity shows its rationale or the system dialog opens with request code 1. The
 * activity must forward its permission results to onRequestPermissionsResult, which runs the
 * pending download on success or routes to the never-ask or denied handler, then clears the
 * pending request.
 */
package com.belnenia.laijie.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class BrowserActivityPermissionsDispatcher {
    private static final int REQUEST_DOWNLOADFILE = 1;
    private static final String[] PERMISSION_DOWNLOADFILE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
    /**
     * Static, so only one pending download exists at a time; a second call before the result
     * arrives replaces the first URL.
     */
    private static GrantableRequest PENDING_DOWNLOADFILE;

    private BrowserActivityPermissionsDispatcher() {
    }

    static void downloadFileWithPermissionCheck(BrowserActivity target, String downloadUrl) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOADFILE)) {
            target.downloadFile(downloadUrl);
        } else {
            PENDING_DOWNLOADFILE = new BrowserActivityDownloadFilePermissionRequest(target, downloadUrl);
            if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADFILE)) {
                // The activity decides whether to call proceed or cancel on the request shown
                // here.
                target.showRationaleForStorage(PENDING_DOWNLOADFILE);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILE, 1);
            }
        }

    }

    static void onRequestPermissionsResult(BrowserActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 1:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    if(PENDING_DOWNLOADFILE != null) {
                        PENDING_DOWNLOADFILE.grant();
                    }
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADFILE)) {
                    target.showNeverAskForStorage();
                } else {
                    target.showDeniedForStorage();
                }

                // Cleared on every result for code 1 so a later grant cannot rerun an old
                // download.
                PENDING_DOWNLOADFILE = null;
            default:
        }
    }

    private static final class BrowserActivityDownloadFilePermissionRequest implements GrantableRequest {
        /**
         * Weak, so a request outliving the activity does not keep it in memory; each method below
         * does nothing once it is gone.
         */
        private final WeakReference<BrowserActivity> weakTarget;
        private final String downloadUrl;

        private BrowserActivityDownloadFilePermissionRequest(BrowserActivity target, String downloadUrl) {
            this.weakTarget = new WeakReference(target);
            this.downloadUrl = downloadUrl;
        }

        public void proceed() {
            BrowserActivity target = (BrowserActivity)this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, BrowserActivityPermissionsDispatcher.PERMISSION_DOWNLOADFILE, 1);
            }

        }

        public void cancel() {
            BrowserActivity target = (BrowserActivity)this.weakTarget.get();
            if(target != null) {
                target.showDeniedForStorage();
            }

        }

        public void grant() {
            BrowserActivity target = (BrowserActivity)this.weakTarget.get();
            if(target != null) {
                target.downloadFile(downloadUrl);
            }

        }
    }
}
