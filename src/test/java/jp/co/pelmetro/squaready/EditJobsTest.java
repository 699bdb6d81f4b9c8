/*
 * Drives the edit screen of the running app under Robolectric with native graphics, and checks the
 * composed square by sampling pixels of a two-colour test photo. open launches the app on a shared
 * photo and must run before the other instance helpers, which read the activity and edit fields it
 * sets. Every action helper (tap, touch, rotateMenu, press) ends by idling the main looper, so the
 * action has taken effect before square() is read back. EditRulesTest and ExportTest reuse these
 * helpers for the same steps.
 */
package jp.co.pelmetro.squaready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The edit screen's jobs, run through the app on a shared photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditJobsTest {
    /**
     * The running activity and its edit screen, both set by open; the recreation test points them
     * at the new instances after recreate.
     */
    MainActivity activity;
    EditFragment edit;

    /** A JPEG photo, red on its first half (left if wide, top if tall) and blue on the rest. */
    static Uri photo(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        // The canvas was filled blue first, so only the red half needs a clip: 400x200 gives the
        // clip (0,0,200,200), the left half, and 200x400 also gives (0,0,200,200), the top half; a
        // square photo gets its top half red.
        canvas.clipRect(0, 0, w > h ? w / 2 : w, w > h ? h : h / 2);
        canvas.drawColor(Color.RED);
        // Written to the app's cache dir at quality 100; a repeated name overwrites the earlier
        // file, and the returned file URI's path is what photoWithExif edits in place.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Shares the photo in and waits for the edit screen; the tutorials are switched off. */
    void open(Uri photo) {
        AppRunner.prepareDevice(false);
        activity = AppRunner.launch(photo);
        // The three tutorial flags are set after launch but before editScreen waits for the
        // screen.
        for (String key : new String[] {"tutorial_edit_key", "tutorial_center_key", "tutorial_trim_key"}) {
            activity.getMySharedPreferencesManager().setBoolean(key, true);
        }
        edit = AppRunner.editScreen(activity);
        AppRunner.idle();
    }

    /**
     * Clicks the view with that id inside the edit fragment, then idles so the work the click
     * queued has run before the caller checks.
     */
    void tap(int id) {
        edit.getView().findViewById(id).performClick();
        AppRunner.idle();
    }

    /**
     * Returns the surface's composed square; checks sample it in square pixel coordinates, unlike
     * touch, which takes surface coordinates.
     */
    Bitmap square() {
        return edit.getPhotoSurfaceView().getCanvasSquareBitmap();
    }

    /** 'r' red, 'b' blue, '-' background, for the pixel at (x, y) of the square. */
    static char at(Bitmap square, int x, int y) {
        // Thresholds rather than exact colours, because the photo is a lossy JPEG and its red and
        // blue come back slightly off; anything neither clearly red nor clearly blue, such as the
        // background, reads as '-'.
        int c = square.getPixel(x, y);
        if (Color.red(c) > 200 && Color.blue(c) < 60 && Color.green(c) < 60) {
            return 'r';
        }
        return Color.blue(c) > 200 && Color.red(c) < 60 && Color.green(c) < 60 ? 'b' : '-';
    }

    /** Touch event on the surface with one point per finger, in surface coordinates. */
    void touch(int action, float... xy) {
        // xy holds x,y pairs, so n is the finger count; an odd trailing value is dropped by the
        // integer division.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Each pointer id equals its index, so the pointer index packed into a pinch action
            // names the same finger.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state, buttons, device, edge flags, source
        // and flags are zero and both precisions are 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        edit.getPhotoSurfaceView().dispatchTouchEvent(event);
        // The event came from the obtain pool, so it is returned to it once dispatched.
        event.recycle();
        AppRunner.idle();
    }

    /** Draws the surface as the compositor shows it, which places the trim button. */
    void showFrame() {
        ScalableSurfaceView surface = edit.getPhotoSurfaceView();
        // The bitmap drawn into is thrown away; only the side effect of drawing matters.
        surface.draw(new Canvas(Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    int icon(int id) {
        // The Robolectric drawable shadow records the resource id the button's drawable was made
        // from, which is how the tests tell which icon is showing.
        return shadowOf(((ImageButton) edit.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Picks an item of the rotate popup, then taps outside it as a user does to close it. */
    void rotateMenu(int item) {
        tap(R.id.imageButton_edit_rotate);
        // The popup the rotate tap just opened; performIdentifierAction runs the item as a click
        // on it would.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(item, 0);
        // Dismissed and idled, so the chosen item's change is applied before the caller samples
        // the square.
        popup.dismiss();
        AppRunner.idle();
    }

    /** The x of the first red pixel on the square's middle row. */
    static int firstRed(Bitmap square) {
        // Scans left to right on row height / 2; if that row holds no red the loop reaches the
        // width and getPixel throws.
        int x = 0;
        while (at(square, x, square.getHeight() / 2) != 'r') {
            x++;
        }
        return x;
    }

    AlertDialog metadataDialog() {
        tap(R.id.imageButton_metadata);
        // Robolectric returns the latest dialog shown, which here is the one the metadata tap
        // opened.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog dialog, int button) {
        // Clicks the dialog's positive or negative button and idles so its handler has run.
        dialog.getButton(button).performClick();
        AppRunner.idle();
    }

    /** Saves to the gallery as JPEG 720 through the export screen and reads the saved file's EXIF. */
    ExifInterface saveJpeg() throws Exception {
        // Each click is followed by an idle, so the next panel exists before its button is looked
        // up.
        tap(R.id.imageButton_export);
        activity.findViewById(R.id.imageButton_export_gallery).performClick();
        AppRunner.idle();
        activity.findViewById(R.id.export_gallery_button_jpeg720).performClick();
        AppRunner.idle();
        File dir = ((AppController) activity.getApplication()).getPhotoSaveDir();
        // Takes the first file in the save dir, so the dir must hold only this save; deleting it
        // after reading keeps that true for the next call.
        File saved = dir.listFiles()[0];
        // The EXIF is read into memory before the file is deleted.
        ExifInterface exif = new ExifInterface(saved.getPath());
        saved.delete();
        return exif;
    }

    /** A shared JPEG with camera, date and a southern, eastern location in its EXIF. */
    static Uri photoWithExif() throws Exception {
        // 400x200, so red is the left half.
        Uri uri = photo("exif", 400, 200);
        ExifInterface exif = new ExifInterface(uri.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_MODEL, "Cam");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:06 07:08:09");
        // GPS values are rationals of degrees, minutes and seconds: 33 + 52/60 + 7.76/3600 =
        // 33.8688 and 151 + 12/60 + 33.48/3600 = 151.2093, the figures the dialog test expects
        // after S and E.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "33/1,52/1,776/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "151/1,12/1,3348/100");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        // Writes the tags back into the same file the URI points at.
        exif.saveAttributes();
        return uri;
    }

    @Test
    public void oneFingerPansTwoFingersPinchAndFingerUpTakesTheUndoSnapshot() throws Exception {
        // Touches use surface coordinates; the first pan drags 200 px right, which brings red to x
        // 540 of the square while 660 stays blue.
        open(StartTest.widePhoto());
        touch(MotionEvent.ACTION_DOWN, 360, 584);
        touch(MotionEvent.ACTION_MOVE, 560, 584);
        touch(MotionEvent.ACTION_UP, 560, 584);
        assertEquals('r', at(square(), 540, 360));
        assertEquals('b', at(square(), 660, 360));
        // A second pan, 100 px left; its lift takes a second undo snapshot and puts blue at 540.
        touch(MotionEvent.ACTION_DOWN, 360, 584);
        touch(MotionEvent.ACTION_MOVE, 260, 584);
        touch(MotionEvent.ACTION_UP, 260, 584);
        assertEquals('b', at(square(), 540, 360));

        // Undo drops the last snapshot: the photo goes back to where the first pan left it.
        edit.getPhotoSurfaceView().undoCanvas();
        assertEquals('r', at(square(), 540, 360));

        // Pinch in to half around the square's centre: the photo spans x 100..820, y 180..540.
        touch(MotionEvent.ACTION_DOWN, 260, 584);
        // POINTER_DOWN with index 1 shifted into the action adds a second finger 200 px to the
        // right; the move brings the fingers to 100 px apart, halving the scale, and the
        // pointer-up and up lift them in turn.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 260, 584, 460, 584);
        touch(MotionEvent.ACTION_MOVE, 310, 584, 410, 584);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 310, 584, 410, 584);
        touch(MotionEvent.ACTION_UP, 310, 584);
        Bitmap square = square();
        // At half size the left band at x 60 is background, x 300 falls in the red half and x 540
        // in the blue, and y 100 lies above the photo.
        assertEquals("-rb", "" + at(square, 60, 360) + at(square, 300, 360) + at(square, 540, 360));
        assertEquals('-', at(square, 300, 100));
    }

    @Test
    public void panAndScanLetterboxAndTheThreeWindowBoxSizes() throws Exception {
        open(StartTest.widePhoto());
        // Letterbox fits the whole wide photo into the square, leaving background above it, so y
        // 100 reads '-' while the middle row runs red to blue.
        tap(R.id.imageButton_edit_letterbox);
        Bitmap square = square();
        assertEquals("-rb", "" + at(square, 10, 100) + at(square, 10, 360) + at(square, 710, 360));

        int[] left = new int[4];
        // Four taps go through the three window-box sizes and wrap back to the first; firstRed
        // gives the photo's left edge each time.
        for (int i = 0; i < 4; i++) {
            tap(R.id.imageButton_edit_windowbox);
            left[i] = firstRed(square());
        }
        // The photo's width is 0.860, 0.902, 0.947 of the square's, then 0.860 again.
        assertEquals(51, left[0], 2);
        // The left margin is half the unused width: (1 - 0.860) x 360 = 50.4, (1 - 0.902) x 360 =
        // 35.3, (1 - 0.947) x 360 = 19.1, each allowed 2 px either way.
        assertEquals(36, left[1], 2);
        assertEquals(20, left[2], 2);
        assertEquals(51, left[3], 2);
        // The icon is read after the wrap, so it is the one for the size the fourth tap set.
        assertEquals(R.drawable.icon_windowbox_3_1, icon(R.id.imageButton_edit_windowbox));

        // Pan and scan fills the square again: red reaches both left corners and blue the top
        // right.
        tap(R.id.imageButton_edit_pan_and_scan);
        square = square();
        assertEquals("rrb", "" + at(square, 10, 10) + at(square, 10, 710) + at(square, 710, 10));
    }

    @Test
    public void alignButtonMovesALetterboxedWidePhotoTopCentreBottom() throws Exception {
        open(StartTest.widePhoto());
        tap(R.id.imageButton_edit_letterbox);
        StringBuilder wide = new StringBuilder();
        // Each tap moves the letterboxed photo one step through top, centre, bottom, centre; rows
        // 90 and 630 lie on the photo only when it sits at the top or bottom, so the four samples
        // read r-, --, -r, --.
        for (int i = 0; i < 4; i++) {
            tap(R.id.imageButton_edit_center);
            wide.append(at(square(), 10, 90)).append(at(square(), 10, 630)).append(' ');
        }
        assertEquals("r- -- -r -- ", wide.toString());
    }

    @Test
    public void rotatePopupMirrorsAndRotatesAndTheRotateIconFollows() throws Exception {
        open(StartTest.widePhoto());
        // Mirror swaps left and right, putting blue on the left edge and red on the right.
        rotateMenu(R.id.menu_mirror);
        assertEquals("br", "" + at(square(), 10, 360) + at(square(), 710, 360));
        assertEquals(R.drawable.icon_mirror_1, icon(R.id.imageButton_edit_rotate));

        // A quarter turn anticlockwise: the left part (blue since the mirror) goes to the bottom.
        rotateMenu(R.id.menu_rotate);
        assertEquals("rb", "" + at(square(), 360, 10) + at(square(), 360, 710));
        // The rotate button's icon follows the last item chosen.
        assertEquals(R.drawable.icon_rotate_1, icon(R.id.imageButton_edit_rotate));
    }

    @Test
    public void trimButtonCutsTheOverflowAndLongPressUndoesTheTrim() throws Exception {
        open(StartTest.widePhoto());
        // The trim button's visibility is set only when a frame is drawn, so showFrame runs before
        // it is read; in pan and scan the wide photo overflows the square's sides.
        View trim = edit.getView().findViewById(R.id.edit_photo_trim_button);
        showFrame();
        assertEquals(View.VISIBLE, trim.getVisibility());

        trim.performClick();
        AppRunner.idle();
        // The trimmed photo is the square itself, so Letterbox leaves no band.
        tap(R.id.imageButton_edit_letterbox);
        assertEquals("rb", "" + at(square(), 10, 10) + at(square(), 710, 710));

        // A long press restores the untrimmed photo while Letterbox stays on, so its top band
        // comes back: (10,10) is background and (10,360) red again.
        trim.performLongClick();
        AppRunner.idle();
        assertEquals("-r", "" + at(square(), 10, 10) + at(square(), 10, 360));
    }

    @Test
    public void exifDialogKeepsOrRemovesTheSourceExifInTheSavedJpeg() throws Exception {
        open(photoWithExif());
        // The message opens with make / model and the date with slashes, holds the location as
        // signed decimals and, while the EXIF is kept, ends with the delete prompt.
        AlertDialog dialog = metadataDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message, message.startsWith("Maker / Cam\n2024/05/06 07:08:09"));
        assertTrue(message, message.contains("S33.8688 E151.2093"));
        assertTrue(message, message.endsWith(activity.getString(R.string.exif_dialog_delete_message)));

        // Negative removes the EXIF, so the next save carries no make tag.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(saveJpeg().getAttribute(ExifInterface.TAG_MAKE));

        // With the EXIF removed the dialog offers to add it back; positive restores it, so make
        // and latitude letter reach the saved file.
        dialog = metadataDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().endsWith(activity.getString(R.string.exif_dialog_add_message)));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        ExifInterface saved = saveJpeg();
        assertEquals("Maker", saved.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("S", saved.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF));
    }

    @Test
    public void exifDialogForAPhotoWithoutExifIsANotice() throws Exception {
        open(StartTest.widePhoto());
        AlertDialog dialog = metadataDialog();
        // A photo with no EXIF gets only a notice, with no negative button shown.
        assertEquals(activity.getString(R.string.exif_dialog_delete_nothing_message), shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
    }

    @Test
    public void backAsksBeforeLeavingTheEdit() throws Exception {
        // Negative on the leave prompt stays on the edit screen with the photo intact; positive
        // leaves it, here for the FAQ fragment.
        open(StartTest.widePhoto());
        activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("EditFragment", AppRunner.topFragment(activity).getTag());
        assertEquals('r', at(square(), 10, 360));

        activity.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("FaqFragment", AppRunner.topFragment(activity).getTag());
    }

    @Test
    public void recreationKeepsThePhotoAndTheExifChoice() throws Exception {
        open(photoWithExif());
        // The EXIF is set to removed first, so the check after recreation can tell the choice
        // survived.
        press(metadataDialog(), DialogInterface.BUTTON_NEGATIVE);

        Activity[] created = new Activity[1];
        Application app = activity.getApplication();
        // recreate builds a new activity instance; the creation callback captures it so the test
        // can switch to it.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) { created[0] = a; }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) { }
        });
        edit.getView().findViewById(R.id.imageButton_edit_letterbox).performClick(); // its effect is still queued
        activity.recreate();
        AppRunner.idle();
        // From here the fields point at the new activity and edit screen.
        activity = (MainActivity) created[0];
        edit = AppRunner.editScreen(activity);

        // Red left and blue right on the middle row show the photo came back; a dialog ending with
        // the add prompt shows the removal choice survived.
        assertEquals("rb", "" + at(square(), 10, 360) + at(square(), 710, 360));
        String message = shadowOf(metadataDialog()).getMessage().toString();
        assertTrue(message, message.endsWith(activity.getString(R.string.exif_dialog_add_message)));
    }
}
