/*
 * Renders each option of a product specification as a tappable label, with text color and
 * background chosen from the option's status, and registers taps on the label so the owning
 * screen's child-click listener receives them.
 */
package com.beltario.zxhq.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.SpuNature;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;

public class SpecLabelAdapter extends BaseQuickAdapter<SpuNature.NatureOptionsBean, BaseViewHolder> {

    /**
     * Holds only the label of the row bound most recently, because convert reassigns it on every
     * bind.
     */
    private TextView tvLabel;

    public SpecLabelAdapter(int layoutResId) {
        super(layoutResId);

    }

    @Override
    protected void convert(BaseViewHolder helper, SpuNature.NatureOptionsBean item) {
        tvLabel = helper.getView(R.id.tv_spec_item);
        // A null or empty option value shows as an empty label.
        tvLabel.setText(!TextUtils.isEmpty(item.OptionValue) ? item.OptionValue : "");

        // Status 1 gets the pressed look and 2 the normal look; any other value, 0 included, gets
        // the enabled look.
        switch (item.status) {
            case 1:
                tvLabel.setTextColor(ContextCompat.getColor(mContext,R.color.item_spec_pressed));
                tvLabel.setBackgroundResource(R.drawable.spec_label_radius_p);
                break;
            case 2:
                tvLabel.setTextColor(ContextCompat.getColor(mContext,R.color.item_spec_normal));
                tvLabel.setBackgroundResource(R.drawable.spec_label_radius_n);
                break;
            default:
                tvLabel.setTextColor(ContextCompat.getColor(mContext,R.color.item_spec_enabled));
                tvLabel.setBackgroundResource(R.drawable.spec_label_radius_enabled);
                break;
        }
        helper.addOnClickListener(R.id.tv_spec_item);

    }

}
