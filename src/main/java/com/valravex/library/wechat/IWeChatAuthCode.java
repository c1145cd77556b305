package com.valravex.library.wechat;

/**
 * Outcome of a WeChat login (auth) request.
 */
public interface IWeChatAuthCode {

    /** The user agreed: the auth code and the access token and openid got with it. */
    void responseCodeInfo(String code, String token, String openid);

    void failed();

    void cancel();
}
