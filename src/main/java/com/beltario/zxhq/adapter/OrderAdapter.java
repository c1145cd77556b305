/*
 * Builds order list rows showing the creation time, a status label, the item count, the total
 * paid, a nested list of the order's goods and up to two action buttons. The buttons' text and
 * style depend on refund and order status. convert looks up the views, gives the row's inner
 * RecyclerView a fresh LinearLayoutManager and OrderGoodsAdapter, and registers both buttons for
 * child clicks. Then setData fills the row and calls setOperationStatus to decide which buttons
 * appear.
 */
package com.beltario.zxhq.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.OrderListBean;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;

public class OrderAdapter extends BaseQuickAdapter<OrderListBean, BaseViewHolder> {
    private TextView tvCreateTime;
    private TextView tvStatus;
    private TextView tvPrice;
    private TextView tvTotalNum;
    private TextView btLeft;
    private TextView btRight;
    private RecyclerView recyclerView;
    private OrderGoodsAdapter mAdapter;

    public OrderAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderListBean item) {
        tvCreateTime = helper.getView(R.id.order_create_time);
        tvStatus = helper.getView(R.id.tv_order_status);
        tvTotalNum = helper.getView(R.id.order_total_num);
        tvPrice = helper.getView(R.id.order_total_price);
        btLeft = helper.getView(R.id.order_left_btn);
        btRight = helper.getView(R.id.order_right_btn);
        recyclerView = helper.getView(R.id.rv_goods);
        // A new layout manager and OrderGoodsAdapter are created on every bind. mAdapter then
        // points at the adapter of the row being bound, and setData fills that adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new OrderGoodsAdapter(R.layout.item_order_goods);
        recyclerView.setAdapter(mAdapter);

        helper.addOnClickListener(R.id.order_left_btn);
        helper.addOnClickListener(R.id.order_right_btn);
        setData(item);
    }

    private void setData(OrderListBean bean) {
        tvCreateTime.setText(TextUtils.isEmpty(bean.CreateTime) ? "" : bean.CreateTime);
        // A non-empty refund name takes the place of the order status name in the status label.
        if (TextUtils.isEmpty(bean.IsRefundName)) {
            tvStatus.setText(TextUtils.isEmpty(bean.OrderStatusName) ? "" : bean.OrderStatusName);
        } else {
            tvStatus.setText(TextUtils.isEmpty(bean.IsRefundName) ? "" : bean.IsRefundName);
        }


        tvTotalNum.setText(mContext.getString(R.string.order_goods_num, bean.TotalAmount));
        tvPrice.setText(mContext.getString(R.string.price, bean.TotalPayPrice));

        // Calling clear before addData makes the inner list hold exactly this order's
        // orderCommdity entries.
        mAdapter.clear();
        mAdapter.addData(bean.orderCommdity);
        setOperationStatus(btLeft, btRight, bean);

    }

    /**
     * Both buttons start hidden, so any status not matched below leaves the row with no buttons.
     * IsRefund 1 shows only the right button, labelled order_cancel_payment in the pressed style.
     * IsRefund 2 or 3 shows only a left detail button. Any other IsRefund value falls through to
     * the OrderStatus switch.
     */
    private void setOperationStatus(TextView left, TextView right, OrderListBean bean) {
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        if (bean.IsRefund == 1) {
            right.setVisibility(View.VISIBLE);
            right.setText(R.string.order_cancel_payment);
            right.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_press));
            right.setBackgroundResource(R.drawable.red_frame_btn);
        } else if (bean.IsRefund == 2 || bean.IsRefund == 3) {
            left.setVisibility(View.VISIBLE);
            left.setText(R.string.order_status_detail);
            left.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_default));
            left.setBackgroundResource(R.drawable.normal_frame_btn);
        } else {
            // For example, OrderStatus 100 shows cancel on the left and pay on the right, and 199
            // shows a left detail button. Status 110 shows logistics query on the left and
            // confirm-goods in the red_frame_btn style on the right. Status 112 shows the same
            // left button but a plain detail button on the right. Statuses 101, 103 and 105 show
            // only cancel on the left, and other codes show nothing.
            switch (bean.OrderStatus) {
                case 100:
                    left.setVisibility(View.VISIBLE);
                    left.setText(R.string.order_status_cancel);
                    left.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_default));
                    left.setBackgroundResource(R.drawable.normal_frame_btn);

                    right.setVisibility(View.VISIBLE);
                    right.setText(R.string.order_status_payment);
                    right.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_press));
                    right.setBackgroundResource(R.drawable.red_frame_btn);
                    break;

                case 199:
                    left.setVisibility(View.VISIBLE);
                    left.setText(R.string.order_status_detail);
                    left.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_default));
                    left.setBackgroundResource(R.drawable.normal_frame_btn);
                    break;

                case 110:
                case 112:
                    left.setVisibility(View.VISIBLE);
                    left.setText(R.string.order_status_logistics_query);
                    left.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_default));
                    left.setBackgroundResource(R.drawable.normal_frame_btn);

                    right.setVisibility(View.VISIBLE);
                    // These three conditional expressions let 110 and 112 share one case body: 112
                    // gets a plain detail button and 110 a pressed-style confirm button.
                    right.setText(bean.OrderStatus == 112 ? R.string.order_status_detail : R.string.order_status_confirm_goods);
                    right.setTextColor(ContextCompat.getColor(mContext, bean.OrderStatus == 112 ? R.color.order_status_default : R.color.order_status_press));
                    right.setBackgroundResource(bean.OrderStatus == 112 ? R.drawable.normal_frame_btn : R.drawable.red_frame_btn);
                    break;

                case 101:
                case 103:
                case 105:
                    left.setVisibility(View.VISIBLE);
                    left.setText(R.string.order_status_cancel);
                    left.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_default));
                    left.setBackgroundResource(R.drawable.normal_frame_btn);
                    break;
            }
        }

    }
}
