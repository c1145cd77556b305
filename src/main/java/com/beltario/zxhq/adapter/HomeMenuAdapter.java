/*
 * Renders home menu titles, coloring the chosen one with home_menu_red and the others with
 * home_menu_black. A divider line is shown after each title except on the last row and on rows
 * whose position leaves remainder 2 when divided by 3.
 */
package com.beltario.zxhq.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.HomeMenuBean;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;

public class HomeMenuAdapter extends BaseQuickAdapter<HomeMenuBean, BaseViewHolder> {

    private TextView tvName = null;
    private View vLine = null;

    public HomeMenuAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, HomeMenuBean item) {

        tvName = helper.getView(R.id.tv_title);
        vLine = helper.getView(R.id.v_line);

        tvName.setText(TextUtils.isEmpty(item.title) ? "" : item.title);
        tvName.setTextColor(ContextCompat.getColor(mContext, item.isChoose ? R.color.home_menu_red : R.color.home_menu_black));
        //显示分割线
        int position = helper.getLayoutPosition();
        // For example, with 7 items the line is hidden at positions 2 and 5 (position % 3 == 2)
        // and at 6 (the last), and shown at 0, 1, 3 and 4.
        vLine.setVisibility(getItemCount() - 1 == position || position % 3 == 2 ? View.GONE : View.VISIBLE);
    }
}
