/*
 * Lists shopping-cart groups, one row per warehouse, and nests a WarehouseGoodsAdapter in each row
 * to list that group's goods. A group with IsExpire 1 shows its warehouse name and a checkbox; any
 * other value shows an expired header, a clear button and the child list in its expired mode. Taps
 * on the group checkbox, checks on child rows and child deletions are all passed up through
 * OnParentItemViewClick, and clear-button taps go to the base adapter's child-click listener.
 */
package com.beltario.zxhq.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.ShopCartListBean;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;

public class WarehouseAdapter extends BaseQuickAdapter<ShopCartListBean,BaseViewHolder> implements WarehouseGoodsAdapter.OnItemViewClick {
    private TextView warehouseName,clearBtn;
    private CheckBox mCheckbox;
    private RecyclerView recyclerView;
    private WarehouseGoodsAdapter mAdapter;
    private OnParentItemViewClick mOnParentItemViewClick;
    private Context mContext;
    /**
     * Like the view fields, this holds only the group bound last; the click listeners read
     * positions from their holder instead.
     */
    private ShopCartListBean item;

    public WarehouseAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(final BaseViewHolder helper, ShopCartListBean bean) {
        item = bean;
        mContext = helper.getConvertView().getContext();
        warehouseName = helper.getView(R.id.warehouse_name);
        mCheckbox = helper.getView(R.id.checkbox);
        clearBtn = helper.getView(R.id.clear_btn);
        recyclerView = helper.getView(R.id.recycler_view);
        helper.addOnClickListener(R.id.clear_btn);
        // A new child adapter is built on every bind and given this row's position, so its
        // callbacks can report which group they belong to.
        mAdapter = new WarehouseGoodsAdapter(R.layout.item_warehousegoods_list_item,helper.getClickPosition());
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(mAdapter);
        // IsExpire 1 is the active case: the checkbox is shown and child rows stay editable. Any
        // other value hides the checkbox and switches the children to expired mode.
        if (item.IsExpire==1){
            mCheckbox.setVisibility(View.VISIBLE);
            warehouseName.setText(item.WarehouseName);
            clearBtn.setVisibility(View.GONE);
            mAdapter.setIsExpire(false);
        }else {
            mCheckbox.setVisibility(View.GONE);
            clearBtn.setVisibility(View.VISIBLE);
            warehouseName.setText(mContext.getString(R.string.expired_tip));
            mAdapter.setIsExpire(true);
        }
        // The child adapter is new, so after this call it holds only this group's CommodityList.
        mAdapter.addData(item.CommodityList);
        mAdapter.setOnItemViewClick(this);
        mCheckbox.setChecked(item.isChecked);
        mCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mOnParentItemViewClick != null){
                    // The position is read when the tap happens, not when the row is bound.
                    mOnParentItemViewClick.onParentCheck(helper.getClickPosition());
                }
            }
        });
    }

    @Override
    public void onCheck(int parentPosition,int position) {
        if (mOnParentItemViewClick != null){
            mOnParentItemViewClick.onChildCheck(parentPosition,position);
        }
    }

    @Override
    public void onDelete(int parentPosition, int position) {
        // There is no null check here, so setParentOnItemViewClick must be called before a child
        // delete can succeed.
        mOnParentItemViewClick.onDelete(parentPosition,position);
    }

    public void setParentOnItemViewClick(OnParentItemViewClick onItemViewClick) {
        mOnParentItemViewClick = onItemViewClick;
    }

    /**
     * Implemented by the screen that owns the cart; positions refer to the group list and, for
     * child calls, to the row within that group.
     */
    public interface OnParentItemViewClick{
        void onParentCheck(int position); //父item check
        void onChildCheck(int parentPosition,int position);//子item check
        void onDelete(int parentPosition,int position);
    }
}
