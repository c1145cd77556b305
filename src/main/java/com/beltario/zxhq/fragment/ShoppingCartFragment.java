/*
 * Shows the signed-in user's shopping cart as warehouse groups, each holding a list of
 * commodities, and turns the user's checked items into an order. Pull-to-refresh, EventBus
 * messages, the clear-expired button and item deletes all lead back to getShopList, which fetches
 * the cart from the server and fills WarehouseAdapter. The adapter reports group checks, item
 * checks and deletes through the OnParentItemViewClick callbacks. Those callbacks change the beans
 * in mList in place, keep commodities whose WarehouseNatureID is 1 from being selected together
 * with the others, then redraw and recount through showCheckedTotal. Views are bound in
 * onCreateView, the EventBus subscription starts in initEventAndData, and both end in
 * onDestroyView.
 */
package com.beltario.zxhq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.BuildConfig;
import com.beltario.zxhq.R;
import com.beltario.zxhq.activity.LoginActivity;
import com.beltario.zxhq.activity.order.OrderConfirmActivity;
import com.beltario.zxhq.adapter.WarehouseAdapter;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.ShopCartListBean;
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
import com.valravex.library.util.Network;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description 购物车
 */
public class ShoppingCartFragment extends SimpleFragment implements WarehouseAdapter.OnParentItemViewClick {


    @BindView(R.id.shop_total_price)
    TextView shopTotalPrice;
    @BindView(R.id.pay_foy_btn)
    TextView payFoyBtn;
    @BindView(R.id.pay_ll)
    LinearLayout payLl;
    @BindView(R.id.twinkling_refresh)
    TwinklingRefreshLayout mRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    Unbinder unbinder;
    @BindView(R.id.empty_view)
    FrameLayout mEmptyView;
    private WarehouseAdapter mAdapter;
    /**
     * Holds the groups parsed from the most recent successful response. The check, delete, total
     * and pay handlers all read this list and change its beans in place.
     */
    private List<ShopCartListBean> mList;
    /**
     * Both totals are reset to zero and rebuilt by showCheckedTotal on every call, so they never
     * carry over from an earlier selection.
     */
    private int totalAmount = 0;
    private double totalPrice;

    /**
     * Runs on pager visibility changes, which can come before initEventAndData. Until then
     * mAdapter and the views are null and nothing is loaded. When logged in, the list is reloaded
     * only if the adapter is empty, so switching tabs keeps the current selection.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!NotLoggedUtils.isLogin(mContext)) {
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                showDialog();
            } else {
                if (mAdapter != null) {
                    if (mAdapter.getItemCount() == 0) {
                        getShopList(true);
                    }
                }
            }
        }
    }

    public static ShoppingCartFragment newInstance() {
        return new ShoppingCartFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shopping_cart;
    }

    /**
     * Sets up the refresh layout and the adapter, registers for events, and loads the cart only
     * when the user is logged in. When the user is not logged in, the empty view and the pay bar
     * both stay hidden until a visibility change or an event acts on them.
     */
    @Override
    protected void initEventAndData() {
        EventBus.getDefault().register(this);
        mEmptyView.setVisibility(View.GONE);
        payLl.setVisibility(View.GONE);
        SinaRefreshView refreshView = new SinaRefreshView(mContext);
        refreshView.setRefreshingStr("\u6b63\u5728\u5237\u65b0\u6570\u636e...");
        mRefreshLayout.setHeaderView(refreshView);
        mRefreshLayout.setBottomView(new LoadingView(mContext));
        // Auto load-more is allowed here, but it stays off until a clearing load turns it on. Each
        // successful response turns it off again.
        mRefreshLayout.setAutoLoadMore(true);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getShopList(true);
                // A pull refresh also posts HOME_REFRESH_SHOP_NUM, so other subscribers can update
                // their cart count.
                EventBus.getDefault().post(new MessageEvent(MessageType.HOME_REFRESH_SHOP_NUM));
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                getShopList(false);
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new WarehouseAdapter(R.layout.item_warehousegoods_list);
        mAdapter.setParentOnItemViewClick(this);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mRefreshLayout.setEnableLoadmore(false);
        mRecyclerView.setAdapter(mAdapter);
        // Only the clear button inside an item is handled. It asks the server to drop expired
        // goods, and on success the cart is reloaded.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.clear_btn:
                        clearExpireGoods();
                        break;
                }
            }
        });
        if (NotLoggedUtils.isLogin(mContext)) {
            getShopList(true);
        }
    }

    /**
     * The dialog cannot be closed by touching outside it, so the user has to pick a button. The
     * negative button posts BACK_HOME. The positive button opens LoginActivity with isShopGo set
     * to true.
     */
    private void showDialog() {
        new CustomDialog(mContext).builder().setTitleText("\u60a8\u6ca1\u6709\u767b\u5f55\uff0c\u662f\u5426\u767b\u5f55\uff1f")
                .setNegativeButton("\u53d6\u6d88", new CustomDialog.OnClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, View view) {
                        EventBus.getDefault().post(new MessageEvent(MessageType.BACK_HOME));
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("\u786e\u5b9a", new CustomDialog.OnClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog, View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("isShopGo", true);
                        startActivity(intent);
                    }
                })
                .setCanceledOnTouchOutside(false).show();
    }

    /**
     * Delivered on the main thread, so each branch can touch views directly. REFRESH_SHOP_LIST
     * reloads the cart from scratch and asks for the cart count to be refreshed, just as a pull
     * refresh does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.messageType) {
            case REFRESH_SHOP_PRIRCE:
                showCheckedTotal();
                break;
            case REFRESH_SHOP_LIST:
                getShopList(true);
                EventBus.getDefault().post(new MessageEvent(MessageType.HOME_REFRESH_SHOP_NUM));
                break;
            case DIALOG_SHOP_LOGIN:
                showDialog();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The unbinder is kept so onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    /**
     * 获取购物车数据
     */
    public void getShopList(boolean isClear) {
        // When offline, both refresh indicators are stopped and the empty view is shown. The
        // adapter's current contents are left as they are.
        if (!Network.isConnected(mContext)) {
            showToast(R.string.network_not_connected);
            mRefreshLayout.finishRefreshing();
            mRefreshLayout.finishLoadmore();
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            // With isClear true, the adapter is emptied, including any header and footer views,
            // before the request is made. With isClear false, the new data is appended to what is
            // already there.
            if (isClear) {
                mAdapter.clear();
                mAdapter.removeAllFooterView();
                mAdapter.removeAllHeaderView();
                mRefreshLayout.setEnableLoadmore(true);
            }
            String url = BuildConfig.BASE_URL + "ShopCart/GetShopCartList";
            HttpUtils.doWXGet(url, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String message, int id) {
                    // The response may arrive after the view is unbound, when bound views are
                    // null: there is nothing left to show it in.
                    if (mRefreshLayout == null) {
                        return;
                    }
                    mRefreshLayout.finishRefreshing();
                    mRefreshLayout.finishLoadmore();
                    JLog.json(message);
                    // Parsed with fastjson. The Data field is then parsed again as an array of
                    // groups.
                    BaseResponseBean fqxd = JSON.parseObject(message, BaseResponseBean.class);
                    if (fqxd.isSuccess()) {
                        mList = JSON.parseArray(fqxd.Data, ShopCartListBean.class);
                        mAdapter.addData(mList);
                        // The price and count labels go back to zero after every successful load.
                        // They are not recomputed from the checked flags of the new beans.
                        shopTotalPrice.setText(getString(R.string.price, 0.0));
                        payFoyBtn.setText(getString(R.string.balance_num, 0));
                        // Load-more is turned off in both branches. The empty view appears when
                        // the adapter has no items, and the pay bar appears when it has at least
                        // one.
                        if (mAdapter.getPureItemCount() <= 0) {
                            mEmptyView.setVisibility(View.VISIBLE);
                            mRefreshLayout.setEnableLoadmore(false);
                        } else {
                            payLl.setVisibility(View.VISIBLE);
                            mEmptyView.setVisibility(View.GONE);
                            mRefreshLayout.setEnableLoadmore(false);
                        }
                    } else {
                        // The server's own message is shown when there is one. Otherwise a generic
                        // failure string is shown.
                        if (!TextUtils.isEmpty(fqxd.Message)) {
                            mEmptyView.setVisibility(View.VISIBLE);
                            showToast(fqxd.Message);
                        } else {
                            mEmptyView.setVisibility(View.VISIBLE);
                            showToast(R.string.interface_failure_hint);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // The views are touched only while they are still bound. The toast is shown
                    // either way.
                    if (mRefreshLayout != null) {
                        mRefreshLayout.finishRefreshing();
                        mRefreshLayout.finishLoadmore();
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    showToast(R.string.interface_failure_hint);
                }
            });
        }
    }

    /**
     * 清空失效商品
     */
    public void clearExpireGoods() {
        // Offline, this only shows a toast; it does not retry. A server failure also leaves the
        // list unchanged.
        if (!Network.isConnected(mContext)) {
            showToast(R.string.network_not_connected);
        } else {
            String url = BuildConfig.BASE_URL + "ShopCart/ClearExpireCommodity";
            HttpUtils.doWXGet(url, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String message, int id) {
                    JLog.json(message);
                    BaseResponseBean fqxd = JSON.parseObject(message, BaseResponseBean.class);
                    if (fqxd.isSuccess()) {
                        getShopList(true);
                    } else {
                        if (!TextUtils.isEmpty(fqxd.Message)) {
                            showToast(fqxd.Message);
                        } else {
                            showToast(R.string.interface_failure_hint);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    showToast(R.string.interface_failure_hint);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The subscription registered in initEventAndData ends with the view it draws on, so no
        // event reaches the unbound views, and a view made again registers afresh.
        EventBus.getDefault().unregister(this);
        // Unbinding sets the bound view fields to null, and the null checks in the network
        // callbacks rely on that.
        unbinder.unbind();
    }

    @OnClick({R.id.go_shop_btn, R.id.pay_foy_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.go_shop_btn:
                EventBus.getDefault().post(new MessageEvent(MessageType.BACK_HOME));
                break;
            case R.id.pay_foy_btn:
                // Every ID gets a trailing comma, which is cut off afterward. For example, IDs 12
                // and 15 build "12,15,", which becomes "12,15".
                StringBuilder sb = new StringBuilder();
                for (ShopCartListBean bean : mList) {
                    for (ShopCartListBean.Commodity commodity : bean.CommodityList) {
                        if (commodity != null) {
                            if (commodity.isChecked) {
                                sb.append(commodity.CartID + ",");
                            }
                        }
                    }
                }
                // When no item is checked, only a toast is shown and no order screen opens.
                if (TextUtils.isEmpty(sb)) {
                    showToast("\u6ca1\u6709\u9009\u62e9\u8981\u8d2d\u4e70\u7684\u5546\u54c1\u54df~");
                } else {
                    String ShopCartIds = sb.toString().substring(0, sb.length() - 1);
                    if (!TextUtils.isEmpty(ShopCartIds)) {
                        // The order screen is told the request comes from the cart, and it
                        // receives the comma-joined IDs.
                        Intent intent = new Intent(mContext, OrderConfirmActivity.class);
                        intent.putExtra("isShopCart", true);
                        intent.putExtra("ShopCartIds", ShopCartIds);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    public void onParentCheck(int position) {
        try {
            boolean isChecked = false;
            if (!mList.get(position).isChecked) {
                isChecked = true;
            }
            if (mList.get(position).WarehouseNatureID == 1) {
                for (int i = 0; i < mList.size(); i++) {
                    if (i == position) {
                        mList.get(i).isChecked = isChecked;
                        for (ShopCartListBean.Commodity commodity : mList.get(i).CommodityList) {
                            commodity.isChecked = isChecked;
                        }
                    } else {
                        if (mList.get(i).WarehouseNatureID != 1 && mList.get(i).isChecked) {
                            mList.get(i).isChecked = false;
                        }
                        for (ShopCartListBean.Commodity commodity : mList.get(i).CommodityList) {
                            if (commodity.WarehouseNatureID != 1 && commodity.isChecked) {
                                commodity.isChecked = false;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < mList.size(); i++) {
                    if (i == position) {
                        mList.get(i).isChecked = isChecked;
                        for (ShopCartListBean.Commodity commodity : mList.get(i).CommodityList) {
                            commodity.isChecked = isChecked;
                        }
                    } else {
                        if (mList.get(i).WarehouseNatureID == 1 && mList.get(i).isChecked) {
                            mList.get(i).isChecked = false;
                        }
                        for (ShopCartListBean.Commodity commodity : mList.get(i).CommodityList) {
                            if (commodity.WarehouseNatureID == 1 && commodity.isChecked) {
                                commodity.isChecked = false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted to the current thread's looper, so the redraw and the recount run after this
        // callback returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                showCheckedTotal();
            }
        });
    }

    @Override
    public void onChildCheck(int parent, int position) {
        try {
            boolean isChecked = mList.get(parent).CommodityList.get(position).isChecked;
            int WarehouseNatureID = mList.get(parent).CommodityList.get(position).WarehouseNatureID;
            if (WarehouseNatureID == 1) {
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).IsExpire == 1) {
                        if (mList.get(i).WarehouseNatureID != 1) {
                            mList.get(i).isChecked = false;
                        }
                        List<ShopCartListBean.Commodity> list = mList.get(i).CommodityList;
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).WarehouseNatureID != 1) {
                                list.get(j).isChecked = false;
                            } else if (i == parent) {
                                // The parent group's flag is set from the parent group's own
                                // items. One item that differs from the reference clears it and
                                // stops scanning.
                                if (isChecked != list.get(j).isChecked) {
                                    mList.get(parent).isChecked = false;
                                    break;
                                } else {
                                    mList.get(parent).isChecked = isChecked;
                                }
                            }
                        }
                    }
                }
            } else {
                // This mirrors the branch above with the natures swapped. Nature-1 groups and
                // items are cleared, and the items that are not nature 1 decide the parent group's
                // flag.
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).IsExpire == 1) {
                        if (mList.get(i).WarehouseNatureID == 1) {
                            mList.get(i).isChecked = false;
                        }
                        List<ShopCartListBean.Commodity> list = mList.get(i).CommodityList;
                        for (int j = 0; j < list.size(); j++) {
                            if (list.get(j).WarehouseNatureID == 1) {
                                list.get(j).isChecked = false;
                            } else if (i == parent) {
                                if (isChecked != list.get(j).isChecked) {
                                    mList.get(parent).isChecked = false;
                                    break;
                                } else {
                                    mList.get(parent).isChecked = isChecked;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Deferred for the same reason as in onParentCheck, and then the totals are recounted.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                showCheckedTotal();
            }
        });
    }

    @Override
    public void onDelete(int parentPosition, int position) {
        // Removes the item from the local list only; no request is sent here. If its group becomes
        // empty, the whole cart is reloaded from the server. Otherwise only a redraw is done.
        // Exceptions are printed and swallowed.
        try {
            mList.get(parentPosition).CommodityList.remove(position);
            if (mList.get(parentPosition).CommodityList.size() == 0) {
                getShopList(true);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds up the Amount of each checked commodity, along with Amount times RecommendSalePrice.
     * For example, 2 items at 10.5 and 1 item at 3.0 give a count of 3 and a price of 24.0.
     */
    private void showCheckedTotal() {
        totalAmount = 0;
        totalPrice = 0.0;
        for (ShopCartListBean bean : mList) {
            for (ShopCartListBean.Commodity commodity : bean.CommodityList) {
                if (commodity.isChecked) {
                    totalAmount += commodity.Amount;
                    totalPrice += commodity.Amount * commodity.RecommendSalePrice;
                }
            }
        }
        // Any count above 99 shows a separate string with no number. A count of 120, for example,
        // uses balance_num_more.
        if (totalAmount > 99) {
            payFoyBtn.setText(getString(R.string.balance_num_more));
        } else {
            payFoyBtn.setText(getString(R.string.balance_num, totalAmount));
        }
        shopTotalPrice.setText(getString(R.string.price, totalPrice));
    }

}
