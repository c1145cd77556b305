/*
 * Draws a 120-degree open arc inside the indicator's bounds and spins it by rotating the target
 * view: createAnimation starts a repeating rotation of the target rather than redrawing the arc at
 * new angles.
 */
package com.valravex.library.tkrefreshlayout.indicator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleSpinIndicator extends BaseIndicatorController {
    @Override
    public void draw(Canvas canvas, Paint paint) {
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        // The arc runs from -60 to +60 degrees, centred on the right-hand side, because Android
        // measures 0 degrees at three o'clock.
        canvas.drawArc(rectF, -60f, 120f, false, paint);
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getTarget(), "rotation",
                new float[]{0f, 180f, 360f});
        objectAnimator.setDuration(600);
        // The spin never ends on its own; cancelling it is up to whoever holds the returned list.
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
        animators.add(objectAnimator);
        return animators;
    }
}
