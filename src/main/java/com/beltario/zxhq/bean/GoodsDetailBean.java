/*
 * Holds one product's detail, meaning price, stock, freight and text fields, plus its selectable
 * attributes and each concrete variant as RespGoodsNature.
 */
package com.beltario.zxhq.bean;

import java.util.List;

public class GoodsDetailBean {

    public int IsUpShelf;
    public String Property;
    public String RollingPhotos;
    public String CommodityName;
    public int CommodityID;
    public int WarehouseID;
    public String WareHouseName;
    public int StockAmount;
    public int MinBuyAmont;
    public double PurchasingPriceApp;
    public String Context;
    public int Freight;
    public String Thumb;

    public List<SpuNature> SpuNature;
    public List<RespGoodsNature> RespGoodsNature;
}
