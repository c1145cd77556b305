/*
 * Lists stored ID card entries with a name, the EncrypIDCard value formatted through the
 * address_id string, and a default radio button. Default, edit and delete taps are forwarded to
 * the adapter's child-click listener.
 */
package com.beltario.zxhq.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.IdCardBean;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;

public class IdCardInfoAdapter extends BaseQuickAdapter<IdCardBean, BaseViewHolder> {
    private TextView tvName;
    private TextView tvIdCard;
    private RadioButton isDefault;

    public IdCardInfoAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, IdCardBean item) {
        tvName = helper.getView(R.id.tv_name);
        tvIdCard = helper.getView(R.id.tv_id);
        isDefault = helper.getView(R.id.is_default);
        // setData writes to the three view fields assigned just above, not to the holder, so it
        // must come after them.
        setData(item);
        helper.addOnClickListener(R.id.is_default);
        helper.addOnClickListener(R.id.tv_edit);
        helper.addOnClickListener(R.id.tv_delete);
    }

    public void setData(IdCardBean data) {
        tvName.setText(TextUtils.isEmpty(data.CardName) ? "" : data.CardName);
        tvIdCard.setText(mContext.getString(R.string.address_id, data.EncrypIDCard));
        isDefault.setChecked(data.IsDefault);
        // The checked state and the text color both follow IsDefault, so a default card is checked
        // and drawn in the first color, and any other card in the second.
        isDefault.setTextColor(data.IsDefault ? Color.parseColor("#FC4506") : Color.parseColor("#888888"));
    }
}
