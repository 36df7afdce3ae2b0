/*
 * Robolectric tests drive DrawingPage through level 2, from its tutorial and guide steps to the
 * saved PNG and the PreviewPage it opens. open() resets the static GameState and DrawingPage
 * fields, then builds a new page. The helpers advance the paused main looper, build finger
 * MotionEvents that go straight to the static paintLine, and read back rendered pixels. The tests
 * share static state across pages: GameState, PaintLine.strokes and eraseMode,
 * CategoryPage.currentActivity and DrawingPage.zoomEnabled. Because of that, each test calls
 * open() before touching any page, and restoreZoom puts zoomEnabled back after each test.
 */
package com.dorrabex.stepbysteppolicesuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrabex.stepbysteppolicesuit.paint.PaintLine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import app.level.GameState;
import app.level.LevelData;
import helpers.AppUtils;

/**
 * DrawingPage on a phone-sized screen: Robolectric's default 320x470 px is smaller than the
 * 650x800 canvas, which its RelativeLayout would then shrink. Level 2: 22 steps, 36 moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawingPageTest {
    /**
     * Set by open(); a second open() in the same test replaces it with a new page.
     */
    private DrawingPage page;

    /**
     * zoomEnabled is static, so the value set by
     * previousStepBringsBackTheSavedImageOfTheStepBefore would otherwise carry into later tests.
     */
    @After
    public void restoreZoom() {
        DrawingPage.zoomEnabled = true;
    }

    /**
     * tutorialSeen false makes the page show its tutorial bubbles before step 1 starts; true skips
     * them.
     */
    private void open(boolean tutorialSeen) {
        new AppUtils(RuntimeEnvironment.getApplication());
        AppUtils.setTutorialShown(tutorialSeen);
        // A plain Activity stands as the category screen, so the save test can check that
        // finishing a drawing also finishes it.
        CategoryPage.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // As CategoryPage does before it starts DrawingPage. The static firstStep is left as a
        // page rotated in the middle of a step's reveal leaves it; a new page must not depend on it.
        GameState.reset();
        // selectedPosition 2 and the "pos" extra "2" both pick level 2, whose per-step move counts
        // come from LevelData.getLevel(2).
        GameState.selectedPosition = 2;
        DrawingPage.firstStep = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawingPage.class).putExtra("pos", "2");
        page = Robolectric.buildActivity(DrawingPage.class, intent).setup().get();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every message due in that span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 1000 rounds; each round advances 100 ms of looper time and sleeps 5 ms of real
     * time so background threads can also progress. It then asserts the condition, so a condition
     * that never holds fails the test instead of hanging.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps after the 500 ms in which DrawingPage drops a second tap. */
    private static void tap(View view) {
        // 600 ms is past the 500 ms window, so a tap made right after an earlier one is not
        // dropped.
        idle(600);
        view.performClick();
    }

    /**
     * xy holds x,y pairs, one per pointer, and each pointer's id is its index. For example,
     * touch(ACTION_MOVE, 250, 300, 450, 300) gives finger 0 at (250, 300) and finger 1 at (450,
     * 300).
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // downTime and eventTime are both now; meta state, buttons, device, edge flags, source and
        // flags are 0, and x/y precision is 1.
        return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One finger from (x0, y0) to (x1, y1) on the PaintLine, in its own coordinates. */
    private static void stroke(float x0, float y0, float x1, float y1) {
        // Sends 12 events: DOWN, ten MOVEs at tenths of the way, and UP. stroke(100, 300, 300,
        // 300) moves through x = 120, 140, ... 300.
        View line = DrawingPage.paintLine;
        line.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0, y0));
        for (int i = 1; i <= 10; i++)
            line.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10));
        line.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x1, y1));
    }

    /**
     * Draws the PaintLine into a new ARGB_8888 bitmap of its size. The bitmap starts fully
     * transparent, so pixels with no stroke read 0.
     */
    private static Bitmap drawnStrokes() {
        View line = DrawingPage.paintLine;
        Bitmap bitmap = Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The guide strokes shown under the user's drawing. */
    private static Bitmap background() {
        // Throws ClassCastException if the guide image holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) DrawingPage.backgroundImage.getDrawable()).getBitmap();
    }

    /**
     * Row-major pixels with stride = width, used with Arrays.equals to compare two images.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /**
     * Idling lets the RecyclerView lay out first; without a layout,
     * findViewHolderForAdapterPosition returns null and this throws.
     */
    private View paletteEntry(int position) {
        RecyclerView list = page.findViewById(R.id.rcSelectColor);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img1);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the latest dialog after a user's pause to read it. */
    private static void answer(int button) {
        // The 600 ms also clears the page's 500 ms guard before the button click.
        idle(600);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(100);
    }

    @Test
    public void nextRevealsEachStepTheUserDrawsOverItAndNextSavesThePng() throws Exception {
        // Gives Robolectric an external media dir, because the saved PNG is written under
        // getExternalMediaDirs()[0].
        ShadowEnvironment.addExternalDir("media");
        open(true);
        // One Integer move count per guide step; the loop below walks every entry.
        ArrayList stepMoves = LevelData.getLevel(2);
        // Palette entry p in the colour list maps to palette[p - 1], because position 0 is the
        // custom picker. So paletteEntry(2) at step 1 selects palette[1], this red.
        int red = page.getResources().getIntArray(R.array.cl1)[1];
        int moves = 0;
        for (int step = 1; step <= stepMoves.size(); step++) {
            final int at = step;
            // Each step is revealed through posted work, so the test waits for GameState.steps to
            // reach it.
            waitFor(() -> GameState.steps == at);
            // GameState.moves is the running sum of per-step counts: after step 2 it equals
            // count[0] + count[1].
            moves += (Integer) stepMoves.get(step - 1);
            assertEquals(moves, GameState.moves);
            // The counter's denominator is 23, one more than the level's entries; the extra step
            // is the free drawing after the last guide.
            assertEquals(step + "/23", DrawingPage.stepCounter.getText().toString());
            // The step's guide strokes show; the user has to draw before Next.
            assertNotNull(background());
            assertFalse(DrawingPage.nextButton.isEnabled());
            if (step == 1) {
                tap(DrawingPage.selectColorButton);
                paletteEntry(2).performClick();
            }
            // A 40 px horizontal stroke centred on GameState.offsetX/offsetY, so it lands inside
            // whatever part of the canvas the step shows.
            stroke(GameState.offsetX - 20, GameState.offsetY, GameState.offsetX + 20, GameState.offsetY);
            if (step == 3)
                StartApp.screenshot(page, "DrawingStep3");
            // Drawing anything enables Next.
            assertTrue(DrawingPage.nextButton.isEnabled());
            DrawingPage.nextButton.performClick();
        }
        // The last Next zooms out to the whole canvas and hides itself until the user touches it.
        waitFor(() -> GameState.moves == -1);
        assertEquals("23/23", DrawingPage.stepCounter.getText().toString());
        // This stroke runs along y = 400 from x = 200 to 400, through (300, 400), which is checked
        // in the saved image below.
        stroke(200, 400, 400, 400);
        assertEquals(View.VISIBLE, DrawingPage.nextButton.getVisibility());
        DrawingPage.nextButton.performClick();

        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewPage.class.getName(), preview.getComponent().getClassName());
        File png = new File(preview.getStringExtra("p1"));
        // The PNG lands in the first external media dir under app_name/Drawing.
        assertEquals(new File(page.getExternalMediaDirs()[0], page.getString(R.string.app_name) + "/Drawing"), png.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertEquals(650, saved.getWidth());
        assertEquals(800, saved.getHeight());
        // The canvas sits centred in the 720x1088 drawing area: (35, 144) is its corner.
        assertEquals(red, saved.getPixel(300 - 35, 400 - 144));
        // 30 px below the stroke, the saved image is white rather than transparent.
        assertEquals(Color.WHITE, saved.getPixel(300 - 35, 430 - 144));
        assertTrue(page.isFinishing());
        assertTrue(CategoryPage.currentActivity.isFinishing());
    }

    @Test
    public void tutorialBubblesGoThroughTheToolsThenTheFirstStepStarts() throws Exception {
        open(false);
        // Gives the page time to put up its first tutorial bubble.
        idle(300);
        ViewGroup decor = (ViewGroup) page.getWindow().getDecorView();
        String[] bubbles = {"drawing and erase mode", "stroke width", "drawing color", "undo drawing", "redo drawing"};
        for (String bubble : bubbles) {
            assertTrue(page.tutorialView.isShowing());
            // The overlay is the decor view's last child, and its last child is the bubble text.
            ViewGroup overlay = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
            TextView text = (TextView) overlay.getChildAt(overlay.getChildCount() - 1);
            assertTrue(text.getText().toString().endsWith(bubble));
            // Steps stay at 0 while any bubble shows; the first step only starts after the last
            // one.
            assertEquals(0, GameState.steps);
            // Clicking the overlay moves to the next bubble; after the fifth, the tutorial closes
            // and is marked as shown.
            overlay.performClick();
        }
        assertFalse(page.tutorialView.isShowing());
        assertTrue(AppUtils.isTutorialShown());
        waitFor(() -> GameState.steps == 1);
    }

    @Test
    public void paletteEntriesAndThePickedColourBecomeTheBrush() throws Exception {
        open(true);
        waitFor(() -> GameState.steps == 1);
        int[] palette = page.getResources().getIntArray(R.array.cl1);
        tap(DrawingPage.selectColorButton);
        assertEquals(View.VISIBLE, page.findViewById(R.id.llSelectColor).getVisibility());
        // One item more than the palette: position 0 opens the custom colour picker.
        assertEquals(palette.length + 1, ((RecyclerView) page.findViewById(R.id.rcSelectColor)).getAdapter().getItemCount());
        // Position 5 maps to palette[4].
        paletteEntry(5).performClick();
        assertEquals(palette[4], DrawingPage.paintLine.getBrushColor());

        paletteEntry(0).performClick();
        idle(100);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The hex field of the jaredrummler ColorPickerView inside the picker dialog.
        EditText hex = picker.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        // Focused first, as when a user types into it.
        hex.requestFocus();
        hex.setText("123456");
        answer(DialogInterface.BUTTON_POSITIVE);
        // The six hex digits "123456" come back with full alpha: 0xFF123456.
        assertEquals(0xFF123456, DrawingPage.paintLine.getBrushColor());
        // getCurrent() takes the state drawable's current layer, the GradientDrawable circle that
        // now shows the picked colour.
        GradientDrawable circle = (GradientDrawable) paletteEntry(0).getBackground().getCurrent();
        assertEquals(0xFF123456, circle.getColor().getDefaultColor());
    }

    @Test
    public void undoRedoEraseAndBrushSizeActOnTheStrokes() throws Exception {
        open(true);
        waitFor(() -> GameState.steps == 1);
        // Two strokes along y = 300 and y = 500; pixel (200, 500) lies on the second.
        stroke(100, 300, 300, 300);
        stroke(100, 500, 300, 500);
        assertEquals(Color.BLACK, drawnStrokes().getPixel(200, 500));
        tap(DrawingPage.undoButton);
        // Undo removes only the last stroke from PaintLine.strokes.
        assertEquals(1, PaintLine.strokes.size());
        assertEquals(0, drawnStrokes().getPixel(200, 500));
        tap(DrawingPage.redoButton);
        assertEquals(Color.BLACK, drawnStrokes().getPixel(200, 500));
        // A stroke drawn after an undo leaves nothing to redo.
        tap(DrawingPage.undoButton);
        stroke(100, 400, 300, 400);
        tap(DrawingPage.redoButton);
        // The y = 300 and y = 400 strokes remain; the undone y = 500 stroke cannot come back.
        assertEquals(2, PaintLine.strokes.size());
        assertEquals(0, drawnStrokes().getPixel(200, 500));
        // Undo then redo of the y = 400 stroke brings it back, so redo still works after a new
        // stroke.
        tap(DrawingPage.undoButton);
        tap(DrawingPage.redoButton);
        assertEquals(Color.BLACK, drawnStrokes().getPixel(200, 400));

        // In erase mode, the vertical stroke at x = 200 from y = 250 to 350 crosses the y = 300
        // line. It clears (200, 300) but leaves (120, 300), which is off its path.
        tap(DrawingPage.drawEraseButton);
        assertTrue(PaintLine.eraseMode);
        stroke(200, 250, 200, 350);
        assertEquals(0, drawnStrokes().getPixel(200, 300));
        assertEquals(Color.BLACK, drawnStrokes().getPixel(120, 300));
        // Undo also takes back an erase stroke.
        tap(DrawingPage.undoButton);
        assertEquals(Color.BLACK, drawnStrokes().getPixel(200, 300));
        tap(DrawingPage.drawEraseButton);
        assertFalse(PaintLine.eraseMode);

        tap(DrawingPage.brushSizeButton);
        SeekBar size = page.findViewById(R.id.sbDrawSize);
        // The seek bar maps 0..max to brush sizes 2..12.
        size.setProgress(size.getMax());
        assertEquals(12f, DrawingPage.paintLine.getBrushSize(), 0.001f);
        size.setProgress(0);
        assertEquals(2f, DrawingPage.paintLine.getBrushSize(), 0.001f);

        // A new drawing has nothing to redo from this one.
        open(true);
        DrawingPage.redoButton.performClick();
        assertEquals(0, PaintLine.strokes.size());
    }

    @Test
    public void twoFingersPinchTurnAndPanTheDrawingOneFingerDrawsAndNextRestoresIt() throws Exception {
        open(true);
        waitFor(() -> GameState.steps == 1);
        // scaleLayout is the view that the two-finger gestures scale, turn and move.
        View drawing = DrawingPage.scaleLayout;
        float x = drawing.getTranslationX(), y = drawing.getTranslationY();
        View line = DrawingPage.paintLine;
        line.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 300));
        // The second finger goes down at (400, 300) with pointer index 1 in the action bits, 100
        // px from the first.
        line.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 300, 300, 400, 300));
        // The fingers are now 200 px apart, twice the starting 100, so the scale becomes 2.
        line.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 300, 450, 300));
        assertEquals(2f, drawing.getScaleX(), 0.001f);
        // The fingers are now vertical, (350, 200) and (350, 400), at the same 200 px gap. The
        // angle turns 90 degrees while the scale stays 2.
        line.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 350, 200, 350, 400));
        assertEquals(90f, drawing.getRotation(), 0.01f);
        // Both fingers shift by (+30, +40), moving the midpoint from (350, 300) to (380, 340);
        // translation follows by that amount over the container's scale.
        line.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 380, 240, 380, 440));
        // Screen distances are in the scaled container's units.
        float parentScale = DrawingPage.container.getScaleX();
        assertEquals(x + 30 / parentScale, drawing.getTranslationX(), 0.01f);
        assertEquals(y + 40 / parentScale, drawing.getTranslationY(), 0.01f);
        assertEquals(2f, drawing.getScaleX(), 0.001f);
        line.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 380, 240, 380, 440));
        line.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 380, 240));
        // A two-finger gesture leaves no stroke behind.
        assertEquals(0, PaintLine.strokes.size());

        // After the gesture, one finger draws again and leaves the scale and rotation as they are.
        stroke(100, 300, 300, 300);
        assertEquals(1, PaintLine.strokes.size());
        assertEquals(2f, drawing.getScaleX(), 0.001f);
        assertEquals(90f, drawing.getRotation(), 0.01f);

        // Next puts the scale, rotation and translation back to identity for the next step.
        DrawingPage.nextButton.performClick();
        assertEquals(1f, drawing.getScaleX(), 0.001f);
        assertEquals(0f, drawing.getRotation(), 0.001f);
        assertEquals(0f, drawing.getTranslationX(), 0.001f);
    }

    @Test
    public void previousStepBringsBackTheSavedImageOfTheStepBefore() throws Exception {
        // The step images and the previous-step button belong to the page without zoom.
        DrawingPage.zoomEnabled = false;
        open(true);
        waitFor(() -> GameState.steps == 1);
        // Holds step 1's bitmap object; the next step must put an image with different pixels in
        // GameState.drawingBitmap.
        Bitmap afterFirst = GameState.drawingBitmap;
        assertEquals(View.VISIBLE, DrawingPage.prevStepButton.getVisibility());
        tap(DrawingPage.nextButton);
        waitFor(() -> GameState.steps == 2);
        assertFalse(Arrays.equals(pixels(afterFirst), pixels(GameState.drawingBitmap)));

        // Going back one step restores step 1's move count and counter.
        tap(DrawingPage.prevStepButton);
        assertEquals(1, GameState.steps);
        assertEquals(LevelData.getLevel(2).get(0), GameState.moves);
        assertEquals("1/23", DrawingPage.stepCounter.getText().toString());
        // The step image is reloaded asynchronously, so the test waits until the guide bitmap
        // matches step 1's pixels.
        waitFor(() -> background() != null && Arrays.equals(pixels(afterFirst), pixels(background())));
    }

    @Test
    public void saveBackAndResetAskFirstAndSavingNothingIsRefused() throws Exception {
        open(true);
        waitFor(() -> GameState.steps == 1);
        // With no strokes, Save only shows a toast and opens no dialog.
        tap(DrawingPage.saveButton);
        assertEquals("Please draw to save", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        stroke(100, 300, 300, 300);
        tap(DrawingPage.saveButton);
        assertEquals("Do you want to save this drawing without completing all the steps?", dialogMessage());
        // The negative answers on Save and on Back leave the page open with its drawing.
        answer(DialogInterface.BUTTON_NEGATIVE);
        tap(DrawingPage.prevButton);
        assertEquals("Are you sure you want to go back without saving the drawing?", dialogMessage());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(page.isFinishing());

        tap(DrawingPage.clearButton);
        assertEquals("Are you sure you want to reset?", dialogMessage());
        // Confirming the reset clears the strokes and restarts the level at step 1 with the first
        // step's moves.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, PaintLine.strokes.size());
        waitFor(() -> GameState.steps == 1);
        assertEquals(LevelData.getLevel(2).get(0), GameState.moves);
        assertEquals("1/23", DrawingPage.stepCounter.getText().toString());

        // With nothing drawn Back leaves at once.
        tap(DrawingPage.prevButton);
        assertTrue(page.isFinishing());
    }
}
