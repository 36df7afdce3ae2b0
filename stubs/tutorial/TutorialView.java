// Stand-in for the tutorial bubble library (the library is not served here): a dimmed overlay
// over the activity with a text bubble next to the target view.
package tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import tutoriallistener.TutorialClickListener;
import tutorialtypes.TutorialDismissMode;
import tutorialtypes.TutorialGravity;

public class TutorialView {
    private final TutorialBuilder builder;
    private FrameLayout overlay;

    private TutorialView(TutorialBuilder builder) {
        this.builder = builder;
    }

    public boolean isShowing() {
        return overlay != null;
    }

    /**
     * Adds the overlay to the decor view of the builder's activity. A tap anywhere on it removes
     * it and then calls the listener with the target. Does nothing while already showing.
     */
    public void show() {
        if (overlay != null)
            return;
        Context context = builder.context;
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        int pad = dp(12);

        overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0xAA000000);
        overlay.setOnClickListener(v -> dismiss());

        TextView bubble = new TextView(context);
        bubble.setText(builder.contentText);
        bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
        bubble.setTextColor(Color.BLACK);
        bubble.setGravity(Gravity.CENTER);
        bubble.setPadding(pad, pad, pad, pad);
        bubble.setBackground(frame(Color.WHITE, 0, pad));
        // Centred on screen unless the target has been laid out.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        View target = builder.target;
        if (target != null && target.getWidth() > 0 && target.getHeight() > 0) {
            // The overlay fills the decor view, the window's root, so window positions apply as is.
            int[] at = new int[2];
            target.getLocationInWindow(at);
            FrameLayout.LayoutParams outline = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight(), Gravity.TOP | Gravity.START);
            outline.setMargins(at[0], at[1], 0, 0);
            View highlight = new View(context);
            highlight.setBackground(frame(Color.TRANSPARENT, dp(2), 0));
            overlay.addView(highlight, outline);

            int width = decor.getWidth();
            int height = decor.getHeight();
            bubble.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            int bubbleWidth = bubble.getMeasuredWidth();
            int bubbleHeight = bubble.getMeasuredHeight();
            int below = at[1] + target.getHeight() + pad;
            params.gravity = Gravity.TOP | Gravity.START;
            params.leftMargin = Math.max(0, Math.min(width - bubbleWidth, at[0] + (target.getWidth() - bubbleWidth) / 2));
            params.topMargin = below + bubbleHeight <= height ? below : Math.max(0, at[1] - pad - bubbleHeight);
        }
        overlay.addView(bubble, params);
        decor.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        overlay = null;
        if (builder.listener != null)
            builder.listener.onClick(builder.target);
    }

    private GradientDrawable frame(int fill, int stroke, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(stroke, Color.WHITE);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, builder.context.getResources().getDisplayMetrics());
    }

    public static class TutorialBuilder {
        private final Context context;
        private String contentText = "";
        private View target;
        private int contentTextSize = 14;
        private TutorialClickListener listener;

        /**
         * context must be an Activity: show() adds the overlay to its window.
         */
        public TutorialBuilder(Context context) {
            this.context = context;
        }

        public TutorialBuilder setContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        /**
         * center is the only gravity, and show() always places the bubble that way.
         */
        public TutorialBuilder setGravity(TutorialGravity gravity) {
            return this;
        }

        /**
         * anywhere is the only mode, and show() always dismisses that way.
         */
        public TutorialBuilder setDismissMode(TutorialDismissMode dismissMode) {
            return this;
        }

        public TutorialBuilder setTarget(View target) {
            this.target = target;
            return this;
        }

        public TutorialBuilder setContentTextSize(int sp) {
            this.contentTextSize = sp;
            return this;
        }

        /**
         * No builder call sets a title, so there is nothing for this size to style.
         */
        public TutorialBuilder setTitleTextSize(int sp) {
            return this;
        }

        public TutorialBuilder setListener(TutorialClickListener listener) {
            this.listener = listener;
            return this;
        }

        public TutorialView build() {
            return new TutorialView(this);
        }
    }
}
