package com.beltario.zxhq.bean;

import java.util.List;

/**
 * IsUpShelf is an int here, while RespGoodsNature uses a boolean for the same key.
 */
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
    /**
     * Unlike GoodsSpuBean, this maps the variants to RespGoodsNature objects rather than Sku
     * objects.
     */
    public List<RespGoodsNature> RespGoodsNature;
}
