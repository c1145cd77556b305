/*
 * Shows one order fetched from the server by the "orderId" intent extra, and offers the actions
 * that the order's status allows. onCreate checks the id and calls getOrderDetail. Its response is
 * parsed into mOrderDetail and passed to fillOrderData, which fills the views and hands off to
 * setOperationStatus to choose the header, visible rows and buttons for each OrderStatus. For
 * unpaid orders (status 100), mHandler runs a one-second countdown on surplusTime and reloads the
 * detail when it runs out. A successful cancel or confirm-delivery request sets isOrderModify and
 * reloads the order; onBackPressed then posts a refresh event and result code 200.
 */
package com.beltario.zxhq.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.R;
import com.beltario.zxhq.adapter.OrderGoodsAdapter;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.FqxdResponse;
import com.beltario.zxhq.bean.OrderDetail;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;
import com.beltario.zxhq.service.TimeService;
import com.beltario.zxhq.view.CustomDialog;
import com.valravex.library.jlog.JLog;
import com.valravex.library.util.Copy;
import com.valravex.library.util.NetworkUtil;
import com.valravex.library.util.StatusBarUtil;
import com.valravex.library.util.Utils;

import java.text.ParseException;
import java.util.Objects;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

/**
 * 订单详情界面
 */
public class OrderDetailActivity extends BaseActivity {


    /**
     * Views injected by ButterKnife.bind in onCreate; they stay null until that call, so no code
     * may touch them before it.
     */
    @BindView(R.id.order_status_iv)
    ImageView orderStatusIv;
    @BindView(R.id.tv_order_status)
    TextView tvOrderStatus;
    @BindView(R.id.tv_order_status_memo)
    TextView tvOrderStatusMemo;
    @BindView(R.id.consignee_name)
    TextView consigneeName;
    @BindView(R.id.consignee_phone)
    TextView consigneePhone;
    @BindView(R.id.consignee_address)
    TextView consigneeAddress;
    @BindView(R.id.consignee_memo_tv)
    TextView consigneeMemoTv;
    @BindView(R.id.consignee_memo_ll)
    LinearLayout consigneeMemoLl;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.goods_all_amount)
    TextView goodsAllAmount;
    @BindView(R.id.goods_freight)
    TextView goodsFreight;
    @BindView(R.id.goods_taxation)
    TextView goodsTaxation;
    @BindView(R.id.goods_pay_price)
    TextView goodsPayPrice;
    @BindView(R.id.order_num_tv)
    TextView orderNumTv;
    @BindView(R.id.place_order_time_tv)
    TextView placeOrderTimeTv;
    @BindView(R.id.pay_time_tv)
    TextView payTimeTv;
    @BindView(R.id.pay_time_ll)
    LinearLayout payTimeLl;
    @BindView(R.id.deal_time_tv)
    TextView dealTimeTv;
    @BindView(R.id.deal_time_ll)
    LinearLayout dealTimeLl;
    @BindView(R.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R.id.bt_left)
    TextView btLeft;
    @BindView(R.id.bt_right)
    TextView btRight;

    /**
     * Created in onCreate only when an order id is present; fillOrderData replaces its items with
     * the order's goods.
     */
    private OrderGoodsAdapter mAdapter;
    /** 订单ID */
    private String mOrderId = null;
    /** 订单详情数据 */
    private OrderDetail mOrderDetail;
    /** 剩余时间 */
    private long surplusTime = 0;
    /** 订单是否修改过 */
    private boolean isOrderModify = false;

    /**
     * 计算订单剩余时间
     */
    private String calculation() {
        // Splits surplusTime, in milliseconds, into hours, minutes and seconds by integer
        // division. For 3,725,000 ms, hour is 1, minute is (3,725,000 − 3,600,000) / 60,000 = 2
        // and second is 5,000 / 1,000 = 5, giving "请在1小时2分05秒内完成支付，超时订单自动取消！".
        StringBuilder builder = new StringBuilder();
        int ms = 1000;
        int per_minute = ms * 60;
        int per_hour = per_minute * 60;
        long hour = surplusTime / per_hour;
        long minute = (surplusTime - per_hour * hour) / per_minute;
        long second = (surplusTime - per_hour * hour - per_minute * minute) / ms;
        // Only seconds are zero-padded; minutes print as they are, and the hour part is left out
        // entirely when it is 0.
        String secondStr = second < 10 ? "0" + second : "" + second;
        builder.append("请在");
        if (hour != 0) {
            builder.append(hour).append("小时");
        }
        builder.append(minute).append("分");
        builder.append(secondStr).append("秒内完成支付，超时订单自动取消！");
        return builder.toString();
    }

    // 每秒刷新一次倒计时，倒计时结束后重新拉取订单详情
    private Handler mHandler = new Handler(msg -> {
        // Each tick shows the remaining time, subtracts one second and schedules the next tick, so
        // the chain runs until surplusTime goes negative. With 1,500 ms left it shows 0分01秒, then
        // 0分00秒, and on the third tick (−500) it stops rescheduling and reloads the order so the
        // server's new status appears.
        if (surplusTime >= 0) {
            tvOrderStatusMemo.setText(calculation());
            surplusTime -= 1000;
            this.mHandler.sendEmptyMessageDelayed(0, 1000);
        } else {
            getOrderDetail(mOrderId);
        }
        // Returning false lets the message fall through to the Handler's own handleMessage, which
        // this class does not override.
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_order_detail);
        // Binding must follow setContentView, because ButterKnife looks the views up in the layout
        // just set.
        ButterKnife.bind(this);

        backActivity();
        setTitleName(R.string.title_order_detail);

        mOrderId = getIntent().getStringExtra("orderId");
        // Without an order id there is nothing to load, so the screen closes and the adapter is
        // never created. That is fine only because fillOrderData is reached solely through the
        // load started below.
        if (TextUtils.isEmpty(mOrderId)) {
            showToast(R.string.data_incorrect_hint);
            finish();
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
            mAdapter = new OrderGoodsAdapter(R.layout.item_order_goods);
            recyclerView.setAdapter(mAdapter);
            getOrderDetail(mOrderId);
        }
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // The screen tells others to refresh only after a successful cancel or confirm. setResult
        // must come before super.onBackPressed, which finishes the activity and delivers the
        // result.
        if (isOrderModify) {
            EventBus.getDefault().post(new MessageEvent(MessageType.REFRESH_ORDER));
            setResult(200);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pending countdown ticks would keep firing, and reload, after the screen is gone.
        mHandler.removeMessages(0);
        super.onDestroy();
    }

    /**
     * 获取订单详情
     *
     * @param orderId 订单Id
     */
    private void getOrderDetail(String orderId) {
        // With no network the call stops here, and the screen keeps whatever it last showed.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            return;
        }
        // The loading dialog is skipped while the window lacks focus, as during onCreate, yet both
        // callbacks dismiss it regardless.
        if (hasWindowFocus()) {
            loadingDialog.show();
        }
        HttpUtils.doPost(this, HttpHelper.ORDER_DETAIL_INFO, HttpHelper.getInstance().getOrderDetailInfo(orderId), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String message, int id) {
                loadingDialog.dismiss();
                JLog.json(message);
                FqxdResponse result = JSON.parseObject(message, FqxdResponse.class);
                // A success with empty Data changes nothing on screen and shows no message.
                if (result.isSuccess()) {
                    if (!TextUtils.isEmpty(result.Data)) {
                        mOrderDetail = JSON.parseObject(result.Data, OrderDetail.class);
                        fillOrderData(mOrderDetail);
                    }
                } else {
                    // A failure shows the server's Message when it has one, and the generic
                    // failure hint otherwise.
                    if (!TextUtils.isEmpty(result.Message)) {
                        showToast(result.Message);
                    } else {
                        showToast(R.string.interface_failure_hint);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Network or HTTP errors only dismiss the dialog and show the generic hint; the
                // previously shown order stays on screen.
                loadingDialog.dismiss();
                showToast(R.string.interface_failure_hint);
            }
        });
    }

    private void fillOrderData(OrderDetail info) {
        if (info == null) {
            showToast(R.string.interface_failure_hint);
            return;
        }
        //收货信息
        consigneeName.setText(!TextUtils.isEmpty(info.Consignee) ? info.Consignee : "");
        consigneePhone.setText(!TextUtils.isEmpty(info.ConsigneePhone) ? info.ConsigneePhone : "");
        // The four address parts are joined with no separator before being placed into the
        // receive_address format; a missing part adds nothing.
        String address = Objects.toString(info.Province, "") + Objects.toString(info.City, "")
                + Objects.toString(info.District, "") + Objects.toString(info.ConsigneeAddress, "");
        consigneeAddress.setText(!TextUtils.isEmpty(address) ? getString(R.string.receive_address, address) : "");
        if (TextUtils.isEmpty(info.CustomMemo)) {
            consigneeMemoLl.setVisibility(View.GONE);
        } else {
            consigneeMemoLl.setVisibility(View.VISIBLE);
            consigneeMemoTv.setText(info.CustomMemo);
        }

        //商品
        if (info.orderCommdity != null && info.orderCommdity.size() > 0) {
            // An empty or missing goods list skips this block and leaves the adapter's previous
            // items in place rather than clearing them.
            mAdapter.clear();
            mAdapter.addData(info.orderCommdity);
        }

        //支付金额
        goodsAllAmount.setText(getString(R.string.price, info.TotalSalePrice));
        // Each amount, like the total above, goes into the price format string exactly as received
        // in OrderDetail.
        goodsFreight.setText(getString(R.string.price, info.Freight));
        goodsTaxation.setText(getString(R.string.price, info.TaxRateFee));
        goodsPayPrice.setText(getString(R.string.price, info.TotalPayPrice));

        orderNumTv.setText(!TextUtils.isEmpty(info.SaleOrderCode) ? info.SaleOrderCode : "");
        placeOrderTimeTv.setText(!TextUtils.isEmpty(info.SubmitTime) ? info.SubmitTime : "");
        payTimeTv.setText(!TextUtils.isEmpty(info.PayTime) ? info.PayTime : "");
        dealTimeTv.setText(!TextUtils.isEmpty(info.ConfirmSignTime)? info.ConfirmSignTime : "");

        // Runs after the fields above so the header and buttons match the order just loaded.
        setOperationStatus(btLeft, btRight, info);
    }

    /**
     *
     * @param left       左按钮
     * @param right      右按钮
     * @param bean 订单状态
     */
    private void setOperationStatus(TextView left, TextView right, OrderDetail bean) {
        // Everything optional is hidden first, so a reload after a status change never keeps
        // buttons or rows from the previous status. Each case then shows only what it needs, and
        // an unknown status leaves the bottom bar and both buttons hidden with the header
        // unchanged.
        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);
        llBottom.setVisibility(View.GONE);
        payTimeLl.setVisibility(View.GONE);
        dealTimeLl.setVisibility(View.GONE);

        switch (bean.OrderStatus) {
            // Awaiting payment: cancel on the left, pay on the right, plus the countdown.
            case 100:
                llBottom.setVisibility(View.VISIBLE);
                orderStatusIv.setImageResource(R.mipmap.icon_refund);
                tvOrderStatus.setText(R.string.order_detail_status_100);
                // TimeService is started with the server's NowTime before its currentTimeMillis is
                // read below, so the remaining time is measured against that clock.
                TimeService.startService(this, bean.NowTime);

                //左按钮
                left.setVisibility(View.VISIBLE);
                left.setText(R.string.order_status_cancel);
                left.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_default));
                left.setBackgroundResource(R.drawable.normal_frame_btn);

                right.setVisibility(View.VISIBLE);
                right.setText(R.string.order_status_payment);
                right.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_press));
                right.setBackgroundResource(R.drawable.red_frame_btn);
                try {
                    // Remaining time is the parsed EndPayTime minus the current TimeService time,
                    // in milliseconds. A negative value means the deadline has passed: the header
                    // shows the time-out text, the memo and pay button are hidden, and only cancel
                    // remains.
                    surplusTime = Utils.dateFormat.parse(bean.EndPayTime).getTime() - TimeService.currentTimeMillis();
                    if (surplusTime < 0) {
                        tvOrderStatus.setText(R.string.order_detail_time_out);
                        tvOrderStatusMemo.setVisibility(View.GONE);
                        right.setVisibility(View.GONE);
                    } else {
                        // Starts the tick chain in mHandler; the first tick runs without delay.
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (ParseException e) {
                    // If EndPayTime cannot be parsed, surplusTime keeps its previous value, no
                    // countdown starts and the memo keeps whatever text it had.
                    e.printStackTrace();
                }

                break;

            // These three statuses are shown identically: a paid order with a pay-time row and
            // only a cancel button.
            case 101:
            case 103:
            case 105:
                payTimeLl.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.VISIBLE);
                orderStatusIv.setImageResource(R.mipmap.ic_order_ok);
                tvOrderStatus.setText(R.string.order_detail_status_101);
                tvOrderStatusMemo.setText(R.string.order_detail_status_101_hint);
                //左按钮
                left.setVisibility(View.VISIBLE);
                left.setText(R.string.order_status_cancel);
                left.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_default));
                left.setBackgroundResource(R.drawable.normal_frame_btn);
                break;

            // Shipped: logistics query on the left, confirm receipt on the right.
            case 110:
                payTimeLl.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.VISIBLE);
                orderStatusIv.setImageResource(R.mipmap.icon_delivery);
                tvOrderStatus.setText(R.string.order_detail_status_110);
                tvOrderStatusMemo.setText(R.string.order_detail_status_110_hint);
                //左按钮
                left.setVisibility(View.VISIBLE);
                left.setText(R.string.order_status_logistics_query);
                left.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_default));
                left.setBackgroundResource(R.drawable.normal_frame_btn);

                //右按钮
                right.setVisibility(View.VISIBLE);
                right.setText(R.string.order_status_confirm_goods);
                right.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_press));
                right.setBackgroundResource(R.drawable.red_frame_btn);

                break;

            // Completed: both the pay-time and deal-time rows, and a logistics query only.
            case 112:
                payTimeLl.setVisibility(View.VISIBLE);
                dealTimeLl.setVisibility(View.VISIBLE);
                llBottom.setVisibility(View.VISIBLE);
                orderStatusIv.setImageResource(R.mipmap.ic_order_ok);
                tvOrderStatus.setText(R.string.order_detail_status_112);
                tvOrderStatusMemo.setText(R.string.order_detail_status_112_hint);
                left.setVisibility(View.VISIBLE);
                left.setText(R.string.order_status_logistics_query);
                left.setTextColor(ContextCompat.getColor(mContext, R.color.order_status_default));
                left.setBackgroundResource(R.drawable.normal_frame_btn);
                break;

            // Cancelled: no bottom bar and no buttons, since the reset above has already hidden
            // them.
            case 199:
                orderStatusIv.setImageResource(R.mipmap.ic_order_cancel);
                tvOrderStatus.setText(R.string.order_detail_status_199);
                tvOrderStatusMemo.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.bt_left, R.id.bt_right, R.id.copy_tv})
    public void onViewClicked(View view) {
        // Clicks before the first successful load are ignored, since every action needs the loaded
        // order.
        if (mOrderDetail == null) {
            return;
        }
        switch (view.getId()) {
            // The left button's action follows the same status groups that setOperationStatus used
            // to label it, so the two switches must change together.
            case R.id.bt_left:
                //左边的按钮 取消订单,物流查询
                switch (mOrderDetail.OrderStatus) {
                    // Cancelling runs only after the user confirms in a dialog that touching
                    // outside cannot dismiss.
                    case 100:
                        //订单取消
                        new CustomDialog(mContext).builder()
                                .setTitleText("您确定要取消订单吗？")
                                .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, View view) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确定", new CustomDialog.OnClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog, View view) {
                                dialog.dismiss();
                                onCancelOrder(mOrderDetail.OrderID);
                            }
                        }).setCanceledOnTouchOutside(false).show();
                        break;

                    // Paid orders can still be cancelled, through the same confirmation as unpaid
                    // ones.
                    case 101:
                    case 103:
                    case 105:
                        //订单取消
                        new CustomDialog(mContext).builder()
                                .setTitleText("您确定要取消订单吗？")
                                .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, View view) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确定", new CustomDialog.OnClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog, View view) {
                                dialog.dismiss();
                                onCancelOrder(mOrderDetail.OrderID);
                            }
                        }).setCanceledOnTouchOutside(false).show();
                        break;

                    // Shipped and completed orders both open the logistics screen for this order
                    // id.
                    case 110:
                    case 112:
                        //物流查询
                        Intent logistics = new Intent(mContext, LogisticsDetailsActivity.class);
                        logistics.putExtra("orderId", mOrderDetail.OrderID);
                        startActivity(logistics);
                        break;

                    default:
                        break;
                }
                break;
            case R.id.bt_right:
                switch (mOrderDetail.OrderStatus) {
                    // Hands the order id, amount, server time and payment deadline to the payment
                    // screen, so it receives the same values shown here.
                    case 100:
                        //去支付
                        Intent pay = new Intent(mContext, OrderPayActivity.class);
                        pay.putExtra("orderId", mOrderDetail.OrderID);
                        pay.putExtra("payPrice", mOrderDetail.TotalPayPrice);
                        pay.putExtra("nowTime", mOrderDetail.NowTime);
                        pay.putExtra("endPayTime", mOrderDetail.EndPayTime);
                        startActivity(pay);
                        break;

                    // Confirming receipt is offered only while the order is shipped (110), and it
                    // also asks first.
                    case 110:
                        //确认收货
                        new CustomDialog(mContext).builder()
                                .setTitleText("您要确认收货吗？")
                                .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, View view) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确定", new CustomDialog.OnClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog, View view) {
                                dialog.dismiss();
                                onConfirmDelivery(mOrderDetail.OrderID);
                            }
                        }).setCanceledOnTouchOutside(false).show();
                        break;

                    default:
                        break;
                }
                break;
            case R.id.copy_tv:
                // When the order has no code, nothing is copied and no toast is shown.
                if (!TextUtils.isEmpty(mOrderDetail.SaleOrderCode)) {
                    Copy.copy(mOrderDetail.SaleOrderCode, mContext);
                    showToast(R.string.order_detail_copy_successful);
                }
                break;
        }
    }

    /**
     * 取消订单
     *
     * @param orderID 要取消的订单id
     */
    public void onCancelOrder(String orderID) {
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            return;
        }

        loadingDialog.show();
        HttpUtils.doPost(this, HttpHelper.ORDER_CANCEL, HttpHelper.getInstance().cancelOrder(orderID), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String message, int id) {
                loadingDialog.dismiss();
                JLog.json(message);

                FqxdResponse fqxd = JSON.parseObject(message, FqxdResponse.class);

                // On success the order is marked modified for onBackPressed and reloaded to show
                // its new status. The pending countdown tick is removed so the cancelled order's
                // timer stops updating.
                if (fqxd.isSuccess()) {
                    isOrderModify = true;
                    getOrderDetail(mOrderId);
                    mHandler.removeMessages(0);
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
                e.printStackTrace();
                loadingDialog.dismiss();
                showToast(R.string.interface_failure_hint);
            }
        });
    }

    /**
     * 确认货物
     *
     * @param orderID 要确认货物的订单id
     */
    public void onConfirmDelivery(String orderID) {
        // Follows the same flow as onCancelOrder, but there is no countdown to stop, because
        // confirmation is offered only for shipped orders.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            return;
        }
        loadingDialog.show();

        HttpUtils.doPost(this, HttpHelper.ORDER_CONFIRM_DELIVEY, HttpHelper.getInstance().confirmDelivery(orderID), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String message, int id) {
                JLog.json(message);
                loadingDialog.dismiss();
                FqxdResponse fqxd = JSON.parseObject(message, FqxdResponse.class);

                // Success marks the order modified and reloads it; failure shows the server
                // message or the generic hint.
                if (fqxd.isSuccess()) {
                    isOrderModify = true;
                    getOrderDetail(mOrderId);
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
                loadingDialog.dismiss();
                e.printStackTrace();
                showToast(R.string.interface_failure_hint);
            }
        });
    }
}
