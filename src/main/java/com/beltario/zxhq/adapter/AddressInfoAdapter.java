/*
 * Shows a list of saved delivery addresses, one row per AddressInfoBean, with delete, default and
 * edit controls. convert looks up the row's views into the adapter's fields and registers the
 * three controls for click callbacks. It then calls setData, which writes into those same fields,
 * so setData only works after the views for the current row have been looked up.
 */
package com.beltario.zxhq.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.AddressInfoBean;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;

public class AddressInfoAdapter extends BaseQuickAdapter<AddressInfoBean, BaseViewHolder> {

    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private RadioButton isDefault;

    public AddressInfoAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, final AddressInfoBean item) {
        tvName = helper.getView(R.id.tv_name);
        tvPhone = helper.getView(R.id.tv_phone);
        tvAddress = helper.getView(R.id.tv_address);
        isDefault = helper.getView(R.id.is_default);
        // Taps on delete, the default radio button and edit are not handled here; they go to the
        // adapter's child-click listener.
        helper.addOnClickListener(R.id.tv_delete);
        helper.addOnClickListener(R.id.is_default);
        helper.addOnClickListener(R.id.tv_edit);

        setData(item);
    }

    public void setData(AddressInfoBean data) {
        tvName.setText(TextUtils.isEmpty(data.ReceiveName) ? "" : data.ReceiveName);
        tvPhone.setText(TextUtils.isEmpty(data.Mobile) ? "" : data.Mobile);
        // Province, city, district and street are joined with no separator between them.
        String address = data.Province + data.City + data.Distrinct + data.Address;
        tvAddress.setText(TextUtils.isEmpty(address) ? "" : address);
        isDefault.setChecked(data.IsDefault);
        isDefault.setTextColor(data.IsDefault ? Color.parseColor("#FC4506") : Color.parseColor("#888888"));
    }

}
