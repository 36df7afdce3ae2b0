/*
 * Runs one step-by-step drawing level. It reads a level position and an image path from the
 * intent, builds a fixed-size drawing canvas inside a container, and steps the user through the
 * level's moves with next and previous controls, zoom animations and a toolbar for draw/erase,
 * brush size, color, undo, redo, reset and save. State is shared through many static fields here
 * and in GameState, PaintView and PaintLine, so initViews resets them on every open. Sizes are
 * only known after the first layout pass, so canvas placement, the resume step and scale factors
 * are set in layout listeners before the tutorial or an automatic next tap starts the first step.
 * Saving captures the paint layer, crops it to the canvas, writes a PNG in the background and
 * opens PreviewPage.
 */
package com.dorrabex.stepbysteppolicesuit;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrabex.stepbysteppolicesuit.paint.FingerView;
import com.dorrabex.stepbysteppolicesuit.paint.PaintLine;
import com.dorrabex.stepbysteppolicesuit.paint.PaintView;
import com.dorrabex.stepbysteppolicesuit.utils.ColoringView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import app.level.DrawingStore;
import app.level.GameState;
import app.level.LevelData;
import helpers.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import tutorial.TutorialView;

import tutorialtypes.TutorialDismissMode;
import tutorialtypes.TutorialGravity;

import tutoriallistener.TutorialClickListener;

/**
 * Implements ColorPickerDialogListener so the custom color dialog, opened from the first swatch,
 * reports back through onColorSelected and onDialogDismissed.
 */
public class DrawingPage extends AppCompatActivity implements ColorPickerDialogListener {
    /**
     * Read in the next-button path. When it is true and the step has no moves left, the step
     * bitmap and background are cleared and a 1.3x zoom set is built. A hidden paint line also
     * blocks the advance.
     */
    public static boolean zoomEnabled = true;
    public static ImageView backgroundImage;
    public static View drawingLayout;
    public static PaintView paintView;
    public static FingerView fingerView;
    public static String imagePath;
    public static RelativeLayout scaleLayout;
    public static FrameLayout container;
    public static PaintLine paintLine;
    /**
     * screenWidth and screenHeight start as display metrics and are replaced by the container's
     * measured size on the first layout. canvasWidth and canvasHeight are fixed at 650 by 800 in
     * initViews.
     */
    public static int screenWidth, screenHeight, canvasWidth, canvasHeight;
    public static boolean firstStep = true;
    public static DrawingStore drawingStore;
    /**
     * These saved fields are a snapshot of scaleLayout's transform taken in initViews before any
     * zoom. resetZoom and the next-button path restore them to undo a pinch or animation.
     */
    public static float savedPivotX;
    public static float savedPivotY;
    public static float savedScaleX;
    public static float savedScaleY;
    public static float savedTranslationX;
    public static float savedTranslationY;
    public static float savedRotation;
    public static float savedRotationX;
    public static float savedRotationY;
    public static ImageView prevButton;
    public static ImageView clearButton;
    public static ImageView saveButton;
    LinearLayout bottomPanel;
    public static ImageView drawEraseButton;
    public static ImageView brushSizeButton;
    public static ImageView selectColorButton;
    public static ImageView undoButton;
    public static ImageView redoButton;
    public static ImageView prevStepButton;
    public static TextView stepCounter;
    public static ImageView nextButton;
    ImageView opacityImage;
    RelativeLayout paintLayout;
    RelativeLayout drawLayout;
    RelativeLayout drawLayout2;
    LinearLayout brushSizePanel;
    SeekBar brushSizeBar;
    LinearLayout colorPanel;
    RecyclerView colorList;
    /**
     * Number of steps in the loaded level, read once from stepMoves. The last step index is
     * stepCount - 1.
     */
    int stepCount;
    ObjectAnimator scaleXAnimator;
    ObjectAnimator scaleYAnimator;
    AnimatorSet animatorSet;
    /**
     * Index 0 holds a placeholder 0 for the custom picker swatch, and palette colors follow from
     * index 1, so an adapter position indexes this list directly.
     */
    ArrayList colors;
    TutorialView tutorialView;
    private String position;
    private Point screenSize;
    private FrameLayout adContainer;
    private AdView bannerAd;
    private InterstitialAd adInterstitial;
    String logTag = "Full_ads";
    /**
     * Set from elapsedRealtime during view setup. onBackPressed ignores any press in the first
     * second after it.
     */
    private long openedTime;
    /**
     * Together with clickPending this debounces tool taps: a tap within 500 ms of the previous one
     * is dropped only while clickPending is set. Draw/erase, brush size, color and next clear the
     * flag, so a tap right after one of those always goes through.
     */
    private long lastClickTime = 0;
    private boolean clickPending = false;
    /**
     * Set true only when advanceStep takes its completion branch. The save button skips its
     * confirmation dialog only when this is set.
     */
    private boolean completed = false;

    /**
     * Binds the toolbar and resets static state left in PaintView, GameState and PaintLine by an
     * earlier level. It loads the step list for the "pos" extra and defers sizing of the drawing
     * surface to the first layout pass. It must run after setContentView, since every lookup reads
     * the page_drawing layout.
     */
    private void initViews() {
        // Installs a VM policy built with no detections, which replaces any StrictMode VM checks
        // set earlier in the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        openedTime = SystemClock.elapsedRealtime();
        imagePath = getIntent().getStringExtra("p1");
        prevButton = this.findViewById(R.id.ivPrev);
        clearButton = this.findViewById(R.id.ivClear);
        saveButton = this.findViewById(R.id.ivSave);
        bottomPanel = this.findViewById(R.id.llBottom);
        drawEraseButton = this.findViewById(R.id.ivDrawErase);
        brushSizeButton = this.findViewById(R.id.ivBrushSize);
        selectColorButton = this.findViewById(R.id.ivSelectColor);
        undoButton = this.findViewById(R.id.ivU);
        redoButton = this.findViewById(R.id.ivR);
        brushSizePanel = this.findViewById(R.id.llDrawSize);
        brushSizeBar = this.findViewById(R.id.sbDrawSize);
        colorPanel = this.findViewById(R.id.llSelectColor);
        colorList = this.findViewById(R.id.rcSelectColor);
        // Horizontal, not reversed, so swatch 0 (the picker) sits at the left end.
        colorList.setLayoutManager(new LinearLayoutManager(DrawingPage.this, LinearLayoutManager.HORIZONTAL, false));
        stepCounter = this.findViewById(R.id.tvTot);
        prevStepButton = this.findViewById(R.id.ivP);
        nextButton = this.findViewById(R.id.ivN);
        scaleLayout = this.findViewById(R.id.rlScale);
        container = this.findViewById(R.id.flContainer);

        // Each button gets its own listener instance, but all of them route to onToolClick, which
        // tells the buttons apart by identity.
        brushSizeBar.setOnSeekBarChangeListener(createBrushSizeListener());
        prevButton.setOnClickListener(createToolClickListener());
        clearButton.setOnClickListener(createToolClickListener());
        saveButton.setOnClickListener(createToolClickListener());
        drawEraseButton.setOnClickListener(createToolClickListener());
        brushSizeButton.setOnClickListener(createToolClickListener());
        selectColorButton.setOnClickListener(createToolClickListener());
        undoButton.setOnClickListener(createToolClickListener());
        redoButton.setOnClickListener(createToolClickListener());
        prevStepButton.setOnClickListener(createToolClickListener());
        nextButton.setOnClickListener(createToolClickListener());

        drawingStore = new DrawingStore();
        // Hidden because the level opens at step 0. The previous-step branch hides it again
        // whenever steps returns to 0.
        prevStepButton.setVisibility(View.GONE);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Clears values that the static fields keep from a previous level, so a reopened page
        // starts at step 0 with no pen bounds and no fitted scale.
        PaintView.maxPathWidth = 0;
        PaintView.maxPathHeight = 0;
        PaintView.penStartX = 0;
        PaintView.penStartY = 0;
        GameState.moves = 0;
        GameState.steps = 0;
        GameState.movesLeft = 0;
        firstStep = true;
        PaintView.scaleFitted = false;

        container = this.findViewById(R.id.flContainer);
        // Inflated with no parent, so the layout params are set explicitly after adding it. The
        // WRAP_CONTENT size is replaced by the container's size in the layout listener below.
        drawingLayout = getLayoutInflater().inflate(R.layout.girl_paint_view, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.CENTER;
        container.addView(drawingLayout);
        drawingLayout.setLayoutParams(layoutParams);

        drawLayout = drawingLayout.findViewById(R.id.rlDraw);
        drawLayout2 = drawingLayout.findViewById(R.id.rlDraw2);
        // scaleLayout now points at the inflated rlContainer instead of the rlScale view looked up
        // earlier. All zoom snapshots and resets act on this view.
        scaleLayout = drawingLayout.findViewById(R.id.rlContainer);
        paintView = drawingLayout.findViewById(R.id.pathView);
        fingerView = drawingLayout.findViewById(R.id.fingerView);
        backgroundImage = drawingLayout.findViewById(R.id.ivBg);
        opacityImage = drawingLayout.findViewById(R.id.ivOpacity);
        paintLine = drawingLayout.findViewById(R.id.paintView);
        paintLayout = drawingLayout.findViewById(R.id.rlPaint);


        PaintLine.eraseMode = false;
        // The opacity setting maps inversely to alpha. For example, GameState.opacity 30 gives the
        // overlay image alpha 1 - 0.30 = 0.70.
        opacityImage.setAlpha(1 - (GameState.opacity / 100f));

        // parseInt below throws NumberFormatException if "pos" is missing or not a number, and
        // nothing here catches it.
        position = getIntent().getStringExtra("pos");
        paintView.initPaint();

        // The old list is cleared before it is replaced. The new list holds one Integer move count
        // per step, indexed by GameState.steps throughout this class.
        GameState.stepMoves.clear();
        GameState.stepMoves = LevelData.getLevel(Integer.parseInt(position));

        GameState.baseBitmap = null;
        final Display display = this.getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        // Fixed canvas size in pixels. Every centering offset, crop and baseScale below is derived
        // from it.
        canvasWidth = 650;
        canvasHeight = 800;
        stepCount = GameState.stepMoves.size();

        // A 650 by 800 ARGB_8888 bitmap takes 650 × 800 × 4 = 2,080,000 bytes.
        GameState.baseBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        // Clearing both stroke lists means undo and redo cannot reach strokes from a previous
        // level.
        PaintLine.strokes.clear();
        PaintLine.undoneStrokes.clear();

        // Taken before the first layout pass and before any animation has touched the view.
        savedPivotX = scaleLayout.getPivotX();
        savedPivotY = scaleLayout.getPivotY();
        savedScaleX = scaleLayout.getScaleX();
        savedScaleY = scaleLayout.getScaleY();
        savedTranslationX = scaleLayout.getTranslationX();
        savedTranslationY = scaleLayout.getTranslationY();
        savedRotation = scaleLayout.getRotation();
        savedRotationX = scaleLayout.getRotationX();
        savedRotationY = scaleLayout.getRotationY();

        // The total shown is the step count plus one. For example, 5 steps read as "0/6".
        stepCounter.setText(GameState.steps + "/" + (GameState.stepMoves.size() + 1));

        // Position 0 is the picker swatch, so palette entries start at position 1.
        colors = new ArrayList();
        colors.add(0);
        int[] cl = getResources().getIntArray(R.array.cl1);
        for (int i : cl) {
            colors.add(i);
        }
        // The tag holds the selected adapter position as text. "1" marks the first palette color,
        // and "0" means a custom color chosen in the picker.
        colorList.setTag("1");
        colorList.setAdapter(new ColorAdapter());

        // Runs once after the first layout and then unregisters itself. The container's size is
        // needed to center the fixed-size canvas and the finger overlay.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Simulates a tap on the next button, which enters onToolClick and advances into the
            // current step.
            private static void triggerNextClick() {
                nextButton.callOnClick();
            }

            @Override
            public void onGlobalLayout() {
                boolean scaleFitted;
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                screenWidth = container.getWidth();
                screenHeight = container.getHeight();
                ViewGroup.LayoutParams params = drawingLayout.getLayoutParams();
                params.width = screenWidth;
                params.height = screenHeight;
                RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
                canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout.LayoutParams screenParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                screenParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                paintView.setLayoutParams(canvasParams);
                backgroundImage.setLayoutParams(canvasParams);
                // Offset of the canvas inside the full-screen finger view. For example, a 1080 by
                // 1920 container gives (1080 - 650) / 2 = 215 and (1920 - 800) / 2 = 560.
                fingerView.fingerX = (screenWidth - canvasWidth) / 2f;
                fingerView.fingerY = (screenHeight - canvasHeight) / 2f;
                fingerView.setLayoutParams(screenParams);

                // This listener is never removed, so the centers, canvas origin and baseScale in
                // GameState are refreshed on every layout of drawLayout.
                drawLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ScaleCalcListener());
                GameState.stepPaths.clear();

                // Resume at the stored step, or mark the drawing finished when all steps are done
                if (GameState.resumeStep == stepCount) {
                    // A moves value of -1 makes the next-button path go straight to saving, and
                    // scaleFitted true sends advanceStep into its completion branch.
                    scaleFitted = true;
                    GameState.moves = -1;
                    GameState.steps = -1;
                } else {
                    // steps resumes at resumeStep. firstStep is still true, so the first advance
                    // copies that step's move count.
                    GameState.steps = GameState.resumeStep;
                    scaleFitted = false;
                }
                PaintView.scaleFitted = scaleFitted;

                // When the tutorial has already been seen, the first step starts after 200 ms.
                // Otherwise the tutorial chain ends by pressing next itself.
                if (AppUtils.isTutorialShown()) {
                    new Handler().postDelayed(() -> triggerNextClick(), 200);
                }
            }
        });

        // The paint line is enabled and unlocked so the user can draw before the first step
        // animation locks it again.
        paintLine.setVisibility(View.VISIBLE);
        paintLine.setEnabled(true);
        paintLine.locked = false;
        paintLine.invalidate();

        // This and the automatic next tap in the layout listener test opposite values of
        // isTutorialShown, so only one of them is posted on each open.
        try {
            if (!AppUtils.isTutorialShown()) {
                new Handler().postDelayed(() -> showDrawModeTutorial(), 200);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Banner width in dp is the screen width in pixels divided by density. For example, 1080 px at
     * density 2.625 gives 411.4, which truncates to 411 dp.
     */
    private AdSize computeAdSize() {
        // Determine the screen width (in dp) to use for ad sizing.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.forWidth(this, adWidth);
    }

    /**
     * Each tutorial bubble hands a view to showTutorial, which compares it with the tool buttons
     * to choose the next bubble.
     */
    private TutorialClickListener createTutorialListener() {
        return view -> showTutorial(view);
    }

    /**
     * Hides the counter while the zoom runs. It starts whatever set is in animatorSet when it
     * runs, so that set must already have been built by advanceStep.
     */
    private void startStepAnimation() {
        stepCounter.setVisibility(View.GONE);
        animatorSet.start();
    }

    /**
     * Shows an interstitial if one has finished loading, then closes the page.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        // The level's step list is emptied whenever the page is left.
        GameState.stepMoves.clear();
        showInterstitialAd();
        finish();
    }

    /**
     * Returns the page to its opening state. Strokes are cleared, the same statics are zeroed as
     * in initViews, the counter reads 0 and next is re-enabled. The final next tap runs after all
     * resets, so advanceStep sees firstStep true and steps 0 and loads the first step's move
     * count.
     */
    private void onResetConfirmed(DialogInterface dialog, int which) {
        paintLine.clearStrokes();
        PaintView.maxPathWidth = 0;
        PaintView.maxPathHeight = 0;
        PaintView.penStartX = 0;
        PaintView.penStartY = 0;
        GameState.moves = 0;
        GameState.steps = 0;
        GameState.movesLeft = 0;
        firstStep = true;
        PaintView.scaleFitted = false;
        completed = false;
        backgroundImage.setImageBitmap(null);
        stepCounter.setText(GameState.steps + "/" + (GameState.stepMoves.size() + 1));

        stepCounter.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setImageResource(R.drawable.img_next);
        nextButton.setEnabled(true);
        paintLine.firstFrame = true;
        paintLine.invalidate();

        paintView.resetScale();
        GameState.stepBitmap = null;
        nextButton.callOnClick();
    }

    private void onSaveConfirmed(DialogInterface dialog, int which) {
        saveDrawing();
    }

    /**
     * Callback for loadStepImage. The step image is kept in GameState.drawingBitmap and shown as
     * the background.
     */
    private static void setBackgroundBitmap(Bitmap bitmap) {
        GameState.drawingBitmap = bitmap;
        backgroundImage.setImageBitmap(bitmap);
    }

    /**
     * Tutorial chain: each bubble's reported view picks the next bubble, moving from draw/erase
     * through brush size, color and undo to redo. When redo is reported, the tutorial is marked
     * shown and next is pressed to begin the first step. Any other view ends the chain without a
     * bubble.
     */
    private void showTutorial(View sender) {
        TutorialView.TutorialBuilder builder;
        if (sender == drawEraseButton) {
            builder = new TutorialView.TutorialBuilder(this)
                    .setContentText("Tap here to\nincrease or decrease stroke width")
                    .setGravity(TutorialGravity.center)
                    .setDismissMode(TutorialDismissMode.anywhere)
                    .setTarget(brushSizeButton);
        } else if (sender == brushSizeButton) {
            builder = new TutorialView.TutorialBuilder(this)
                    .setContentText("Tap here to\nchoose drawing color")
                    .setGravity(TutorialGravity.center)
                    .setDismissMode(TutorialDismissMode.anywhere)
                    .setTarget(selectColorButton);
        } else if (sender == selectColorButton) {
            builder = new TutorialView.TutorialBuilder(this)
                    .setContentText("Tap here to\nundo drawing")
                    .setGravity(TutorialGravity.center)
                    .setDismissMode(TutorialDismissMode.anywhere)
                    .setTarget(undoButton);
        } else if (sender == undoButton) {
            builder = new TutorialView.TutorialBuilder(this)
                    .setContentText("Tap here to\nredo drawing")
                    .setGravity(TutorialGravity.center)
                    .setDismissMode(TutorialDismissMode.anywhere).
                    setTarget(redoButton);
        } else {
            if (sender == redoButton) {
                AppUtils.setTutorialShown(true);
                nextButton.callOnClick();
            }
            return;
        }
        this.tutorialView = builder.setContentTextSize(14)
                .setTitleTextSize(16)
                .setListener(createTutorialListener())
                .build();

        this.tutorialView.show();
    }

    /**
     * Single dispatcher for every toolbar button, chosen by view identity. Most tools first close
     * an open brush or color panel through onBackPressed, so that method's guards also apply to
     * those closes.
     */
    private void onToolClick(View view) {
        // For example, a second tap 300 ms after a clear tap is dropped. A tap 300 ms after a
        // draw/erase tap passes, because that branch reset clickPending.
        if (SystemClock.elapsedRealtime() - lastClickTime < 500 && clickPending) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        clickPending = true;
        if (view == prevButton) {
            onBackPressed();
            return;
        }
        if (view == clearButton) {
            if (brushSizeButton.isActivated() || selectColorButton.isActivated()) {
                onBackPressed();
            }
            // Reset is offered only when there are strokes or the level has moved past step 0.
            if (PaintLine.strokes.size() > 0 || GameState.steps != 0) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to reset?");
                builder.setPositiveButton("Yes", (dialog, which) -> onResetConfirmed(dialog, which));
                builder.setNegativeButton("No", null);
                builder.show();
                return;
            }
            Toast.makeText(this, "No more reset item", Toast.LENGTH_SHORT).show();
            return;
        }
        if (view == saveButton) {
            if (brushSizeButton.isActivated() || selectColorButton.isActivated()) {
                onBackPressed();
            }
            // Saving needs at least one stroke. A completed level saves at once, and an unfinished
            // one asks for confirmation first.
            if (PaintLine.strokes.size() > 0) {
                if (completed) {
                    saveDrawing();
                    return;
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setMessage("Do you want to save this drawing without completing all the steps?");
                    builder.setPositiveButton("Yes", (dialog, which) -> onSaveConfirmed(dialog, which));
                    builder.setNegativeButton("No", null);
                    builder.show();
                    return;
                }
            } else {
                Toast.makeText(this, "Please draw to save", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (view == drawEraseButton) {
            clickPending = false;
            if (brushSizeButton.isActivated() || selectColorButton.isActivated()) {
                onBackPressed();
            }
            // Toggles the static erase flag that PaintLine reads, and swaps the icon to match.
            PaintLine.eraseMode = !PaintLine.eraseMode;
            if (PaintLine.eraseMode) {
                drawEraseButton.setImageResource(R.drawable.erase);
            } else {
                drawEraseButton.setImageResource(R.drawable.draw);
            }
            paintLine.invalidate();
            return;
        }
        if (view == brushSizeButton) {
            clickPending = false;
            if (selectColorButton.isActivated()) {
                onBackPressed();
            }
            // The first tap opens the panel and returns. A tap while the panel is already open
            // falls through to the onBackPressed at the end, which closes it.
            if (!brushSizeButton.isActivated()) {
                brushSizeButton.setActivated(true);
                brushSizeButton.setImageResource(R.drawable.brush_size_presed);
                brushSizePanel.setVisibility(View.VISIBLE);
                return;
            }
        } else if (view == selectColorButton) {
            clickPending = false;
            if (brushSizeButton.isActivated()) {
                onBackPressed();
            }
            if (!selectColorButton.isActivated()) {
                selectColorButton.setActivated(true);
                selectColorButton.setImageResource(R.drawable.color_presed);
                colorPanel.setVisibility(View.VISIBLE);
                // Opening the color panel always switches back to draw mode, resetting the icon if
                // erase was on.
                if (!PaintLine.eraseMode) {
                    return;
                } else {
                    PaintLine.eraseMode = false;
                    drawEraseButton.setImageResource(R.drawable.draw);
                    paintLine.invalidate();
                    return;
                }
            }
        } else {
            if (view == undoButton) {
                if (brushSizeButton.isActivated() || selectColorButton.isActivated()) {
                    onBackPressed();
                }
                paintLine.undo();
                return;
            }
            if (view == redoButton) {
                if (brushSizeButton.isActivated() || selectColorButton.isActivated()) {
                    onBackPressed();
                }
                paintLine.redo();
                return;
            }
            if (view == prevStepButton) {
                GameState.steps--;
                // steps is decremented before indexing, so stepMoves[steps] is the move count of
                // the step being undone. This relies on steps being above 0, which holds because the
                // button is hidden once steps reaches 0.
                GameState.moves -= (Integer) GameState.stepMoves.get(GameState.steps);
                stepCounter.setText(GameState.steps + "/" + (GameState.stepMoves.size() + 1));
                // Clearing scaleFitted keeps the next advance out of the completion branch.
                PaintView.scaleFitted = false;
                if (GameState.steps == 0) {
                    prevStepButton.setVisibility(View.GONE);
                }
                // The background is replaced through a callback with the stored image for the step
                // that is now current.
                paintView.loadStepImage(GameState.steps, bitmap -> setBackgroundBitmap(bitmap));
                resetZoom();
                return;
            }
            if (view == nextButton) {
                clickPending = false;
                if (brushSizeButton.isActivated() || selectColorButton.isActivated()) {
                    onBackPressed();
                }
                // When the current step has no moves left, the pen bounds are cleared for the next
                // step. With zoom on, the previous step's bitmap and background are dropped as
                // well.
                if (GameState.movesLeft == 0) {
                    PaintView.maxPathWidth = 0;
                    PaintView.maxPathHeight = 0;
                    PaintView.penStartX = 0;
                    PaintView.penStartY = 0;
                    if (zoomEnabled) {
                        GameState.stepBitmap = null;
                        backgroundImage.setImageBitmap(null);
                    }
                }
                if (zoomEnabled) {
                    // Builds a 1.3x zoom set. If the container already sits at 1.3, the set runs
                    // in 1 ms. Each branch of advanceStep later assigns its own set to
                    // animatorSet.
                    scaleXAnimator = ObjectAnimator.ofFloat(container, "scaleX", 1.3f);
                    scaleYAnimator = ObjectAnimator.ofFloat(container, "scaleY", 1.3f);
                    animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
                    animatorSet.setDuration(500L);
                    if (container.getScaleX() == 1.3f) {
                        animatorSet.setDuration(1L);
                    }
                }
                // A hidden paint line blocks the advance with a toast.
                if (zoomEnabled && paintLine.getVisibility() == View.GONE) {
                    Toast.makeText(this, "Visible the draw", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Restores scaleLayout's pre-zoom transform when a pinch has changed its scale.
                if (scaleLayout.getScaleX() != savedScaleX || scaleLayout.getScaleY() != savedScaleY) {
                    scaleLayout.setPivotX(savedPivotX);
                    scaleLayout.setPivotY(savedPivotY);
                    scaleLayout.setScaleX(savedScaleX);
                    scaleLayout.setScaleY(savedScaleY);
                    scaleLayout.setTranslationX(savedTranslationX);
                    scaleLayout.setTranslationY(savedTranslationY);
                    scaleLayout.setRotation(savedRotation);
                    scaleLayout.invalidate();
                }
                // -1 marks a finished level, set by StepEndListener or when resuming a completed
                // level. clickPending was cleared at the start of this branch, so the debounce
                // lets this save tap through.
                if (GameState.moves == -1) {
                    paintLine.setEnabled(true);
                    saveButton.performClick();
                    return;
                }
                advanceStep();
                // Shows the one-based number of the step being drawn. For example, steps 2 in a
                // 5-step level reads "3/6".
                stepCounter.setText((GameState.steps + 1) + "/" + (GameState.stepMoves.size() + 1));
            }
            return;
        }
        // A second tap on an already open panel closes it
        onBackPressed();
    }

    /**
     * The adaptive size must be set on the AdView before loadAd is called.
     */
    private void loadBannerAd() {
        AdRequest request = new AdRequest.Builder().build();
        AdSize adSize = computeAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.loadAd(request);
    }

    /**
     * On success the ad is kept for showInterstitialAd. On failure the reference is cleared, so
     * showInterstitialAd only logs.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.full_id_adm), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                adInterstitial = ad;
                Log.i(logTag, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                Log.i(logTag, loadError.getMessage());
                adInterstitial = null;
            }
        });
    }

    private SeekBar.OnSeekBarChangeListener createBrushSizeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekBar == brushSizeBar) {
                    // Maps seek bar progress onto a brush size between 2 and 12 through
                    // AppUtils.mapRange. Only brushSizeBar reaches this branch.
                    paintLine.setBrushSize(AppUtils.mapRange(seekBar.getMax(), progress, 2, 12));
                    paintLine.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    private View.OnClickListener createToolClickListener() {
        return v -> onToolClick(v);
    }

    /**
     * Works in three stages. onPreExecute shows a blocking dialog, locks the paint line and
     * captures paintLayout into a bitmap cropped to the canvas. doInBackground writes that bitmap
     * as a PNG. onPostExecute adds the file to the media store, opens PreviewPage and calls finish
     * on this page and on CategoryPage.currentActivity.
     */
    private void saveDrawing() {
        new AsyncTask<Void, Void, File>() {
            ProgressDialog progressDialog;
            Bitmap canvasBitmap;

            @Override
            protected File doInBackground(Void... params) {
                // Save the final bitmap to external storage
                File mediaStorageDir = new File(getExternalMediaDirs()[0], getString(R.string.app_name) + File.separator + "Drawing");
                // If the folder cannot be made, createNewFile throws, the catch returns null, and
                // onPostExecute shows "Try again".
                if (!mediaStorageDir.exists()) {
                    mediaStorageDir.mkdirs();
                }
                // The name comes from the current millisecond count, so saves made in different
                // milliseconds get different names.
                String fileName = "DRAW-" + System.currentTimeMillis() + ".png";
                File file = new File(mediaStorageDir, fileName);
                try {
                    file.createNewFile();
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // The quality argument is ignored for PNG, which is lossless.
                        canvasBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    }
                    return file;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File filePath) {
                // The progress dialog is dismissed on both success and failure.
                progressDialog.dismiss();
                if (filePath != null) {
                    // The media scan makes the file visible to gallery apps. The null callback
                    // means the scan result is not awaited.
                    MediaScannerConnection.scanFile(DrawingPage.this, new String[]{filePath.getAbsolutePath()}, new String[]{"image/*"}, null);
                    Toast.makeText(DrawingPage.this, "Photo Saved", Toast.LENGTH_SHORT).show();
                    Intent previewIntent = new Intent(DrawingPage.this, PreviewPage.class);
                    previewIntent.putExtra("p1", filePath.getPath());
                    previewIntent.putExtra("p2", true);
                    previewIntent.putExtra("p3", true);
                    startActivity(previewIntent);
                    // The interstitial is requested before both pages finish. If none has loaded,
                    // the page closes without one.
                    showInterstitialAd();
                    CategoryPage.currentActivity.finish();
                    DrawingPage.this.finish();
                } else {
                    Toast.makeText(DrawingPage.this, "Try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(DrawingPage.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Capture and cropping finish here, before the background write starts, so
                // doInBackground only touches canvasBitmap.
                paintLine.locked = true;
                paintLine.invalidate();
                paintLayout.setVisibility(View.VISIBLE);
                paintLayout.setBackgroundColor(Color.WHITE);
                Bitmap bitmap = ColoringView.captureView(paintLayout);
                // When the capture is screenWidth by screenHeight, the result is exactly the
                // canvas size. For example, a 1080 by 1920 capture gives diffs 430 and 1120, a 650
                // by 800 bitmap, and a draw offset of (-215, -560), keeping only the centered
                // area.
                float widthDiff = screenWidth - canvasWidth;
                float heightDiff = screenHeight - canvasHeight;
                canvasBitmap = Bitmap.createBitmap((int) (bitmap.getWidth() - widthDiff), (int) (bitmap.getHeight() - heightDiff), bitmap.getConfig());
                Canvas canvas = new Canvas(canvasBitmap);
                canvas.drawBitmap(bitmap, -widthDiff / 2, -heightDiff / 2, null);
            }
        }.execute();
    }

    /**
     * Puts scaleLayout back to its snapshot transform and zeroes the translations on the paint
     * line and drawing layout. It leaves a 1.2x, 1 s zoom set in animatorSet without starting it,
     * then resets paintView's scale.
     */
    private void resetZoom() {
        scaleLayout.setPivotX(savedPivotX);
        scaleLayout.setPivotY(savedPivotY);
        scaleLayout.setScaleX(savedScaleX);
        scaleLayout.setScaleY(savedScaleY);
        scaleLayout.setTranslationX(savedTranslationX);
        scaleLayout.setTranslationY(savedTranslationY);
        scaleLayout.setRotation(savedRotation);
        scaleLayout.setRotationX(savedRotationX);
        scaleLayout.setRotationY(savedRotationY);
        scaleLayout.invalidate();
        container.clearAnimation();
        paintLine.setTranslationX(0);
        drawingLayout.setTranslationX(0);
        drawingLayout.setTranslationY(0);
        drawingLayout.invalidate();
        scaleXAnimator = ObjectAnimator.ofFloat(container, "scaleX", 1.2f);
        scaleYAnimator = ObjectAnimator.ofFloat(container, "scaleY", 1.2f);
        this.animatorSet = new AnimatorSet();
        this.animatorSet.playTogether(this.scaleXAnimator, this.scaleYAnimator);
        this.animatorSet.setDuration(1000L);
        paintView.resetScale();
    }

    /**
     * First bubble of the tutorial chain. Its listener hands off to showTutorial, which continues
     * from the draw/erase button.
     */
    private void showDrawModeTutorial() {
        TutorialView.TutorialBuilder builder = new TutorialView.TutorialBuilder(this)
                .setContentText("Tap here to enable/disable\ndrawing and erase mode")
                .setGravity(TutorialGravity.center)
                .setDismissMode(TutorialDismissMode.anywhere)
                .setTarget(drawEraseButton)
                .setContentTextSize(14)
                .setTitleTextSize(16)
                .setListener(createTutorialListener());

        this.tutorialView = builder.build();
        this.tutorialView.show();
    }

    /**
     * Only shows an ad that has finished loading. Otherwise it logs, and the caller carries on
     * without one.
     */
    private void showInterstitialAd() {
        if (adInterstitial != null) {
            adInterstitial.show(DrawingPage.this);
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    /**
     * When PaintView.scaleFitted is set, marks the level complete: it hides the step buttons and
     * zooms the container to baseScale over 1 s, and StepEndListener then re-enables drawing.
     * Otherwise it locks drawing and the step buttons, zooms to baseScale, and after the animation
     * disables the toolbar and calls paintView.loadPage with the level position. Any exception is
     * caught and ignored, leaving whatever state was already set.
     */
    public void advanceStep() {
        try {
            boolean lastStep;
            if (PaintView.scaleFitted) {
                completed = true;
                scaleLayout.setOnTouchListener(null);
                prevStepButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                if (saveButton.getVisibility() != View.GONE) {
                    paintLine.setVisibility(View.VISIBLE);
                }
                container.clearAnimation();
                paintLine.setTranslationX(0);
                drawingLayout.setTranslationX(0);
                drawingLayout.setTranslationY(0);
                drawingLayout.invalidate();
                scaleXAnimator = ObjectAnimator.ofFloat(container, "scaleX", GameState.baseScale);
                scaleYAnimator = ObjectAnimator.ofFloat(container, "scaleY", GameState.baseScale);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
                animatorSet.setDuration(1000L);
                // A listener added just after start still receives onAnimationEnd, because the 1 s
                // animation ends on a later frame.
                animatorSet.start();
                animatorSet.addListener(new StepEndListener());
            } else {
                completed = false;
                GameState.stepPoints.clear();
                // firstStep is set on open, on reset and when a step's last stroke ends, so only a
                // step's first advance copies its move count into movesLeft, and a count of 0
                // leaves movesLeft unchanged.
                if (firstStep) {
                    // steps indexes stepMoves directly. When resuming, it equals resumeStep.
                    int currentValue = (Integer) GameState.stepMoves.get(GameState.steps);
                    if (currentValue != 0) {
                        GameState.movesLeft = currentValue;
                    }
                    firstStep = false;
                }
                // The next advance takes the completion branch only when this is the last step
                // index and movesLeft is exactly 1.
                if (stepCount - 1 != GameState.steps || GameState.movesLeft != 1) {
                    lastStep = false;
                } else {
                    lastStep = true;
                }
                PaintView.scaleFitted = lastStep;
                // Drawing, next and previous-step are disabled and the paint line locked while the
                // zoom plays. paintView stays hidden until the animation ends.
                scaleLayout.setOnTouchListener(null);
                nextButton.setImageResource(R.drawable.img_next_press);
                nextButton.setEnabled(false);
                prevStepButton.setEnabled(false);
                paintLine.setEnabled(false);
                paintLine.locked = true;
                paintLine.invalidate();
                paintView.setVisibility(View.GONE);
                scaleXAnimator = ObjectAnimator.ofFloat(container, "scaleX", GameState.baseScale);
                scaleYAnimator = ObjectAnimator.ofFloat(container, "scaleY", GameState.baseScale);
                ObjectAnimator xAnimator = ObjectAnimator.ofFloat(drawingLayout, "x", savedScaleX);
                ObjectAnimator yAnimator = ObjectAnimator.ofFloat(drawingLayout, "y", savedScaleY);
                animatorSet = new AnimatorSet();
                animatorSet.playTogether(scaleXAnimator, scaleYAnimator, xAnimator, yAnimator);
                animatorSet.setDuration(500L);

                // If the container is already at baseScale, the set still runs, but in 1 ms, so
                // its end listener fires almost at once.
                if (container.getScaleX() == GameState.baseScale && container.getScaleY() == GameState.baseScale) {
                    animatorSet.setDuration(1L);
                }
                Handler handler = new Handler();
                // The step animation starts after 200 ms when movesLeft equals the step's move
                // count, and at once otherwise.
                handler.postDelayed(() -> startStepAnimation(), GameState.movesLeft == (Integer) GameState.stepMoves.get(GameState.steps) ? 200 : 0);
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Posting to the container runs the follow-up on a later pass of the main
                        // loop rather than inside the animation callback.
                        paintView.setVisibility(View.VISIBLE);
                        container.post(new EnableButtonsRunnable());
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    class EnableButtonsRunnable implements Runnable {
                        @Override
                        public void run() {
                            // Disables all eight toolbar buttons before paintView.loadPage runs
                            // with the level position.
                            prevButton.setEnabled(false);
                            clearButton.setEnabled(false);
                            saveButton.setEnabled(false);
                            drawEraseButton.setEnabled(false);
                            brushSizeButton.setEnabled(false);
                            selectColorButton.setEnabled(false);
                            undoButton.setEnabled(false);
                            redoButton.setEnabled(false);
                            paintView.loadPage(position);
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    /**
     * Called by the picker dialog. The tag becomes "0", so swatch 0 is drawn as selected and
     * filled with the new brush color.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        paintLine.setBrushColor(color);
        paintLine.invalidate();
        colorList.setTag("0");
        colorList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Back is ignored while a tutorial bubble is showing, within 1 s of opening (a press after 800
     * ms is dropped), or while prevButton is disabled. Otherwise it closes the brush panel, else
     * the color panel, else leaves the page, asking first when there are strokes.
     */
    @Override
    public void onBackPressed() {
        if (tutorialView != null && tutorialView.isShowing()) {
            return;
        }
        if (SystemClock.elapsedRealtime() - openedTime < 1000L) {
            return;
        }
        if (!prevButton.isEnabled()) {
            return;
        }
        View panel;
        if (brushSizeButton.isActivated()) {
            brushSizeButton.setActivated(false);
            brushSizeButton.setImageResource(R.drawable.brush_size_unpresed);
            panel = brushSizePanel;
        } else {
            if (!selectColorButton.isActivated()) {
                if (PaintLine.strokes.size() > 0) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
                    builder.setMessage("Are you sure you want to go back without saving the drawing?");
                    builder.setPositiveButton("Yes", (dialog, which) -> onExitConfirmed(dialog, which));
                    builder.setNegativeButton("No", null);
                    builder.show();
                    return;
                }
                // With no strokes, the page closes without a dialog and the step list is cleared
                // on the way out.
                GameState.stepMoves.clear();
                finish();
                return;
            }
            selectColorButton.setActivated(false);
            selectColorButton.setImageResource(R.drawable.color_unpresed);
            panel = colorPanel;
        }
        panel.setVisibility(View.GONE);
    }

    /**
     * Ads are set up before initViews. The banner is created in code and added to
     * ad_view_container with its unit id from resources.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_drawing);
        loadInterstitialAd();

        adContainer = this.findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.banner_id_adm));
        adContainer.addView(bannerAd);
        loadBannerAd();

        initViews();
    }

    /**
     * Runs when the completion zoom ends. It re-enables drawing and sets moves and steps to -1,
     * the finished marker that makes the next tap save the drawing.
     */
    class StepEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            paintLine.setEnabled(true);
            GameState.moves = -1;
            GameState.steps = -1;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Swatch list backed by colors. The selected position is kept as text in colorList's tag
     * rather than in the adapter, and "0" stands for the custom picker color.
     */
    private class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Tapping the already selected palette swatch does nothing, but swatch 0 opens the picker
         * even when it is selected. Any other swatch sets the brush to its palette color and moves
         * the tag to its position.
         */
        private void onColorSelected(int position, View view) {
            if (colorList.getTag().toString().equals(position + "") && !colorList.getTag().toString().equals("0")) {
                return;
            }
            if (position == 0) {
                // Opens with the current brush color, no alpha slider and no presets. The chosen
                // color returns through the activity's onColorSelected.
                ColorPickerDialog.newBuilder()
                        .setDialogType(0)
                        .setShowAlphaSlider(false)
                        .setDialogId(1)
                        .setColor(paintLine.getBrushColor())
                        .setAllowPresets(false)
                        .show(DrawingPage.this);
                return;
            }
            paintLine.setBrushColor((Integer) colors.get(position));
            paintLine.invalidate();
            colorList.setTag("" + position);
            // Rebinds every item so the previous selection loses its border.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindColorItem((ColorViewHolder) holder, position);
        }

        /**
         * The selected swatch gets border_circle, and position 0 gets the alternate picker icon;
         * palette swatches show no icon. The background's current drawable is filled with the
         * palette color, or for swatch 0 with the brush color when selected and 0, fully
         * transparent, otherwise.
         */
        public void bindColorItem(ColorViewHolder holder, int position) {
            if (colorList.getTag().toString().equals(position + "")) {
                if (position == 0) {
                    holder.colorImage.setImageResource(R.drawable.ic_color_picker_2);
                } else {
                    holder.colorImage.setImageResource(0);
                }
                holder.colorImage.setBackgroundResource(R.drawable.border_circle);
            } else {
                if (position == 0) {
                    holder.colorImage.setImageResource(R.drawable.ic_color_picker);
                } else {
                    holder.colorImage.setImageResource(0);
                }
                holder.colorImage.setBackgroundResource(R.drawable.without_border_circle);
            }
            GradientDrawable gradientDrawable = (GradientDrawable) holder.colorImage.getBackground().getCurrent();
            int itemColor = position == 0 ? (colorList.getTag().toString().equals(position + "")) ? paintLine.getBrushColor() : 0 : (Integer) colors.get(position);
            gradientDrawable.setColor(itemColor);
            // A new listener is set on every bind, capturing the position it was bound for.
            // notifyDataSetChanged rebinds all of them.
            holder.colorImage.setOnClickListener(v -> onColorSelected(position, v));
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the item's layout params come from the RecyclerView's
            // defaults.
            return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_color, null));
        }

        class ColorViewHolder extends RecyclerView.ViewHolder {
            ImageView colorImage;

            ColorViewHolder(View itemView) {
                super(itemView);
                this.colorImage = itemView.findViewById(R.id.img1);
            }
        }
    }

    /**
     * Publishes layout geometry to GameState on every layout of drawLayout: container centers, the
     * screen center from the display size, the canvas's top-left inside the container, and
     * baseScale. baseScale is the largest uniform scale at which the canvas fits the container.
     */
    class ScaleCalcListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            GameState.containerCenterX = container.getWidth() / 2;
            GameState.containerCenterY = container.getHeight() / 2;
            GameState.screenCenterX = screenSize.x / 2;
            GameState.screenCenterY = screenSize.y / 2;
            GameState.screenWidth = container.getWidth();
            GameState.screenHeight = container.getHeight();
            // Uses integer halves. For example, a 1080-wide container and a 650-wide paintView
            // give 540 - 325 = 215.
            GameState.canvasLeft = (container.getWidth() / 2) - (paintView.getWidth() / 2);
            GameState.canvasTop = (container.getHeight() / 2) - (paintView.getHeight() / 2);
            // For example, a 1080 by 1920 container gives min(1080/650, 1920/800) = min(1.66, 2.4)
            // = 1.66, so width limits the zoom.
            GameState.baseScale = Math.min(GameState.screenWidth / (float) canvasWidth, GameState.screenHeight / (float) canvasHeight);
        }
    }
}
