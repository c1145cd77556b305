/*
 * Draws a row of page dots for a ViewPager: one small circle per page, plus a larger filled circle
 * that marks the current page. bindViewPager reads the current item and the page count, registers
 * this view as the page-change listener and requests layout, so onMeasure can size the row. The
 * page callbacks update currentItem, isScrolling, offset and fillcx, and onDraw reads them. While
 * dragging, onDraw slides fillcx by the pending offset; otherwise it snaps fillcx to currentItem's
 * slot. pageTotalCount starts at zero, so no dots appear until bindViewPager runs.
 */
package com.valravex.library.widgit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerIndicator extends View implements
		ViewPager.OnPageChangeListener {

	private final int DEFAULT_STROKE_COLOR = Color.parseColor("#CCCCCC");
	private final int DEFAULT_FILL_COLOR = Color.parseColor("#FC4506");

	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Cached in onMeasure; onDraw uses it as the right-hand limit for the sliding filled circle.
	 */
	private int measuredWidth;

	private int pageTotalCount;

	private int currentItem;

	private boolean isScrolling;

	/**
	 * Previous fraction minus latest fraction, set in onPageScrolled; onDraw clears it after
	 * applying it, so each scroll step moves the circle once.
	 */
	private float offset;

	private float positionOffset;

	/**
	 * X centre of the filled circle, kept between draws while dragging so that the offsets build
	 * up.
	 */
	private float fillcx;

	private int radius;

	private int circleInterval;

	/**
	 * Extra radius of the filled circle; the slot pitch is (radius + currentRadius) * 2 +
	 * circleInterval.
	 */
	private int currentRadius = 3;

	private boolean onlyOneVisible = true;// 当只有一页时,是否隐藏

	public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewPagerIndicator(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Converts the default 3 dp radius and 6 dp gap to pixels; at density 2.0 that gives radius 6
	 * px and gap 12 px. Both paints use FILL, so the stroke colour fills the unselected dots.
	 */
	private void init(Context context) {

		radius = dip2px(context, 3);
		circleInterval = dip2px(context, 6);

		mPaintStroke.setStyle(Paint.Style.FILL);
		mPaintStroke.setColor(DEFAULT_STROKE_COLOR);

		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(DEFAULT_FILL_COLOR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (onlyOneVisible && pageTotalCount <= 1)
			return;

		// With radius 6, currentRadius 3 and interval 12 the pitch is 30, so dot centres fall at
		// paddingLeft + 9, + 39, + 69, and so on.
		for (int iLoop = 0; iLoop < pageTotalCount; iLoop++) {

			float cx = getPaddingLeft()
					+ radius
					+ currentRadius
					+ ((radius + currentRadius) * 2 + circleInterval) * iLoop;
			float cy = getPaddingTop() + radius + currentRadius;
			canvas.drawCircle(cx, cy, radius, mPaintStroke);
		}

		float cy = getPaddingTop() + radius + currentRadius;

		if (isScrolling) {

			float cx = ((radius + currentRadius) * 2 + circleInterval);
			// While dragging, the fill circle moves by offset times one slot pitch, once per scroll
			// callback; offset is previous minus new positionOffset, so a growing positionOffset
			// makes offset negative and moves the circle right.
			fillcx -= (offset * cx);
			offset = 0;
			canvas.drawCircle(fillcx, cy, radius + currentRadius, mPaintFill);

			// The clamp runs after drawing, so it only moves the next frame's start point, keeping
			// fillcx between radius + currentRadius and measuredWidth - radius - currentRadius.
			if ((fillcx + radius + currentRadius) > measuredWidth) {

				fillcx = measuredWidth - radius - currentRadius;

			} else if (fillcx < (radius + currentRadius)) {

				fillcx = radius + currentRadius;
			}
		} else {

			// When not dragging (idle or settling), the filled circle snaps to currentItem's slot
			// and the pending scroll values are reset.
			fillcx = getPaddingLeft() + radius + currentRadius
					+ currentItem * ((radius + currentRadius) * 2 + circleInterval);
			offset = 0;
			positionOffset = 0;
			canvas.drawCircle(fillcx, cy, radius + currentRadius, mPaintFill);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {

		// Acts only during a drag with a non-zero fraction. Both branches reset positionOffset to
		// 0, so offset becomes minus the new fraction; for example, 0.4 gives -0.4, and onDraw
		// then adds 0.4 × pitch to fillcx.
		if (isScrolling && positionOffset > 0) {

			if (currentItem != position) {

				// When the reported position differs from currentItem, start from the centre of
				// that page's slot.
				fillcx = getPaddingLeft() + radius + currentRadius
						+ ((radius + currentRadius) * 2 + circleInterval)
						* position;

				this.positionOffset = 0;
			} else {

				fillcx = getPaddingLeft() + radius + currentRadius
						+ currentItem * ((radius + currentRadius) * 2 + circleInterval);

				this.positionOffset = 0;
			}

			offset = this.positionOffset - positionOffset;

			// Any non-zero change stores the fraction and redraws; an unchanged fraction causes no
			// redraw.
			if (offset > 0) {

				this.positionOffset = positionOffset;
				invalidate();
			} else if (offset < 0) {

				this.positionOffset = positionOffset;
				invalidate();
			} else if (offset == 0) {
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The move to the new slot happens on the next draw in which isScrolling is false.
		currentItem = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

		// Only dragging enables sliding; settling clears it and redraws, so the circle snaps to
		// currentItem.
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:

			isScrolling = false;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:

			isScrolling = true;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:

			isScrolling = false;
			invalidate();
			break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));

		measuredWidth = getMeasuredWidth();
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {

			result = specSize;
		} else {

			// Wrap-content width fits every enlarged circle plus the gaps, and adds one extra
			// radius plus currentRadius of slack; with zero pages there is no gap.
			result = getPaddingLeft()
					+ getPaddingRight()
					+ (radius + currentRadius) * 2
					* pageTotalCount
					+ circleInterval * Math.max(pageTotalCount - 1, 0);

			result += radius + currentRadius;

			// With 3 pages, radius 6, currentRadius 3, interval 12 and no padding: 18 × 3 + 12 × 2
			// = 78, plus 9 = 87 px, which AT_MOST then caps at the spec size.
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {

			result = specSize;
		} else {

			// Fits one enlarged circle's diameter plus vertical padding.
			result = (radius + currentRadius) * 2 + getPaddingTop()
					+ getPaddingBottom();

			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	/**
	 * The page count is read once, so the dots reflect the adapter only as of this call;
	 * requestLayout makes onMeasure recompute the width for that count.
	 */
	public void bindViewPager(ViewPager viewPager) {

		currentItem = viewPager.getCurrentItem();
		pageTotalCount = viewPager.getAdapter().getCount();

		viewPager.addOnPageChangeListener(this);

		requestLayout();
	}

	public void setOnlyOneVisible(boolean onlyOneVisible) {
		this.onlyOneVisible = onlyOneVisible;
	}

	/**
	 * 设置显示状态颜色
	 *
	 * @param color
	 */
	public void setFillColor(int color) {
		mPaintFill.setColor(color);
	}

	/**
	 * 设置其他状态颜色
	 *
	 * @param color
	 */
	public void setStrokeColor(int color) {
		mPaintStroke.setColor(color);
	}

	/**
	 * 设置圆点之间的间距
	 *
	 * @param interval
	 */
	public void setCircleInterval(int interval) {
		// This setter and the two radius setters only store the value, with no layout or redraw
		// request, so the change shows at the next measure or draw.
		this.circleInterval = interval;
	}

	/**
	 * 设置未选中的圆点半径
	 *
	 * @param radius
	 */
	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * 设置已选中圆点的大小
	 */
	public void setCurrentRadius(int radius) {
		this.currentRadius = radius;
	}

	private int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncation to round to the nearest pixel; 3 dp at density 1.5 gives 4.5
		// + 0.5, which truncates to 5.
		return (int) (dipValue * scale + 0.5f);
	}
}
