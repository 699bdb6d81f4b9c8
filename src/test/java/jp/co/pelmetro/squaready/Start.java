package jp.co.pelmetro.squaready;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: runs the app in Robolectric as a device's launcher would, or, with
 * -Dimage=PATH, as a share of that image from another app. Prints the screen shown and saves a
 * screenshot under target/; -Dtap=id,id,... taps those views first and prints what the app starts;
 * -Dapps=package,... installs apps that take a shared image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppRunner.startConfigServer();
        AppRunner.prepareDevice(true);
        // -Dapps=package,...: apps on the device that take a shared image.
        for (String app : System.getProperty("apps", "").split(",")) {
            if (!app.isEmpty()) {
                AppRunner.install(app);
            }
        }
        String image = System.getProperty("image", "");
        MainActivity activity = AppRunner.launch(image.isEmpty() ? null : Uri.fromFile(new File(image).getAbsoluteFile()));
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null || !image.isEmpty());
        AppRunner.idle();
        if (!image.isEmpty()) {
            AppRunner.editScreen(activity);
        }
        // -Dtap=id,id,...: taps these views in turn, as a user would ("back" presses Back).
        for (String name : System.getProperty("tap", "").split(",")) {
            if (name.equals("back")) {
                activity.onBackPressed();
            } else if (!name.isEmpty()) {
                activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())).performClick();
            }
            AppRunner.idle();
            System.out.println("Tapped " + name + ": " + AppRunner.topFragment(activity).getTag());
            Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("Started: " + started + " " + started.getExtras());
            }
        }
        Fragment top = AppRunner.topFragment(activity);
        System.out.println("Screen shown: " + top.getTag());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shown: " + org.robolectric.Shadows.shadowOf(dialog).getTitle());
        }
        File shot = AppRunner.screenshot(activity, new File("target/start-" + top.getTag() + ".png"));
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }
}
