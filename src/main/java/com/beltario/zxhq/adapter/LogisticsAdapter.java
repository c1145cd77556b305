/*
 * Draws a vertical logistics timeline, one row per tracking entry, showing the memo text, the
 * track time, a node image and line segments above and below the node. The entry's status picks
 * the look. Status 0 is drawn as the starting node with a larger selected dot and dark text.
 * Status 2 is drawn as the ending node with no line below. Any other value is drawn as a middle
 * node with gray text.
 */
package com.beltario.zxhq.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.LogisticsBean;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.BaseViewHolder;
import com.valravex.library.util.DisplayUtil;

public class LogisticsAdapter extends BaseQuickAdapter<LogisticsBean.LogisticsTrackBean, BaseViewHolder> {
    private TextView tvInfo;
    private TextView tvTime;
    private View top_line;
    private View bottom_line;
    private ImageView imgPoint;

    public LogisticsAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, LogisticsBean.LogisticsTrackBean item) {
        tvInfo = helper.getView(R.id.tv_logistics_info);
        tvTime = helper.getView(R.id.tv_logistics_time);
        top_line = helper.getView(R.id.top_line);
        bottom_line = helper.getView(R.id.bottom_line);
        imgPoint = helper.getView(R.id.time_node_iv);

        tvInfo.setText(TextUtils.isEmpty(item.LogisticsMemo) ? "" : item.LogisticsMemo);
        tvTime.setText(TextUtils.isEmpty(item.TrackTime) ? "" : item.TrackTime);


        // Node sizes are 12 and 9 dip, converted to pixels by DisplayUtil.dip2px for the current
        // display. The switch applies the larger one only for status 0.
        LinearLayout.LayoutParams lp_larger = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 12), DisplayUtil.dip2px(mContext, 12));
        LinearLayout.LayoutParams lp_smaller = new LinearLayout.LayoutParams(DisplayUtil.dip2px(mContext, 9), DisplayUtil.dip2px(mContext, 9));

        // Status 0 hides the line above, so the timeline starts at this node. Status 2 hides the
        // line below, so it ends here. Other values keep both lines so the row links to its
        // neighbours.
        switch (item.status) {
            case 0:
                top_line.setVisibility(View.INVISIBLE);
                bottom_line.setVisibility(View.VISIBLE);
                imgPoint.setLayoutParams(lp_larger);
                imgPoint.setImageResource(R.drawable.time_node_select);
                tvInfo.setTextColor(ContextCompat.getColor(mContext, R.color.logistics_black));
                tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.logistics_black));
                break;

            case 2:
                top_line.setVisibility(View.VISIBLE);
                bottom_line.setVisibility(View.INVISIBLE);
                imgPoint.setLayoutParams(lp_smaller);
                imgPoint.setImageResource(R.drawable.time_node_normal);
                tvInfo.setTextColor(ContextCompat.getColor(mContext, R.color.logistics_gray));
                tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.logistics_gray));
                break;

            // Every branch sets visibility, size, image and both text colors, because RecyclerView
            // reuses row views and any value left over from an earlier row would otherwise remain.
            default:
                top_line.setVisibility(View.VISIBLE);
                bottom_line.setVisibility(View.VISIBLE);
                imgPoint.setLayoutParams(lp_smaller);
                imgPoint.setImageResource(R.drawable.time_node_normal);
                tvInfo.setTextColor(ContextCompat.getColor(mContext, R.color.logistics_gray));
                tvTime.setTextColor(ContextCompat.getColor(mContext, R.color.logistics_gray));
                break;
        }

    }
}
