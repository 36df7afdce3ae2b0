/*
 * Single-touch finger drawing with undo and redo. onTouch builds a Path for each gesture and, on
 * its first real move, appends it as a BrushStroke to the static strokes list. redraw then replays
 * that list over GameState.baseBitmap into strokeBitmap, and draw copies the result to screen with
 * a brush cursor. undo and redo move the last stroke between strokes and undoneStrokes, and
 * starting a new stroke empties undoneStrokes. Events with more than one pointer go to
 * DrawingPage.drawingStore, and nothing is drawn while DrawingPage.zoomEnabled is false.
 */
package com.dorrabex.stepbysteppolicesuit.paint;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.dorrabex.stepbysteppolicesuit.DrawingPage;
import com.dorrabex.stepbysteppolicesuit.R;

import java.util.ArrayList;

import app.level.GameState;

public class PaintLine extends View implements View.OnTouchListener {
    private Context context;
    private Paint     strokePaint;

    private Bitmap frameBitmap,baseBitmap, strokeBitmap;

    /**
     * When true, the next stroke is stored as a clearing stroke of twice the brush width, and the
     * cursor is drawn as an outline.
     */
    public static boolean eraseMode = false;

    private float     lastX;

    private float     lastY;
    private Bitmap    savedBitmap = null;

    private float     brushSize;

    private int       brushColor = Color.BLACK;

    public Path currentPath, tempPath;
    /**
     * These are static, so the history is shared by every instance and outlives it. strokes is in
     * drawing order, and undoneStrokes is a stack whose last element is redone first.
     */
    public static ArrayList<BrushStroke> strokes = new ArrayList<>();
    public static ArrayList<BrushStroke> undoneStrokes = new ArrayList<>();

    private int viewWidth, viewHeight;

    /**
     * When false and savedBitmap is non-null, draw paints savedBitmap under the strokes.
     */
    public static boolean clearBackground = true;
    public PaintLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);

    }
    private Paint guidePaint, dotPaint;
    float dotX, dotY;
    public void initialize(Context context)
    {
        this.context = context;
        // The context is cast to Activity, so the view must be inflated with an Activity context.
        // The bitmaps are sized to the whole display, not to the view's laid-out size.
        final Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        this.viewWidth = metrics.widthPixels;
        this.viewHeight = metrics.heightPixels;
        // Each ARGB_8888 bitmap takes 4 bytes per pixel, so on a 1080x1920 display each is
        // 1080*1920*4 = 8,294,400 bytes.
        frameBitmap = Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
        baseBitmap = Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
        strokeBitmap = Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);

        brushSize = 5f;
        this.guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(context.getResources().getColor(R.color.purple_500));
        guidePaint.setDither(true);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeWidth(brushSize);

        this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(5);
        dotPaint.setColor(context.getResources().getColor(R.color.colorAccent));

        this.tempPath = new Path();

        this.setOnTouchListener(this);
// Create a paint instance.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);

        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setPathEffect(new CornerPathEffect(brushSize / 2));
        strokePaint.setColor(brushColor);
        strokePaint.setShadowLayer(1,0,0, brushColor);

    }

    public final void redo(){
        // Moves the most recently undone stroke back to the end of strokes. redraw runs even when
        // nothing moved.
        if(undoneStrokes.size() > 0){
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
        }else{
            Toast.makeText(context, "No stroke to make redo", Toast.LENGTH_SHORT).show();
        }
        redraw();
    }

    /**
     * Clears strokeBitmap, draws GameState.baseBitmap under it when non-null, then replays every
     * stroke in list order. Erase strokes clear pixels drawn before them, so reordering changes
     * the result.
     */
    public void redraw(){
        Canvas canvas = new Canvas(strokeBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // GameState.baseBitmap is read again on every call, so a change there shows on the next
        // redraw.
        baseBitmap = GameState.baseBitmap;
        if(baseBitmap != null)
            canvas.drawBitmap(baseBitmap,0,0,null);

        for (int i = 0; i < strokes.size(); i++) {
            strokes.get(i).drawStroke(canvas, strokes.get(i).erase,strokes.get(i).mode);
        }
        // From here on, frameBitmap and strokeBitmap refer to the same bitmap, and the separate
        // frameBitmap created in initialize is no longer drawn.
        frameBitmap = strokeBitmap;
        this.invalidate();
    }

    public final void undo(){
        // Removes the newest stroke and pushes it onto undoneStrokes, so several undos followed by
        // redos restore strokes in their original order.
        if(strokes.size() > 0){
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
        }else{
            Toast.makeText(context, "No stroke to make undo", Toast.LENGTH_SHORT).show();
        }
        redraw();
        System.gc();
    }

    /**
     * When strokes is already empty, this returns false and leaves undoneStrokes as it is.
     * Otherwise it empties both lists, so a clear cannot be undone.
     */
    public final boolean clearStrokes(){
        if(strokes.size() > 0){
            drawing = false;
            strokes.clear();
            undoneStrokes.clear();

            redraw();
            return true;
        }
        return false;
    }
    public boolean locked = false;
    public boolean firstFrame = true;
    public boolean touching = false;
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (clearBackground){
            canvas.drawColor(Color.TRANSPARENT);
        }else if(savedBitmap != null){
            canvas.drawBitmap(savedBitmap, 0, 0, null);
        }

        drawing = true;

        canvas.drawBitmap(frameBitmap, 0, 0, null);
        // While locked is set or zoom is disabled, only the strokes are shown, with no cursor.
        if(locked || !DrawingPage.zoomEnabled)
            return;

        if(firstFrame){
            // Keep the brush cursor off screen until the first touch.
            firstFrame = false;
            dotX = -brushSize / 2;
            dotY = -brushSize / 2;
        }else{
            // The cursor sits at the last touch point. The eraser shows an outline of radius
            // brushSize, matching the 2x-wide erase stroke, and the pen shows a filled disk of
            // diameter brushSize.
            circleX = dotX;
            circleY = dotY;

            Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            cursorPaint.setColor(brushColor);
            cursorPaint.setStrokeWidth(1);

            if(eraseMode){
                cursorPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(circleX,circleY,brushSize,cursorPaint);
            }
            else{
                cursorPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(circleX,circleY,brushSize/2,cursorPaint);
            }

        }
    }
    float circleX, circleY;
    public int getBrushColor() {
        return brushColor;
    }

    public float getBrushSize() {
        return brushSize;
    }

    protected static boolean drawing = false;

    boolean pathStarted = false, multiTouch = false;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false here, and for multi-touch, leaves the event unconsumed.
        if(!DrawingPage.zoomEnabled)
            return false;

        // Once a second pointer appears, multiTouch stays set until the next ACTION_DOWN, so moves
        // of the remaining finger draw nothing.
        if(event.getPointerCount() > 1){
            multiTouch = true;
            DrawingPage.drawingStore.onTouch(DrawingPage.scaleLayout,event);
            return false;
        }

        dotX = event.getX();
        dotY = event.getY();
        float eventX = dotX;
        float eventY = dotY;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(multiTouch)
                    multiTouch = false;
                touching = true;
                DrawingPage.nextButton.setVisibility(View.GONE);
                DrawingPage.stepCounter.setVisibility(View.GONE);

                // The path is not stored yet, so a tap with no movement adds no stroke.
                currentPath = new Path();
                currentPath.reset();

                lastX = eventX;
                lastY = eventY;

                // A new Paint for each gesture means a later color or size change leaves strokes
                // already stored unchanged, because each keeps its own Paint.
                strokePaint = new Paint();
                strokePaint.setAntiAlias(true);
                strokePaint.setDither(true);
                strokePaint.setStrokeWidth(brushSize);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setStrokeJoin(Paint.Join.ROUND);
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                strokePaint.setPathEffect(new CornerPathEffect(brushSize / 2));
                strokePaint.setColor(brushColor);
                strokePaint.setShadowLayer(1,0,0, brushColor);
                break;
            case MotionEvent.ACTION_MOVE:
                if(multiTouch)
                    break;

                // Only extend the path when the finger has actually moved
                float distanceX = Math.abs(eventX - lastX);
                float distanceY = Math.abs(eventY - lastY);

                // Example: a move from (100, 100) to (100.005, 100.004) is below both thresholds
                // and extends nothing, though redraw still runs below.
                if (distanceX >= 0.01f || distanceY >= 0.01f) {
                    touching = false;
                    // On the first move of a gesture, the path starts at the current point, not at
                    // the ACTION_DOWN point. The stroke is added at once and shares currentPath,
                    // so later quadTo calls grow the stored stroke as redraw replays it.
                    if(!pathStarted){
                        currentPath.moveTo(eventX, eventY);
                        currentPath.lineTo(eventX, eventY);

                        if(eraseMode){
                            // This changes the Paint created at ACTION_DOWN, which the erase
                            // stroke then keeps.
                            Paint paint = this.strokePaint;
                            paint.setColor(Color.TRANSPARENT);
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                            paint.setStrokeWidth(brushSize * 2);
                            BrushStroke brushStroke = new BrushStroke(currentPath,paint,1,true);
                            strokes.add(brushStroke);
                        }else{
                            BrushStroke brushStroke = new BrushStroke(currentPath,strokePaint,3,false);
                            strokes.add(brushStroke);
                        }
                        // A new stroke ends what could be redone.
                        undoneStrokes.clear();
                        pathStarted = true;
                    }
                    else
                        currentPath.quadTo(eventX, eventY, eventX, eventY);

                    lastX = eventX;
                    lastY = eventY;
                    // The next button is enabled only by pen strokes, not by erasing.
                    if(DrawingPage.nextButton != null){
                        if(!eraseMode){
                            DrawingPage.nextButton.setImageResource(R.drawable.img_next);
                            DrawingPage.nextButton.setEnabled(true);
                        }

                    }

                }

                // Runs on every move event and replays the whole stroke list, so the cost grows
                // with the number of strokes.
                redraw();
                break;
            case MotionEvent.ACTION_UP:
                DrawingPage.nextButton.setVisibility(View.VISIBLE);
                DrawingPage.stepCounter.setVisibility(View.VISIBLE);
                // Clearing pathStarted makes the next gesture's first move start a new stroke. The
                // finished path stays inside its stored BrushStroke.
                pathStarted = false;

                resetPath();
                break;
        }

// Invalidate the whole view. If the view is visible
// onDraw(Canvas) will be called at some point in the future.
        invalidate();
        return true;
    }

    /**
     * Strokes pick this up at the next ACTION_DOWN, when strokePaint is rebuilt. The cursor uses
     * it on the next draw.
     */
    public void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
    }
    /**
     * This also sets the erase width (twice this value) and the cursor radius, and strokes use it
     * from the next ACTION_DOWN.
     */
    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    private void resetPath() {
        // tempPath is never stored in strokes, so emptying it leaves finished strokes untouched.
        tempPath.lineTo(0, 0);
        tempPath.reset();
    }

}
