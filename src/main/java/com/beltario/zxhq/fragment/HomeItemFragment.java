/*
 * Shows a paged goods list for one category code, with pull-to-refresh and load-more through
 * TwinklingRefreshLayout. newInstance stores the code in the arguments, and initEventAndData reads
 * it back, sets up the header, footer, adapter and click handlers, then starts a refresh that
 * calls getGoodsList(true). getGoodsList posts the code with a page index and page size. A
 * clearing request starts again at page 1 and empties the list only once its reply arrives. A full
 * page advances mPageIndex, while a short page turns load-more off and adds the footer. Item taps
 * open the detail screen; child taps ask for login, or store the commodity ID in mCache and post
 * an event.
 */
package com.beltario.zxhq.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.R;
import com.beltario.zxhq.activity.GoodsDetailActivity;
import com.beltario.zxhq.activity.LoginActivity;
import com.beltario.zxhq.adapter.HomeGoodsAdapter;
import com.beltario.zxhq.base.BaseFragment;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.HomeGoodsBean;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;
import com.beltario.zxhq.utils.NotLoggedUtils;
import com.beltario.zxhq.view.CustomDialog;
import com.valravex.library.jlog.JLog;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.tkrefreshlayout.Footer.LoadingView;
import com.valravex.library.tkrefreshlayout.RefreshListenerAdapter;
import com.valravex.library.tkrefreshlayout.TwinklingRefreshLayout;
import com.valravex.library.tkrefreshlayout.header.SinaRefreshView;
import com.valravex.library.util.NetworkUtil;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class HomeItemFragment extends SimpleFragment {

    @BindView(R.id.recommend_recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.twinkling_refresh)
    TwinklingRefreshLayout mRefreshLayout;
    private HomeGoodsAdapter mAdapter;
    /**
     * One-based page number of the next request; reset to 1 by every clearing load.
     */
    private int mPageIndex = 1;
    /**
     * Items asked for per page; a reply shorter than this marks the last page.
     */
    private int mPageSize = 10;
    private String mCode;

    /**
     * Only the category code goes into the arguments, under the key that initEventAndData reads
     * back, so instances need to come from here.
     */
    public static HomeItemFragment newInstance(int categoryId, String categoryCode) {
        HomeItemFragment fragment = new HomeItemFragment();
        Bundle args = new Bundle();
        args.putString("categoryCode", categoryCode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_item;
    }

    @Override
    protected void initEventAndData() {
        mCode = getArguments().getString("categoryCode");
        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setRefreshingStr("正在刷新数据...");
        mRefreshLayout.setHeaderView(headerView);
        mRefreshLayout.setBottomView(new LoadingView(getContext()));
        // Load-more stays off until a clearing reply turns it on, so the first page cannot be
        // followed by a load-more before it arrives.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Pull-down reloads from page 1 and replaces the list; pull-up appends the next
                // page.
                getGoodsList(true);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                getGoodsList(false);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new HomeGoodsAdapter(R.layout.item_home_goods);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mRecyclerView.setAdapter(mAdapter);
        // Triggers onRefresh, so the first page loads as soon as setup runs.
        mRefreshLayout.startRefresh();

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getItem can return null, which is answered with a parameter-error toast instead
                // of opening the detail screen.
                HomeGoodsBean item = mAdapter.getItem(position);
                if (item != null) {
                    GoodsDetailActivity.jumpToDetail(mContext, item.CommodityID);
                } else {
                    showToast(R.string.hint_parameter_error);
                }
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A child tap needs a login; when logged out, a dialog offers to open the login
                // screen and does nothing else.
                boolean isLogged = NotLoggedUtils.isLogin(mContext);
                if (!isLogged) {
                    new CustomDialog(mContext).builder()
                            .setTitleText("你没有登录，是否登录？")
                            .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton("确定", new CustomDialog.OnClickListener() {
                        @Override
                        public void onClick(CustomDialog dialog, View view) {
                            dialog.dismiss();
                            JumpActivity(LoginActivity.class);
                        }
                    }).setPositiveButtonColor(ContextCompat.getColor(mContext, R.color.bt_dialog_blue))
                            .setCanceledOnTouchOutside(false).show();
                } else {
                    HomeGoodsBean item = mAdapter.getItem(position);
                    if (item != null) {
                        // The commodity ID is put in mCache under CommodityID as a string before
                        // the event is posted, so whoever handles DIALOG_GOODS_SPU can read it
                        // from there.
                        mCache.put("CommodityID", String.valueOf(item.CommodityID));
                        EventBus.getDefault().post(new MessageEvent(MessageType.DIALOG_GOODS_SPU));
                    } else {
                        showToast(R.string.hint_parameter_error);
                    }
                }
            }
        });

        // The empty view's reload action repeats a clearing load from page 1.
        setEmptyView(mAdapter, 87, new BaseFragment.OnEmptyViewClick() {
            @Override
            public void reloadData() {
                getGoodsList(true);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, any running refresh or load-more animation is stopped; the null
        // check covers calls made before the views are bound.
        if (!isVisibleToUser && mRefreshLayout != null) {
            mRefreshLayout.finishRefreshing();
            mRefreshLayout.finishLoadmore();
        }
    }

    private void getGoodsList(final boolean isClear) {
        // Offline, the refresh animations are ended and the network empty state is shown; page
        // index and list are left as they were.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            if (mRefreshLayout != null) {
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
            }
            setEmptyViewStatus(R.mipmap.home_pic_netless, R.string.network_unavailable);
            setEmptyViewReload(R.string.hint_reload_data);
        } else {
            // Only a clearing load resets the page and shows the empty view while the request
            // runs.
            if (isClear) {
                mPageIndex = 1;
                setEmptyVisibility(true);
            }
            String body = HttpHelper.getInstance().categoryGoods(mCode, 0, mPageIndex, mPageSize);
            HttpUtils.doPost(this, "Commodity/CommodityList", body, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    JLog.json(response);
                    // Old items, footer and empty view are removed only when the reply arrives, so
                    // the previous list stays on screen during a refresh.
                    if (isClear) {
                        mRefreshLayout.setEnableLoadmore(true);
                        mAdapter.removeAllFooterView();
                        mAdapter.clear();
                        mAdapter.removeEmptyView();
                    }
                    setEmptyVisibility(false);
                    if (mRefreshLayout != null) {
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                    }
                    BaseResponseBean fqxd = JSON.parseObject(response, BaseResponseBean.class);
                    if (fqxd.isSuccess()) {
                        List<HomeGoodsBean> list = JSON.parseArray(fqxd.DataList, HomeGoodsBean.class);
                        if (list != null) {
                            mAdapter.addData(list);
                            // With a page size of 10, a reply of 7 items ends paging and adds the
                            // footer, while a reply of 10 moves mPageIndex from 1 to 2 for the
                            // next load-more.
                            if (list.size() < mPageSize) {//剩余条数不足分页
                                //Load more Finished
                                mRefreshLayout.setEnableLoadmore(false);
                                if (mFoot != null) {
                                    try {//防止多次添加FooterView，crash
                                        mAdapter.addFooterView(mFoot);
                                    } catch (Exception e) {
                                    }
                                }
                            } else {
                                mPageIndex++;
                            }
                        } else {
                            // A missing list clears the adapter and ends paging.
                            mAdapter.clear();
                            mRefreshLayout.setEnableLoadmore(false);
                        }
                    } else {
                        if (!TextUtils.isEmpty(fqxd.Message)) {
                            showToast(fqxd.Message);
                        } else {
                            showToast(R.string.hint_parameter_error);
                        }
                    }
                    // Whatever the outcome, an empty adapter turns load-more off and switches the
                    // empty view to the no-goods state.
                    if (mAdapter.getPureItemCount() <= 0) {
                        mRefreshLayout.setEnableLoadmore(false);
                        setEmptyViewStatus(R.mipmap.icon_shop_empty, R.string.no_goods);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // A failed clearing load still empties the list and re-enables load-more; the
                    // page index is not advanced on error.
                    if (isClear) {
                        mRefreshLayout.setEnableLoadmore(true);
                        mAdapter.removeAllFooterView();
                        mAdapter.clear();
                        mAdapter.removeEmptyView();
                    }
                    setEmptyVisibility(false);
                    if (mRefreshLayout != null) {
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                    }
                    showToast(R.string.interface_failure_hint);
                }
            });
        }
    }
}
