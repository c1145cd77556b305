package com.beltario.zxhq.bean;

/**
 * Field names match the JSON keys exactly, misspellings such as AvctiveCount included, so renaming
 * a field stops it from being filled.
 */
public class ActivityGoodsBean {

    /**
     * AdvertisementActiveID : cb38fde7-6376-4801-942f-0bb5c6816807
     * AdvertisementThemeID : 696b3760-56d9-49ff-90bd-3cc37cc5c756
     * ThemePublicID : 905ae5bc-cc4a-4bea-b046-95e5cd60331e
     * SpuName : 小米按摩仪
     * CommodityName : 小米按摩仪
     * SkuKey : 白色
     * ThemeType : 1
     * ArrayType : 1
     * SingleNumber : 2
     * AvctiveCount : 1000
     * AvctivePrice : 808
     * DefaultPurchasingPrice : 1024
     * DefaultRecommendSalePrice : 1024
     * Sort : 1
     * SpuCode : 122346
     */

    public String AdvertisementActiveID;
    public String AdvertisementThemeID;
    public String ThemePublicID;
    public String SpuName;
    public String CommodityName;
    public String SkuKey;
    public int ThemeType;
    public int ArrayType;
    public String ThemeImg;
    public int SingleNumber;
    public int AvctiveCount;
    public double AvctivePrice;
    public double DefaultPurchasingPrice;
    public double DefaultRecommendSalePrice;
    public int Sort;
    public String SpuCode;
}
