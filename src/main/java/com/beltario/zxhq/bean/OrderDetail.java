/*
 * Holds one order's full detail: consignee and address, several status codes, string timestamps,
 * money totals and the ordered items as OrderCommdity.
 */
package com.beltario.zxhq.bean;

import java.util.List;

/**
 * 订单详情
 */

public class OrderDetail {

    public int AuditStatus;
    public String City;
    public String ConfirmSignTime;
    public String Consignee;
    public String ConsigneeAddress;
    public String ConsigneePhone;
    public String CreateTime;
    public String CustomMemo;
    public String District;
    public String EndPayTime;
    /**
     * Timestamps are strings, not dates, so comparing any two of them needs parsing first.
     */
    public String NowTime;
    public String OrderID;
    public String PayTime;
    public String Province;
    public String RefundTime;
    public String SaleOrderCode;
    public String Street;
    public String SubmitTime;
    public String WareHouseName;
    public double Freight;//运费
    public double TaxRateFee;//商品关税
    public double TotalPayPrice;//实付款
    public double TotalSalePrice;//实际售价
    public int DealerCommission;
    public int DealerID;
    public int DealerRangeID;
    public int IsCaculate;
    public int IsRefund;
    public int OrderStatus;
    public int ParentDealerCommission;
    public int ParentDealerID;
    /**
     * Status, OrderStatus, AuditStatus and IsRefund are separate int codes; none is derived from
     * another here.
     */
    public int Status;
    public int TotalAmount;//商品数量
    public int UserID;

    public boolean IsPayment;

    /**
     * Unlike the other fields this name starts lowercase; with name-based mapping the key must
     * match that case.
     */
    public List<OrderCommdity> orderCommdity;
}
