package com.valravex.library.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * Row holder for {@link BaseQuickAdapter}: caches child views by id and routes registered child
 * clicks to the adapter's item-child click listener.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    BaseQuickAdapter mAdapter;

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id stores null, which reads back as a miss, so it is searched again on
            // every call.
            mViews.put(id, view);
        }
        return (T) view;
    }

    /**
     * Makes the child with this id report its clicks to the adapter's OnItemChildClickListener,
     * with the data position of this row.
     */
    public BaseViewHolder addOnClickListener(int id) {
        getView(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null && mAdapter.getOnItemChildClickListener() != null) {
                    // The position is read at click time, so it stays correct after rows move.
                    mAdapter.getOnItemChildClickListener().onItemChildClick(mAdapter, v, getClickPosition());
                }
            }
        });
        return this;
    }

    public View getConvertView() {
        return itemView;
    }

    /**
     * Data position of this row: its layout position minus the header row.
     */
    public int getClickPosition() {
        // For example, with a header shown, layout position 3 is data position 2. Without an
        // adapter, no shift is applied.
        return getLayoutPosition() - (mAdapter == null ? 0 : mAdapter.getHeaderLayoutCount());
    }
}
