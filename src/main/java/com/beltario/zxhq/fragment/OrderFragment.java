/*
 * Shows a paged list of orders that can be pulled to refresh. The list is filtered by an operation
 * type fixed at creation and by an optional keyword, and each row's two buttons map to actions
 * that depend on the order's status. onCreateView wires the refresh layout, the adapter and the
 * click listeners. Refresh and load-more both go through getOrderList, which shares pageIndex with
 * its response callback. Cancel and confirm-delivery never edit rows: on success they post
 * REFRESH_ORDER, which this fragment receives on the main thread and answers with a reload from
 * page one. EventBus registration in onCreateView is paired with unregistration in onDestroyView.
 */
package com.beltario.zxhq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.R;
import com.beltario.zxhq.activity.order.LogisticsDetailsActivity;
import com.beltario.zxhq.activity.order.OrderDetailActivity;
import com.beltario.zxhq.activity.order.OrderPayActivity;
import com.beltario.zxhq.adapter.OrderAdapter;
import com.beltario.zxhq.base.BaseFragment;
import com.beltario.zxhq.bean.FqxdResponse;
import com.beltario.zxhq.bean.OrderListBean;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;
import com.beltario.zxhq.utils.NetworkUtils;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderFragment extends BaseFragment {
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.twinkling_refresh)
    TwinklingRefreshLayout mRefreshLayout;

    private OrderAdapter mAdapter;
    /**
     * Starts empty, so the first load sends no keyword and an empty result shows the "no order"
     * picture instead of the "no search result" one.
     */
    private String mKeyword = "";
    /**
     * Filled from the arguments in onCreateView, not here, and sent unchanged with every list
     * request.
     */
    private int mOperaType;
    /**
     * Next page to request. It is reset to 1 by a clearing load and advanced only after a full
     * page arrives, so a failed or short page is never skipped.
     */
    private int pageIndex = 1;
    /**
     * Serves both as the requested page size and as the threshold that marks the last page: a
     * response with fewer rows than this stops load-more.
     */
    private int pageSize = 10;

    /**
     * The operation type is stored in the arguments, so it survives recreation, and is sent as a
     * filter with every list request.
     */
    public static OrderFragment getInstance(int operaType) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        args.putInt("operaType", operaType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_order, container, false);
        ButterKnife.bind(this, contentView);
        // Expects the fragment to have been built through getInstance, since the operation type is
        // read only from its arguments.
        mOperaType = getArguments().getInt("operaType");
        // 注册事件
        EventBus.getDefault().register(this);
        //下拉刷新上拉加载
        SinaRefreshView sinahead = new SinaRefreshView(mContext);
        sinahead.setRefreshingStr("正在刷新数据...");
        mRefreshLayout.setHeaderView(sinahead);
        mRefreshLayout.setBottomView(new LoadingView(mContext));
        mRefreshLayout.setAutoLoadMore(true);//设置自动加载
        mRefreshLayout.startRefresh();
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {// 下拉刷新
                // A pull-down reload starts again from page 1 and replaces all rows.
                getOrderList(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {// 上滑加载更多
                // Load-more appends the page at the current pageIndex to the existing rows.
                getOrderList(false);
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new OrderAdapter(R.layout.item_order);
        mAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OrderListBean bean = mAdapter.getItem(position);
                // Opening the detail screen needs an order ID, so a row without one shows a
                // parameter-error toast instead.
                if (bean == null || TextUtils.isEmpty(bean.OrderID)) {
                    showToast(R.string.hint_parameter_error);
                } else {
                    onDetail(bean.OrderID);
                }
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                OrderListBean bean = mAdapter.getItem(position);
                // Both buttons are routed through operationOrderBt, where the order status decides
                // what the left and right button each do.
                if (bean == null) return;

                switch (view.getId()) {
                    case R.id.order_left_btn:
                        //左侧按钮
                        operationOrderBt(true, bean);
                        break;
                    case R.id.order_right_btn:
                        //右侧按钮
                        operationOrderBt(false, bean);
                        break;
                    default:
                        break;
                }
            }
        });

        setEmptyView(mAdapter, 87, null);
        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.messageType) {
            // Posted by onCancelOrder and onConfirmDelivery after a successful request, so any
            // status change leads to a full reload from page one.
            case REFRESH_ORDER:// 订单状态发生了改变，刷新列表
                getOrderList(true);
                break;
            default:
                break;
        }
    }

    /**
     * 操作订单
     *
     * @param isLeft true 左侧按钮 false 右侧按钮
     * @param bean   订单
     */
    private void operationOrderBt(boolean isLeft, final OrderListBean bean) {
        if (bean == null) {
            showToast(R.string.hint_parameter_error);
            return;
        }

        // Actions by status: 100 left asks to cancel and right opens payment; 101, 103 and 105
        // left asks to cancel; 110 left opens logistics and right asks to confirm receipt; 112
        // left opens logistics and right opens the detail; 199 left opens the detail. Any other
        // status, or a button not listed, does nothing.
        switch (bean.OrderStatus) {
            case 100: // 待付款
                if (isLeft) {
                    // The cancel request is sent only from the positive button. Touching outside
                    // is disabled, so the dialog closes only through one of its two buttons.
                    new CustomDialog(mContext).builder()
                            .setTitleText("您确定要取消订单吗？")
                            .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                                @Override
                                public void onClick(CustomDialog customDialog, View view) {
                                    customDialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new CustomDialog.OnClickListener() {
                                @Override
                                public void onClick(CustomDialog customDialog, View view) {
                                    customDialog.dismiss();
                                    //取消待付款的订单
                                    onCancelOrder(bean.OrderID);
                                }
                            })
                            .setCanceledOnTouchOutside(false).show();
                } else {
                    // The payment screen gets the order ID, amount, server time and payment
                    // deadline straight from the row, with no extra request.
                    Intent intent = new Intent(mContext, OrderPayActivity.class);
                    intent.putExtra("orderId", bean.OrderID);
                    intent.putExtra("payPrice", bean.TotalPayPrice);
                    intent.putExtra("nowTime", bean.NowTime);
                    intent.putExtra("endPayTime", bean.EndPayTime);
                    startActivity(intent);
                }
                break;

            case 101:
            case 103:
            case 105:
                if (isLeft) {
                    // Unlike status 100, this branch checks the order ID before the dialog
                    // appears, so an empty ID shows a toast and no dialog.
                    if (TextUtils.isEmpty(bean.OrderID)) {
                        showToast(R.string.hint_parameter_error);
                        return;
                    }
                    new CustomDialog(mContext).builder()
                            .setTitleText("您确定要取消订单吗？")
                            .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                                @Override
                                public void onClick(CustomDialog customDialog, View view) {
                                    customDialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new CustomDialog.OnClickListener() {
                                @Override
                                public void onClick(CustomDialog customDialog, View view) {
                                    customDialog.dismiss();
                                    //取消订单
                                    onCancelOrder(bean.OrderID);

                                }
                            })
                            .setCanceledOnTouchOutside(false).show();
                }
                break;

            case 110: // 待收货
                if (isLeft) {
                    // With an empty order ID the logistics button silently does nothing.
                    if (!TextUtils.isEmpty(bean.OrderID)) {
                        Intent intent = new Intent(mContext, LogisticsDetailsActivity.class);
                        intent.putExtra("orderId", bean.OrderID);
                        startActivity(intent);
                    }
                } else {
                    if (!TextUtils.isEmpty(bean.OrderID)) {
                        new CustomDialog(mContext).builder()
                                .setTitleText("您要确认收货吗？")
                                .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                                    @Override
                                    public void onClick(CustomDialog customDialog, View view) {
                                        customDialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new CustomDialog.OnClickListener() {
                                    @Override
                                    public void onClick(CustomDialog customDialog, View view) {
                                        customDialog.dismiss();
                                        //确认收货
                                        onConfirmDelivery(bean.OrderID);
                                    }
                                })
                                .setCanceledOnTouchOutside(false).show();
                    }
                }
                break;

            case 112:
                if (isLeft) {
                    if (!TextUtils.isEmpty(bean.OrderID)) {
                        Intent intent = new Intent(mContext, LogisticsDetailsActivity.class);
                        intent.putExtra("orderId", bean.OrderID);
                        startActivity(intent);
                    }
                } else {
                    // The detail screen is opened here without the order ID check the other
                    // branches make.
                    onDetail(bean.OrderID);
                }
                break;

            case 199:
                if (isLeft) {
                    onDetail(bean.OrderID);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取订单列表
     *
     * @param isClear 是否清空后从第一页重新加载
     */
    private void getOrderList(final boolean isClear) {
        // Offline: both the refresh and load-more animations are finished so no spinner is left
        // running. The empty view switches to the no-network picture with a reload button that
        // runs a clearing load. Paging state is left unchanged.
        if (!NetworkUtils.isNetAvailable(getContext())) {
            mRefreshLayout.finishRefreshing();
            mRefreshLayout.finishLoadmore();
            setEmptyViewStatus(R.mipmap.home_pic_netless, R.string.network_unavailable);
            mAdapter.getEmptyView().findViewById(R.id.reload).setVisibility(View.VISIBLE);
            mAdapter.getEmptyView().findViewById(R.id.reload).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getOrderList(true);
                }
            });
        } else {
            // Clearing resets paging to page 1 and empties rows and footers. It also turns
            // load-more back on, because an earlier short or empty page may have disabled it.
            if (isClear) {//下拉刷新
                // Only a clearing load resets paging, removes rows and footers, and turns
                // load-more back on, because an earlier short or empty page may have switched it
                // off.
                pageIndex = 1;
                mAdapter.clear();
                mAdapter.removeAllFooterView();
                mRefreshLayout.setEnableLoadmore(true);
                setEmptyVisibility(true);
            }

            // An empty keyword shows the "no order" picture, and a non-empty keyword shows the "no
            // search result" picture.
            final boolean isKeywordEmpty = TextUtils.isEmpty(mKeyword);

            HttpUtils.doPost(this, HttpHelper.GET_ORDER_LIST,
                    HttpHelper.getInstance().getOrderList(0,
                            mKeyword, mOperaType, pageIndex, pageSize),
                    new HttpUtils.IStringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            JLog.json(response);
                            // Both animations are stopped before parsing, whichever of refresh or
                            // load-more started this request.
                            setEmptyVisibility(false);
                            if (mRefreshLayout != null) {
                                mRefreshLayout.finishRefreshing();
                                mRefreshLayout.finishLoadmore();
                            }
                            FqxdResponse baseResponse = JSON.parseObject(response, FqxdResponse.class);
                            if (baseResponse.isSuccess()) {
                                // New rows are appended. A clearing load has already emptied the
                                // adapter, so on refresh they become the whole list.
                                List<OrderListBean> orderBeen = JSON.parseArray(baseResponse.DataList, OrderListBean.class);
                                mAdapter.addData(orderBeen);
                                // Example with pageSize 10: page 1 returns 10 rows, so pageIndex
                                // becomes 2. Page 2 returns 4 rows, so load-more is switched off
                                // and pageIndex stays 2 until the next clearing load resets it to
                                // 1.
                                if (orderBeen.size() < pageSize) {
                                    mRefreshLayout.setEnableLoadmore(false);
                                } else {
                                    pageIndex++;
                                }
                            } else if (!TextUtils.isEmpty(baseResponse.Message)) {
                                showToast(baseResponse.Message);
                            } else {
                                showToast(R.string.hint_parameter_error);
                            }

                            // Runs after both success and failure. When nothing is listed it picks
                            // the picture by keyword and switches load-more off, so pulling up
                            // cannot keep requesting an empty list.
                            if (mAdapter.getPureItemCount() <= 0) { // 列表为空
                                if (isKeywordEmpty) {
                                    setEmptyViewStatus(R.mipmap.pic_no_order, R.string.no_order);
                                } else {
                                    setEmptyViewStatus(R.mipmap.pic_no_search, R.string.no_search_order);
                                }
                                mRefreshLayout.setEnableLoadmore(false);
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a transport error pageIndex is left as it was, so a later
                            // load-more asks for the same page again.
                            setEmptyVisibility(false);
                            e.printStackTrace();
                            if (mRefreshLayout != null) {
                                mRefreshLayout.finishRefreshing();
                                mRefreshLayout.finishLoadmore();
                                // The empty-view picture follows the same keyword rule as an empty
                                // successful response.
                                if (isKeywordEmpty) {
                                    setEmptyViewStatus(R.mipmap.pic_no_order, R.string.no_order);
                                } else {
                                    setEmptyViewStatus(R.mipmap.pic_no_search, R.string.no_search_order);
                                }
                            }
                            showToast(R.string.interface_failure_hint);
                        }
                    });
        }
    }

    /**
     * 查看详情
     *
     * @param OrderID 订单ID
     */
    private void onDetail(String OrderID) {
        Intent intent = new Intent(mContext, OrderDetailActivity.class);
        intent.putExtra("orderId", OrderID);
        // onActivityResult ignores this request code of 1 and reacts only to the result code.
        startActivityForResult(intent, 1);
    }

    /**
     * 取消订单
     */
    public void onCancelOrder(String orderID) {
        // When offline it only shows a toast. No dialog or request is started.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            return;
        }
        // The loading dialog is dismissed in both onResponse and onError, so every request that
        // shows it also closes it.
        loadingDialog.show();
        HttpUtils.doPost(this, HttpHelper.ORDER_CANCEL, HttpHelper.getInstance().cancelOrder(orderID), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                JLog.json(response);
                loadingDialog.dismiss();
                FqxdResponse baseResponse = JSON.parseObject(response, FqxdResponse.class);
                // On success the list is not edited here. The posted event reaches onMessageEvent,
                // which reloads the whole list from page one.
                if (baseResponse.isSuccess()) {
                    // 发事件通知刷新列表
                    EventBus.getDefault().post(new MessageEvent(MessageType.REFRESH_ORDER));
                } else if (!TextUtils.isEmpty(baseResponse.Message)) {
                    showToast(baseResponse.Message);
                } else {
                    showToast(R.string.interface_failure_hint);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                e.printStackTrace();
                showToast(R.string.interface_failure_hint);
            }
        });
    }

    /**
     * 确认收货
     */
    public void onConfirmDelivery(String orderID) {
        // Same flow as onCancelOrder, but with the confirm-delivery endpoint.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            return;
        }
        loadingDialog.show();
        HttpUtils.doPost(this, HttpHelper.ORDER_CONFIRM_DELIVEY, HttpHelper.getInstance().confirmDelivery(orderID),
                new HttpUtils.IStringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JLog.json(response);
                        loadingDialog.dismiss();
                        FqxdResponse baseResponse = JSON.parseObject(response, FqxdResponse.class);
                        // As with cancelling, the refreshed status comes from the reload that the
                        // event triggers, not from changing the row.
                        if (baseResponse.isSuccess()) {
                            // 发事件通知刷新列表
                            EventBus.getDefault().post(new MessageEvent(MessageType.REFRESH_ORDER));
                        } else if (!TextUtils.isEmpty(baseResponse.Message)) {
                            showToast(baseResponse.Message);
                        } else {
                            showToast(R.string.interface_failure_hint);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loadingDialog.dismiss();
                        e.printStackTrace();
                        showToast(R.string.interface_failure_hint);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 restarts the refresh. Any other result, including a plain back
        // press, leaves the list as it was.
        if (resultCode == 200) {
            mRefreshLayout.startRefresh();// 重新刷新一下数据
        }
    }

    public void setKeyword(String keyword) {
        // Every later list request sends this keyword, and a non-empty one switches the empty-view
        // picture to the no-search version.
        mKeyword = keyword;
        // 搜索关键字发生了改变，重新刷新列表
        getOrderList(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 解绑事件: registered again when the view is made again
        EventBus.getDefault().unregister(this);
    }
}
