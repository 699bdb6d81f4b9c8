/*
 * Checks the geometry and defaults the edit jobs rest on: how a tall photo fits each mode, the
 * align cycle on a tall photo, where trim cuts, and the EXIF default and location letters. JUnit
 * builds a new EditRulesTest for each test method, so each test gets a fresh EditJobsTest through
 * the field and calls its open before any other helper.
 */
package jp.co.pelmetro.squaready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the edit screen's jobs rest on, grouped; run through the app with EditJobsTest's helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditRulesTest {
    /**
     * Used only for its helpers and the activity and edit screen that its open sets.
     */
    private final EditJobsTest app = new EditJobsTest();

    @Test
    public void tallPhotoFitsByWidthInPanAndScanAndByHeightInLetterboxAndWindowBox() throws Exception {
        // 200x400 is tall with red on top; pan and scan fits it by width, 720 wide and 1440 tall,
        // centred at y -360 to 1080, so red covers square rows 0 to 360 and blue the rest.
        app.open(EditJobsTest.photo("tall", 200, 400));
        Bitmap square = app.square();
        assertEquals("rrb", "" + EditJobsTest.at(square, 10, 10) + EditJobsTest.at(square, 710, 350) + EditJobsTest.at(square, 10, 710));

        // Letterbox fits by height: 360 px wide from x 180 to 540, so x 170 and 550 are background
        // while x 190 and 530 lie on the photo.
        app.tap(R.id.imageButton_edit_letterbox);
        square = app.square();
        assertEquals("-rb-", "" + EditJobsTest.at(square, 170, 100) + EditJobsTest.at(square, 190, 10)
                + EditJobsTest.at(square, 530, 710) + EditJobsTest.at(square, 550, 360));

        app.tap(R.id.imageButton_edit_windowbox);
        square = app.square();
        // 0.860 of the square's height: 619 px tall, 50 px from the top.
        assertEquals("-r", "" + EditJobsTest.at(square, 360, 45) + EditJobsTest.at(square, 360, 56));
    }

    @Test
    public void alignCyclesLeftCentreRightOnATallPhotoAndStaysCentredInPanAndScan() throws Exception {
        app.open(EditJobsTest.photo("upright", 200, 400));
        // In pan and scan a tap on align leaves the photo centred, so row 200 stays red at both
        // edges.
        app.tap(R.id.imageButton_edit_center);
        assertEquals("rr", "" + EditJobsTest.at(app.square(), 10, 200) + EditJobsTest.at(app.square(), 710, 200));

        app.tap(R.id.imageButton_edit_letterbox);
        StringBuilder tall = new StringBuilder();
        // Five taps show the four-step cycle left, centre, right, centre, then left again; x 90
        // and 630 lie on the 360 px photo only at the left or right position.
        for (int i = 0; i < 5; i++) {
            app.tap(R.id.imageButton_edit_center);
            tall.append(EditJobsTest.at(app.square(), 90, 200)).append(EditJobsTest.at(app.square(), 630, 200)).append(' ');
        }
        assertEquals("r- -- -r -- r- ", tall.toString());
    }

    @Test
    public void trimCutsThePhotoWhereItMeetsTheSquareAndShowsOnlyWhenItOverflows() throws Exception {
        app.open(StartTest.widePhoto());
        View trim = app.edit.getView().findViewById(R.id.edit_photo_trim_button);
        // Letterboxed, the wide photo lies wholly inside the square, so the drawn frame leaves the
        // trim button invisible.
        app.tap(R.id.imageButton_edit_letterbox);
        app.showFrame();
        assertEquals(View.INVISIBLE, trim.getVisibility());

        // Dragged 300 px down, the 720x360 photo overflows the square's bottom by 120 px.
        app.touch(MotionEvent.ACTION_DOWN, 360, 584);
        app.touch(MotionEvent.ACTION_MOVE, 360, 884);
        app.touch(MotionEvent.ACTION_UP, 360, 884);
        // The photo now spans y 480 to 840, so the frame shows the button.
        app.showFrame();
        assertEquals(View.VISIBLE, trim.getVisibility());
        // The cut keeps only the part inside the square, y 480 to 720, a 3:1 strip; letterboxing
        // it gives (720 - 240) / 2 = 240 px bands.
        trim.performClick();
        app.tap(R.id.imageButton_edit_letterbox);
        // The cut is 720x240, so Letterbox leaves bands of 240 above and below.
        Bitmap square = app.square();
        // Samples sit 10 px either side of the band edges at 240 and 480.
        assertEquals("-rb-", "" + EditJobsTest.at(square, 10, 230) + EditJobsTest.at(square, 10, 250)
                + EditJobsTest.at(square, 710, 470) + EditJobsTest.at(square, 10, 490));
    }

    @Test
    public void exifSettingOffStartsAsRemoveAndNorthWestLocationsKeepTheirLetters() throws Exception {
        // Written straight to the settings preferences before launch, so the app starts with the
        // EXIF set to removed.
        RuntimeEnvironment.getApplication().getSharedPreferences(MySharedPreferencesManager.SETTING_PREF_NAME,
                Context.MODE_PRIVATE).edit().putBoolean("default_exif_key", false).commit();
        Uri uri = EditJobsTest.photo("north", 400, 200);
        ExifInterface exif = new ExifInterface(uri.getPath());
        // 35 + 40/60 = 35.6667 and 0 + 7/60 + 12/3600 = 0.1200; with N and W in front these are
        // the figures the dialog must show.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, "35/1,40/1,0/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, "0/1,7/1,12/1");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
        exif.saveAttributes();
        app.open(uri);

        // The first save, before any dialog choice, already lacks the GPS tags.
        assertNull(app.saveJpeg().getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        String message = shadowOf(app.metadataDialog()).getMessage().toString();
        // With no make, model or date written, the dialog shows dash placeholders for them, and it
        // ends with the add prompt since the EXIF is currently removed.
        assertTrue(message, message.startsWith("---- / ----\n--/--/-- --:--:--"));
        assertTrue(message, message.contains("N35.6667 W0.1200"));
        assertTrue(message, message.endsWith(app.activity.getString(R.string.exif_dialog_add_message)));
    }
}
