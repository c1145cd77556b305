/*
 * Shows a list of theme banners, one full-width ImageView per entry, and opens the goods detail
 * screen for an entry when its image is tapped. getSpanSize lets a grid's span lookup give entries
 * with ArrayType 0 two spans and all others one. The adapter keeps a reference to the list it was
 * given, so later changes to that list show after a notify call.
 */
package com.beltario.zxhq.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltario.zxhq.R;
import com.beltario.zxhq.activity.GoodsDetailActivity;
import com.beltario.zxhq.bean.ActivityGoodsBean;
import com.beltario.zxhq.global.AppConstant;
import com.valravex.library.util.NetworkUtil;

import java.util.List;

public class ThemePavilionAdapter extends RecyclerView.Adapter<ThemePavilionAdapter.RecyclerViewHolder> {

    private Context mContext;
    private List<ActivityGoodsBean> infos;

    public ThemePavilionAdapter(Context context, List<ActivityGoodsBean> infos) {
        this.mContext = context;
        this.infos = infos;
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    /**
     * In a two-span grid, entries of types 0, 1, 1 lay out as one full-width row followed by two
     * half-width cells on the next row.
     */
    public int getSpanSize(int position) {
        return infos.get(position).ArrayType == 0 ? 2 : 1;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // No layout is inflated: the root view is the image itself, which the holder then casts.
        ImageView view = new ImageView(mContext);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, int position) {
        final ActivityGoodsBean bean = infos.get(position);
        AppConstant.showImageTheme(mContext, bean.ThemeImg, viewHolder.image);
        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a non-empty ThemePublicID that parses as an integer opens the detail
                // screen; a non-numeric ID throws inside the try, and the tap then does nothing.
                if (!TextUtils.isEmpty(bean.ThemePublicID)) {
                    try {
                        GoodsDetailActivity.jumpToDetail(mContext, Integer.parseInt(bean.ThemePublicID));
                    } catch (Exception e) {

                    }

                }
            }
        });

    }

    private void exchangeCoupon(String code) {
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.network_not_connected);
        } else {
            showToast("领取优惠券");

        }

    }

    /**
     * The two overloads let both string resource IDs and literal text be shown as a short toast.
     */
    private void showToast(int resStr) {
        Toast.makeText(mContext, resStr, Toast.LENGTH_SHORT).show();
    }
    private void showToast(String resStr) {
        Toast.makeText(mContext, resStr, Toast.LENGTH_SHORT).show();
    }
    class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        RecyclerViewHolder(View view) {
            super(view);
            // The cast holds because onCreateViewHolder always passes in an ImageView.
            image = (ImageView) view;
        }
    }

}
