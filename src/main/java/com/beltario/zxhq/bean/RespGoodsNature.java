package com.beltario.zxhq.bean;

import java.util.List;

public class RespGoodsNature {

    /**
     * SPUID : 30004
     * CommodityID : 40002
     * NatureDetails : ;
     * CommodityName : 医家面膜试用版
     * ShopkeeperCommodityID : 40002
     * RecommendSalePrice : 50.00
     * IsShop : true
     * IsUpShelf : true
     * Property : ;
     * RollingPhoto : []
     * StockAmount : 10000
     * NatureDetail : []
     * Freight : 0
     */
    public int SPUID;
    public int CommodityID;
    public String NatureDetails;
    public String CommodityName;
    public int ShopkeeperCommodityID;
    public double RecommendSalePrice;
    public double MarketPrice;
    public boolean IsShop;
    public boolean IsUpShelf;
    public String Property;
    public String Thumb;
    public String RollingPhotos;
    public int StockAmount;
    public double Freight;
    public int sort;

    /**
     * The spelling Amont must stay to match the key.
     */
    public int MinBuyAmont;//限制购买数量	int
    public String Context;//商品内容

    public List<String> RollingPhoto;
    /**
     * Each entry pairs a nature name, for example 颜色, with the option value chosen for this
     * variant.
     */
    public List<NatureDetailBean> NatureDetail;

    /**
     * ShowSort orders the natures for display.
     */
    public static class NatureDetailBean {
        /**
         * NatureOptionID : 1060
         * ShowSort : 2
         * CommodityID : 30019
         * NatureID : 117
         * NatureName : 颜色
         * OptionValue : 酒红色
         */
        public int NatureOptionID;
        public int ShowSort;
        public int CommodityID;
        public int NatureID;
        public String NatureName;
        public String OptionValue;

    }
}
