/*
 * Exercises the background colour screen end to end under Robolectric with native graphics. Each
 * test shares a photo in through AppRunner, picks a layout on the edit toolbar, opens
 * ColorFragment and drives it with clicks, synthetic touches on the colour grid and drags on the
 * colour list. Results are read back from the shared preferences the screen writes, from the grid
 * and preview bitmaps, and from the edit square once the colour screen has closed. Each UI step is
 * followed by AppRunner.idle so that posted work runs before the next step or assertion.
 */
package jp.co.pelmetro.squaready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The background colour screen (ColorFragment) opened from the edit screen, and its rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorScreenTest {
    /**
     * Set by openColorScreen; every helper below reads it, so that method must run first in each
     * test.
     */
    private MainActivity activity;

    /** Shares the photo in, applies the edit toolbar's layout button and opens the colour screen. */
    private EditFragment openColorScreen(Uri photo, int layoutButton) {
        // Must come before launch so that the permissions and the media store are in place when
        // SplashActivity starts.
        AppRunner.prepareDevice(false);
        activity = AppRunner.launch(photo);
        EditFragment edit = AppRunner.editScreen(activity);
        // The letterbox or window-box button picks the layout whose background the colour screen
        // then sets.
        activity.findViewById(layoutButton).performClick();
        AppRunner.idle();
        click(R.id.imageButton_edit_color);
        // Fails early if the colour button opened something else, before the helpers look up views
        // that belong to ColorFragment.
        assertEquals("ColorFragment", AppRunner.topFragment(activity).getTag());
        return edit;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppRunner.idle();
    }

    /**
     * Down time and event time are both now, so each call is a separate one-event gesture; recycle
     * returns the event to MotionEvent's pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger down and up on the grid cell at column col of row (each row's cells are equal). */
    private void tapCell(int row, int col) {
        View grid = activity.findViewById(R.id.color_grid_imageView);
        // Row 0 holds seven greys, and each row r below it holds 8 - r cells, down to a single
        // cell in row 7; each row is an eighth of the height. For row 2, col 0 on a 700 px grid
        // there are 6 cells, so x = 700 * 0.5 / 6 ≈ 58.
        int cells = row == 0 ? 7 : 8 - row;
        float x = grid.getWidth() * (col + 0.5f) / cells;
        float y = grid.getHeight() * (row + 0.5f) / 8;
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // A down and an up at the same point make a tap rather than a drag.
        touch(grid, MotionEvent.ACTION_UP, x, y);
        AppRunner.idle();
    }

    /** Drags a finger down the colour list by rows rows (negative: up). */
    private void dragList(float rows) {
        ListView list = activity.findViewById(R.id.color_table_listView);
        // The drag covers rows times the height of the first visible child and is centred on the
        // list's middle: dragList(2) with 100 px rows runs from y0 - 100 to y0 + 100.
        float x = list.getWidth() / 2f, y0 = list.getHeight() / 2f, dy = rows * list.getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0 - dy / 2, 0));
        // Ten moves, 50 ms apart, carry the finger forward in steps of dy / 10; the up lands on
        // the end point 100 ms later.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y0 - dy / 2 + dy * i / 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y0 + dy / 2, 0));
        AppRunner.idle();
    }

    private MySharedPreferencesManager prefs() {
        return activity.getMySharedPreferencesManager();
    }

    private int storedColor() {
        // Rebuilds the colour from the three stored channels; Color.rgb always sets the alpha to
        // FF, so it compares directly with opaque colours.
        return Color.rgb(prefs().getInt("bg_color_red_key"), prefs().getInt("bg_color_green_key"), prefs().getInt("bg_color_blue_key"));
    }

    /** The grid's bottom row: the single cell of the base colour from the list. */
    private int gridBaseColor() {
        ImageView grid = activity.findViewById(R.id.color_grid_imageView);
        Bitmap bitmap = ((BitmapDrawable) grid.getDrawable()).getBitmap();
        // Samples the middle of the bottom row, 3 px above the bitmap's lower edge.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() - 3);
    }

    /** The edit screen's square as the device shows it once the colour screen has closed. */
    private Bitmap editSquare(EditFragment edit) throws Exception {
        // Fails if back did not return to the edit screen.
        assertEquals("EditFragment", AppRunner.topFragment(activity).getTag());
        // The surface redraws through the compositor (its holder gives Robolectric no canvas).
        AppRunner.screenshot(activity, new File("target/color-screen.png"));
        // The screenshot overwrites the same PNG on every call; the return value is the square
        // bitmap the surface holds.
        return edit.getPhotoSurfaceView().getCanvasSquareBitmap();
    }

    @Test
    public void offColourFillsTheLetterboxMarginsAfterBack() throws Exception {
        EditFragment edit = openColorScreen(StartTest.widePhoto(), R.id.imageButton_edit_letterbox);
        tapCell(1, 0); // "1": a seventh of the base colour FF0066 over black
        assertEquals("1", prefs().getString("bg_color_number_key"));
        activity.onBackPressed();
        AppRunner.idle();

        Bitmap square = editSquare(edit);
        int w = square.getWidth();
        // The top and bottom margins, 5 px in, carry the off colour: a seventh of FF0066 gives 255
        // / 7 ≈ 36 and 102 / 7 ≈ 15.
        assertEquals(Color.rgb(36, 0, 15), square.getPixel(w / 2, 5));
        assertEquals(Color.rgb(36, 0, 15), square.getPixel(w / 2, w - 5));
        // The middle row belongs to the photo, not to the margin.
        assertEquals(Color.RED, square.getPixel(10, w / 2));
    }

    @Test
    public void tapOnThePhotoClosesAndHandsTheColourToTheWindowBox() throws Exception {
        EditFragment edit = openColorScreen(StartTest.widePhoto(), R.id.imageButton_edit_windowbox);
        tapCell(0, 0); // G1, black
        View photo = activity.findViewById(R.id.color_photo_image);
        // Tapping the photo preview closes the screen, in place of the back used in the other
        // tests.
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_UP, 100, 100);
        AppRunner.idle();

        Bitmap square = editSquare(edit);
        assertEquals(Color.BLACK, square.getPixel(5, 5));
        View colorButton = edit.getView().findViewById(R.id.imageButton_edit_color_bg);
        assertEquals(Color.BLACK, ((ColorDrawable) colorButton.getBackground()).getColor());
        // The activity's reference to the colour screen is cleared once the screen closes.
        assertNull(activity.getColorFragment());
    }

    @Test
    public void modeButtonsStoreTheModeAndTheActiveOneStepsTheSharedStrength() throws Exception {
        openColorScreen(StartTest.widePhoto(), R.id.imageButton_edit_letterbox);
        // Each step gives the button to click, then the mode and the strength stored afterwards.
        // Clicking the active mode's button steps the strength 1, 2, 3 and back to 1; clicking
        // another mode's button switches the mode and keeps the strength (2 carries into normal, 3
        // into soft).
        int[][] steps = {
            {R.id.color_hard_button, 2, 1}, {R.id.color_hard_button, 2, 2}, {R.id.color_hard_button, 2, 3},
            {R.id.color_hard_button, 2, 1}, {R.id.color_hard_button, 2, 2}, {R.id.color_normal_button, 3, 2},
            {R.id.color_normal_button, 3, 3}, {R.id.color_soft_button, 4, 3}, {R.id.color_soft_button, 4, 1},
            {R.id.color_off_button, 1, 1},
        };
        for (int[] step : steps) {
            click(step[0]);
            assertEquals(step[1], prefs().getInt("bg_color_mode_key"));
            assertEquals(step[2], prefs().getInt("bg_color_hard_key"));
        }
    }

    @Test
    public void reopeningShowsTheStoredColourModeAndStrength() throws Exception {
        openColorScreen(StartTest.widePhoto(), R.id.imageButton_edit_letterbox);
        tapCell(0, 6);
        dragList(2); // the list shows item 58 at the top: the base is item 2, FF0033
        // The first click makes hard the active mode and the second raises its strength to 2,
        // which the reopened screen shows as icon_color_down2.
        click(R.id.color_hard_button);
        click(R.id.color_hard_button);
        // The single cell in row 7 is the base colour, so tapping it stores the list item the drag
        // chose as the index.
        tapCell(7, 0);
        assertEquals(2, prefs().getInt("bg_color_index_key"));
        activity.onBackPressed();
        AppRunner.idle();

        click(R.id.imageButton_edit_color);
        assertSame(activity.getDrawable(R.drawable.icon_color_down2).getConstantState(),
                ((ImageView) activity.findViewById(R.id.color_hard_button)).getDrawable().getConstantState());
        // The reopened grid's base cell matches the stored choice without any drag.
        assertEquals(0xFFFF0033, gridBaseColor());
        tapCell(7, 0);
        assertEquals(0xFFFF0033, storedColor());
        assertEquals(2, prefs().getInt("bg_color_hard_key"));
    }

    @Test
    public void theEndlessListScrollsBothWaysAndTheRowFourBelowTheTopIsTheBase() throws Exception {
        openColorScreen(StartTest.widePhoto(), R.id.imageButton_edit_letterbox);
        ListView list = activity.findViewById(R.id.color_table_listView);
        // The list opens at position 60 rather than 0, which leaves room to scroll both ways.
        assertEquals(60, list.getFirstVisiblePosition());
        // A negative count drags up, bringing later positions into view.
        dragList(-3);
        assertTrue(list.getFirstVisiblePosition() > 60);
        // The fifth visible child, index 4, is the one that sets the grid's base.
        assertEquals(rowColor(list, 4), gridBaseColor());
        dragList(6); // past item 0 of the table into its end
        assertTrue(list.getFirstVisiblePosition() < 60);
        assertEquals(rowColor(list, 4), gridBaseColor());
        tapCell(7, 0);
        assertEquals(rowColor(list, 4), storedColor());
    }

    private static int rowColor(ListView list, int row) {
        // Indexes the list's visible children, not adapter positions.
        return ((ColorDrawable) list.getChildAt(row).findViewById(R.id.color_list_title_text).getBackground()).getColor();
    }

    @Test
    public void blendModesRunTheFilterChainOnTheEnlargedCentredPhoto() throws Exception {
        // The banded photo makes the enlargement measurable, because the point where the green
        // band ends shows the scale.
        EditFragment edit = openColorScreen(bandedPhoto(), R.id.imageButton_edit_letterbox);
        click(R.id.color_hard_button);
        click(R.id.color_soft_button);
        click(R.id.color_normal_button);
        assertEquals(3, prefs().getInt("bg_color_mode_key"));
        // Strength 1 enlarges the cover-cropped photo by 1.1385 around its centre: its green top
        // band (72 px of 720) ends near y 32 in the preview's background and the edit square.
        Bitmap preview = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.color_photo_image)).getDrawable()).getBitmap();
        // Strength 1 leaves the band at y 10 and gone by y 50, with its end near y 32 in between.
        assertEquals(Color.GREEN, preview.getPixel(preview.getWidth() / 2, 10));
        assertEquals(Color.RED, preview.getPixel(preview.getWidth() / 2, 50));
        activity.onBackPressed();
        AppRunner.idle();
        Bitmap square = editSquare(edit);
        assertEquals(Color.GREEN, square.getPixel(square.getWidth() / 2, 10));
        assertEquals(Color.RED, square.getPixel(square.getWidth() / 2, 50));

        click(R.id.imageButton_edit_color);
        // Normal is already active, so two more clicks step the strength from 1 to 3.
        click(R.id.color_normal_button);
        click(R.id.color_normal_button);
        activity.onBackPressed();
        AppRunner.idle();
        square = editSquare(edit); // strength 3 enlarges by 1.3455: the band is gone
        assertEquals(Color.RED, square.getPixel(square.getWidth() / 2, 10));
    }

    @Test
    public void theGridMapsATouchToItsCellAndAnEdgeToNone() throws Exception {
        openColorScreen(StartTest.widePhoto(), R.id.imageButton_edit_letterbox);
        // The base is item 4 of the list, FF0066; greys run G1 (black) to G7 (white).
        Object[][] cells = {
            {0, 0, "G1", Color.BLACK}, {0, 3, "G4", Color.rgb(128, 128, 128)}, {0, 6, "G7", Color.WHITE},
            {1, 6, "7", Color.rgb(255, 219, 233)}, {2, 0, "8", Color.rgb(73, 0, 29)},
            {4, 3, "22", Color.rgb(255, 109, 168)}, {7, 0, "28", 0xFFFF0066},
        };
        // Each entry gives the grid row, the column, the expected number string and the expected
        // colour. Numbers run on across rows: row 1 holds 1 to 7 and row 2 starts at 8, so row 4,
        // col 3 is 22 and the single base cell in row 7 is 28.
        for (Object[] cell : cells) {
            tapCell((Integer) cell[0], (Integer) cell[1]);
            assertEquals(cell[2], prefs().getString("bg_color_number_key"));
            assertEquals(cell[3], storedColor());
        }
        View grid = activity.findViewById(R.id.color_grid_imageView);
        // A touch on the boundary between two cells hits none, so the stored number stays 28 from
        // the last tap.
        int edge = Math.round(grid.getWidth() / 7f); // between G1 and G2
        touch(grid, MotionEvent.ACTION_DOWN, edge, 10);
        touch(grid, MotionEvent.ACTION_UP, edge, 10);
        assertEquals("28", prefs().getString("bg_color_number_key"));
    }

    /** A 400x200 photo: red with a green band along the top, 20 px high. */
    private static Uri bandedPhoto() throws Exception {
        // The band covers a tenth of the height, the same share as the 72 px of 720 in the later
        // comment.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // The clip limits the second drawColor to the top 20 rows.
        canvas.clipRect(0, 0, 400, 20);
        canvas.drawColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "banded.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri into the app's cache, shared in as the image.
        return Uri.fromFile(file);
    }
}
