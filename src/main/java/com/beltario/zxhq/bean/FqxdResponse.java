/*
 * Mirrors BaseResponseBean field for field, with the same combined success test; PayResponseBean
 * builds on this class, not on BaseResponseBean.
 */
package com.beltario.zxhq.bean;

import android.text.TextUtils;

public class FqxdResponse {

    /**
     * Message : null
     * Status : true
     * ResponseCode : 0
     * Data : {}
     * DataList : null
     */

    public String Message;
    public boolean Status;
    public int ResponseCode;
    public String Data;
    public String DataList;
    // 单独的一个data，没有与微销返回状态值
    public String data;
    public String status;

    public boolean isSuccess() {
        // Returns true when status equals "success" or Status is true; && groups first, so an
        // empty status falls through to Status.
        return !TextUtils.isEmpty(status) && status.equals("success") || this.Status;
    }
}
