/*
 * One row of the order list: order ids, a status code with its display name, a refund flag with
 * its name, totals and the ordered items.
 */
package com.beltario.zxhq.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 列表商品类
 */

public class OrderListBean implements Serializable {

    public int CommodityID;
    public String OrderID;
    public String EndPayTime;
    public String NowTime;
    public int OrderStatus;
    public String OrderStatusName;
    public String SaleOrderCode;
    public double SingleSalePrice;
    public String SubmitTime;
    public String WareHouseName;
    public String Thumb;
    public int TotalAmount;
    public double TotalPayPrice;
    public int UserID;
    public String Property;
    public String CommodityName;
    public String CreateTime;
    /**
     * IsRefund is an int paired with the string IsRefundName, just as OrderStatus pairs with
     * OrderStatusName.
     */
    public int IsRefund;
    public String IsRefundName;
    public List<OrderCommdity> orderCommdity;
}
