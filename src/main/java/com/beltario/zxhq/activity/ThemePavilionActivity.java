/*
 * Shows the goods of one theme as a two-column grid, loaded from the server for the ActiveTypeID
 * passed in the intent. onCreate validates the id, gives the adapter the shared infos list and a
 * GridLayoutManager whose span sizes come from the adapter, then calls getThemePavilion once. That
 * method either shows the no-network empty view or fetches the list. On a response it appends the
 * goods to infos, refreshes the adapter, and switches to the no-goods empty view when the list is
 * empty.
 */
package com.beltario.zxhq.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.BuildConfig;
import com.beltario.zxhq.R;
import com.beltario.zxhq.adapter.ThemePavilionAdapter;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.ActivityGoodsBean;
import com.beltario.zxhq.bean.FqxdResponse;
import com.beltario.zxhq.http.HttpUtils;
import com.valravex.library.jlog.JLog;
import com.valravex.library.util.NetworkUtil;
import com.valravex.library.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ThemePavilionActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private LinearLayout llEmpty;
    private RelativeLayout rlEmptyView;
    private TextView tvEmptyTex;
    private ThemePavilionAdapter mAdapter;
    /**
     * Handed to the adapter in onCreate; responses are appended with addAll rather than replacing
     * the contents, which works because getThemePavilion runs only once.
     */
    private List<ActivityGoodsBean> infos;
    private String mActiveId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_theme_pavilion);
        backActivity();
        mActiveId = getIntent().getStringExtra("ActiveTypeID");
        String title = getIntent().getStringExtra("title");
        // A missing or empty title falls back to a fixed default.
        if (TextUtils.isEmpty(title)) {
            title = "主题馆";
        }
        setTitleName(title);
        // Without an id the page closes at once, and none of the views or the adapter are set up.
        if (TextUtils.isEmpty(mActiveId)) {
            showToast(R.string.hint_parameter_error);
            finish();
        } else {
            infos = new ArrayList<ActivityGoodsBean>();
            mRecyclerView = findViewById(R.id.recyclerview);
            llEmpty = findViewById(R.id.ll_empty);
            rlEmptyView = findViewById(R.id.empty_view);
            tvEmptyTex = findViewById(R.id.empty_hint);
            mAdapter = new ThemePavilionAdapter(this, infos);
            // Two spans per row, and the lookup asks the adapter for each position, so an item
            // returning 2 fills a whole row while one returning 1 takes half.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return mAdapter.getSpanSize(position);
                        }
                    });
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mAdapter);
            getThemePavilion(mActiveId);
        }
    }

    private void getThemePavilion(String id) {
        if (!NetworkUtil.isConnected(mContext)) {
            llEmpty.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            rlEmptyView.setBackgroundResource(R.mipmap.home_pic_netless);
            tvEmptyTex.setText(R.string.network_unavailable);
            showToast(R.string.network_not_connected);
        } else {
            loadingDialog.show();
            // The id is URI-encoded before being appended as the AdvertisementInfoID query value.
            String url = BuildConfig.BASE_URL + "Commodity/GetAdvertisementThemes?AdvertisementInfoID=" + Uri.encode(id);
            HttpUtils.doWXGet(url,new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    loadingDialog.dismiss();
                    JLog.json(response);
                    FqxdResponse result = JSON.parseObject(response, FqxdResponse.class);
                    // A null result, an unsuccessful result or a missing DataList leaves the grid
                    // empty without showing any empty view.
                    if (result != null && result.isSuccess() && result.DataList != null) {
                        List<ActivityGoodsBean> images = JSON.parseArray(result.DataList, ActivityGoodsBean.class);
                        if (images != null) {
                            infos.addAll(images);
                            mAdapter.notifyDataSetChanged();
                            // Runs after notifyDataSetChanged, so an empty list replaces the grid
                            // with the no-goods picture and text.
                            if (images.size() <= 0) {
                                llEmpty.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                                rlEmptyView.setBackgroundResource(R.mipmap.pic_no_shop);
                                tvEmptyTex.setText(R.string.no_goods);
                            }
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A request error only dismisses the dialog and shows a toast; the empty view
                    // stays hidden.
                    loadingDialog.dismiss();
                    showToast(R.string.interface_failure_hint);
                }
            });
        }
    }
}
