/*
 * Gates the city picker's location lookup behind the coarse-location permission.
 * requestLocationWithPermissionCheck does one of three things: it calls requestLocation at once,
 * hands the activity a rationale request, or asks the system. onRequestPermissionsResult routes
 * the system's answer to requestLocation or to the denied and never-ask callbacks. The activity
 * must forward its permission results here, with request code 0, for that second half to run.
 */
package com.belnenia.citypicker;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CityPickerActivityPermissionsDispatcher {
  private static final int REQUEST_REQUESTLOCATION = 0;

  private static final String[] PERMISSION_REQUESTLOCATION = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};

  private CityPickerActivityPermissionsDispatcher() {
  }

  /**
   * If the permission is already granted there is no prompt. Otherwise the rationale callback
   * receives a request object whose proceed asks the system again and whose cancel reports a
   * denial.
   */
  static void requestLocationWithPermissionCheck(CityPickerActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATION)) {
      target.requestLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATION)) {
        target.showRationaleForLocation(new CityPickerActivityRequestLocationPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION);
      }
    }
  }

  static void onRequestPermissionsResult(CityPickerActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTLOCATION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.requestLocation();
        } else {
          // After a denial, a false rationale flag means the system will no longer prompt, so the
          // never-ask callback is used instead of the plain denied one.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATION)) {
            target.showNeverAskForLocation();
          } else {
            target.showDeniedForLocation();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class CityPickerActivityRequestLocationPermissionRequest implements PermissionRequest {
    /**
     * The activity is held weakly so a pending rationale dialog does not keep it alive; once it
     * has been collected, proceed and cancel do nothing.
     */
    private final WeakReference<CityPickerActivity> weakTarget;

    private CityPickerActivityRequestLocationPermissionRequest(CityPickerActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override public void proceed() {
      CityPickerActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION);
    }

    @Override public void cancel() {
      CityPickerActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForLocation();
    }
  }
}
