/*
 * Lets the user pay for one order by WeChat Pay or Alipay within a time limit. The order id,
 * price, server time and payment deadline arrive as intent extras. The remaining time is measured
 * against TimeService, which is started with the server time, and a main-thread Handler counts it
 * down once a second in tvTime, disabling confirm when it runs out. Confirming checks the time,
 * the network and the needed payment app, then posts to the chosen pay endpoint. The returned
 * parameters go to PayUtils, and this activity is passed to it as the IWeChatPayListener whose
 * methods sit at the bottom.
 */
package com.beltario.zxhq.activity.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.R;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.PayResponseBean;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.service.TimeService;
import com.beltario.zxhq.utils.PayUtils;
import com.valravex.library.jlog.JLog;
import com.valravex.library.util.NetworkUtil;
import com.valravex.library.util.StatusBarUtil;
import com.valravex.library.util.Utils;
import com.valravex.library.wechat.IWeChatPayListener;
import com.wc.widget.dialog.IosDialog;

import java.text.ParseException;

import okhttp3.Call;

public class OrderPayActivity extends BaseActivity implements IWeChatPayListener {

    private String mOrderID;
    private double mOrderPrice;//订单应付价格
    private String mOrderNowTime;//订单服务器上的当前时间
    private String mOrderEndPayTime;//订单 结束支付的时间
    private PayUtils mPayUtils;
    /**
     * Milliseconds left to pay. It stays 0 unless both time extras are present and the deadline
     * parses, and both the countdown and the confirm check read it.
     */
    long surplusTime = 0;//剩余时间

    @BindView(R.id.bt_confirm)
    TextView btConfirm;//确认支付，立即支付
    @BindView(R.id.tv_time)
    TextView tvTime;//有效时间 时间
    /**
     * 应付价格
     */
    @BindView(R.id.tv_order_amount)
    TextView tvOrderAmount;
    @BindView(R.id.radio_button_wx)
    RadioButton radioButtonWx;
    @BindView(R.id.radio_button_ali)
    RadioButton radioButtonAli;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(this,R.color.title_pink_color));
        setContentView(R.layout.activity_order_pay);
        ButterKnife.bind(this);
        setTitleName(getString(R.string.title_pay_type));
        // PayUtils must exist before any payOrder call; initListener runs after ButterKnife.bind
        // because it uses the bound radio buttons.
        mPayUtils = new PayUtils(this);
        initView();
        initListener();
    }

    private void initView() {
        mOrderID = getIntent().getStringExtra("orderId");
        mOrderPrice = getIntent().getDoubleExtra("payPrice",0.0);
        mOrderNowTime = getIntent().getStringExtra("nowTime");
        mOrderEndPayTime = getIntent().getStringExtra("endPayTime");

        // The price is formatted through the R.string.price resource; a missing payPrice extra
        // shows 0.0.
        tvOrderAmount.setText(getString(R.string.price, mOrderPrice));

        // Without both times no countdown starts and surplusTime stays 0, so tvTime keeps its
        // layout text and every confirm tap only shows the timeout hint.
        if (TextUtils.isEmpty(mOrderNowTime) || TextUtils.isEmpty(mOrderEndPayTime)) {
            return;
        }

        TimeService.startService(this, mOrderNowTime);

        try {
            // Remaining time is the deadline minus TimeService's current time, which was seeded
            // with nowTime just above. For example, a deadline 15 minutes after nowTime gives
            // about 900000 ms. A parse failure leaves surplusTime at 0, with the same effect as
            // missing times.
            surplusTime = Utils.dateFormat.parse(mOrderEndPayTime).getTime() - TimeService.currentTimeMillis();
            // The first message is sent without delay so the countdown text appears at once.
            mHandler.sendEmptyMessage(0);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    private void initListener() {
        // Checking either radio button unchecks the other, so at most one is checked. The row
        // clicks in onViewClicked only check a button, and these listeners do the unchecking.
        radioButtonWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioButtonAli.setChecked(false);
                }
            }
        });
        radioButtonAli.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioButtonWx.setChecked(false);
                }
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (surplusTime > 0) {
                tvTime.setText(calculation());
                surplusTime -= 1000;
                mHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                tvTime.setText("订单超时，请重新下单");
                btConfirm.setEnabled(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing pending ticks ends the chain, so the handler no longer updates views after the
        // activity is destroyed.
        mHandler.removeMessages(0);
        super.onDestroy();
    }


    @OnClick({R.id.default_title_back, R.id.bt_confirm, R.id.ll_pay_wx, R.id.ll_pay_ali})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.default_title_back:
                finish();
                break;
            case R.id.ll_pay_wx:
                if (!radioButtonWx.isChecked()) {
                    radioButtonWx.setChecked(true);
                }
                break;
            case R.id.ll_pay_ali:
                if (!radioButtonAli.isChecked()) {
                    radioButtonAli.setChecked(true);
                }
                break;
            case R.id.bt_confirm:
                // Rechecked here because the countdown may never have started and so never
                // disabled confirm. If neither radio button is checked, the Alipay path is taken,
                // since only the WeChat flag is passed.
                if (surplusTime <= 0) {
                    showToast(R.string.hint_order_timeout);
                } else
                    payOrder(mOrderID, radioButtonWx.isChecked());
                break;
        }
    }



    /**
     * 时间 转化工具。方法
     */
    private String calculation() {

        StringBuilder sb = new StringBuilder();
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;

        // Splits surplusTime by integer division: 3725000 ms gives hour 1, minute 2 and second 5,
        // shown as 请在1小时2分05秒内支付订单. Only seconds are padded to two digits, and the hour part is
        // left out when it is 0.
        long hour = surplusTime / hh;
        long minute = (surplusTime - hour * hh) / mi;
        long second = (surplusTime - hour * hh - minute * mi) / ss;

        String s = "";
        if (second < 10) {
            s = "0" + second;
        } else {
            s = "" + second;
        }

        sb.append("请在");
        if (hour != 0)
            sb.append(hour).append("小时");
        sb.append(minute).append("分");
        sb.append(s).append("秒内支付订单");
        return sb.toString();
    }

    //    放弃支付确认对话框
    private void cancelOrder() {
        // Asks before abandoning payment. 确认放弃 opens AllOrderActivity and closes this screen, 继续支付
        // only dismisses the dialog, and touches outside the dialog do not close it.
        new IosDialog.Builder(mContext)
                .setMessage("您确定要放弃支付吗？")
                .setMessageColor(getResources().getColor(R.color.text_dark_color))
                .setMessageSize(18)
                .setNegativeButtonColor(getResources().getColor(R.color.text_light_color))
                .setNegativeButtonSize(17)
                .setNegativeButton("确认放弃", new IosDialog.OnClickListener() {
                    @Override
                    public void onClick(IosDialog iosDialog, View view) {
                        iosDialog.dismiss();
                        JumpActivity(AllOrderActivity.class);
                        finish();
                    }
                })
                .setPositiveButtonColor(getResources().getColor(R.color.default_primary_color))
                .setPositiveButtonSize(17)
                .setPositiveButton("继续支付", new IosDialog.OnClickListener() {
                    @Override
                    public void onClick(IosDialog iosDialog, View view) {
                        iosDialog.dismiss();
                    }
                })
                .setDialogCanceledOnTouchOutside(false)
                .build()
                .show();

    }


    private void payOrder(String orderId, boolean isWechat) {
        // Local checks come first, so no request is sent without a network or without the app the
        // chosen method needs.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            return;
        }
        if (isWechat) {
            if (!mPayUtils.isWXAppInstalled()) {
                showToast(R.string.hint_uninstalled_wechat);
                return;
            }
        } else {
            if (!mPayUtils.checkAliPay(mContext)) {
                showToast(R.string.hint_uninstalled_alipay);
                return;
            }
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // The endpoint depends on the chosen method, while the request body is the same order info
        // from HttpHelper.
        HttpUtils.doPost(this, isWechat ? HttpHelper.ORDER_PAY_WECHAT : HttpHelper.ORDER_PAY_ALI, HttpHelper.getInstance().payOrderInfo(orderId), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String message, int id) {
                loadingDialog.dismiss();
                JLog.json(message);
                BaseResponseBean result = JSON.parseObject(message, BaseResponseBean.class);
                // For WeChat, the Data string is parsed again into PayResponseBean and its fields
                // go to PayUtils with the fixed package value Sign=WXPay. For Alipay, Data is
                // passed on as is, and an empty Data shows a parameter error instead.
                if (result.isSuccess()) {
                    if (isWechat) {
                        PayResponseBean info = JSON.parseObject(result.Data, PayResponseBean.class);
                        mPayUtils.weChatPayMoney(info.appid, info.partnerId, info.prepayId
                                , info.nonceStr, info.timeStamp, "Sign=WXPay", info.sign, OrderPayActivity.this);
                    } else {
                        if (!TextUtils.isEmpty(result.Data)) {
                            mPayUtils.aliPayMeoney(result.Data, OrderPayActivity.this);
                        } else {
                            showToast(R.string.hint_parameter_error);
                        }
                    }
                } else {
                    // A failed result shows the server's Message when present, otherwise a generic
                    // failure hint.
                    if (!TextUtils.isEmpty(result.Message)) {
                        showToast(result.Message);
                    } else {
                        showToast(R.string.interface_failure_hint);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A request failure logs the error, hides the loading dialog and shows the generic
                // hint; the screen stays, so confirm can be tapped again.
                e.printStackTrace();
                loadingDialog.dismiss();
                showToast(R.string.interface_failure_hint);
            }
        });
    }


    @Override
    public void success() {
        showToast("成功");
        // Success opens OrderPaySuccessActivity and finishes this activity, so going back does not
        // return to the payment screen.
        JumpActivity(OrderPaySuccessActivity.class);
        finish();
    }

    @Override
    public void failed() {
        // Failure and cancel only show a toast and keep the screen, so the user can retry while
        // time remains.
        showToast("失败");
    }

    @Override
    public void cancel() {
        showToast("取消");
    }
}
