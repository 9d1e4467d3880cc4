/*
 * Gates MainActivity.upApp behind the read and write storage permissions. upAppWithPermissionCheck
 * calls upApp at once when both are held; otherwise it shows the activity's rationale or requests
 * them under code 2. onRequestPermissionsResult sends the answer to upApp on a grant, and on a
 * denial to either the never-ask handler or the denied handler.
 */
package com.belnenia.laijie.ui;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
  /**
   * The same code is used for the request and for the match in onRequestPermissionsResult, so both
   * must stay equal.
   */
  private static final int REQUEST_UPAPP = 2;

  private static final String[] PERMISSION_UPAPP = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

  private MainActivityPermissionsDispatcher() {
  }

  static void upAppWithPermissionCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_UPAPP)) {
      target.upApp();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_UPAPP)) {
        target.showRationaleForStorage(new MainActivityUpAppPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_UPAPP, REQUEST_UPAPP);
      }
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_UPAPP:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.upApp();
        } else {
          // No rationale after a denial means the user chose "don't ask again", so the never-ask
          // handler runs.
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

  /**
   * Holds the activity through a weak reference so a pending rationale dialog does not keep it
   * alive. proceed and cancel do nothing once it has been collected.
   */
  private static final class MainActivityUpAppPermissionRequest implements PermissionRequest {
    private final WeakReference<MainActivity> weakTarget;

    private MainActivityUpAppPermissionRequest(MainActivity target) {
      this.weakTarget = new WeakReference<MainActivity>(target);
    }

    @Override
    public void proceed() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_UPAPP, REQUEST_UPAPP);
    }

    @Override
    public void cancel() {
      MainActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForStorage();
    }
  }
}
