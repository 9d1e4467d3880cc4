/*
 * Gates TabBrowserFragment.downloadFile behind the storage read and write permissions.
 * downloadFileWithPermissionCheck downloads right away when both are held. Otherwise it saves a
 * pending request holding the URL, then shows a rationale or asks the system. The fragment must
 * forward onRequestPermissionsResult here: a grant runs the pending download, while a denial shows
 * the never-ask or denied message. Either way the pending request is then cleared.
 */
package com.belnenia.laijie.ui.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class TabBrowserFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_DOWNLOADFILE = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_DOWNLOADFILE = 3;

    /**
     * Static, so only one download can wait at a time, and a new check replaces the earlier one.
     */
    private static GrantableRequest PENDING_DOWNLOADFILE;

    private TabBrowserFragmentPermissionsDispatcher() {
    }

    static void downloadFileWithPermissionCheck(TabBrowserFragment target, String downloadUrl) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOWNLOADFILE)) {
            target.downloadFile(downloadUrl);
        } else {
            PENDING_DOWNLOADFILE = new TabBrowserFragmentDownloadFilePermissionRequest(target, downloadUrl);
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADFILE)) {
                target.showRationaleForStorage(PENDING_DOWNLOADFILE);
            } else {
                target.requestPermissions(PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE);
            }
        }
    }

    static void onRequestPermissionsResult(TabBrowserFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOWNLOADFILE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_DOWNLOADFILE != null) {
                        PENDING_DOWNLOADFILE.grant();
                    }
                } else {
                    // If no rationale is offered after a denial, the user has chosen not to be
                    // asked again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADFILE)) {
                        target.showNeverAskForStorage();
                    } else {
                        target.showDeniedForStorage();
                    }
                }
                PENDING_DOWNLOADFILE = null;
                break;
            default:
                break;
        }
    }

    private static final class TabBrowserFragmentDownloadFilePermissionRequest implements GrantableRequest {
        /**
         * Held weakly so a pending request does not keep the fragment alive; each callback does
         * nothing once the fragment is gone.
         */
        private final WeakReference<TabBrowserFragment> weakTarget;

        private final String downloadUrl;

        private TabBrowserFragmentDownloadFilePermissionRequest(TabBrowserFragment target, String downloadUrl) {
            this.weakTarget = new WeakReference<>(target);
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void proceed() {
            TabBrowserFragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.requestPermissions(PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE);
        }

        @Override
        public void cancel() {
            TabBrowserFragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForStorage();
        }

        @Override
        public void grant() {
            TabBrowserFragment target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.downloadFile(downloadUrl);
        }
    }
}
