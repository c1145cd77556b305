/*
 * Has the same product shape as GoodsDetailBean plus MarketPrice, but its variants are typed as
 * the library's Sku, so getSkus can hand them straight to SKU code.
 */
package com.beltario.zxhq.bean;

import com.valravex.library.sku.bean.Sku;

import java.util.List;

public class GoodsSpuBean {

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
    public double MarketPrice;

    public List<SpuNature> SpuNature;
    public List<Sku> RespGoodsNature;

    /**
     * Returns the field itself, not a copy, so callers share the same list; it is null if never
     * filled.
     */
    public List<Sku> getSkus() {
        return RespGoodsNature;
    }

}
