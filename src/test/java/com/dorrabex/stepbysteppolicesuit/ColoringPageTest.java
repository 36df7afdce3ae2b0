/*
 * Robolectric tests that drive ColoringPage through its real views and check the resulting pixels,
 * history and dialogs. Before each test a picture and its overlay are written under
 * AppUtils.storageDir, and open() launches the activity on them. Helpers synthesize taps, drags
 * and pinches on ivColoring, toolbar clicks and palette taps, then poll the static
 * ColoringPage.coloringBitmap until the expected colour appears. Tests read shared static state:
 * PaintHistory.actions, ColoringPage.selectedColor and the AppUtils tour flag.
 */
package com.dorrabex.stepbysteppolicesuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import helpers.AppUtils;
import helpers.PaintHistory;

/**
 * ColoringPage on a 200x200 test picture: a black frame, a line splitting it into left and right,
 * and one splitting the right half into top and bottom. On the 320x342 canvas it is scaled by 1.6
 * and moved 11 px down, so view (80, 171) is in the left region, (240, 91) top right, (240, 251)
 * bottom right and (160, 171) on the outline.
 */
@RunWith(RobolectricTestRunner.class)
public class ColoringPageTest {
    /**
     * Worked example: view (80, 171) maps back to picture (80 / 1.6, (171 - 11) / 1.6) = (50,
     * 100), halfway between the frame and the middle line.
     */
    static final int LEFT_X = 80, LEFT_Y = 171, TOP_X = 240, TOP_Y = 91, BOTTOM_X = 240, BOTTOM_Y = 251;
    /**
     * Assigned by open(); each test calls open() before touching it.
     */
    ColoringPage page;

    @Before
    public void writePicture() throws Exception {
        // The constructor assigns AppUtils' static prefs and storageDir, so it must run before
        // setTourShown and before write builds its paths.
        new AppUtils(RuntimeEnvironment.getApplication());
        // With the tour marked seen, the page opens straight onto the colour bar; the tour test
        // clears this flag itself.
        AppUtils.setTourShown(true);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        // A 12 px stroke is centred on each edge, so only 6 px of the frame falls inside the 200
        // px bitmap, about 9.6 px on the canvas.
        black.setStrokeWidth(12);
        black.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, 200, 200, black);
        canvas.drawLine(100, 0, 100, 200, black);
        canvas.drawLine(100, 100, 200, 100, black);
        // An empty dir puts the picture at Coloring/Army/07.webp.
        write(picture, "");
        // The overlay holds only the frame on a transparent background, which the overlay pixel
        // check in the first test reads back.
        Bitmap overlay = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(overlay).drawRect(0, 0, 200, 200, black);
        write(overlay, "overlay/");
    }

    static void write(Bitmap bitmap, String dir) throws Exception {
        // Both bitmaps share the name 07.webp, the overlay one folder deeper, and their bytes are
        // PNG.
        File file = new File(AppUtils.storageDir, "Coloring/Army/" + dir + "07.webp");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColoringPage.class).putExtra("p2", "07.png");
        // setup() takes the activity through create, start and resume before idle() drains posted
        // work.
        page = Robolectric.buildActivity(ColoringPage.class, intent).setup().get();
        idle();
    }

    static void idle() {
        // Runs every task already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms is about 5 s; the sleep gives work on other threads real time, and
        // each idle delivers what they post back.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        // The final assert makes a timeout fail the test instead of passing silently.
        assertTrue(condition.getAsBoolean());
    }

    static int pixel(int x, int y) {
        // Pixels are read in view coordinates, which matches the saved image's 320x342 size
        // checked in the save test.
        return ColoringPage.coloringBitmap.getPixel(x, y);
    }

    void touch(int action, float x, float y) {
        // Down time and meta state are 0; the event goes straight to ivColoring, skipping the
        // parent's hit test.
        page.ivColoring.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Taps the view and waits until the point shows the colour. */
    void fill(int x, int y, int color) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        waitFor(() -> pixel(x, y) == color);
    }

    /** Toolbar clicks within 500 ms of each other are dropped, so let time pass first. */
    void click(View view) {
        // 600 ms of clock is past the 500 ms window, so the click is not dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        idle();
    }

    int swatch(int position) {
        // Taps the swatch through the palette's view holder and returns the colour the page then
        // reports as selected; position 0 opens the picker instead.
        page.rcSelectColor.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img1).performClick();
        return ColoringPage.selectedColor;
    }

    @Test
    public void tapsFillOnlyTheirOwnRegionsAndOutlineTapsFillNothing() throws Exception {
        open();
        assertEquals(View.VISIBLE, page.llSelectColor.getVisibility());
        int red = swatch(1);
        fill(LEFT_X, LEFT_Y, red);
        int green = swatch(5);
        fill(TOP_X, TOP_Y, green);
        StartApp.screenshot(page, "ColoringPage-two-fills");
        // (20, 300) maps to picture (12.5, 180.6), far from the tap, so the fill spread over the
        // whole left region.
        assertEquals(red, pixel(20, 300));
        assertEquals(green, pixel(300, 30));
        assertEquals(Color.WHITE, pixel(BOTTOM_X, BOTTOM_Y));
        assertEquals(Color.BLACK, pixel(160, 171));
        // (5, 5) lies in the 11 px band above the picture, which stays transparent.
        assertEquals(0, pixel(5, 5));
        // Overlay (160, 14) maps to picture y of about 1.9, inside the top frame edge.
        assertEquals(Color.BLACK, ((BitmapDrawable) page.ivOverlay.getDrawable()).getBitmap().getPixel(160, 14));
        // A tap on the outline, one on the empty band above the picture, and a finger lifted past
        // the page's right edge fill nothing.
        fill(160, 171, Color.BLACK);
        // An expected colour of 0 means the band stays transparent.
        fill(5, 5, 0);
        // The finger goes down at (300, 171) and is lifted at x 400, 80 px past the 320 px wide
        // view.
        touch(MotionEvent.ACTION_DOWN, 300, LEFT_Y);
        touch(MotionEvent.ACTION_MOVE, LEFT_X + 320, LEFT_Y);
        touch(MotionEvent.ACTION_UP, LEFT_X + 320, LEFT_Y);
        idle();
        // Only the two palette fills were recorded; the outline tap, band tap and drag added
        // nothing.
        assertEquals(2, PaintHistory.actions.size());
        assertEquals(red, pixel(LEFT_X, LEFT_Y + 1));
        assertEquals(Color.BLACK, pixel(160, 171));
        assertEquals(Color.WHITE, pixel(BOTTOM_X, BOTTOM_Y));
    }

    @Test
    public void undoAndRedoRepaintTheLastFill() throws Exception {
        open();
        int red = swatch(1);
        fill(LEFT_X, LEFT_Y, red);
        int green = swatch(5);
        // A second fill on the same spot gives two history entries to step back through.
        fill(LEFT_X, LEFT_Y, green);
        // The palette colour the region had comes back; the picture's white comes back as
        // near-white (pure white is what the fill treats as "no colour").
        click(page.ivUndo);
        waitFor(() -> pixel(LEFT_X, LEFT_Y) == red);
        click(page.ivUndo);
        waitFor(() -> pixel(LEFT_X, LEFT_Y) == Color.rgb(255, 255, 254));
        // The third undo finds the history empty, so only a toast results.
        click(page.ivUndo);
        assertEquals("No more item for undo", ShadowToast.getTextOfLatestToast());
        click(page.ivRedo);
        waitFor(() -> pixel(LEFT_X, LEFT_Y) == red);
        click(page.ivRedo);
        waitFor(() -> pixel(LEFT_X, LEFT_Y) == green);
        click(page.ivRedo);
        assertEquals("No more item for redo", ShadowToast.getTextOfLatestToast());
        // The top region was never touched, so it keeps the picture's pure white.
        assertEquals(Color.WHITE, pixel(TOP_X, TOP_Y));
    }

    @Test
    public void saveWritesAJpegAndOpensThePreview() throws Exception {
        // A throwaway activity stands as the category screen so the test can check that saving
        // finishes it too.
        CategoryPage.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives getExternalMediaDirs an entry for the save to write under.
        ShadowEnvironment.addExternalDir("media");
        open();
        int red = swatch(1);
        fill(LEFT_X, LEFT_Y, red);
        click(page.ivSave);
        // Saving ends asynchronously with the page finishing, so it is polled.
        waitFor(() -> page.isFinishing());
        assertTrue(CategoryPage.currentActivity.isFinishing());
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewPage.class.getName(), preview.getComponent().getClassName());
        // The preview receives the saved file's path in the p1 extra.
        File saved = new File(preview.getStringExtra("p1"));
        File dir = new File(page.getExternalMediaDirs()[0], page.getString(R.string.app_name) + "/Coloring");
        assertEquals(dir, saved.getParentFile());
        assertTrue(saved.getName().endsWith(".jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(320, jpeg.getWidth());
        assertEquals(342, jpeg.getHeight());
        // JPEG is lossy, so the green channel is compared within 8 rather than exactly.
        assertTrue(Math.abs(Color.green(jpeg.getPixel(LEFT_X, LEFT_Y)) - Color.green(red)) < 8);
        // The unfilled top region stays close to white after compression.
        assertTrue(Color.green(jpeg.getPixel(TOP_X, TOP_Y)) > 240);
    }

    @Test
    public void saveAndResetWithNoFillSaySoAndBackLeaves() throws Exception {
        open();
        click(page.ivSave);
        // With no fills, save and reset only toast and no dialog opens.
        assertEquals("Please fill color to save", ShadowToast.getTextOfLatestToast());
        click(page.ivClear);
        assertEquals("No more reset item", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(page.isFinishing());
        // With nothing to lose, the back arrow finishes the page without asking.
        click(page.ivPrev);
        assertTrue(page.isFinishing());
    }

    @Test
    public void resetAndBackWithFillsAskFirst() throws Exception {
        open();
        int red = swatch(1);
        fill(LEFT_X, LEFT_Y, red);
        click(page.ivClear);
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the reset dialog clears both the picture and the fill history.
        reset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.WHITE, pixel(LEFT_X, LEFT_Y));
        assertEquals(0, PaintHistory.actions.size());
        fill(LEFT_X, LEFT_Y, red);
        // The first Back closes the colour bar.
        page.onBackPressed();
        assertEquals(View.GONE, page.llSelectColor.getVisibility());
        page.onBackPressed();
        AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing());
        // The negative button dismisses the leave dialog and keeps the page open.
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(page.isFinishing());
        page.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void firstOpenShowsTheTourThenTheColourBar() throws Exception {
        // Clearing the flag makes this open count as the first one.
        AppUtils.setTourShown(false);
        open();
        assertEquals(View.GONE, page.llSelectColor.getVisibility());
        // Advancing the clock 200 ms lets the delayed tour popup appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.ivClose).performClick();
        idle();
        ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
        for (String tip : new String[]{"undo", "choose fill color", "redo"}) {
            assertTrue(page.tutorialView.isShowing());
            // The newest decor child is the tip bubble, and its last child holds the tip text.
            ViewGroup bubble = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
            String text = ((TextView) bubble.getChildAt(bubble.getChildCount() - 1)).getText().toString();
            assertTrue(text, text.contains(tip));
            // Clicking the bubble moves to the next tip; the tips come in the order undo, choose
            // fill color, redo.
            bubble.performClick();
            idle();
        }
        assertTrue(AppUtils.isTourShown());
        assertEquals(View.VISIBLE, page.llSelectColor.getVisibility());
        // A second open after the tour has set the flag skips the tutorial entirely.
        open();
        assertEquals(View.VISIBLE, page.llSelectColor.getVisibility());
        assertNull(page.tutorialView);
    }

    @Test
    public void pickerSwatchOpensThePickerAndShowsThePick() throws Exception {
        open();
        // Pure white picked after a colour clears the region, to the near-white the fill uses.
        for (int pick : new int[]{Color.rgb(18, 200, 86), Color.WHITE}) {
            // Position 0 opens the colour picker dialog fragment, the only fragment present.
            swatch(0);
            idle();
            DialogFragment picker = (DialogFragment) page.getSupportFragmentManager().getFragments().get(0);
            Dialog dialog = picker.getDialog();
            ((ColorPickerView) dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_picker_view)).setColor(pick, true);
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(pick, ColoringPage.selectedColor);
            View entry = page.rcSelectColor.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img1);
            // The swatch's background, in its current state, is a GradientDrawable tinted with the
            // pick.
            assertEquals(pick, ((GradientDrawable) entry.getBackground().getCurrent()).getColor().getDefaultColor());
            fill(LEFT_X, LEFT_Y, pick == Color.WHITE ? Color.rgb(255, 255, 254) : pick);
        }
    }

    @Test
    public void dragShowsTheMagnifierAndPinchZoomsBetweenOneAndFive() throws Exception {
        open();
        touch(MotionEvent.ACTION_DOWN, LEFT_X, LEFT_Y);
        touch(MotionEvent.ACTION_MOVE, LEFT_X + 10, LEFT_Y + 10);
        // Drawing the view shows the magnifier; it is laid out and drawn on the next pass.
        StartApp.screenshot(page, "ColoringPage-drag");
        idle();
        StartApp.screenshot(page, "ColoringPage-drag");
        assertEquals(View.VISIBLE, page.ivZoomView.getVisibility());
        Bitmap lens = ((BitmapDrawable) page.ivZoomView.getDrawable()).getBitmap();
        // The lens bitmap is 200 px wide with a transparent corner pixel, and its centre shows the
        // unfilled white under the finger.
        assertEquals(200, lens.getWidth());
        assertEquals(0, Color.alpha(lens.getPixel(2, 2)));
        assertEquals(Color.WHITE, lens.getPixel(100, 100));
        touch(MotionEvent.ACTION_UP, LEFT_X + 10, LEFT_Y + 10);
        StartApp.screenshot(page, "ColoringPage-drag-up");
        // Lifting the finger hides the lens again.
        assertEquals(View.GONE, page.ivZoomView.getVisibility());
        // Lifting the finger fills where it was; a pinch that ends there fills nothing.
        waitFor(() -> pixel(LEFT_X, LEFT_Y) == ColoringPage.selectedColor);
        swatch(5);
        // The spans grow by 290 / 180, about 1.61, per pinch, so one pinch lands the scale between
        // 1.2 and 5.
        pinch(180, 290);
        assertTrue(page.ivColoring.scale > 1.2f && page.ivColoring.scale < 5f);
        // Still one action: the pinch ended on the left region without filling it.
        assertEquals(1, PaintHistory.actions.size());
        StartApp.screenshot(page, "ColoringPage-zoomed");
        // Five more outward pinches would reach about 1.61^6, nearly 17, so an exact 5 shows the
        // upper clamp.
        for (int i = 0; i < 5; i++) pinch(180, 290);
        assertEquals(5f, page.ivColoring.scale, 0f);
        // Six inward pinches of about 0.62 each take 5 below 0.3, so an exact 1 shows the lower
        // clamp.
        for (int i = 0; i < 6; i++) pinch(290, 180);
        assertEquals(1f, page.ivColoring.scale, 0f);
    }

    /** Two fingers one above the other about the left region's centre, from one span to another. */
    void pinch(float from, float to) {
        // One shared down time ties all 13 events into a single gesture.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // The pointer index goes into the action's index bits, so the second event reports pointer
        // 1 going down.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        for (int step = 0; step <= 12; step++) {
            // Steps 2 to 10 interpolate over 8 intervals; e.g. step 6 with 180 to 290 gives 180 +
            // 110 * 4 / 8 = 235.
            float span = step < 2 ? from : step > 10 ? to : from + (to - from) * (step - 2) / 8;
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = b.x = LEFT_X;
            a.y = LEFT_Y - span / 2;
            b.y = LEFT_Y + span / 2;
            // Steps 0 and 1 put both fingers down, 2 to 10 move, 11 lifts pointer 1 and 12 lifts
            // the last finger.
            int action = step < 2 ? actions[step] : step < 11 ? MotionEvent.ACTION_MOVE
                    : step == 11 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_UP;
            // The first and last events carry one pointer, so only coordinates a are used there.
            int count = step == 0 || step == 12 ? 1 : 2;
            // After the coordinates come meta state, button state, x and y precision of 1, then
            // device, edge flags, source and flags all 0; event times step 20 ms apart.
            page.ivColoring.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, count, ids, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
            // The clock advances by the same 20 ms as the event times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
