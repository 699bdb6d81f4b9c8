/*
 * Runs the export panel end to end: gallery saves in each size and format, sharing to named apps,
 * mail or a chooser, and the hand-off to an external image editor and back. start launches the app
 * on a photo and drains the activities already started, so each test sees only the intents its own
 * taps start. A fake media store from AppRunner records inserted rows in media, which the checks
 * read for file paths, MIME types and shared stream copies. The helpers assert which fragment is
 * on top at each step, so a wrong turn fails at that step rather than at the end.
 */
package jp.co.pelmetro.squaready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.ImageButton;

import com.adobe.creativesdk.aviary.AdobeImageIntent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Gallery save, share to other apps and the external editor hand-off, run through the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

    /**
     * Rows inserted during the test; replaced by a fresh store in each start.
     */
    private AppRunner.DeviceMediaStore media;

    private MainActivity start(Uri photo) throws Exception {
        AppRunner.prepareDevice(false);
        media = AppRunner.mediaStore();
        MainActivity activity = AppRunner.launch(photo);
        AppRunner.idle();
        AppRunner.editScreen(activity);
        // getNextStartedActivityForResult removes each intent it returns, so the empty loop
        // empties the queue until it returns null.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drops what the start itself asked for
        }
        return activity;
    }

    /** Opens the export panel from the header, then taps the button. */
    private static void export(MainActivity activity, int button) {
        // Asserts the export fragment is on top before clicking, so a button missing from that
        // panel fails here.
        activity.findViewById(R.id.imageButton_export).performClick();
        AppRunner.idle();
        assertEquals("ExportFragment", AppRunner.topFragment(activity).getTag());
        activity.findViewById(button).performClick();
        AppRunner.idle();
    }

    private static File saveToGallery(MainActivity activity, int button) {
        export(activity, R.id.imageButton_export_gallery);
        assertEquals("GallerySaveFragment", AppRunner.topFragment(activity).getTag());
        activity.findViewById(button).performClick();
        AppRunner.idle();
        assertEquals("EditFragment", AppRunner.topFragment(activity).getTag());
        // listFiles gives null when the save path is not a directory, as in the failed-save case,
        // and an empty array when nothing was saved; both give null. Callers saving again first
        // delete the previous file, so files[0] is the new one.
        File[] files = AppController.getInstance().getPhotoSaveDir().listFiles();
        return files == null || files.length == 0 ? null : files[0];
    }

    /** The file holds a square image of that type and size. */
    static void assertImage(File file, String type, int size) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded: type, width and height are filled in without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        assertEquals(type, options.outMimeType);
        assertEquals(size, options.outWidth);
        assertEquals(size, options.outHeight);
    }

    @Test
    public void galleryJpegSaveKeepsExifAddsToMediaStorePlaysTheSoundAndShowsSavedDialog() throws Exception {
        MainActivity activity = start(EditJobsTest.photoWithExif());
        activity.getMySharedPreferencesManager().setBoolean("default_sound_key", true);

        File saved = saveToGallery(activity, R.id.export_gallery_button_jpeg2048);

        assertTrue(saved.getName(), saved.getName().matches("\\d{14}\\.jpeg"));
        assertImage(saved, "image/jpeg", 2048);
        // With no dialog choice made, the source make tag reaches the 2048 px file.
        assertEquals("Maker", new ExifInterface(saved.getPath()).getAttribute(ExifInterface.TAG_MAKE));
        // The first media row points at the saved file and carries its MIME type.
        assertEquals(saved.getPath(), media.rows.get(0).getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", media.rows.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(shadowOf(activity.getMySoundManager().getSoundPool()).wasResourcePlayed(R.raw.save_complete));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.export_gallery_save_complated_title), shadowOf(dialog).getTitle());

        File dir = AppController.getInstance().getPhotoSaveDir();
        // Deleting the folder and putting a plain file at its path leaves a save dir that can't be
        // created; the second save must then add no media row.
        assertTrue(saved.delete() && dir.delete() && dir.createNewFile()); // a folder that can't be made
        saveToGallery(activity, R.id.export_gallery_button_jpeg720);
        assertEquals("a failed save adds nothing", 1, media.rows.size());
    }

    @Test
    public void gallerySaveWithInstagramOnSharesTheSavedPhotoToInstagram() throws Exception {
        AppRunner.install("com.instagram.android");
        MainActivity activity = start(StartTest.widePhoto());
        activity.getMySharedPreferencesManager().setBoolean("save_instagram_key", true);
        activity.getMySharedPreferencesManager().setString("phrase_instagram_key", "Hello");

        File saved = saveToGallery(activity, R.id.export_gallery_button_jpeg720);

        assertImage(saved, "image/jpeg", 720);
        Intent share = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.instagram.android", share.getPackage());
        assertEquals("image/*", share.getType());
        assertEquals("Hello #squaready", share.getStringExtra(Intent.EXTRA_TEXT));
        assertStreamIsMediaCopy(share, 720);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // After Instagram returns OK, the gallery copy is still there.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        AppRunner.idle();
        assertTrue(saved.exists());
    }

    @Test
    public void eachGalleryButtonSavesItsSizeAndFormat() throws Exception {
        MainActivity activity = start(StartTest.widePhoto());
        // Buttons pair with sizes by index; the first four save JPEG, the last two PNG.
        int[] buttons = {R.id.export_gallery_button_jpeg720, R.id.export_gallery_button_jpeg1024, R.id.export_gallery_button_jpeg2048,
                R.id.export_gallery_button_jpeg2448, R.id.export_gallery_button_png720, R.id.export_gallery_button_png1024};
        int[] sizes = {720, 1024, 2048, 2448, 720, 1024};

        for (int i = 0; i < 6; i++) {
            File saved = saveToGallery(activity, buttons[i]);
            String type = i < 4 ? "image/jpeg" : "image/png";
            assertImage(saved, type, sizes[i]);
            assertTrue(saved.getName().endsWith(i < 4 ? ".jpeg" : ".png"));
            assertEquals(type, media.rows.get(i).getAsString(MediaStore.Images.Media.MIME_TYPE));
            // The 720 px PNG, index 4, is also checked pixel by pixel against exact colours
            // instead of at's tolerances.
            if (i == 4) {
                Bitmap square = BitmapFactory.decodeByteArray(Files.readAllBytes(saved.toPath()), 0, (int) saved.length());
                assertEquals(Color.RED, square.getPixel(10, 360));
                assertEquals(Color.BLUE, square.getPixel(710, 360));
            }
            // Deleting each file keeps files[0] in saveToGallery the latest save; media rows stay,
            // so row i belongs to save i.
            assertTrue(saved.delete());
        }
    }

    @Test
    public void gallerySaveWithInstagramOnButNotInstalledEndsWithTheSavedDialog() throws Exception {
        MainActivity activity = start(StartTest.widePhoto());
        activity.getMySharedPreferencesManager().setBoolean("save_instagram_key", true);

        // Not installed: the save still succeeds, no share intent starts and the ordinary saved
        // dialog appears.
        assertNotNull(saveToGallery(activity, R.id.export_gallery_button_jpeg720));
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.export_gallery_save_complated_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void gallerySaveCancelSavesNothingAndClosesThePanel() throws Exception {
        MainActivity activity = start(StartTest.widePhoto());

        // Cancel returns to the edit screen with no file saved and no media row added.
        assertNull(saveToGallery(activity, R.id.export_gallery_button_cancel));
        assertTrue(media.rows.isEmpty());
    }

    /** The stream is the media store's copy of a square JPEG of that size. */
    private void assertStreamIsMediaCopy(Intent share, int size) throws Exception {
        // The stream is a media-store URI; the fake store's copy of row n sits in the cache dir as
        // media plus n, which is decoded to check type and size.
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("media", stream.getAuthority());
        assertImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "media" + ContentUris.parseId(stream)), "image/jpeg", size);
    }

    /** The file the share button saved to the working dir. */
    private static File workFile() {
        // Only 14-digit .jpeg names count; the result is null unless exactly one such file is
        // present, so a leftover from an earlier share also fails the checks.
        File[] files = AppController.getInstance().getWorkingDir().listFiles((dir, name) -> name.matches("\\d{14}\\.jpeg"));
        return files.length == 1 ? files[0] : null;
    }

    /** Taps the share button and returns the intent it starts; the work file is there. */
    private static Intent share(MainActivity activity, int button) {
        // The work file must exist while the other app has it; peek leaves the intent in place for
        // returnFrom to answer.
        export(activity, button);
        assertNotNull(workFile());
        return shadowOf(activity).peekNextStartedActivityForResult().intent;
    }

    /** The other app returns; the work file is gone and the panel closed. */
    private static void returnFrom(MainActivity activity, Intent intent) {
        // Answers the started intent with OK; the app must then delete the work file and close the
        // export panel.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        AppRunner.idle();
        assertNull(workFile());
        assertEquals("EditFragment", AppRunner.topFragment(activity).getTag());
    }

    @Test
    public void instagramTwitterAndFacebookGetTheSquareWithTheirTexts() throws Exception {
        String[] apps = {"com.instagram.android", "com.twitter.android", "com.facebook.katana"};
        for (String app : apps) {
            AppRunner.install(app);
        }
        MainActivity activity = start(StartTest.widePhoto());
        MySharedPreferencesManager pref = activity.getMySharedPreferencesManager();
        // Output size 300 makes every shared stream 300 px; Twitter's hashtag is off, so its text
        // is the phrase alone, and Facebook gets no text extra at all.
        pref.setString("phrase_instagram_key", "Hello");
        pref.setString("phrase_twitter_key", "Tweet");
        pref.setBoolean("hashtag_twitter_key", false);
        pref.setString("output_size_key", "300");
        int[] buttons = {R.id.imageButton_export_instagram, R.id.imageButton_export_twitter, R.id.imageButton_export_facebook};
        String[] texts = {"Hello #squaready", "Tweet", null};

        // Each round ends back on the edit screen, which returnFrom checks, so the next export
        // opens a fresh panel.
        for (int i = 0; i < 3; i++) {
            Intent intent = share(activity, buttons[i]);
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertEquals(apps[i], intent.getPackage());
            assertEquals("image/jpeg", intent.getType());
            assertEquals(texts[i], intent.getStringExtra(Intent.EXTRA_TEXT));
            assertStreamIsMediaCopy(intent, 300);
            returnFrom(activity, intent);
        }
    }

    @Test
    public void shareToAnAppThatIsNotInstalledOpensItsStorePage() throws Exception {
        MainActivity activity = start(StartTest.widePhoto());
        int[] buttons = {R.id.imageButton_export_instagram, R.id.imageButton_export_twitter, R.id.imageButton_export_facebook};
        String[] apps = {"com.instagram.android", "com.twitter.android", "com.facebook.katana"};

        for (int i = 0; i < 3; i++) {
            Intent intent = share(activity, buttons[i]);
            // With none of the apps installed, each button opens that package's market details
            // page instead, after still writing the work file.
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse("market://details?id=" + apps[i]), intent.getData());
            returnFrom(activity, intent);
        }
    }

    @Test
    public void mailSendsTheSquareWithSubjectAndBody() throws Exception {
        MainActivity activity = start(StartTest.widePhoto());
        activity.getMySharedPreferencesManager().setString("title_mail_key", "Subject");
        activity.getMySharedPreferencesManager().setString("phrase_mail_key", "Body");

        Intent intent = share(activity, R.id.imageButton_export_mail);

        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // Mail uses the rfc822 type with subject and body from settings and attaches the stream.
        assertEquals("message/rfc822", intent.getType());
        assertEquals("Subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(intent.getParcelableExtra(Intent.EXTRA_STREAM));
        returnFrom(activity, intent);
    }

    @Test
    public void openInOffersEveryOtherAppThatTakesAnImage() throws Exception {
        AppRunner.install("com.twitter.android");
        AppRunner.install("com.example.album");
        MainActivity activity = start(StartTest.widePhoto());

        // One installed app becomes the chooser's own send intent, aimed at its component, and the
        // rest go in as initial intents; here the album app is first and Twitter the only extra.
        Intent chooser = share(activity, R.id.imageButton_export_openin);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, first.getAction());
        assertEquals("image/jpeg", first.getType());
        assertNotNull(first.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(new ComponentName("com.example.album", "com.example.album.ShareActivity"), first.getComponent());
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        assertEquals("com.twitter.android", ((Intent) others[0]).getPackage());
        returnFrom(activity, chooser);
    }

    /** Taps "edit with" and returns the confirm panel once both thumbnails have arrived. */
    private static void openEditorConfirm(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.imageButton_edit_with).performClick();
        AppRunner.idle();
        assertEquals("AviaryConfirmFragment", AppRunner.topFragment(activity).getTag());
        ImageButton processed = activity.findViewById(R.id.edit_aviary_confirm_button_processed);
        ImageButton original = activity.findViewById(R.id.edit_aviary_confirm_button_original);
        // The thumbnails arrive after the panel opens, so idleUntil waits for both drawables
        // before their heights, 240 for the processed and 120 for the original, are read.
        assertTrue(AppRunner.idleUntil(() -> processed.getDrawable() != null && original.getDrawable() != null));
        assertEquals(240, processed.getDrawable().getIntrinsicHeight());
        assertEquals(120, original.getDrawable().getIntrinsicHeight());
    }

    /** Chooses one image in the confirm panel; returns the editor intent that it starts. */
    private static Intent chooseForEditor(MainActivity activity, int button, Uri expected) {
        // Clicking an image closes the confirm panel and starts the editor with that image's URI
        // as data.
        activity.findViewById(button).performClick();
        AppRunner.idle();
        assertEquals("EditFragment", AppRunner.topFragment(activity).getTag());
        Intent editor = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(AdobeImageIntent.ACTION_EDIT, editor.getAction());
        assertEquals(expected, editor.getData());
        return editor;
    }

    /** The editor saves its output to the media store and returns it as it would. */
    private Intent editorResult(boolean changed) throws Exception {
        // A 300 px green PNG, so an accepted edit shows up as green at the centre of the square.
        Bitmap green = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        // The row's DATA column holds the file path, which the app reads back through the output
        // URI.
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        Uri output = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The output goes both as data and as the output-URI extra, together with the changed
        // flag.
        return new Intent().setData(output).putExtra(AdobeImageIntent.EXTRA_OUTPUT_URI, output)
                .putExtra(AdobeImageIntent.EXTRA_OUT_BITMAP_CHANGED, changed);
    }

    @Test
    public void editorChangeOfTheProcessedImageBecomesTheNewOriginal() throws Exception {
        MainActivity activity = start(StartTest.widePhoto());
        // The original file is taken before editing, to check afterwards that it was deleted.
        File original = new File(activity.getOriginalFilePath().getPath());
        openEditorConfirm(activity);
        Uri processed = activity.getProcessedFilePath();
        // Opening the confirm panel writes the processed square to the working dir.
        assertEquals(AppController.getInstance().getWorkingDir(), new File(processed.getPath()).getParentFile());
        assertTrue(new File(processed.getPath()).exists());

        Intent editor = chooseForEditor(activity, R.id.edit_aviary_confirm_button_processed, processed);
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, editorResult(true));
        AppRunner.idle();

        // A changed edit deletes the old original, makes the edited file the new original, clears
        // the processed path and shows the edited image.
        assertFalse(original.exists());
        File edited = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.png");
        assertEquals(Uri.fromFile(edited), activity.getOriginalFilePath());
        assertNull(activity.getProcessedFilePath());
        Bitmap square = AppRunner.editScreen(activity).getPhotoSurfaceView().getCanvasSquareBitmap();
        assertEquals(Color.GREEN, square.getPixel(square.getWidth() / 2, square.getHeight() / 2));
    }

    @Test
    public void editorOutputAsAFileUriBecomesTheNewOriginal() throws Exception {
        MainActivity activity = start(StartTest.widePhoto());
        openEditorConfirm(activity);
        Intent editor = chooseForEditor(activity, R.id.edit_aviary_confirm_button_original, activity.getOriginalFilePath());
        // Here the output-URI extra is a file URI in place of the media URI, and it becomes the
        // original as it stands.
        Uri edited = Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "edited.png"));
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK,
                editorResult(true).putExtra(AdobeImageIntent.EXTRA_OUTPUT_URI, edited));
        AppRunner.idle();

        assertEquals(edited, activity.getOriginalFilePath());
        Bitmap square = AppRunner.editScreen(activity).getPhotoSurfaceView().getCanvasSquareBitmap();
        assertEquals(Color.GREEN, square.getPixel(square.getWidth() / 2, square.getHeight() / 2));
    }

    @Test
    public void editorWithoutChangeDeletesTheProcessedImageAndKeepsTheOriginal() throws Exception {
        MainActivity activity = start(StartTest.widePhoto());
        Uri original = activity.getOriginalFilePath();
        openEditorConfirm(activity);
        File processed = new File(activity.getProcessedFilePath().getPath());

        Intent editor = chooseForEditor(activity, R.id.edit_aviary_confirm_button_original, original);
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, editorResult(false));
        AppRunner.idle();

        // Unchanged: the processed file is deleted and forgotten, while the original stays on disk
        // and is still shown.
        assertFalse(processed.exists());
        assertNull(activity.getProcessedFilePath());
        assertEquals(original, activity.getOriginalFilePath());
        assertTrue(new File(original.getPath()).exists());
        StartTest.assertEditShowsWidePhoto(activity);
    }

    @Test
    public void editorConfirmCancelDeletesTheProcessedImageAndCloses() throws Exception {
        MainActivity activity = start(StartTest.widePhoto());
        openEditorConfirm(activity);
        File processed = new File(activity.getProcessedFilePath().getPath());

        // Cancel deletes the processed file, returns to the edit screen and starts no editor.
        activity.findViewById(R.id.edit_aviary_confirm_button_cancel).performClick();
        AppRunner.idle();

        assertFalse(processed.exists());
        assertNull(activity.getProcessedFilePath());
        assertEquals("EditFragment", AppRunner.topFragment(activity).getTag());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
