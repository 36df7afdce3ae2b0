/*
 * A zoomable image view that shows the shared ColoringPage bitmap and flood-fills the tapped
 * region with the selected color. onTouchEvent maps screen touches to page coordinates. Each move
 * shows a round magnified preview in a separate ImageView. A lift without a pinch calls
 * performClick, whose onClick checks the mask and fill arrays and starts a PageFillTask. The task
 * runs floodFill over the shared pixel arrays off the UI thread, then writes fillPixels back into
 * coloringBitmap. init must run after ColoringPage.coloringBitmap exists and before any touch, and
 * setIvZoomView must be called before the first draw, because onDraw and showPreview both use the
 * zoom view.
 */
package com.dorrabex.stepbysteppolicesuit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dorrabex.stepbysteppolicesuit.ColoringPage;
import com.dorrabex.stepbysteppolicesuit.R;

import java.util.LinkedList;

import helpers.PaintHistory;
import helpers.OnColoringTouchListener;

public class ColoringView extends AppCompatImageView implements View.OnClickListener {

  /**
   * The last touch point in page coordinates, set on down and move. onClick reads it as the fill
   * seed, and onDraw draws the cursor there.
   */
  private float touchX;
  private float touchY;
  Canvas pageCanvas;
  public Paint paint;

  public ScaleGestureDetector scaleDetector;//定义一个手势检测器，使用onScale函数处理缩放动作
  /**
   * On ACTION_UP these two decide whether the lift fills. panning is set by a second finger and
   * cleared on every lift.
   */
  public boolean tapEnabled=true;
  public boolean panning=false;
  private float prevX;
  private float prevY;
  private long touchDownTime;
  /**
   * The page offset applied after scaling in onDraw and subtracted when mapping touches. Nothing
   * in this view changes it.
   */
  public float translateX;
  public float translateY;
  /**
   * The zoom pivot, set by ZoomListener. onDraw and the touch mapping both use it, so the drawn
   * page and the tap coordinates stay consistent.
   */
  public float focusX;
  public float focusY;

  public int fillColor= Color.parseColor("#b71c1c");
  /**
   * The zoom factor, which onScale keeps between 1 and 5.
   */
  public float scale=1.0f;
  Context context;
  OnColoringTouchListener touchListener;
  final Point tapPoint = new Point();
  /**
   * True from finger down to finger up. While it is set, onDraw draws the cursor and shows the
   * zoom view.
   */
  boolean touching = false;
  /**
   * Only the width and height of this bitmap are used, to clamp the preview crop.
   */
  Bitmap scaledPage;
  ImageView zoomImageView;

  private class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public ZoomListener() {
      super();
    }

    /**
     * Multiplies the running scale by this gesture step's factor, then clamps it. Example: scale 4
     * and factor 1.5 gives 6, which is clamped to 5.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      //缩放因子乘上细微缩放的小数得到真实缩放
      scale *= detector.getScaleFactor();
      //获取缩放时手指间的焦点，也就是两个手指的视线中心点
      focusX = detector.getFocusX();
      focusY = detector.getFocusY();

      scale=Math.max(1.0f, Math.min(scale,5.0f));// 缩放范围在1至5倍之间

      invalidate();
      return true;
    }
  }

  public ColoringView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public void setIvZoomView(ImageView zoomImageView) {
    this.zoomImageView = zoomImageView;
  }

  /**
   * 初始化函数
   */
  public void init(Context context) {
    this.context = context;
	scaleDetector = new ScaleGestureDetector(context, new ZoomListener());   //初始化手势检测器，给它绑定之前我们定义的手势监听类
    try {
      // ColoringPage.coloringBitmap must already exist. If this fails, scaledPage stays null and
      // showPreview throws.
      pageCanvas = new Canvas(ColoringPage.coloringBitmap);
      scaledPage = scaleBitmap(ColoringPage.coloringBitmap, pageCanvas.getWidth(), pageCanvas.getHeight());
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The dithering paint used in onDraw to draw the page bitmap.
    paint = new Paint(Paint.DITHER_FLAG);
    // Registering this view as its own click listener lets performClick on ACTION_UP reach
    // onClick.
    setOnClickListener(this);
  }

  /**
   * Fits the image inside maxWidth by maxHeight and keeps its aspect ratio, pinning the side whose
   * ratio to its bound is larger. Example: 800x400 into 400x400 gives ratios 2 and 1, so the width
   * is 400 and the height is 400/800*400 = 200.
   */
  public static Bitmap scaleBitmap(Bitmap originalImage, int maxWidth, int maxHeight) {
    Bitmap background = null;
    int targetWidth;
    int targetHeight;
    float originalWidth = originalImage.getWidth();
    float originalHeight = originalImage.getHeight();
    if (originalWidth / (float) maxWidth >= originalHeight / maxHeight) {
      targetHeight = (int) ((float) maxWidth / originalWidth * originalHeight);
      targetWidth = maxWidth;
    } else {
      targetWidth = (int) ((float) maxHeight / originalHeight * originalWidth);
      targetHeight = maxHeight;
    }
    background = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
    float scaleX = targetWidth / originalWidth;
    float scaleY = targetHeight / originalHeight;
    float pivotX = targetWidth / 2f;
    float pivotY = targetHeight / 2f;
    Matrix matrix = new Matrix();
    // The scaling is centered on the target's middle. Drawing the original centered on that same
    // pivot maps its left edge to pivotX - targetWidth/2 = 0, so the result fills the target
    // exactly.
    matrix.setScale(scaleX, scaleY, pivotX, pivotY);
    Canvas canvas = new Canvas(background);
    canvas.setMatrix(matrix);
    canvas.drawBitmap(originalImage, pivotX - originalImage.getWidth() / 2, pivotY
        - originalImage.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
    return background;
  }

  /*
Begin the screenshot code
*/
  public static Bitmap captureView(View v) {
    Bitmap screenshot;
    screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(screenshot);
    v.draw(c);
    return screenshot;
  }

  /**
   * Builds a 200x200 round magnifier of the area around (x, y) and puts it in the zoom view.
   */
  public void showPreview(float x, float y) {
    Bitmap mainBitmap = captureView(this);
        int endX = 0;
        int endY = 0;

        // The crop center is kept at least 100 px inside the right and bottom edges of scaledPage.
        // The crop origin is then 100 px before that center, and at least 1. Example: x = 50 gives
        // endX = 50 and cropX = -50, which is raised to 1.
        if (x + 100 > scaledPage.getWidth()) {
          endX = scaledPage.getWidth() - 100;
        } else {
          endX = (int) x;
        }
        if (y + 100 > scaledPage.getHeight()) {
          endY = scaledPage.getHeight() - 100;
        } else {
          endY = (int) y;
        }
        int cropX = endX - 100;
        int cropY = endY - 100;
        if ((cropX - 1) < 0) {
          cropX = 1;
        }
        if ((cropY - 1) < 0) {
          cropY = 1;
        }

    Bitmap picture = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(picture);
    canvas.drawBitmap(mainBitmap, 0, 0, null);
    // The overlay is drawn at the origin over the capture, so the preview shows it on top of the
    // page.
    canvas.drawBitmap(ColoringPage.overlayBitmap, 0, 0, null);

    // The crop is taken from the view-sized capture, so the 200x200 square must lie within the
    // view's bounds.
    Bitmap previewBitmap = Bitmap.createBitmap(picture, cropX, cropY, 200, 200);
    Bitmap output = Bitmap.createBitmap(previewBitmap.getWidth(),
        previewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
    // The shader is clamped and the circle's radius is half the width, so the output is a round
    // magnifier with transparent corners.
    final BitmapShader shader = new BitmapShader(previewBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    final Paint paint = new Paint();
    paint.setShader(shader);
    paint.setAntiAlias(true);
    final Canvas circleCanvas = new Canvas(output);
    circleCanvas.drawCircle(previewBitmap.getWidth() / 2, previewBitmap.getHeight() / 2,
        previewBitmap.getWidth() / 2, paint);
    zoomImageView.setImageBitmap(output);
  }

  public void setOnTouchEvent(final OnColoringTouchListener touchListener) {
    this.touchListener = touchListener;
  }

  public void fillAt(int x, int y, int color) {
    Point point = new Point();
    point.x = x;
    point.y = y;
    // pure white would equal the old color and skip the fill
    int newColor = color == Color.WHITE ? Color.rgb(255, 255, 254) : color;
    // The fill runs asynchronously, so this returns before any pixel changes. The task's oldColor
    // is always white, which only gates floodFill.
    new PageFillTask(point, Color.WHITE, newColor).execute();
  }

  @Override
  public void onClick(final View v) {
    tapPoint.x = (int) touchX;
    tapPoint.y = (int) touchY;
    try {
      // touchX/touchY are page coordinates from the last down or move. A tap beside the page is
      // ignored, and one above or below it throws here and is caught below.
      if (tapPoint.x < 0 || tapPoint.x >= ColoringPage.bitmapWidth) return;
      // Both arrays are row-major with stride bitmapWidth. Example: (10, 3) on a 500-wide page is
      // index 1510.
      int oldColor = ColoringPage.fillPixels[tapPoint.y * ColoringPage.bitmapWidth + tapPoint.x];
      int outlineColor = ColoringPage.maskPixels[tapPoint.y * ColoringPage.bitmapWidth + tapPoint.x];
      int newColor = ColoringPage.selectedColor;
      // A tap on a black mask pixel is ignored, and so is a tap that would apply the color already
      // there.
      if (outlineColor != Color.BLACK) {
        if(oldColor != newColor) {
          // applyFill re-enables the view once the result has been copied into the bitmap.
          // fillAt seeds the fill with its own point and turns pure white into near-white.
          setEnabled(false);
          fillAt(tapPoint.x, tapPoint.y, newColor);
          // A previous color that is not in ColoringPage.colors is recorded in the history as
          // white.
          if (!ColoringPage.colors.contains(oldColor)) {
            oldColor = Color.WHITE;
          }
          // The history entry is written right away, while the fill is still running.
          PaintHistory.record(tapPoint.x, tapPoint.y, oldColor, newColor);
        }
      }
    } catch (Exception e) {
      Log.e("err1", e.getMessage()+"-");
    }
  }

  /**
   * Runs floodFill on a background thread, then copies fillPixels into coloringBitmap and redraws
   * on the UI thread.
   */
  class PageFillTask extends AsyncTask<Void, Integer, Void> {
    /**
     * The fill parameters captured when the task is created. execute() then runs doInBackground
     * and onPostExecute, which delegate to computeFill and applyFill.
     */
    Point seed;
    int oldColor;
    int newColor;

    public PageFillTask(Point seed, int oldColor, int newColor) {
      this.seed = seed;
      this.newColor = newColor;
      this.oldColor = oldColor;
    }

    public Void computeFill(Void... input) {
      floodFill(seed, oldColor, newColor);
      return null;
    }

    public void applyFill(Void input) {
      // Copies the whole fillPixels array back, with stride equal to the bitmap width, so the
      // array must hold at least width×height entries.
      ColoringPage.coloringBitmap.setPixels(ColoringPage.fillPixels, 0, ColoringPage.coloringBitmap.getWidth(), 0, 0, ColoringPage.coloringBitmap.getWidth(), ColoringPage.coloringBitmap.getHeight());
      handleError();
      invalidate();
      // Re-enables the view that onClick disabled, so the next tap can start a new fill.
      setEnabled(true);
    };
    public void onProgress(Integer... input) {
    }

    @Override
    public Void doInBackground(Void... input) {
      return computeFill(input);
    }

    @Override
    public void onPostExecute(Void result) {
      applyFill(result);
    }

    @Override
    public void onProgressUpdate(Integer... values) {
      onProgress(values);
    }
  }
  /**
   * Scanline flood fill over row-major arrays (index = y * width + x). Region bounds come only
   * from maskPixels: a pixel is fillable while its mask value is exactly Color.WHITE.
   * oldColor only gates the call, and equal colors do nothing.
   */
  public void floodFill(Point start, int oldColor, int newColor) {
    try {
      int width = ColoringPage.coloringBitmap.getWidth();
      int height = ColoringPage.coloringBitmap.getHeight();
      int imgArea = width * height;
      // visited marks only pixels queued as seeds, not filled ones. A seed whose row is already
      // filled is scanned again, which only rewrites the same color.
      boolean[] visited = new boolean[imgArea];
      for (int i = 0; i < imgArea; i++) {
        visited[i] = false;
      }
      if (oldColor != newColor) {
        LinkedList<Point> queue = new LinkedList<>();
        Point p = start;
        do {
          int lx = p.x;
          int y = p.y;
          // Walks left while the left neighbor is fillable, to find where the run starts. Example:
          // a mask row W W B W seeded at x=1 scans x=0..1 and stops at the black pixel at x=2, so
          // x=3 is reached only through another row.
          while (lx > 0 && ColoringPage.maskPixels[(y * width) + lx - 1] == Color.WHITE) {
            lx--;
          }
          // scan right from the leftmost fillable pixel of the row
          int rx = lx;
          int kept = 0;
          boolean aboveRunQueued = false;
          boolean belowRunQueued = false;
          while (rx < width) {
            int curPos = (y * width) + rx;
            if (ColoringPage.maskPixels[curPos] != Color.WHITE) {
              break;
            }
            kept = ColoringPage.originalPixels[curPos];
            ColoringPage.fillPixels[curPos] = newColor;
            // Queues one seed for each contiguous fillable run above. The flag clears only on a
            // mask value of exactly Color.BLACK, so other non-white values do not end a run.
            if (!aboveRunQueued && y > 0 && ColoringPage.maskPixels[((y - 1) * width) + rx] == Color.WHITE) {
              int abovePos = ((y - 1) * width) + rx;
              if (!visited[abovePos]) {
                visited[abovePos] = true;
                p = new Point(rx, y - 1);
                queue.add(p);
              }
              aboveRunQueued = true;
            } else if (aboveRunQueued && y > 0 && ColoringPage.maskPixels[((y - 1) * width) + rx] == Color.BLACK) {
              aboveRunQueued = false;
            }
            // The same per-run seeding is applied to the row below.
            if (!belowRunQueued && y < height - 1 && ColoringPage.maskPixels[((y + 1) * width) + rx] == Color.WHITE) {
              int belowPos = ((y + 1) * width) + rx;
              if (!visited[belowPos]) {
                visited[belowPos] = true;
                p = new Point(rx, y + 1);
                queue.add(p);
              }
              belowRunQueued = true;
            } else {
              if (belowRunQueued && y < height - 1 && ColoringPage.maskPixels[((y + 1) * width) + rx] == Color.BLACK) {
                belowRunQueued = false;
              }
            }
            rx++;
          }
          p = queue.poll();
        } while (p != null);
      }
    } catch (Exception e) {
      // An exception stops the fill partway and keeps the pixels already written.
      Log.e("err", e.getMessage()+"-");
    }
  }


  @Override
  public void onDraw(final Canvas canvas) {
    // A page point p lands on screen at focus + scale*(p + translate - focus). onTouchEvent
    // applies the inverse of this.
    canvas.scale(scale, scale, focusX, focusY);
    canvas.translate(translateX, translateY);

    if (ColoringPage.coloringBitmap != null) {
      canvas.save();
      canvas.drawBitmap(ColoringPage.coloringBitmap, 0, 0, paint);
      canvas.restore();
    }
    // The ring (radius 45) and the dot (radius 5) are in page coordinates, so they grow with zoom.
    if (touching) {
      final Paint paint = new Paint();
      paint.setColor(context.getResources().getColor(R.color.purple_500));
      paint.setStrokeWidth(4);
      paint.setStyle(Paint.Style.STROKE);
      canvas.drawCircle(touchX, touchY, 45, paint);
      paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(touchX, touchY, 5, paint);
    }
    // The magnifier is visible only while a finger is down.
    zoomImageView.setVisibility(touching ? VISIBLE : GONE);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldW, int oldH) {
    super.onSizeChanged(w, h, oldW, oldH);
  }


  /**
   * Called whenever an event fires on the coloring book pane
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The external listener sees every event before the scale detector and the switch below.
    if (touchListener != null) {
      touchListener.onColoringTouch(event);
    }
    scaleDetector.onTouchEvent(event);

    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
        // Inverse of the onDraw transform. Example: scale 2, focus 100, translate 0, touch at 300
        // gives (300-100)/2 + 100 = 200, and 100 + 2*(200-100) = 300.
        float tmpX=(event.getX()-focusX)/scale;
        float tmpY=(event.getY()-focusY)/scale;
        touchX=tmpX-translateX+focusX;
        touchY=tmpY-translateY+focusY;
        if (tapEnabled&&!panning) {
          prevX=tmpX;
          prevY=tmpY;
          touchDownTime=System.currentTimeMillis();
        }
        touching = true;
        break;
      case MotionEvent.ACTION_MOVE:
        tmpX=(event.getX()-focusX)/scale;
        tmpY=(event.getY()-focusY)/scale;
        touchX=tmpX-translateX+focusX;
        touchY=tmpY-translateY+focusY;
        prevX=tmpX;
        prevY=tmpY;
        // The magnifier refreshes on every move but not on the initial down.
        showPreview(touchX, touchY);
        invalidate();
        break;
      case MotionEvent.ACTION_POINTER_DOWN:
        // A second finger makes the touch a pinch, and lifting after a pinch fills nothing.
        panning=true;
        break;
      case MotionEvent.ACTION_UP:
        // A single-finger lift counts as a click even if the finger moved, so the fill uses the
        // last moved position.
        if (tapEnabled&&!panning) {
          performClick();
        } else {
          handleError();
          invalidate();
        }
        touching = false;
        panning=false;
        invalidate();
        break;
      default:
        break;
    }
    // Returning true keeps the following events of the gesture coming to this view.
    return true;
  }

  private void handleError() {
    try{
      scale=scale;
    } catch(OutOfMemoryError e) {
      System.gc();
      e.printStackTrace();
    } catch (Exception e) {
      Log.e("err", e.getMessage()+"-");
    }
  }
}
