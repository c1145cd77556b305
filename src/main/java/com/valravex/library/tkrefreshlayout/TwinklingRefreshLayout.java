package com.valravex.library.tkrefreshlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh and load-more container around its one child list (declared in XML). From top
 * to bottom it stacks the refresh header (0 high until pulled or refreshing), the fixed extra
 * headers, the child and the load-more view (shown while loading). Dragging down while the child
 * is at its top and releasing past the header height refreshes; dragging up at the child's end,
 * or with auto load-more scrolling a RecyclerView child to its end, loads more while load-more is
 * enabled.
 */
public class TwinklingRefreshLayout extends LinearLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout mHeadLayout;
    private final LinearLayout mExtraHeadLayout;
    private final FrameLayout mBottomLayout;
    private final int mHeaderHeight;
    private final int mMaxPullHeight;
    private final int mTouchSlop;
    private View mChildView;
    private IHeaderView mHeaderView;
    private IBottomView mBottomView;
    private RefreshListenerAdapter mListener;
    private boolean mEnableLoadmore = true;
    private boolean mAutoLoadMore;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);
        mMaxPullHeight = (int) (150 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeadLayout = new FrameLayout(context);
        addView(mHeadLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mExtraHeadLayout = new LinearLayout(context);
        mExtraHeadLayout.setOrientation(VERTICAL);
        addView(mExtraHeadLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mBottomLayout = new FrameLayout(context);
        int padding = (int) (10 * density);
        mBottomLayout.setPadding(0, padding, 0, padding);
        mBottomLayout.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChildView = getChildAt(2);
        mChildView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mBottomLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mChildView instanceof RecyclerView) {
            ((RecyclerView) mChildView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (mAutoLoadMore && dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void setHeaderView(IHeaderView headerView) {
        mHeaderView = headerView;
        mHeadLayout.removeAllViews();
        mHeadLayout.addView(headerView.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.BOTTOM));
    }

    public void setBottomView(IBottomView bottomView) {
        mBottomView = bottomView;
        mBottomLayout.removeAllViews();
        mBottomLayout.addView(bottomView.getView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    /**
     * Refreshes on the next main-loop turn, so a listener set right after this call gets the
     * onRefresh.
     */
    public void startRefresh() {
        mHandler.post(() -> {
            if (!mRefreshing) {
                beginRefresh();
            }
        });
    }

    public void finishRefreshing() {
        mRefreshing = false;
        if (mHeaderView != null) {
            mHeaderView.onFinish();
        }
        setHeadHeight(0);
    }

    public void finishLoadmore() {
        mLoadingMore = false;
        if (mBottomView != null) {
            mBottomView.onFinish();
        }
        mBottomLayout.setVisibility(GONE);
    }

    public void addFixedExHeader(View view) {
        mExtraHeadLayout.addView(view);
    }

    public void removeFixedExHeader(View view) {
        mExtraHeadLayout.removeView(view);
    }

    private void beginRefresh() {
        mRefreshing = true;
        setHeadHeight(mHeaderHeight);
        if (mHeaderView != null) {
            mHeaderView.startAnim();
        }
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (!mEnableLoadmore || mRefreshing || mLoadingMore) {
            return;
        }
        mLoadingMore = true;
        mBottomLayout.setVisibility(VISIBLE);
        if (mBottomView != null) {
            mBottomView.startAnim();
        }
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    private void setHeadHeight(int height) {
        ViewGroup.LayoutParams params = mHeadLayout.getLayoutParams();
        params.height = height;
        mHeadLayout.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mChildView != null && !mRefreshing) {
            float dy = ev.getY() - mDownY;
            if (dy > mTouchSlop && !mChildView.canScrollVertically(-1)) {
                return true;
            }
            if (dy < -mTouchSlop && !mChildView.canScrollVertically(1)) {
                startLoadMore();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int height = (int) Math.min(mMaxPullHeight, Math.max(0, (ev.getY() - mDownY) / 2));
                setHeadHeight(height);
                if (mHeaderView != null) {
                    mHeaderView.onPullingDown(height / (float) mHeaderHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHeadLayout.getLayoutParams().height >= mHeaderHeight) {
                    beginRefresh();
                } else {
                    setHeadHeight(0);
                }
                break;
        }
        return true;
    }
}
