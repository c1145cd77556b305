/*
 * A RelativeLayout holds a ViewPager that fills it and a row of dots over its bottom edge.
 * setPages copies the data, binds the one shared adapter and jumps to data index 0. The adapter
 * maps pager pages to data by modulo, so with looping on there are 300 pages per item and the
 * pager starts in the middle. A page listener and setcurrentitem keep the dots matched to the
 * current data index. Auto-turning is a main-thread runnable that re-posts itself; every re-post
 * first removes the pending one, so the task is not queued twice.
 */
package com.valravex.library.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valravex.library.convenientbanner.holder.CBViewHolderCreator;
import com.valravex.library.convenientbanner.holder.Holder;
import com.valravex.library.convenientbanner.listener.OnItemClickListener;
import com.valravex.library.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Image pager for banners: one page per data item made by a {@link Holder}, endless looping when
 * enabled, a row of indicator dots at the bottom, auto-turning, and page clicks reported by data
 * position. Touching the banner pauses the turning until the finger lifts.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    /** Pages per data item while looping; the pager starts in the middle. */
    private static final int LOOP_TIMES = 300;

    private final ViewPager mViewPager;
    private final LinearLayout mPointLayout;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<T> mData = new ArrayList<>();
    private CBViewHolderCreator<? extends Holder<T>> mCreator;
    /**
     * Stays null until setPageIndicator is called; until then no dots are drawn.
     */
    private int[] mPointIds;
    private boolean mCanLoop = true;
    /**
     * True only between startTurning and stopTurning; only then do touches pause and resume the
     * timer.
     */
    private boolean mTurning;
    private long mTurningTime;
    private OnItemClickListener mOnItemClickListener;

    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // With 3 items and looping on this gives 900 pages. With 0 or 1 item, or looping off,
            // it is the plain data size.
            return isLooping() ? mData.size() * LOOP_TIMES : mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps a pager page to a data index, e.g. page 451 with 3 items shows item 1. This
            // runs only when getCount is above 0, so the divisor is never zero.
            final int realPosition = position % mData.size();
            // Each page gets a new holder and view; destroyItem drops them.
            Holder<T> holder = mCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), realPosition, mData.get(realPosition));
            // The click reports the data index captured here, not the pager page.
            view.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(realPosition);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            // With one page there is nothing to turn, but the task still re-posts itself below.
            if (mAdapter.getCount() > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                // Past the last page it goes back to page 0 with animation. While looping, the
                // start sits half-way, e.g. 3 items start at 450 of 900, so this takes 450 turns.
                mViewPager.setCurrentItem(next < mAdapter.getCount() ? next : 0);
            }
            // Keeps the timer running until stopTurning or a touch removes it.
            mHandler.postDelayed(this, mTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPointLayout = new LinearLayout(context);
        int padding = dp(8);
        mPointLayout.setPadding(padding, padding, padding, padding);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        // Bottom-centre by default; setPageIndicatorAlign replaces the horizontal rule.
        params.addRule(CENTER_HORIZONTAL);
        addView(mPointLayout, params);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Dots follow swipes as well as code-driven page changes.
                updatePoints();
            }
        });
    }

    private boolean isLooping() {
        // A single item never loops, so it can't be swiped into copies of itself.
        return mCanLoop && mData.size() > 1;
    }

    private int dp(float value) {
        return DisplayUtil.dip2px(getContext(), value);
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> holderCreator, List<T> data) {
        mCreator = holderCreator;
        mData.clear();
        // Pages read from this internal list, so later changes to the caller's list do not reach
        // them.
        mData.addAll(data);
        // Setting the adapter again makes the pager rebuild its pages for the new data.
        mViewPager.setAdapter(mAdapter);
        setcurrentitem(0);
        // Dots are rebuilt for the new item count only if an indicator was set earlier.
        if (mPointIds != null) {
            setPageIndicator(mPointIds);
        }
        return this;
    }

    /**
     * @param pointIds drawable ids of a dot: {normal, selected}
     */
    public ConvenientBanner<T> setPageIndicator(int[] pointIds) {
        mPointIds = pointIds;
        mPointLayout.removeAllViews();
        // One dot per data item; with no data the row stays empty.
        for (int i = 0; i < mData.size(); i++) {
            ImageView point = new ImageView(getContext());
            point.setPadding(dp(4), 0, dp(4), 0);
            mPointLayout.addView(point);
        }
        updatePoints();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams params = (LayoutParams) mPointLayout.getLayoutParams();
        // Each rule is set to TRUE or cleared with 0, so only the chosen horizontal rule is left.
        params.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
        params.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
        params.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
        mPointLayout.setLayoutParams(params);
        return this;
    }

    private void updatePoints() {
        if (mPointIds == null || mData.isEmpty()) {
            return;
        }
        // Page reduced to a data index; that dot gets pointIds[1], every other dot pointIds[0].
        int current = mViewPager.getCurrentItem() % mData.size();
        for (int i = 0; i < mPointLayout.getChildCount(); i++) {
            ((ImageView) mPointLayout.getChildAt(i)).setImageResource(mPointIds[i == current ? 1 : 0]);
        }
    }

    public void setCanLoop(boolean canLoop) {
        // The data index is read before looping changes the page count, so the same item stays on
        // screen.
        int current = mData.isEmpty() ? 0 : mViewPager.getCurrentItem() % mData.size();
        mCanLoop = canLoop;
        // Re-setting the adapter makes the pager read getCount again, which isLooping now changes.
        mViewPager.setAdapter(mAdapter);
        setcurrentitem(current);
    }

    public void setPointViewVisible(boolean visible) {
        mPointLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Shows the page of a data position.
     */
    public void setcurrentitem(int position) {
        // E.g. 3 items, looping, position 2: 3 × 150 + 2 = 452. The jump is not animated.
        mViewPager.setCurrentItem((isLooping() ? mData.size() * (LOOP_TIMES / 2) : 0) + position, false);
        updatePoints();
    }

    public void startTurning(long turningTime) {
        mTurningTime = turningTime;
        mTurning = true;
        // Removes any pending run first, so repeated calls do not stack timers.
        mHandler.removeCallbacks(mTurnTask);
        mHandler.postDelayed(mTurnTask, turningTime);
    }

    public void stopTurning() {
        mTurning = false;
        mHandler.removeCallbacks(mTurnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTurning) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // A finger down pauses turning. Up or cancel restarts the full delay, so the next
                // turn comes one interval after the finger lifts.
                mHandler.removeCallbacks(mTurnTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mTurnTask);
                mHandler.postDelayed(mTurnTask, mTurningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
