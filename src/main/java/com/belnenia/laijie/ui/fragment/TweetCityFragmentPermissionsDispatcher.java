/*
 * Routes the coarse-location permission check for TweetCityFragment. When the permission is
 * already held it calls requestLocation directly; otherwise it shows the fragment's rationale or
 * asks the system. The fragment's permission-result callback feeds back into
 * onRequestPermissionsResult here, which picks requestLocation, the denied handler or the
 * never-ask handler.
 */
package com.belnenia.laijie.ui.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class TweetCityFragmentPermissionsDispatcher {
  /**
   * Ties the system's permission result back to this check; results carrying any other code are
   * ignored.
   */
  private static final int REQUEST_REQUESTLOCATION = 4;

  private static final String[] PERMISSION_REQUESTLOCATION = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};

  private TweetCityFragmentPermissionsDispatcher() {
  }

  static void requestLocationWithPermissionCheck(TweetCityFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTLOCATION)) {
      target.requestLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATION)) {
        target.showRationaleForStorage(new TweetCityFragmentRequestLocationPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION);
      }
    }
  }

  static void onRequestPermissionsResult(TweetCityFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTLOCATION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.requestLocation();
      } else {
        // After a refusal, a rationale that would no longer be shown means the user chose not to
        // be asked again, so the never-ask handler runs instead of the denied one.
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

  private static final class TweetCityFragmentRequestLocationPermissionRequest implements PermissionRequest {
    /**
     * A weak reference, so a pending rationale request does not keep the fragment alive; proceed
     * and cancel do nothing once it has been collected.
     */
    private final WeakReference<TweetCityFragment> weakTarget;

    private TweetCityFragmentRequestLocationPermissionRequest(TweetCityFragment target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      TweetCityFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION);
    }

    @Override
    public void cancel() {
      TweetCityFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForStorage();
    }
  }
}
