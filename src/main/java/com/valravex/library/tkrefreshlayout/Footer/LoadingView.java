package com.valravex.library.tkrefreshlayout.Footer;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.valravex.library.tkrefreshlayout.IBottomView;
import com.valravex.library.tkrefreshlayout.indicator.BaseIndicatorController;
import com.valravex.library.tkrefreshlayout.indicator.SemiCircleSpinIndicator;

import java.util.List;

/**
 * Load-more view: a spinning semicircle drawn by {@link SemiCircleSpinIndicator}.
 */
public class LoadingView extends View implements IBottomView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final BaseIndicatorController mIndicator = new SemiCircleSpinIndicator();
    private List<Animator> mAnimators;

    public LoadingView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#FC4506"));
        mIndicator.setTarget(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mIndicator.draw(canvas, mPaint);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void startAnim() {
        onFinish();
        mAnimators = mIndicator.createAnimation();
    }

    @Override
    public void onFinish() {
        if (mAnimators != null) {
            for (Animator animator : mAnimators) {
                animator.cancel();
            }
            mAnimators = null;
        }
        setRotation(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        onFinish();
        super.onDetachedFromWindow();
    }
}
