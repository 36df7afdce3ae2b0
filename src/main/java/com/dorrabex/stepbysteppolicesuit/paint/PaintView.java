/*
 * Animates one stroke of a guided drawing and commits it to shared bitmaps. loadPage parses the
 * current move's path data from PageStore, works out the pan shift and calls animatePenTo.
 * animatePenTo pans the container, then posts PhaseAnimator, which reveals the path by animating a
 * dash phase through setPhase, and PathFollower, which moves the finger view along it. When the
 * reveal ends, the view is rendered into a bitmap and merged into GameState's drawing and step
 * bitmaps, counters advance, and next is clicked to chain the remaining strokes of the step. State
 * is shared through static fields of GameState, DrawingPage and this class, and step images are
 * saved and loaded as PNG files on background threads.
 */
package com.dorrabex.stepbysteppolicesuit.paint;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dorrabex.stepbysteppolicesuit.DrawingPage;
import com.dorrabex.stepbysteppolicesuit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.level.GameState;
import app.level.PageStore;

import androidx.core.graphics.PathParser;

import helpers.AppUtils;

public class PaintView extends View {
    /**
     * Pan target recorded by animatePenTo on the first stroke of each step; fitScale moves
     * drawingLayout here.
     */
    public static float penStartX;
    public static float penStartY;

    /**
     * Measures the path into phaseLength, places the finger at the path centre, and animates phase
     * from 1 to 0. The duration is the length times 0.0082505 times 500, about 4.125 ms per pixel,
     * so a 400 px path takes 1650 ms.
     */
    class PhaseAnimator implements Runnable {
        PhaseAnimator() {
        }

        public void run() {
            PaintView.this.phaseLength = new PathMeasure(PaintView.this.path, false).getLength();
            // The name "phase" binds this animator to setPhase(float), so renaming that method
            // stops the reveal.
            ObjectAnimator phaseAnim = ObjectAnimator.ofFloat(PaintView.this, "phase", 1.0f, 0.0f);
            phaseAnim.setDuration((long) (PaintView.this.lineMeasure.getLength() * 0.0082505d * 500.0d));

            DrawingPage.fingerView.setTranslationX(GameState.offsetX);
            DrawingPage.fingerView.setTranslationY(GameState.offsetY - FingerView.fingerHeight);

            DrawingPage.fingerView.setVisibility(View.VISIBLE);
            phaseAnim.start();
            phaseAnim.addListener(new PhaseEndListener());
        }

        class PhaseEndListener implements Animator.AnimatorListener {
            @Override
            public void onAnimationEnd(Animator animation) {
                DrawingPage.prevButton.setEnabled(true);
                DrawingPage.clearButton.setEnabled(true);
                DrawingPage.saveButton.setEnabled(true);
                DrawingPage.drawEraseButton.setEnabled(true);
                DrawingPage.brushSizeButton.setEnabled(true);
                DrawingPage.selectColorButton.setEnabled(true);
                DrawingPage.undoButton.setEnabled(true);
                DrawingPage.redoButton.setEnabled(true);

                // The snapshot has to be taken while path still holds the fully revealed stroke at
                // phase 0, before path is nulled and the view hidden below.
                Bitmap bmp = Bitmap.createBitmap(DrawingPage.canvasWidth, DrawingPage.canvasHeight, Bitmap.Config.ARGB_8888);
                PaintView.this.draw(new Canvas(bmp));

                // When both GameState bitmaps are null, both fields end up referencing this same
                // bitmap object. After that, each merge returns a new bitmap and the inputs are
                // left unchanged.
                if (GameState.drawingBitmap == null) {
                    GameState.drawingBitmap = bmp;
                } else {
                    GameState.drawingBitmap = mergeBitmaps(GameState.drawingBitmap, bmp);
                }

                if (GameState.stepBitmap == null) {
                    GameState.stepBitmap = bmp;
                } else {
                    GameState.stepBitmap = mergeBitmaps(GameState.stepBitmap, bmp);
                }

                // Zoom mode shows only the current step's strokes, while normal mode shows the
                // whole drawing so far.
                if (DrawingPage.zoomEnabled) {
                    DrawingPage.backgroundImage.setImageBitmap(GameState.stepBitmap);
                } else {
                    DrawingPage.backgroundImage.setImageBitmap(GameState.drawingBitmap);
                }

                DrawingPage.paintLine.setEnabled(true);
                PaintView.this.setVisibility(View.GONE);
                DrawingPage.fingerView.setVisibility(View.GONE);

                PaintView.this.path = null;
                // moves has not yet been incremented here, so this tests whether the stroke just
                // drawn is the page's last path; with 20 paths that is moves 19.
                if (PaintView.this.pagePaths.size() - 1 == GameState.moves) {
                    DrawingPage.nextButton.setImageResource(R.drawable.img_next);
                }

                // The else branch runs only outside zoom mode on the last stroke of a step: it
                // shows the step counter and previous-step button and saves the step image.
                // Otherwise the paint line is unlocked, and in zoom mode the step's last stroke
                // zooms the view with fitScale.
                if (DrawingPage.zoomEnabled || GameState.movesLeft != 1) {
                    if (DrawingPage.paintLine.getVisibility() == View.GONE) {
                        DrawingPage.nextButton.setEnabled(true);
                    }

                    DrawingPage.paintLine.locked = false;
                    DrawingPage.paintLine.invalidate();

                    if (GameState.movesLeft == 1) {
                        PaintView.this.fitScale();
                    }
                } else {
                    DrawingPage.stepCounter.setVisibility(View.VISIBLE);
                    DrawingPage.nextButton.setImageResource(R.drawable.img_next);
                    DrawingPage.nextButton.setEnabled(true);
                    DrawingPage.prevStepButton.setEnabled(true);
                    DrawingPage.prevStepButton.setVisibility(View.VISIBLE);
                    PaintView.this.saveStepAsync();
                }

                // movesLeft counts the strokes still left in the current step. While any remain,
                // the next one is chained by clicking next.
                GameState.moves++;
                GameState.movesLeft--;

                if (GameState.movesLeft > 0) {
                    DrawingPage.nextButton.callOnClick();
                } else {
                    // Once no strokes remain, steps advances, so stepMoves.get(steps) in loadPage
                    // and animatePenTo refers to the next step's stroke count.
                    DrawingPage.firstStep = true;
                    GameState.steps++;
                }

            }

            @Override
            public void onAnimationStart(Animator animation) {
                DrawingPage.fingerView.setVisibility(View.GONE);
                DrawingPage.paintLine.setEnabled(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

        }
    }

    /**
     * Moves the finger view along the path. Its duration is the reveal time minus 100 ms, with a
     * 100 ms floor. A 400 px path gives 1550 ms. A 20 px path gives 82.5 minus 100, cast to -17,
     * so it is raised to 100.
     */
    class PathFollower implements Runnable {
        PathFollower() {
        }

        private void moveAlongPath(float[] pos, ValueAnimator valueAnimator) {
            float value = valueAnimator.getAnimatedFraction();
            PathMeasure pathMeasure = PaintView.this.pathMeasure;
            // Places the point at the fraction of the total length and skips the tangent. The
            // finger is then drawn fingerHeight above that point.
            pathMeasure.getPosTan(pathMeasure.getLength() * value, pos, null);

            DrawingPage.fingerView.setTranslationX(pos[0]);
            DrawingPage.fingerView.setTranslationY(pos[1] - FingerView.fingerHeight);
        }

        @Override
        public void run() {
            PaintView.this.pathMeasure = null;
            // One array is reused for every animation frame; the lambda can capture it because it
            // is effectively final.
            final float[] position = {0.0f, 0.0f};
            ValueAnimator.AnimatorUpdateListener updateListener = valueAnimator -> PathFollower.this.moveAlongPath(position, valueAnimator);

            PaintView.this.pathMeasure = new PathMeasure(PaintView.this.path, false);

            ValueAnimator penAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            long duration = (long) ((PaintView.this.lineMeasure.getLength() * 0.0082505d * 500.0d) - 100.0d);
            if (duration <= 0) {
                duration = 100;
            }
            penAnimator.setDuration(duration);
            penAnimator.addUpdateListener(updateListener);
            penAnimator.start();
        }

    }

    /**
     * Receives the decoded step image on the UI thread, or null when the file is missing or cannot
     * be read.
     */
    public interface OnBitmapLoaded {
        void onLoaded(Bitmap bitmap);
    }

    public static boolean scaleFitted;
    /**
     * Largest bounds seen on the first stroke of a step; here they only grow. If they are zero
     * when fitScale divides by them, the scale becomes infinite and is clamped by the zoom cap.
     */
    public static float maxPathWidth;
    public static float maxPathHeight;
    float strokeWidth = 5f;
    /**
     * Raw list of SVG path-data strings for the page, indexed by GameState.moves.
     */
    public ArrayList pagePaths = new ArrayList();
    Context context;
    private Paint paint;
    private Path path;
    PathMeasure pathMeasure = null;
    /**
     * Built from the current path in animatePenTo, then read by both runnables to size their
     * durations.
     */
    PathMeasure lineMeasure = null;
    /**
     * Total path length, set by PhaseAnimator before its animation starts; setPhase uses it as the
     * dash interval.
     */
    private float phaseLength;
    private File imageFile;
    private String pageId;

    /**
     * With intervals {L, L} and an offset of phase times L, the first (1 - phase) times L of the
     * path falls on the dash and the rest in the gap. L = 300 and phase 0.25 gives offset 75, so
     * 225 px are drawn. setPhase passes 0 as the width, so max only floors the offset at zero.
     */
    private static PathEffect createDashEffect(float interval, float phase, float myStrokeWidth) {
        float[] dashIntervals = {interval, interval};
        phase = Math.max(phase * interval, myStrokeWidth);

        return new DashPathEffect(dashIntervals, phase);
    }

    /**
     * Writes drawingBitmap to files/step/IMG_<step>.png, replacing any earlier file. loadStepImage
     * reads the same name. Write errors are dropped silently.
     */
    private void saveStepImage(int step) {
        // imageFile is first the directory and then the file; loadStepImage overwrites the same
        // field from its own thread.
        imageFile = new File(context.getFilesDir(), "step");
        if (!imageFile.exists())
            imageFile.mkdir();

        final String filename = "IMG_" + step + ".png";
        imageFile = new File(imageFile, filename);

        if (imageFile.exists()) {
            imageFile.delete();
        }

        try {
            imageFile.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                GameState.drawingBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The result takes bitmap1's size and config. bitmap2 is drawn over it at the origin, so its
     * transparent pixels let bitmap1 show through and any part beyond bitmap1's size is cropped.
     */
    public static Bitmap mergeBitmaps(Bitmap bitmap1, Bitmap bitmap2) {

        Bitmap bmOverlay = Bitmap.createBitmap(bitmap1.getWidth(), bitmap1.getHeight(), bitmap1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bitmap1, new Matrix(), null);
        canvas.drawBitmap(bitmap2, 0, 0, null);

        return bmOverlay;
    }

    private void animatePenTo(float pathX, float pathY) {
        // scaleX times width times pathX over width reduces to scaleX times pathX, truncated to an
        // int, minus half the gap between screen and canvas width. Scale 2, pathX 100, screen 1080
        // and canvas 1000 give 200 minus 40, so 160.
        final float startX = (float) ((int) (DrawingPage.paintView.getScaleX() * DrawingPage.paintView.getWidth() * pathX / (float) DrawingPage.paintView.getWidth())) - (GameState.screenWidth - DrawingPage.canvasWidth) / 2;
        final float startY = pathY - (GameState.screenHeight - DrawingPage.canvasHeight) / 2;


        float endX = startX;
        float endY = startY;

        // On the last step outside zoom mode, the recorded target is the saved origin rather than
        // the computed position.
        if (GameState.stepMoves.size() - 1 == GameState.steps && !DrawingPage.zoomEnabled) {
            endX = DrawingPage.savedScaleX;
            endY = DrawingPage.savedScaleY;
        }

        // Only the first stroke of a step (movesLeft still equals that step's stroke count) records
        // the position fitScale moves to.
        if (GameState.movesLeft == (int) GameState.stepMoves.get(GameState.steps)) {
            PaintView.penStartX = endX;
            PaintView.penStartY = endY;
        }

        float originStartX = DrawingPage.savedScaleX;
        float originStartY = DrawingPage.savedScaleY;

        // The container itself always pans back to the saved origin over 100 ms; the computed
        // positions only feed penStartX and penStartY.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(DrawingPage.container, View.X, originStartX);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(DrawingPage.container, View.Y, originStartY);

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(100L);
        animSetXY.playTogether(xAnimator, yAnimator);
        animSetXY.start();


        // lineMeasure must exist before either runnable is posted. PhaseAnimator runs at 50 ms,
        // before PathFollower at 100 ms. The no-argument Handler binds to the calling thread's
        // looper, so this must run on a looper thread.
        this.lineMeasure = new PathMeasure(this.path, false);
        new Handler().postDelayed(new PathFollower(), 100);

        new Handler().postDelayed(new PhaseAnimator(), 50);
    }

    /**
     * Decodes files/step/IMG_<n>.png into a mutable bitmap on a new thread and posts the result
     * through runOnUiThread, which requires context to be an Activity. The callback gets null for
     * a missing file or an I/O error.
     */
    public void loadStepImage(final int currentStep, final OnBitmapLoaded callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                final String filename = "IMG_" + currentStep + ".png";
                imageFile = new File(context.getFilesDir(), "step/" + filename);
                if (imageFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;

                    try (FileInputStream in = new FileInputStream(imageFile)) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(bitmap);
                            }
                        });

                    } catch (IOException e) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(null);
                            }
                        });
                        e.printStackTrace();
                    }
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onLoaded(null);
                        }
                    });
                }
            }
        });

        thread.start();
    }

    /**
     * Must run before loadPage with a page id, which sets the stroke width on this paint. setAlpha
     * comes after setColor because setColor replaces the alpha too. loadPage(null) only resets
     * path to an empty Path.
     */
    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Paint pt = paint;
        pt.setAntiAlias(true);
        pt.setFilterBitmap(true);
        pt.setDither(true);
        pt.setColor(getResources().getColor(R.color.bg_color));
        pt.setStyle(Paint.Style.STROKE);
        pt.setStrokeJoin(Paint.Join.ROUND);
        pt.setStrokeCap(Paint.Cap.ROUND);
        pt.setStrokeWidth(this.strokeWidth);
        pt.setAlpha(140);

        loadPage(null);
    }

    /**
     * Page entry 1 is the list of path strings. Entry 2, if present, holds per-move stroke widths
     * as strings, where "0" keeps the default. Any exception, including get(moves) when the list
     * size equals moves, ends the call in the empty catch without drawing.
     */
    public void loadPage(String pageId) {
        try {
            this.pageId = pageId;

            this.path = new Path();
            if (pageId != null) {
                this.pagePaths = (ArrayList) PageStore.getPage(Integer.parseInt(pageId)).get(1);
                if (this.pagePaths.size() < GameState.moves)
                    return;

                // Resetting the width each stroke keeps a zoom-mode width from the previous move
                // from carrying over.
                this.paint.setStrokeWidth(this.strokeWidth);
                if (DrawingPage.zoomEnabled && PageStore.getPage(Integer.parseInt(pageId)).get(2) != null) {
                    if (!((String) ((ArrayList) PageStore.getPage(Integer.parseInt(pageId)).get(2)).get(GameState.moves)).equals("0"))
                        this.paint.setStrokeWidth(Integer.parseInt((String) ((ArrayList) PageStore.getPage(Integer.parseInt(pageId)).get(2)).get(GameState.moves)));
                }

                this.path = PathParser.createPathFromPathData((String) this.pagePaths.get(GameState.moves));

                RectF bounds = new RectF();
                this.path.computeBounds(bounds, true);

                // The path's bounds centre in screen coordinates; PhaseAnimator places the finger
                // here.
                GameState.offsetX = bounds.centerX() + GameState.canvasLeft;
                GameState.offsetY = bounds.centerY() + GameState.canvasTop;

                // Only the first stroke of a step, when movesLeft still equals the step's stroke
                // count, feeds the bounds that fitScale sizes to.
                if (GameState.movesLeft == (int) GameState.stepMoves.get(GameState.steps)) {
                    float bw = bounds.width();
                    float bh = bounds.height();

                    if (maxPathWidth == 0.0f || maxPathWidth < bw)
                        maxPathWidth = bw;

                    if (maxPathHeight == 0.0f || maxPathHeight < bh)
                        maxPathHeight = bh;
                }

                // shift that brings the path centre onto the anchor point
                int x = 0;
                int y = 0;

                // Both branches equal canvasLeft + containerCenterX - offsetX, and canvasLeft
                // cancels, giving containerCenterX - centre. A centre of 400 with an anchor of 500
                // gives 100.
                if (GameState.offsetX <= GameState.containerCenterX) {
                    x = (int) ((GameState.canvasLeft + GameState.containerCenterX) - GameState.offsetX);
                } else {
                    if (GameState.offsetX > GameState.containerCenterX) {
                        x = (int) (GameState.canvasLeft - (GameState.offsetX - GameState.containerCenterX));
                    }
                }

                if (GameState.offsetY <= GameState.containerCenterY) {
                    y = (int) ((GameState.canvasTop + GameState.containerCenterY) - GameState.offsetY);
                } else {
                    if (GameState.offsetY > GameState.containerCenterY) {
                        y = (int) (GameState.canvasTop - (GameState.offsetY - GameState.containerCenterY));
                    }
                }

                GameState.offsetX = bounds.centerX() + GameState.canvasLeft;
                GameState.offsetY = bounds.centerY() + GameState.canvasTop;

                // The truncated integer shift becomes pathX and pathY for the pan.
                animatePenTo(x, y);
            }
        } catch (Exception ex) {
        }
    }

    public void saveStepAsync() {
        // Called just before the finished step is counted; the image is filed under the count of
        // steps done, which previous step loads. Read here, as the thread may start after the count.
        final int step = GameState.steps + 1;
        new Thread(() -> saveStepImage(step)).start();
    }

    /**
     * Fits the largest first-stroke bounds into the screen less 250 by 150 px, capped at 5.990598,
     * or 10.990598 without limitZoom. A 1080 by 1920 screen with 200 by 300 bounds gives min(4.15,
     * 5.9), so 4.15. The scale is animated only above baseScale; otherwise only the position
     * moves.
     */
    public void fitScale() {
        DrawingPage.nextButton.setVisibility(View.GONE);
        DrawingPage.stepCounter.setVisibility(View.GONE);

        if (pageId.equals("18") && GameState.moves == 19)
            return;

        float widthScale = (GameState.screenWidth - 250) / maxPathWidth;
        float heightScale = (GameState.screenHeight - 150) / maxPathHeight;

        float scale = Math.min(widthScale, heightScale);
        scale = AppUtils.limitZoom ? Math.min(5.990598f, scale) : Math.min(10.990598f, scale);

        float endX = PaintView.penStartX;
        float endY = PaintView.penStartY;

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(DrawingPage.container, View.SCALE_X, scale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(DrawingPage.container, View.SCALE_Y, scale);

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(DrawingPage.drawingLayout, View.X, endX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(DrawingPage.drawingLayout, View.Y, endY);

        AnimatorSet animatorSet = new AnimatorSet();

        if (scale > GameState.baseScale) {
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator, animatorX, animatorY);
        } else {
            animatorSet.playTogether(animatorX, animatorY);
        }

        animatorSet.setDuration(500L);
        // Already at the target scale, a 1 ms duration makes the move effectively instant.
        if (DrawingPage.container.getScaleX() == scale)
            animatorSet.setDuration(1);
        animatorSet.start();
    }

    /**
     * Returns the container to baseScale and drawingLayout to the saved origin, undoing fitScale;
     * 1 ms when already at baseScale.
     */
    public void resetScale() {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(DrawingPage.container, View.SCALE_X, GameState.baseScale);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(DrawingPage.container, View.SCALE_Y, GameState.baseScale);

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(DrawingPage.drawingLayout, View.X, DrawingPage.savedScaleX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(DrawingPage.drawingLayout, View.Y, DrawingPage.savedScaleY);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, animatorX, animatorY);
        animatorSet.setDuration(500L);
        if (DrawingPage.container.getScaleX() == GameState.baseScale)
            animatorSet.setDuration(1);
        animatorSet.start();
    }

    /**
     * Inflation constructor; the context is kept for the files directory and for posting to the UI
     * thread.
     */
    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (c != null) {
            if (this.path != null) {
                c.drawPath(this.path, this.paint);
            }
        }
    }

    /**
     * Setter called by the "phase" animator on each frame. It builds a new dash effect from
     * phaseLength, so phaseLength must be set first, then redraws.
     */
    public void setPhase(float amount) {
        this.paint.setPathEffect(createDashEffect(this.phaseLength, amount, 0.0f));
        invalidate();
    }
}
