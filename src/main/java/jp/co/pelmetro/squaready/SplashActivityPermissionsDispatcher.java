/*
 * Runs launchShare only when write storage, read storage and camera permissions are all held, and
 * otherwise requests them and handles the answer.
 */
package jp.co.pelmetro.squaready;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
  private static final String[] PERMISSION_LAUNCHSHARE = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
  /**
   * Request code that ties the permission result back to launchShare.
   */
  private static final int REQUEST_LAUNCHSHARE = 5;

  private SplashActivityPermissionsDispatcher() {
  }

  static void launchShareWithPermissionCheck(SplashActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHSHARE)) {
      target.launchShare();
    } else {
      // The answer comes back through SplashActivity.onRequestPermissionsResult to the method
      // below.
      ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHSHARE, REQUEST_LAUNCHSHARE);
    }
  }

  static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LAUNCHSHARE:
      // If this check fails, the splash closes without starting MainActivity.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.launchShare();
      } else {
        target.finish();
      }
      break;
      default:
      break;
    }
  }
}
