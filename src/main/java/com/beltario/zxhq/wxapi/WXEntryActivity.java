package com.beltario.zxhq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beltario.zxhq.http.HttpUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valravex.library.wechat.IWeChatAuthCode;

import okhttp3.Call;

/**
 * Receives WeChat's reply to a login request: exchanges the auth code for an access token and
 * openid and hands them to the callback LoginActivity set; a refusal or cancel goes to the same
 * callback. Finishes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // Must match the app id LoginActivity registers with WeChat.
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    /**
     * Static so LoginActivity can set it before WeChat starts this screen; it stays set until
     * replaced.
     */
    private static IWeChatAuthCode mAuthCode;
    private IWXAPI mApi;

    public static void setAuthCodeCallBack(IWeChatAuthCode callBack) {
        mAuthCode = callBack;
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
        // So later getIntent calls see the newest reply.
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
        // Read once, so the token request answers the callback that was set when the reply came.
        final IWeChatAuthCode callBack = mAuthCode;
        if (resp instanceof SendAuth.Resp && callBack != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                final String code = ((SendAuth.Resp) resp).code;
                String url = "http://api.weixin.qq.com/sns/oauth2/access_token?appid=" + APP_ID
                        + "&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
                // Its answer arrives after this screen has finished, on the main thread, and
                // touches only the callback.
                HttpUtils.doWXGet(url, new HttpUtils.IStringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        JSONObject json = JSON.parseObject(response);
                        String token = json == null ? null : json.getString("access_token");
                        String openid = json == null ? null : json.getString("openid");
                        // A reply lacking either field, such as an error answer, counts as
                        // failure.
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(openid)) {
                            callBack.failed();
                        } else {
                            callBack.responseCodeInfo(code, token, openid);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        callBack.failed();
                    }
                });
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                // The user backed out in WeChat: reported as cancel, not as failed.
                callBack.cancel();
            } else {
                // Denied or any other code.
                callBack.failed();
            }
        }
        // Finishes for every reply, also when it is not a login reply or no callback is set.
        finish();
    }
}
