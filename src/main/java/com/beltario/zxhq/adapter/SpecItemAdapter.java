/*
 * Shows one section per product attribute (SpuNature): the attribute's name and a flow-laid-out
 * list of option labels through a nested SpecLabelAdapter. Tapping an enabled option switches its
 * status between 1 and 2. The option's NatureID and OptionValue are then reported to the
 * IChooseGoodsSpec listener given at construction.
 */
package com.beltario.zxhq.adapter;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.SpuNature;
import com.beltario.zxhq.utils.IChooseGoodsSpec;
import com.beltario.zxhq.widget.FlowLayoutManager;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;

public class SpecItemAdapter extends BaseQuickAdapter<SpuNature, BaseViewHolder> {
    private TextView tvLabel;
    private RecyclerView mRecyclerView;
    private SpecLabelAdapter mAdapter;

    private IChooseGoodsSpec mListener;

    public SpecItemAdapter(int layoutResId, IChooseGoodsSpec listener) {
        super(layoutResId);
        mListener = listener;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void convert(BaseViewHolder helper, final SpuNature item) {

        tvLabel = helper.getView(R.id.tv_spec_label);
        mRecyclerView = helper.getView(R.id.recyclerView);
        tvLabel.setText(TextUtils.isEmpty(item.NatureName) ? "" : item.NatureName);
        // Each bind creates a new FlowLayoutManager and SpecLabelAdapter filled with this
        // attribute's NatureOptions, so the position in the click handler indexes that same list.
        mRecyclerView.setLayoutManager(new FlowLayoutManager(mContext, true));
        mAdapter = new SpecLabelAdapter(R.layout.item_spec_label);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.clear();
        mAdapter.addData(item.NatureOptions);
        //规格选项的点击事件
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_spec_item:
                        SpuNature.NatureOptionsBean options = item.NatureOptions.get(position);
                        if (options != null) {
                            //1：可选；2：已选；0：禁用
                            if (options.status != 0) {
                                if (options.status == 1) {
                                    options.status = 2;
                                } else {
                                    options.status = 1;
                                }
                                mListener.onClick(options.NatureID, options.OptionValue);
                            }
                        }
                        break;
                }
            }
        });

    }

}
