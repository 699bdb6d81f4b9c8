package jp.co.pelmetro.squaready;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * The import panel that the header's import button opens: a camera button and an album button,
 * each behind ImportFragmentPermissionsDispatcher's permission check. The taken or picked image is
 * copied into the working dir and opened in EditFragment, as MainActivity.launchShare does with a
 * shared image. Its close button and background are handled by MainActivity.clickImportButton.
 */
public class ImportFragment extends Fragment {
    public static final String TAG = "ImportFragment";

    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_ALBUM = 1;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String STATE_CAMERA_FILE = "camera_file";

    /**
     * The working-dir file that the camera app writes the photo to; kept across recreation, since
     * the camera app may stay in front long enough for this fragment to be recreated.
     */
    private File mCameraFile;

    public ImportFragment() {
        // Required empty public constructor
    }

    public static ImportFragment newInstance(String param1, String param2) {
        ImportFragment fragment = new ImportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAMERA_FILE) != null) {
            mCameraFile = new File(savedInstanceState.getString(STATE_CAMERA_FILE));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, mCameraFile.getPath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // サウンド再生
        ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_RESET_OPEN);

        return inflater.inflate(R.layout.fragment_import, container, false);
    }

    /**
     * MainActivity hands over every import panel click but the close button and the background.
     */
    public void clickImportButton(View v) {
        LogUtil.d(TAG, "clickImportButton()");

        ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
        switch (v.getId()) {
            case R.id.imageButton_import_camera:
                ImportFragmentPermissionsDispatcher.launchCameraWithPermissionCheck(this);
                break;
            case R.id.imageButton_import_album:
                ImportFragmentPermissionsDispatcher.openAlbumWithPermissionCheck(this);
                break;
            default:
                break;
        }
    }

    void launchCamera() {
        Pair<Intent, File> camera = IOUtil.createCameraIntent(getActivity());
        mCameraFile = camera.second;
        startActivityForResult(camera.first, REQUEST_CAMERA);
    }

    void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ImportFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Copies the taken or picked image into the working dir as "<millis>_<name>", records it as
     * the latest file and opens it in EditFragment, which also closes this panel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult()");

        if (resultCode != Activity.RESULT_OK || (requestCode == REQUEST_ALBUM && (data == null || data.getData() == null))) {
            return;
        }
        File imageFile = (requestCode == REQUEST_CAMERA) ? mCameraFile : new File(IOUtil.getPath(data.getData(), getActivity()));
        File workFile = new File(AppController.getInstance().getWorkingDir(), System.currentTimeMillis() + "_" + imageFile.getName());
        try {
            FileUtils.copyFile(imageFile, workFile);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }

        Uri fileUri = Uri.fromFile(workFile);
        MainActivity activity = (MainActivity) getActivity();
        activity.saveLatestFile(fileUri);
        activity.goEditFragment(fileUri);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
