package com.beltario.zxhq.bean;

import java.io.Serializable;

/**
 * 订单商品类
 */

public class OrderCommdity implements Serializable {

    public int Amount;//数量
    public int CommodityID;//商品ID
    public String CommodityName;//商品名
    public String OrderID;//订单标号
    public String Property;//商品参数命名
    public double SingleSalePrice;//单笔订单售价
    public double SingleTotalSalesPrice;//单比订单总售价
    public String Thumb;//图片地址
}
