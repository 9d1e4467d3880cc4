/*
 * Routes the update action through Android runtime permission checks for external storage read and
 * write. upAppWithPermissionCheck runs upApp at once when both permissions are held, shows the
 * rationale when the system asks for one, and otherwise requests them; onRequestPermissionsResult
 * then picks upApp, the denied handler or the never-ask handler.
 */
package com.belnenia.laijie.ui.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AppSettingFragmentPermissionsDispatcher {

  /**
   * Tags the storage request so onRequestPermissionsResult can match the answer; other codes are
   * ignored.
   */
  private static final int REQUEST_UPAPP = 0;

  private static final String[] PERMISSION_UPAPP = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private AppSettingFragmentPermissionsDispatcher() {
  }

  static void upAppWithPermissionCheck(AppSettingFragment target) {
    // Both permissions must already be held to skip the request.
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_UPAPP)) {
      target.upApp();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPAPP)) {
        target.showRationaleForStorage(new AppSettingFragmentUpAppPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_UPAPP, REQUEST_UPAPP);
      }
    }
  }

  static void onRequestPermissionsResult(AppSettingFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_UPAPP:
        // Continues only when every requested permission was granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.upApp();
        } else {
          // After a denial, a rationale flag of false means the user chose not to be asked again.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPAPP)) {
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

  private static final class AppSettingFragmentUpAppPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog does not keep the fragment alive; if the fragment
     * has been collected, proceed and cancel do nothing.
     */
    private final WeakReference<AppSettingFragment> weakTarget;

    private AppSettingFragmentUpAppPermissionRequest(AppSettingFragment target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      AppSettingFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_UPAPP, REQUEST_UPAPP);
    }

    @Override
    public void cancel() {
      AppSettingFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForStorage();
    }
  }
}
