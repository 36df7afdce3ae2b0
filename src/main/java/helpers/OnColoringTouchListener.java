package helpers;

import android.view.MotionEvent;

/**
 * Receives the touch events of the coloring view.
 */
public interface OnColoringTouchListener {
    void onColoringTouch(MotionEvent event);
}
