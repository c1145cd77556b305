/*
 * Binds each goods entry of an order being confirmed to a row. Each row gets a thumbnail drawn by
 * AppConstant.showRoundXYImage with 4 as its rounding argument, plus name, price, quantity and
 * spec text formatted through string resources.
 */
package com.beltario.zxhq.adapter;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.ConfirmOrderBean;
import com.beltario.zxhq.global.AppConstant;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;

public class ConfirmGoodsAdapter extends BaseQuickAdapter<ConfirmOrderBean.ShoppingGoods, BaseViewHolder> {
    private ImageView ivThumb;
    private TextView tvName;
    private TextView tvPrice;
    private TextView tvProperty;
    private TextView tvAmount;

    public ConfirmGoodsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConfirmOrderBean.ShoppingGoods item) {

        ivThumb = helper.getView(R.id.iv_goods_thumb);
        tvName = helper.getView(R.id.tv_goods_name);
        tvPrice = helper.getView(R.id.tv_goods_price);
        tvProperty = helper.getView(R.id.tv_goods_property);
        tvAmount = helper.getView(R.id.tv_goods_amount);

        AppConstant.showRoundXYImage(mContext, item.GoodsThumb, ivThumb, 4);
        tvName.setText(TextUtils.isEmpty(item.GoodsName) ? "" : item.GoodsName);
        // Price and amount are format arguments to the price and goods_amount string resources, so
        // how they look depends on those format strings.
        tvPrice.setText(mContext.getString(R.string.price, item.RecommendSalePrice));
        tvAmount.setText(mContext.getString(R.string.goods_amount, item.Amount));
        // Without a Property, the spec line is left empty rather than showing the spec template
        // with no value in it.
        tvProperty.setText(TextUtils.isEmpty(item.Property) ? "" : mContext.getString(R.string.goods_detail_spec, item.Property));


    }
}
