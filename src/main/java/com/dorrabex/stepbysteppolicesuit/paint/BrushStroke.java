/*
 * Keeps one path with the paint that draws it and replays it onto a canvas. The mode argument
 * passed to drawStroke picks the behaviour, not the mode field: 1 erases along the path, 3 paints
 * it normally, and any other value draws nothing.
 */
package com.dorrabex.stepbysteppolicesuit.paint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public final class BrushStroke {
    private Paint paint;
    private Path path;
    public Boolean erase;
    public int mode;

    public BrushStroke(Path path, Paint paint, int mode, boolean erase) {
        this.path = path;
        this.erase = erase;
        this.paint = paint;
        this.mode = mode;
    }

    protected final void drawStroke(Canvas c, Boolean erase, int mode) {
        switch (mode) {
            // Mode 1 changes the stored paint object itself, not a copy. It sets a transparent
            // colour and the CLEAR transfer mode, so the path wipes pixels to transparency, and
            // the paint keeps these settings for any later draw.
            case 1:
                Paint paint = this.paint;
                paint.setColor(Color.TRANSPARENT);
                paint.setAntiAlias(true);
                paint.setDither(true);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStrokeWidth(this.paint.getStrokeWidth());
                c.drawPath(this.path, paint);
                break;
            case 2:
            default:
                break;
            case 3:
                c.drawPath(this.path, this.paint);
                break;
        }
    }
}
