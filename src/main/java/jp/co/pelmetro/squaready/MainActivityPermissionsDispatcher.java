/*
 * Gates MainActivity's share, import and export actions behind a runtime permission check. Each
 * launch...WithPermissionCheck call runs its action at once when every listed permission is held,
 * or else asks for them under a request code that belongs to that action. In that case the action
 * runs only when MainActivity passes the request result on to onRequestPermissionsResult, which
 * maps the code back to the action. All three actions ask for the same three permissions: external
 * storage write, external storage read and camera.
 */
package jp.co.pelmetro.squaready;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * Distinct codes let onRequestPermissionsResult tell which action was waiting for the result.
     */
    private static final int REQUEST_LAUNCHEXPORT = 2;
    private static final int REQUEST_LAUNCHIMPORT = 3;
    private static final int REQUEST_LAUNCHSHARE = 4;
    /**
     * Each action keeps its own array so the same list is used for both the check and the request;
     * the three lists are currently identical.
     */
    private static final String[] PERMISSION_LAUNCHEXPORT = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    private static final String[] PERMISSION_LAUNCHIMPORT = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};
    private static final String[] PERMISSION_LAUNCHSHARE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    /**
     * No instances; every member is static.
     */
    private MainActivityPermissionsDispatcher() {
    }

    /**
     * Runs launchShare at once when PermissionUtils.hasSelfPermissions passes for the share permissions. Otherwise
     * it asks for them, and the action waits for the result.
     */
    static void launchShareWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHSHARE)) {
            target.launchShare();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHSHARE, REQUEST_LAUNCHSHARE);
        }
    }

    /**
     * Same pattern as launchShareWithPermissionCheck, with request code 3 routing the later result
     * to launchImport.
     */
    static void launchImportWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHIMPORT)) {
            target.launchImport();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHIMPORT, REQUEST_LAUNCHIMPORT);
        }
    }

    /**
     * Same pattern, with request code 2 routing the later result to launchExport.
     */
    static void launchExportWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHEXPORT)) {
            target.launchExport();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHEXPORT, REQUEST_LAUNCHEXPORT);
        }
    }

    /**
     * Unknown request codes are ignored. An action never runs when PermissionUtils.verifyPermissions rejects the
     * results, so a denial drops the action.
     */
    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LAUNCHEXPORT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchExport();
                }
                break;
            case REQUEST_LAUNCHIMPORT:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchImport();
                }
                break;
            case REQUEST_LAUNCHSHARE:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchShare();
                }
                break;
            default:
                break;
        }
    }
}
