/*
 * Shows one category's recommended goods as a list with an advertisement banner above it,
 * pull-to-refresh and paged load-more. A refresh first fetches the banner for mCategoryId and then
 * chains into a clearing goods request, whether the banner call succeeded or not. Load-more
 * appends the page at mPageIndex, which is reset to 1 by every clearing request and advanced only
 * after a full page. The goods callback decides where the shared mBannerView goes: as a scrolling
 * adapter header or as a fixed header of the refresh layout. Lifecycle hooks stop banner
 * auto-turning and end any refresh or load-more animation when the page is left.
 */
package com.beltario.zxhq.fragment;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.BuildConfig;
import com.beltario.zxhq.R;
import com.beltario.zxhq.activity.GoodsDetailActivity;
import com.beltario.zxhq.activity.LoginActivity;
import com.beltario.zxhq.adapter.HomeGoodsAdapter;
import com.beltario.zxhq.base.BaseFragment;
import com.beltario.zxhq.bean.BannerInfoBean;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.HomeGoodsBean;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;
import com.beltario.zxhq.utils.BannerJumpUtils;
import com.beltario.zxhq.utils.NotLoggedUtils;
import com.beltario.zxhq.view.CustomDialog;
import com.beltario.zxhq.widget.BannerImageHolderView;
import com.valravex.library.convenientbanner.ConvenientBanner;
import com.valravex.library.convenientbanner.holder.CBViewHolderCreator;
import com.valravex.library.convenientbanner.listener.OnItemClickListener;
import com.valravex.library.jlog.JLog;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.recyclerview.util.TransformDipUtil;
import com.valravex.library.tkrefreshlayout.Footer.LoadingView;
import com.valravex.library.tkrefreshlayout.RefreshListenerAdapter;
import com.valravex.library.tkrefreshlayout.TwinklingRefreshLayout;
import com.valravex.library.tkrefreshlayout.header.SinaRefreshView;
import com.valravex.library.util.DisplayUtil;
import com.valravex.library.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class HomeRecommendFragment extends SimpleFragment {
    @BindView(R.id.recommend_recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.twinkling_refresh)
    TwinklingRefreshLayout mRefreshLayout;
    private HomeGoodsAdapter mAdapter;
    private View mBannerView = null;
    private ConvenientBanner mBanner = null;
    /**
     * Set only through newInstance; only the banner request uses it, and the goods request body is
     * built without it.
     */
    private int mCategoryId;
    /**
     * One-based number of the next goods page to request; it is only read by getGoodsList and only
     * changed there.
     */
    private int mPageIndex = 1;
    /**
     * A page with fewer items than this is taken as the last one, which turns load-more off.
     */
    private int mPageSize = 10;

    /**
     * The id is written straight into the field rather than into a Bundle, so it must be set
     * before initEventAndData triggers the first refresh.
     */
    public static HomeRecommendFragment newInstance(int id) {
        HomeRecommendFragment instance = new HomeRecommendFragment();
        instance.mCategoryId = id;
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_item;
    }

    @Override
    protected void initEventAndData() {
        SinaRefreshView refreshView = new SinaRefreshView(getContext());
        refreshView.setRefreshingStr("正在刷新数据...");
        mRefreshLayout.setHeaderView(refreshView);
        mRefreshLayout.setBottomView(new LoadingView(getContext()));
        // 是否开启加载更多功能
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Every refresh reloads the banner first; both callbacks of that request then call
                // getGoodsList(true, ...), so the goods list is reloaded too.
                getBannerData(mCategoryId);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Passes isClear false and no banners, so the current mPageIndex page is appended
                // and banner placement is left alone.
                getGoodsList(false, null);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new HomeGoodsAdapter(R.layout.item_home_goods);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mRecyclerView.setAdapter(mAdapter);

        // Runs after the listener and the adapter are set, because the refresh it starts calls
        // onRefresh, which leads to callbacks that use mAdapter.
        mRefreshLayout.startRefresh();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item is reported with a toast instead of opening the detail page.
                HomeGoodsBean goods = mAdapter.getItem(position);
                if (goods != null) {
                    GoodsDetailActivity.jumpToDetail(mContext, goods.CommodityID);
                } else {
                    showToast(R.string.hint_parameter_error);
                }
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on a child view of an item need a logged-in user; otherwise a dialog asks
                // first and its confirm button opens LoginActivity.
                if (!NotLoggedUtils.isLogin(mContext)) {
                    new CustomDialog(mContext)
                            .builder()
                            .setTitleText("你没有登录，是否登录？")
                            .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog, View view) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new CustomDialog.OnClickListener() {
                                @Override
                                public void onClick(CustomDialog dialog, View view) {
                                    dialog.dismiss();
                                    JumpActivity(LoginActivity.class);
                                }
                            })
                            .setPositiveButtonColor(ContextCompat.getColor(mContext, R.color.bt_dialog_blue))
                            .setCanceledOnTouchOutside(false)
                            .show();
                } else {
                    HomeGoodsBean goods = mAdapter.getItem(position);
                    if (goods != null) {
                        // The event itself carries only a type, so the commodity id is stored in
                        // mCache first, before the post, for any handler that reads it.
                        mCache.put("CommodityID", String.valueOf(goods.CommodityID));
                        EventBus.getDefault().post(new MessageEvent(MessageType.DIALOG_GOODS_SPU));
                    } else {
                        showToast(R.string.hint_parameter_error);
                    }
                }
            }
        });
        // The reload action runs the same banner-then-goods chain as a pull-to-refresh.
        setEmptyView(mAdapter, 87, new BaseFragment.OnEmptyViewClick() {
            @Override
            public void reloadData() {
                getBannerData(mCategoryId);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 开始自动翻页
        if (mBanner != null) {
            // mBanner stays null until the first banner response succeeds, so there is nothing to
            // restart before that; 2000 is the page interval passed to the banner.
            mBanner.startTurning(2000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止自动翻页
        if (mBanner != null) {
            mBanner.stopTurning();
        }
        if (mRefreshLayout != null) {
            // Ends the indicators so that a request still in flight does not leave a spinner
            // running while the page is away.
            mRefreshLayout.finishRefreshing();
            mRefreshLayout.finishLoadmore();
        }
    }

    /**
     * 页面不可见时结束刷新和加载状态
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the hidden case is handled; the null check is needed because this hint can arrive
        // before the views are bound.
        if (!isVisibleToUser) {
            if (mRefreshLayout != null) {
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
            }
        }
    }

    private void getBannerData(int categoryId) {
        // Offline, no request is sent and the adapter is not cleared, so any earlier items remain
        // and only the empty view is switched to the no-network state.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            if (mRefreshLayout != null) {
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
            }
            setEmptyViewStatus(R.mipmap.home_pic_netless, R.string.network_unavailable);
            setEmptyViewReload(R.string.hint_reload_data);
        } else {
            // The banner uses a GET with the id in the query; for categoryId 5 the path ends in
            // "Commodity/GetAdvertisementInfo?categoryID=5".
            String url = BuildConfig.BASE_URL + "Commodity/GetAdvertisementInfo?categoryID=" + String.valueOf(categoryId);
            HttpUtils.doWXGet(url, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String message, int id) {
                    JLog.json(message);
                    BaseResponseBean response = JSON.parseObject(message, BaseResponseBean.class);
                    if (response.isSuccess()) {
                        // Clears the items and takes the old banner out of both places it may sit,
                        // adapter header and fixed header, before a new banner view replaces
                        // mBannerView.
                        mAdapter.clear();
                        mAdapter.removeAllHeaderView();
                        if(mBannerView != null){
                            mRefreshLayout.removeFixedExHeader(mBannerView);
                        }
                        List<BannerInfoBean> list = JSON.parseArray(response.DataList, BannerInfoBean.class);
                        setConvenientBanner(list);
                        // The parsed list is passed on so that the goods callback can tell whether
                        // there is a banner worth pinning when no goods arrive.
                        getGoodsList(true, list);
                    } else {
                        // After an unsuccessful answer mBannerView still holds the previous
                        // banner, if any, and the goods callback may attach it again.
                        getGoodsList(true, null);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // An error still loads goods, without banners, so the list is not left waiting
                    // on the banner.
                    showToast(R.string.interface_failure_hint);
                    getGoodsList(true, null);
                }
            });
        }
    }

    private void setConvenientBanner(final List<BannerInfoBean> banners) {
        // A new view is inflated on every successful banner load, so mBannerView and mBanner
        // always refer to the latest one; the null parent is why layout params are set by hand
        // below.
        mBannerView = LayoutInflater.from(mContext).inflate(R.layout.banner_home_layout, null);
        mBanner = mBannerView.findViewById(R.id.convenient_banner);
        if (banners != null && banners.size() > 0) {
            mBannerView.findViewById(R.id.rl_banner).setVisibility(View.VISIBLE);
            mBanner.setVisibility(View.VISIBLE);
            mBanner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtil.getHomeBanner(getActivity(), 24)));
            TransformDipUtil.setMargins(mContext, mBanner, 12, 9, 12, 0);

            List<String> images = new ArrayList<>();
            for (BannerInfoBean item : banners) {
                // Images are taken in list order, so a page position in the banner is also an
                // index into banners.
                images.add(item.ActiveImg);
            }
            mBanner.setPages(new CBViewHolderCreator<BannerImageHolderView>() {
                @Override
                public BannerImageHolderView createHolder() {
                    return new BannerImageHolderView();
                }
            }, images)
                    .setPageIndicator(new int[]{R.drawable.banner_point_n, R
                            .drawable.banner_point_p})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

            // One image shows without looping or indicator dots; two or more loop and show dots.
            if (images.size() == 1) {
                mBanner.setCanLoop(false);
                mBanner.setPointViewVisible(false);
            } else if (images.size() > 1) {
                mBanner.setCanLoop(true);
                mBanner.setPointViewVisible(true);
            }

            mBanner.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Uses the position as an index into banners, which lines up with images
                    // because of the loop above.
                    BannerJumpUtils.jumpToAct(mContext, banners.get(position));
                }
            });
            if (images.size() > 0) {
                // 开始自动翻页
                mBanner.setcurrentitem(0);
                mBanner.startTurning(2000);
            }
        } else {
            // With a null or empty list the banner is hidden, yet the new view is still kept in
            // mBannerView and can later be added as an adapter header.
            if (mBanner != null) {
                mBanner.setVisibility(View.GONE);
            }
            mBannerView.findViewById(R.id.rl_banner).setVisibility(View.GONE);
        }
    }

    /**
     * isClear true restarts at page 1 and replaces the list, false appends the next page; banners
     * only matters when a clearing load returns no goods.
     */
    private void getGoodsList(final boolean isClear, final List<BannerInfoBean> banners) {
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            if (mRefreshLayout != null) {
                mRefreshLayout.finishRefreshing();
                mRefreshLayout.finishLoadmore();
            }
            setEmptyViewStatus(R.mipmap.home_pic_netless, R.string.network_unavailable);
            setEmptyViewReload(R.string.hint_reload_data);
        } else {
            if (isClear) {
                // Resetting here, before the request body is built, makes a refresh always ask for
                // the first page.
                mPageIndex = 1;
                setEmptyVisibility(true);
            }
            String json = HttpHelper.getInstance().categoryGoods(null, 0, mPageIndex, mPageSize);
            HttpUtils.doPost(this, "Commodity/SaleCommodity", json, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String message, int id) {
                    // Old items are cleared only when the answer arrives, so they stay on screen
                    // during the request; load-more is turned back on here and may be turned off
                    // again below.
                    if (isClear) {
                        mRefreshLayout.setEnableLoadmore(true);
                        mAdapter.removeAllFooterView();
                        mAdapter.clear();
                        mAdapter.removeEmptyView();
                    }
                    JLog.json(message);
                    setEmptyVisibility(false);
                    // Both indicators are ended on every response, whichever action started the
                    // request.
                    if (mRefreshLayout != null) {
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                    }
                    BaseResponseBean response = JSON.parseObject(message, BaseResponseBean.class);
                    if (response.isSuccess()) {
                        // DataList is a JSON string that is parsed a second time into goods items.
                        List<HomeGoodsBean> list = JSON.parseArray(response.DataList, HomeGoodsBean.class);
                        if (list != null) {
                            mAdapter.addData(list);
                            if (isClear) {
                                setEmptyViewHeight(120);
                                // With goods, the banner scrolls as an adapter header. With no
                                // goods but a banner, it is pinned as a fixed layout header above
                                // the empty view, because an adapter header alone would be hidden
                                // by the empty view. The remove before add avoids attaching it
                                // twice. After a failed banner request there may be no banner
                                // view yet, or the old one may still be pinned as the fixed header.
                                if (mAdapter.getPureItemCount() > 0) {
                                    mAdapter.removeAllHeaderView();
                                    if (mBannerView != null) {
                                        mRefreshLayout.removeFixedExHeader(mBannerView);
                                        mAdapter.addHeaderView(mBannerView);
                                    }
                                    setEmptyViewHeight(40);
                                } else {
                                    if (banners != null && banners.size() > 0) {
                                        mRefreshLayout.removeFixedExHeader(mBannerView);
                                        mRefreshLayout.addFixedExHeader(mBannerView);
                                        setEmptyViewHeight(40);
                                    }
                                }
                            }
                            // Example with a page size of 10: page 1 returns 10 items, so
                            // mPageIndex becomes 2; page 2 returns 4, so the footer is added and
                            // load-more turns off; a clearing load with no items shows the empty
                            // view.
                            if (mAdapter.getPureItemCount() <= 0) {
                                setEmptyViewStatus(R.mipmap.icon_shop_empty, R.string.hint_recommend_no_goods);
                                mRefreshLayout.setEnableLoadmore(false);
                            } else if (list.size() < mPageSize) {
                                if (mFoot != null) {
                                    // Any exception from adding the footer is swallowed, so
                                    // load-more is still turned off on the next line.
                                    try {
                                        mAdapter.addFooterView(mFoot);
                                    } catch (Exception e) {
                                    }
                                }
                                mRefreshLayout.setEnableLoadmore(false);
                            } else {
                                // Advanced only after a full page, so the next load-more asks for
                                // the following page.
                                mPageIndex++;
                            }
                        } else {
                            // A null list is treated like an empty result and stops paging.
                            setEmptyViewStatus(R.mipmap.icon_shop_empty, R.string.hint_recommend_no_goods);
                            mRefreshLayout.setEnableLoadmore(false);
                        }
                    } else {
                        // The server's message is shown when present, otherwise a generic
                        // parameter-error hint; the empty view is set the same way in both cases.
                        if (!TextUtils.isEmpty(response.Message)) {
                            setEmptyViewStatus(R.mipmap.icon_shop_empty, R.string.hint_recommend_no_goods);
                            showToast(response.Message);
                        } else {
                            setEmptyViewStatus(R.mipmap.icon_shop_empty, R.string.hint_recommend_no_goods);
                            showToast(R.string.hint_parameter_error);
                        }

                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // The clearing steps match onResponse, so a failed refresh also drops old
                    // items and shows the empty view; mPageIndex is unchanged, so a failed
                    // load-more is retried with the same page.
                    if (isClear) {
                        mRefreshLayout.setEnableLoadmore(true);
                        mAdapter.removeAllFooterView();
                        mAdapter.clear();
                        mAdapter.removeEmptyView();
                    }
                    setEmptyVisibility(false);
                    setEmptyViewHeight(40);
                    setEmptyViewStatus(R.mipmap.icon_shop_empty, R.string.hint_recommend_no_goods);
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
