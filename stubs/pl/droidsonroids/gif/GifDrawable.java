// Stand-in for the GIF library's drawable: the library's native part does not load under the test
// runtime, so the platform's own decoder (ImageDecoder, API 28+) plays the GIF instead.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

import java.io.IOException;

/**
 * Wraps what ImageDecoder makes of the resource, an AnimatedImageDrawable for an animated GIF,
 * which does the drawing and sizing. Playback starts at once.
 */
public class GifDrawable extends DrawableWrapper implements Animatable {
    private float speed = 1f;

    public GifDrawable(Resources res, int id) throws IOException {
        super(ImageDecoder.decodeDrawable(ImageDecoder.createSource(res, id)));
        start();
    }

    /**
     * Kept only: the platform drawable has no speed control, so the GIF plays at its own pace.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 1 plays the GIF once, n plays it n times, 0 loops forever.
     */
    public void setLoopCount(int loopCount) {
        Drawable drawable = getDrawable();
        if (drawable instanceof AnimatedImageDrawable)
            ((AnimatedImageDrawable) drawable).setRepeatCount(loopCount == 0 ? AnimatedImageDrawable.REPEAT_INFINITE : loopCount - 1);
    }

    @Override
    public void start() {
        if (getDrawable() instanceof Animatable)
            ((Animatable) getDrawable()).start();
    }

    @Override
    public void stop() {
        if (getDrawable() instanceof Animatable)
            ((Animatable) getDrawable()).stop();
    }

    @Override
    public boolean isRunning() {
        return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
    }
}
