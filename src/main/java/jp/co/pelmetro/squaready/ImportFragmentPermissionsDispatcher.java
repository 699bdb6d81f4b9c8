/*
 * Runs ImportFragment's camera and album actions only once their Android permissions are held. If
 * any are missing, it requests them and finishes the action in onRequestPermissionsResult. Request
 * codes 0 and 1 tell the two flows apart in that callback. The camera flow needs the camera plus
 * both storage permissions, and the album flow needs only the two storage permissions.
 */
package jp.co.pelmetro.squaready;

import permissions.dispatcher.PermissionUtils;

final class ImportFragmentPermissionsDispatcher {

    private static final String[] PERMISSION_LAUNCHCAMERA = new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA};

    private static final int REQUEST_LAUNCHCAMERA = 0;

    private static final String[] PERMISSION_OPENALBUM = new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    private static final int REQUEST_OPENALBUM = 1;

    private ImportFragmentPermissionsDispatcher() {
    }

    static void launchCameraWithPermissionCheck(ImportFragment target) {
        // If every listed permission is already held, the action runs at once; otherwise the
        // fragment asks for them and waits for the result callback.
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_LAUNCHCAMERA)) {
            target.launchCamera();
        } else {
            target.requestPermissions(PERMISSION_LAUNCHCAMERA, REQUEST_LAUNCHCAMERA);
        }
    }

    static void openAlbumWithPermissionCheck(ImportFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_OPENALBUM)) {
            target.openAlbum();
        } else {
            target.requestPermissions(PERMISSION_OPENALBUM, REQUEST_OPENALBUM);
        }
    }

    static void onRequestPermissionsResult(ImportFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LAUNCHCAMERA:
                // Runs the action only when every requested permission was granted. A denial, or
                // an unknown request code, does nothing.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchCamera();
                }
                break;
            case REQUEST_OPENALBUM:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openAlbum();
                }
                break;
            default:
                break;
        }
    }
}
