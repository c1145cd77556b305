/*
 * Shows a ViewPager's page titles as a horizontally scrolling row of TextView tabs and draws an
 * underline under the current one. setViewPager links the two: it listens for page changes and
 * builds the tabs, so it must run before notifyDataSetChanged or setCurrentTab. Every change of
 * tab goes through updateTabs, which records mCurrentTab, recolors the tabs, scrolls the chosen
 * tab toward the center and asks for a redraw, and onDraw reads mCurrentTab to place the
 * underline.
 */
package com.valravex.library.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Horizontal strip of tabs made from a ViewPager adapter's page titles, with an underline under
 * the current tab. Tapping a tab turns the pager; turning the pager selects the tab and scrolls
 * it into view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int COLOR_SELECTED = Color.parseColor("#FC4506");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used for tab padding and the underline's size.
     */
    private final float mDensity;
    private ViewPager mViewPager;
    private int mCurrentTab;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // Fill viewport stretches the tab container to at least the view's width when the tabs are
        // narrower.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; turning this off lets the underline be drawn.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        addView(mTabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(COLOR_SELECTED);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Each page turn, whether by swipe or by setCurrentItem, updates the tabs.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager adapter's titles.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // A pager with no adapter gives no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Example: at density 2 the 15dp padding is 30px on each side of the title.
            int padding = (int) (15 * mDensity);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(v -> setCurrentTab(position));
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT));
        }
        // The pager's page is clamped to the last tab, or 0 with no tabs; e.g. 3 tabs and page 5
        // select tab 2.
        updateTabs(Math.min(mViewPager.getCurrentItem(), Math.max(count - 1, 0)));
    }

    public void setCurrentTab(int currentTab) {
        mViewPager.setCurrentItem(currentTab);
        // Called directly as well, since the pager reports no page change when the page is already
        // current.
        updateTabs(currentTab);
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    private void updateTabs(int position) {
        mCurrentTab = position;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // getChildAt returns null for a position outside the tabs, which skips the scroll.
        final View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Posted so the tab's left and width come from a finished layout; e.g. a tab at 400
            // and 100 wide in a 500 wide view scrolls to 200, which centers it.
            post(() -> smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0));
        }
        // The underline's place depends on mCurrentTab, so the strip is redrawn.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mCurrentTab);
        if (tab != null) {
            // The 15dp inset equals the tab padding, so the 2dp high underline spans the title
            // text rather than the whole tab.
            float inset = 15 * mDensity;
            canvas.drawRect(tab.getLeft() + inset, getHeight() - 2 * mDensity, tab.getRight() - inset,
                    getHeight(), mIndicatorPaint);
        }
    }
}
