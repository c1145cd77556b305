package com.valravex.library.wechat;

/**
 * Outcome of a WeChat or Alipay payment.
 */
public interface IWeChatPayListener {

    void success();

    void failed();

    void cancel();
}
