/*
 * Shows the splash layout, makes sure the app's working and photo folders exist, then opens
 * MainActivity. If another app started it with EXTRA_STREAM, the parsed Uri is passed on as
 * "squaready.STREAM" after a storage and camera permission check in
 * SplashActivityPermissionsDispatcher; otherwise MainActivity starts after 1500 ms. Setup runs in
 * a Runnable posted to a main-thread handler, and onDestroy clears that handler. launchShare
 * finishes the splash right after starting MainActivity.
 */
package jp.co.pelmetro.squaready;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SplashActivity extends AppCompatActivity implements MyInterfaceCallback {

    private static final String TAG = "SplashActivity";
    private MySoundManager mMySoundManager;
    public MySoundManager getMySoundManager(){
        return mMySoundManager;
    }

    private final SplashActivity self = this;
    /**
     * Request code for the MainActivity start; onActivityResult finishes the splash when it sees
     * it.
     */
    private static final int ACTION_MAIN = 999;

    private Handler mHandler = new Handler();

    /**
     * Set only when the launch intent carries a non-empty stream; launchShare clears it after
     * copying it into the MainActivity intent.
     */
    private Uri mShareImagePath = null;

    /**
     * Used for the ordinary launch path, posted with a 1500 ms delay.
     */
    private Runnable mKickTask = new Runnable() {
        @Override
        public void run() {
            launchShare();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        // 他アプリから起動されたか
        Bundle extras = getIntent().getExtras();
        // Extras are null on a plain launcher start, which leaves mShareImagePath null.
        if (extras != null) {
            Object stream = extras.get(Intent.EXTRA_STREAM);
            // toString lets any stream object be parsed; an empty string is skipped, which keeps
            // the ordinary launch path.
            if (stream != null && !TextUtils.isEmpty(stream.toString())) {
                mShareImagePath = Uri.parse(stream.toString());
                LogUtil.d(TAG, "暗黙的intentから起動: " + mShareImagePath.getPath());
            }
        }



        // Posting defers the folder setup until onCreate has returned, still on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //アプリフォルダ作成
                File workingDir = ((AppController)getApplication()).getWorkingDir();
                if (!workingDir.exists()) {
                    workingDir.mkdirs();
                }

                // The "/../" step puts this marker in workingDir's parent; for a working dir a/b
                // it is a/.nomedia. Each marker is written only if missing, and an IOException is
                // printed and the setup goes on.
                File nomedia = new File(workingDir, "/../.nomedia");

                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                        FileWriter filewriter = new FileWriter(nomedia);
                        filewriter.write(".nomedia");
                        filewriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                File nomedia2 = new File(workingDir, "/.nomedia");

                if (!nomedia2.exists()) {
                    try {
                        nomedia2.createNewFile();
                        FileWriter filewriter = new FileWriter(nomedia2);
                        filewriter.write(".nomedia");
                        filewriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                //写真保存フォルダ作成
                File imageDir = ((AppController) getApplication()).getPhotoSaveDir();
                // The photo folder is created without a .nomedia marker.
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }

                Configuration configuration = getResources().getConfiguration();
                LogUtil.d(TAG, "screenWidthDp="+configuration.screenWidthDp);
                LogUtil.d(TAG, "smallestScreenWidthDp="+configuration.smallestScreenWidthDp);
                LogUtil.d(TAG, "screenHeightDp="+configuration.screenHeightDp);


                if (mMySoundManager != null)mMySoundManager.load();

                // 暗黙的intentに反応して開始
                if (mShareImagePath != null && ! TextUtils.isEmpty(mShareImagePath.getPath())){
                    SplashActivityPermissionsDispatcher.launchShareWithPermissionCheck(SplashActivity.this);
                }
                else {
                    mHandler.postDelayed(mKickTask, 1500);
                }
            }
        });
    }





    void launchShare(){
        LogUtil.d(TAG, "launchShare()");

        Intent intent = new Intent(this, MainActivity.class);

        if (mShareImagePath!=null) {
            AppController.getInstance().sendAnalytics("select_content", TAG, "Send");
            intent.putExtra("squaready.STREAM", mShareImagePath);
        }
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and activities
        // above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Whatever result comes back, the finish below has already ended the splash.
        startActivityForResult(intent, ACTION_MAIN);
        // Cleared so a later call does not resend the same image.
        mShareImagePath = null;

        // ここまで終わったよとアプリ側に返す
        setResult(RESULT_OK);

        finish();

    }

    @Override
    protected void onStart(){
        super.onStart();
        LogUtil.d(TAG, "onStart()");

        AppController.getInstance().sendAnalytics("select_content", TAG, "start");
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        LogUtil.d(TAG, "onRestart()");
        AppController.getInstance().sendAnalytics("select_content", TAG, "restart");
    }

    public void onStop()
    {
        LogUtil.d(TAG, "onStop()");

        super.onStop();
    }

    @Override
    public void onResume(){
        super.onResume();
        LogUtil.d(TAG, "onResume()");
    }

    @Override
    public void onDestroy(){
        LogUtil.d(TAG, "onDestroy()");

        // A pending setup or MainActivity start must not run once the splash is gone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;

        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult(requestCode="+requestCode+ ", resultCode="+resultCode+")");
        super.onActivityResult(requestCode, resultCode, data);

        // Only ACTION_MAIN is handled; other request codes are ignored.
        switch (requestCode) {
            case ACTION_MAIN:
                finish();
                break;

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }


        return super.onOptionsItemSelected(item);
    }


    // キーボードやボタンが押された場合
    @Override
    public void MyInterfaceCallback(int action) {

        // The callback only logs; the action value is not used.
        LogUtil.d(TAG, "MyInterfaceCallback()");

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu for this activity.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The dispatcher either continues to launchShare or finishes the splash, depending on the
        // grant.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // NOTE: delegate the permission handling to generated method
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
