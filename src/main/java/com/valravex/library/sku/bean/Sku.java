package com.valravex.library.sku.bean;

import java.util.List;

/**
 * One purchasable variant of a goods SPU, as parsed from a RespGoodsNature entry of the goods
 * detail; NatureDetail holds its spec values.
 */
public class Sku {

    public int CommodityID;
    public String CommodityName;
    public String Thumb;
    public String RollingPhotos;
    public String Context;
    public String Property;
    public String WareHouseName;
    public int StockAmount;
    public boolean IsUpShelf;
    public double RecommendSalePrice;
    public double MarketPrice;
    public double Freight;
    /**
     * May be null. Such a SKU adds no chips to the chooser.
     */
    public List<SkuAttribute> NatureDetail;

    /**
     * SkuSelectScrollView enables a chip only if some matching SKU has this above zero.
     */
    public int getStockQuantity() {
        return StockAmount;
    }

    public List<SkuAttribute> getAttributes() {
        return NatureDetail;
    }
}
