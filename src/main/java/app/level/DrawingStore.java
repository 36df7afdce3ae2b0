package app.level;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Two-finger pinch, rotate and pan of the drawing view. PaintLine hands over its multi-touch
 * events. Each move applies the change since the previous one. Positions are raw screen
 * coordinates (MotionEvent.getRawX(int), API 29), because the events come in the coordinates of a
 * child of the transformed view, which shift as the view moves.
 */
public class DrawingStore {
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10f;
    private boolean active;
    private float distance;
    private final Vector span = new Vector();
    private float midX;
    private float midY;

    /**
     * Returns false and does nothing for fewer than two pointers.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getPointerCount() < 2)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                remember(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // After a finger is lifted the first move only re-arms, so the gesture can't jump.
                if (active)
                    apply(view, event);
                remember(event);
                break;
            default:
                active = false;
        }
        return true;
    }

    private void apply(View view, MotionEvent event) {
        float dx = event.getRawX(1) - event.getRawX(0);
        float dy = event.getRawY(1) - event.getRawY(0);
        float newDistance = (float) Math.hypot(dx, dy);
        if (distance > 0 && newDistance > 0) {
            float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * newDistance / distance));
            view.setScaleX(scale);
            view.setScaleY(scale);
            // angleBetween normalizes its arguments, so it gets copies.
            Vector from = new Vector();
            from.set(span);
            Vector to = new Vector();
            to.set(dx, dy);
            view.setRotation(view.getRotation() + Vector.angleBetween(from, to));
        }
        // Screen distances are divided by the scale of the view's ancestors to get its parent's.
        float parentScale = 1f;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent())
            parentScale *= ((View) parent).getScaleX();
        if (parentScale == 0)
            return;
        view.setTranslationX(view.getTranslationX() + ((event.getRawX(0) + event.getRawX(1)) / 2 - midX) / parentScale);
        view.setTranslationY(view.getTranslationY() + ((event.getRawY(0) + event.getRawY(1)) / 2 - midY) / parentScale);
    }

    private void remember(MotionEvent event) {
        float dx = event.getRawX(1) - event.getRawX(0);
        float dy = event.getRawY(1) - event.getRawY(0);
        distance = (float) Math.hypot(dx, dy);
        span.set(dx, dy);
        midX = (event.getRawX(0) + event.getRawX(1)) / 2;
        midY = (event.getRawY(0) + event.getRawY(1)) / 2;
        active = true;
    }
}
