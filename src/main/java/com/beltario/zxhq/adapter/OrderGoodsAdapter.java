/*
 * Binds each OrderCommdity in an order's goods list: a rounded thumbnail, unit price, quantity,
 * name and an optional spec. The whole row is clickable, and where it leads depends on the host.
 * Inside OrderDetailActivity a tap opens the goods detail page; anywhere else it opens the order
 * detail page.
 */
package com.beltario.zxhq.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.activity.GoodsDetailActivity;
import com.beltario.zxhq.activity.order.OrderDetailActivity;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.OrderCommdity;
import com.beltario.zxhq.global.AppConstant;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;

public class OrderGoodsAdapter extends BaseQuickAdapter<OrderCommdity, BaseViewHolder> {
    private ImageView goodsImage;
    private TextView goodsSinglePirce;
    private TextView goodsAmount;
    private TextView goodsName;
    private TextView goodsProperty;

    public OrderGoodsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, final OrderCommdity item) {
        goodsImage = helper.getView(R.id.good_image);
        goodsSinglePirce = helper.getView(R.id.good_price);
        goodsAmount = helper.getView(R.id.good_num);
        goodsName = helper.getView(R.id.good_name);
        goodsProperty = helper.getView(R.id.good_spec);

        AppConstant.showRoundXYImage(mContext, item.Thumb, goodsImage, 4);
        goodsSinglePirce.setText(mContext.getString(R.string.price, item.SingleSalePrice));
        goodsAmount.setText(mContext.getString(R.string.goods_amount, item.Amount));
        goodsName.setText(TextUtils.isEmpty(item.CommodityName) ? "" : item.CommodityName);
        goodsProperty.setText(TextUtils.isEmpty(item.Property) ? "" :
                mContext.getString(R.string.goods_detail_spec, item.Property));

        // The listener is set on the row's root view on every bind, replacing the previous one, so
        // a recycled row always opens the item it currently shows.
        helper.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof OrderDetailActivity) {
                    GoodsDetailActivity.jumpToDetail(mContext, item.CommodityID);
                } else {
                    // Outside the order detail page, the context is cast to BaseActivity, so the
                    // adapter must be created with a BaseActivity context there. The order ID is
                    // passed as the orderId extra, and the result is requested with request code
                    // 1.
                    Intent detail = new Intent(mContext, OrderDetailActivity.class);
                    detail.putExtra("orderId", item.OrderID);
                    ((BaseActivity) mContext).startActivityForResult(detail, 1);
                }
            }
        });
    }

}
