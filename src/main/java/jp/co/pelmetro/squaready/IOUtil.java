/*
 * Static helpers that resolve content URIs to file paths and save a picked image as a JPEG in the
 * app's working directory. They also prepare a camera capture intent with a writable output file.
 * createCameraIntent gets a fresh file from createPictureFile and
 * createFileAndParentDirectoryIfNeed, then exposes it through a FileProvider URI that camera apps
 * are granted access to. Files are named by the current time in milliseconds, so two files created
 * in the same millisecond share a name.
 */
package jp.co.pelmetro.squaready;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.core.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class IOUtil {
    private static final String TAG = IOUtil.class.getSimpleName();

    /**
     * Returns a new object on each call; every method is static, so the instance carries no state.
     */
    public static IOUtil getInstance() {
        return new IOUtil();
    }

    /**
     * Uriからファイルパスの振り分け
     */
    public static String getPath(Uri uri, Context context) {
        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        String picturePath = null;
        //getContentResolverを導入
        Cursor cursor = null;
        // Reads the MediaStore DATA column of the first row. Any exception, such as a null cursor
        // or an empty result, falls back to the URI's own path, and so does a null column value.
        try {
            ContentResolver cr = context.getContentResolver();
            cursor =cr.query(uri, filePathColumn, null, null,null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) cursor.close();
            picturePath = uri.getPath();
        }
        if (picturePath == null) {
            picturePath = uri.getPath();
            Log.v("File Path:", picturePath);
        }
        File file = new File(picturePath);
        // Creates the parent directories of the resolved path before returning it; the mkdirs
        // result is not checked.
        file.getParentFile().mkdirs();
        String filePath = file.getAbsolutePath();

        Log.d(TAG, "getPath: " + filePath);
        return filePath;
    }

    /**
     * 圧縮jpegファイルを作成してパスを取得する
     */
    public static String createImageAndGetPath(Uri uri, Activity activity) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        // Decodes the whole image into memory, then re-encodes it as JPEG at quality 70 into a
        // byte buffer.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bitmapStream);
        File workingDir = AppController.getInstance().getWorkingDir();
        File bitmapFile = new File(workingDir, String.valueOf(System.currentTimeMillis()) + ".jpeg");
        // If creating the file throws, the method returns an empty string instead of a path.
        // Errors from opening or writing the file after that still propagate as IOException.
        try {
            bitmapFile.createNewFile();
        } catch (IOException e) {
            return "";
        }
        FileOutputStream fo = new FileOutputStream(bitmapFile);
        try {
            fo.write(bitmapStream.toByteArray());
        } finally {
            fo.close();
        }
        return bitmapFile.getPath();
    }

    /**
     * 画像ファイルを作成するIntentと、画像ファイルを作成する。
     */
    public static Pair<Intent, File> createCameraIntent(Context context) {
        // カメラ撮影画像の保存先
        android.content.Intent intent = new android.content.Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // ファイル作成
        File file = createPictureFile();
        // ファイルが無ければ作成
        createFileAndParentDirectoryIfNeed(file);

        // 実ファイル→FileProviderからコンテントURI生成
        Uri uri = FileProvider.getUriForFile(context, AppController.getInstance().getPackageName() + ".provider", file);

        // 写真(フルサイズ版)の撮影後の保存先Uriを指定
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        // Grants read and write access on the content URI to each package whose activity answers
        // the capture intent, so whichever camera app runs can write the photo.
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // アプリリストを回して、パッケージ取得
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            // 撮影アプリに権限(READ, WRITE)を付与
            context.grantUriPermission(packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The File is returned along with the intent, so the caller can read the photo at that
        // path once the camera finishes.
        return Pair.create(intent, file);
    }

    /**
     * Returns true only when the file was newly created. It returns false when the file already
     * exists, when the directory cannot be made, or when an IOException occurs.
     */
    private static boolean createFileAndParentDirectoryIfNeed(File file) {
        File dir = file.getParentFile();
        try {
            if (!dir.exists()) {
                // ディレクトリが存在しないので作成
                if (dir.mkdirs()) {
                    // ディレクトリ作成OK
                    if (file.createNewFile()) {
                        // ファイル作成OK
                        return true;
                    } else {
                        // ファイル作成NG
                        return false;
                    }
                } else {
                    // ディレクトリ作成NG
                    return false;
                }
            } else {
                // ディレクトリが存在する場合
                // → ファイルが無ければ作成
                return file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * カメラで使う写真を保存するためのファイルを作成する
     */
    public static File createPictureFile() {
        // Builds the path only; nothing is created on disk here.
        File workingDir = AppController.getInstance().getWorkingDir();
        return new File(workingDir, String.valueOf(System.currentTimeMillis()) + ".jpeg");
    }

}
