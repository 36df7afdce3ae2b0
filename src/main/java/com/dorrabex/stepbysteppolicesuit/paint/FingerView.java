/*
 * Draws the pen_1 drawable at the public fingerX, fingerY offset. The constructor decodes the
 * bitmap once, and its size becomes the view's minimum size and is also published through static
 * fields.
 */
package com.dorrabex.stepbysteppolicesuit.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dorrabex.stepbysteppolicesuit.R;

public class FingerView extends View {
    Bitmap bitmap;
    public float fingerX, fingerY;
    /**
     * These are static, so they hold the size from whichever instance loaded last and can be read
     * without a reference to the view.
     */
    public static int fingerWidth, fingerHeight;
    public void loadBitmap() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pen_1);
        fingerWidth = bitmap.getWidth();
        fingerHeight = bitmap.getHeight();
        this.setMinimumHeight(bitmap.getHeight());
        this.setMinimumWidth(bitmap.getWidth());

    }
    public FingerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmap();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null && bitmap!=null) {
            canvas.drawBitmap(bitmap, fingerX, fingerY, null);
        }
    }
}
