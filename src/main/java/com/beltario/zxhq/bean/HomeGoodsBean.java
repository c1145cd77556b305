/*
 * One product card for a listing: id, thumbnail, SPU code and name, warehouse nature and four
 * separate price fields.
 */
package com.beltario.zxhq.bean;

public class HomeGoodsBean {

    /**
     * CommodityID : 30008
     * Property :
     * RecommendSalePrice : 1999
     * PurchasingPriceApp : 99
     * SaleActivityPrice : 0
     * MarketPrice : 0
     * SpuCode : 555555
     * SpuName : 蓝牙音响
     * WarehouseNatureID : 2
     */
    public int CommodityID;
    public String Thumb;
    public String Property;
    public double RecommendSalePrice;
    public double PurchasingPriceApp;
    /**
     * The sample shows SaleActivityPrice and MarketPrice as 0, so readers of these fields should
     * expect zero values.
     */
    public double SaleActivityPrice;
    public double MarketPrice;
    public String SpuCode;
    public String SpuName;
    public int WarehouseNatureID;

}
