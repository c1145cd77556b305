/*
 * Fills home-page product rows from HomeGoodsBean: a thumbnail through
 * AppConstant.showHomeCircleImage, name, sale price, an optional spec and the market price. It
 * also exposes the add-to-cart icon as a child click target. Each convert call reassigns the view
 * fields from the current holder before writing to them.
 */
package com.beltario.zxhq.adapter;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.HomeGoodsBean;
import com.beltario.zxhq.global.AppConstant;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;

public class HomeGoodsAdapter extends BaseQuickAdapter<HomeGoodsBean, BaseViewHolder> {

    private ImageView mImageView = null;
    private TextView tvName = null;
    private TextView tvPrice = null;
    private TextView tvSpec = null;
    private TextView tvMarketPrice = null;

    public HomeGoodsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeGoodsBean item) {

        mImageView = helper.getView(R.id.img_goods_thumb);
        tvName = helper.getView(R.id.tv_goods_name);
        tvSpec = helper.getView(R.id.tv_goods_spec);
        tvPrice = helper.getView(R.id.tv_goods_price);
        tvMarketPrice = helper.getView(R.id.tv_goods_market_price);

        AppConstant.showHomeCircleImage(mContext, item.Thumb, mImageView);
        tvName.setText(TextUtils.isEmpty(item.SpuName) ? "" : item.SpuName);
        tvPrice.setText(mContext.getString(R.string.goods_sale_price, item.RecommendSalePrice));
        tvSpec.setText(TextUtils.isEmpty(item.Property) ? "" : mContext.getString(R.string.goods_detail_spec, item.Property));
        // The market price uses the same goods_sale_price format as the sale price, and the next
        // lines draw it struck through.
        tvMarketPrice.setText(mContext.getString(R.string.goods_sale_price, item.MarketPrice));
        // setFlags replaces every paint flag with STRIKE_THRU_TEXT_FLAG alone, which also drops
        // anti-aliasing, so anti-aliasing is switched back on right after.
        tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvMarketPrice.getPaint().setAntiAlias(true);

        helper.addOnClickListener(R.id.iv_add_shopping);

    }
}
