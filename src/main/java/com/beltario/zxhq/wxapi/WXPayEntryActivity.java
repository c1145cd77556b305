package com.beltario.zxhq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valravex.library.wechat.IWeChatPayListener;

/**
 * Receives WeChat's pay result and passes it to the listener PayUtils set: errCode 0 success,
 * -2 cancel, anything else failed. Finishes at once.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    // Must match the app id PayUtils registers with WeChat.
    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Static so PayUtils can set it before WeChat starts this screen.
     */
    private static IWeChatPayListener mListener;
    private IWXAPI mApi;

    public static void setPayListener(IWeChatPayListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, APP_ID);
        // A reply is handled (and the screen finished) in onResp; anything else closes.
        if (!mApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // So later getIntent calls see the newest result.
        setIntent(intent);
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // WeChat asking the app for something: this screen only takes replies, so it just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other reply types and a missing listener only close the screen.
        if (resp instanceof PayResp && mListener != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                mListener.success();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                mListener.cancel();
            } else {
                // Any code but 0 and -2, e.g. -1.
                mListener.failed();
            }
        }
        finish();
    }
}
