// Stand-in for PushDownAnim: sets a click listener and shrinks the views while they are pressed.
package com.thekhaeng.pushdownanim;

import android.animation.TimeInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class PushDownAnim {
    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    public static final int MODE_SCALE = 0;
    public static final int MODE_STATIC_DP = 1;

    private final View[] views;
    private int mode = MODE_SCALE;
    private float scale = 0.97f;
    private long durationPush = 50;
    private long durationRelease = 125;
    private TimeInterpolator interpolatorPush = DEFAULT_INTERPOLATOR;
    private TimeInterpolator interpolatorRelease = DEFAULT_INTERPOLATOR;

    private PushDownAnim(View[] views) {
        this.views = views;
        View.OnTouchListener touch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getActionMasked();
                // Only down, up and cancel are handled, so a finger dragged off the view keeps it
                // shrunk until release; PushDownAnim springs back once the touch leaves.
                if (action == MotionEvent.ACTION_DOWN) {
                    float target = pushScale(view);
                    view.animate().scaleX(target).scaleY(target)
                            .setDuration(durationPush).setInterpolator(interpolatorPush);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    view.animate().scaleX(1f).scaleY(1f)
                            .setDuration(durationRelease).setInterpolator(interpolatorRelease);
                }
                return false;
            }
        };
        for (View view : views) {
            view.setOnTouchListener(touch);
        }
    }

    public static PushDownAnim setPushDownAnimTo(View... views) {
        return new PushDownAnim(views);
    }

    public PushDownAnim setScale(int mode, float scale) {
        this.mode = mode;
        this.scale = scale;
        return this;
    }

    public PushDownAnim setDurationPush(long duration) {
        this.durationPush = duration;
        return this;
    }

    public PushDownAnim setDurationRelease(long duration) {
        this.durationRelease = duration;
        return this;
    }

    public PushDownAnim setInterpolatorPush(TimeInterpolator interpolator) {
        this.interpolatorPush = interpolator;
        return this;
    }

    public PushDownAnim setInterpolatorRelease(TimeInterpolator interpolator) {
        this.interpolatorRelease = interpolator;
        return this;
    }

    public PushDownAnim setOnClickListener(View.OnClickListener listener) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    private float pushScale(View view) {
        if (mode == MODE_SCALE) {
            return scale;
        }
        float px = scale * view.getResources().getDisplayMetrics().density;
        // The dp inset is taken against width alone, floored at 0; PushDownAnim uses the larger
        // side and leaves a view unscaled when the inset does not fit.
        return Math.max(0f, 1f - (2f * px) / Math.max(view.getWidth(), 1));
    }
}
