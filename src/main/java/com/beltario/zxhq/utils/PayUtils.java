/*
 * Starts payments through WeChat or Alipay and can check whether either app is installed. The
 * constructor creates the WeChat API object, which the install check and weChatPayMoney use. A
 * WeChat payment is sent straight to the WeChat SDK, and its listener is handed to
 * WXPayEntryActivity. An Alipay payment runs payV2 on a background thread. That thread posts the
 * result map to mHandler, which turns status codes into listener calls. mListener is shared state
 * between aliPayMeoney and the handler, so a second Alipay payment replaces the listener for the
 * first.
 */
package com.beltario.zxhq.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.beltario.zxhq.wxapi.WXPayEntryActivity;
import com.valravex.library.ali.PayResult;
import com.valravex.library.wechat.IWeChatPayListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付工具类
 */
public class PayUtils {
    /**
     * Marks the message that carries the Alipay result, so the handler can tell it apart from
     * other messages.
     */
    private final int SDK_PAY_FLAG = 0x11;
    /**
     * Alipay result statuses that this class handles: "9000" counts as success, and "8000" leads
     * to a failed() call.
     */
    private final String PAY_SUCCESS = "9000";
    private final String PAY_WAIT = "8000";
    private Activity mActivity;
    private IWXAPI wxApi;
    /**
     * Used only by the Alipay path; WeChat listeners go to WXPayEntryActivity instead.
     */
    private IWeChatPayListener mListener = null;

    public PayUtils(Activity mActivity) {
        this.mActivity = mActivity;
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID");
    }

    public boolean isWXAppInstalled() {
        // Returns false, rather than throwing, if the API object was not created.
        return wxApi != null && wxApi.isWXAppInstalled();
    }

    /**
     * 检查是否安装了支付宝
     */
    public boolean checkAliPay(Context context) {
        final String ALIPAY_PACKAGE_NAME = "com.eg.android.AlipayGphone";
        return isAvilible(context, ALIPAY_PACKAGE_NAME);

    }

    private static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flags of 0 ask for basic package info only; the package name is all that is needed here.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();// 用于存储所有已安装程序的包名
        // 从pinfo中将包名字逐一取出，压入pName list中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
        return packageNames.contains(packageName);
    }

    public void weChatPayMoney(
            String appid,
            String partnerid,
            String prepayid,
            String noncestr,
            String timestamp,
            String pack,
            String sign, IWeChatPayListener listener) {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = pack;
        req.sign = sign;
        req.extData = "app data"; // optional
        wxApi.sendReq(req);
        // The listener is registered only after sendReq has returned, and it is not stored in
        // mListener.
        WXPayEntryActivity.setPayListener(listener);
    }

    public void aliPayMeoney(String payInfo, IWeChatPayListener listener) {
        // An empty or null payInfo starts no thread and leaves the earlier listener in place, so
        // no callback ever fires.
        if(!TextUtils.isEmpty(payInfo)){
            new payMoneyThread(payInfo).start();
            this.mListener = listener;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, PAY_SUCCESS)) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if(mListener != null){
                            mListener.success();
                        }
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, PAY_WAIT)) {
                            if(mListener != null){
                                mListener.failed();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on this thread rather than on the
     * caller's.
     */
    private class payMoneyThread extends Thread{

        private String mPayInfo;

        payMoneyThread(String payInfo){
            mPayInfo = payInfo;
        }

        @Override
        public void run() {
            super.run();
            // 构造PayTask 对象
            PayTask alipay = new PayTask(mActivity);
            // 调用支付接口，获取支付结果
            Map<String, String> result = alipay.payV2(mPayInfo, true);
            // The result goes back through mHandler so that listener calls leave this worker
            // thread.
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

}
