/*
 * Adds payment parameters to FqxdResponse, inheriting isSuccess and the status fields.
 */
package com.beltario.zxhq.bean;

public class PayResponseBean extends FqxdResponse {

    public String appid;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
