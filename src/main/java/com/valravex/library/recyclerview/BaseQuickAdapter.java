package com.valravex.library.recyclerview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T, each row inflated from one layout and bound in
 * {@link #convert}. Optional extras: one header row and one footer row (each a vertical stack of
 * the added views), an empty view that is the only row while there are no data rows, item and
 * item-child click listeners, and a scale-in animation for rows appearing the first time.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int SCALEIN = 2;
    /**
     * Row types. Data rows use 0, so these must stay distinct from 0 and from each other.
     */
    private static final int HEADER_VIEW = 0x111;
    private static final int FOOTER_VIEW = 0x333;
    private static final int EMPTY_VIEW = 0x555;

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData = new ArrayList<>();
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private FrameLayout mEmptyLayout;
    private View mEmptyView;
    private boolean mScaleIn;
    private int mLastAnimatedPosition = -1;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    /**
     * Binds one data row.
     */
    protected abstract void convert(K helper, T item);

    /**
     * Replaces the item at a data position. The adapter itself never calls this, so subclasses
     * may give it their own meaning.
     */
    public void setData(int index, T data) {
        mData.set(index, data);
        // Adapter positions are shifted by the header row. For example, index 2 with a header
        // shown is adapter position 3.
        notifyItemChanged(index + getHeaderLayoutCount());
    }

    public void addData(List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        // Reset so that rows added after a clear animate again from the top.
        mLastAnimatedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * The item at a data position (header not counted), or null when out of range.
     */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /**
     * Number of data rows, without header, footer or empty view.
     */
    public int getPureItemCount() {
        return mData.size();
    }

    public int getHeaderLayoutCount() {
        // The header counts as one row however many views it stacks, and as none once it has no
        // children.
        return mHeaderLayout != null && mHeaderLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int getFooterLayoutCount() {
        return mFooterLayout != null && mFooterLayout.getChildCount() > 0 ? 1 : 0;
    }

    private boolean isEmptyShown() {
        // While this holds, the empty view is the only row and the header and footer are hidden.
        return mEmptyView != null && mData.isEmpty();
    }

    /**
     * Only {@link #SCALEIN} is known; any other type turns the animation off.
     */
    public void openLoadAnimation(int animationType) {
        mScaleIn = animationType == SCALEIN;
    }

    public void setEmptyView(View emptyView) {
        // The wrapping frame is made once and reused. A later empty view replaces the earlier one
        // inside it.
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEmptyLayout.removeAllViews();
        mEmptyView = emptyView;
        mEmptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * Takes the empty view out of the row showing it and lays the list out again. It is put back
     * on the next bind while there are no data rows, so the empty state always reflects the data.
     */
    public void removeEmptyView() {
        if (mEmptyView != null && mEmptyView.getParent() != null) {
            ((ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
        }
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) {
            // Made on first use with the first header's context. Later headers stack under the
            // earlier ones in the same row.
            mHeaderLayout = newStack(header.getContext());
        }
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    public void removeAllHeaderView() {
        if (mHeaderLayout != null) {
            // The stack is kept for later headers. With no children, the header row drops out of
            // the count.
            mHeaderLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    /**
     * Throws IllegalStateException when the view is already attached, e.g. added twice.
     */
    public void addFooterView(View footer) {
        if (mFooterLayout == null) {
            mFooterLayout = newStack(footer.getContext());
        }
        mFooterLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        if (mFooterLayout != null) {
            mFooterLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    private static LinearLayout newStack(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        // For example, a header, 5 items and a footer give 7 rows.
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        // With a header and 5 items, position 0 is the header, positions 1 to 5 are data and
        // position 6 is the footer.
        int dataPosition = position - getHeaderLayoutCount();
        if (dataPosition < 0) {
            return HEADER_VIEW;
        }
        return dataPosition < mData.size() ? 0 : FOOTER_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for inflating and for use by subclasses in convert.
        mContext = parent.getContext();
        View view;
        if (viewType == HEADER_VIEW) {
            // Header, footer and empty rows reuse the one stored layout instead of inflating a new
            // view.
            view = mHeaderLayout;
        } else if (viewType == FOOTER_VIEW) {
            view = mFooterLayout;
        } else if (viewType == EMPTY_VIEW) {
            view = mEmptyLayout;
        } else {
            view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        }
        // The holder is always a plain BaseViewHolder, so K is expected to be BaseViewHolder
        // itself.
        K holder = (K) new BaseViewHolder(view);
        // The holder needs the adapter to turn layout positions into data positions and to reach
        // the child click listener.
        holder.mAdapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        int type = holder.getItemViewType();
        if (type == EMPTY_VIEW) {
            // Puts back an empty view that removeEmptyView took out.
            if (mEmptyView.getParent() == null) {
                mEmptyLayout.addView(mEmptyView);
            }
        } else if (type != HEADER_VIEW && type != FOOTER_VIEW) {
            if (mOnItemClickListener != null) {
                // The click handler is attached only if a listener is set at bind time. The inner
                // check covers a listener cleared afterwards.
                holder.itemView.setOnClickListener(v -> {
                    if (mOnItemClickListener != null) {
                        // The position is read at click time, so it stays correct after rows move
                        // without a rebind.
                        mOnItemClickListener.onItemClick(this, v, holder.getClickPosition());
                    }
                });
            }
            // Data index is the adapter position minus the header row.
            convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    @Override
    public void onViewAttachedToWindow(K holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        // Each row animates only the first time a position beyond the highest one animated so far
        // comes into view. Scrolling back does not replay it.
        if (mScaleIn && type != HEADER_VIEW && type != FOOTER_VIEW && type != EMPTY_VIEW
                && holder.getLayoutPosition() > mLastAnimatedPosition) {
            mLastAnimatedPosition = holder.getLayoutPosition();
            AnimatorSet set = new AnimatorSet();
            // Scales from half size to full over 300 ms.
            set.playTogether(ObjectAnimator.ofFloat(holder.itemView, "scaleX", 0.5f, 1f),
                    ObjectAnimator.ofFloat(holder.itemView, "scaleY", 0.5f, 1f));
            set.setDuration(300).start();
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }
}
