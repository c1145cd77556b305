/*
 * Groups ordered goods by warehouse: each instance names one warehouse and lists its GoodsListBean
 * lines, each with order ids, names, prices, image fields and boolean flags.
 */
package com.beltario.zxhq.bean;

import java.util.ArrayList;

public class WarehouseGoodsBean {
    /**
     * WarehouseID : 1417
     * WarehouseName : 保税
     */
    public int WarehouseID;
    public String WarehouseName;
    public ArrayList<GoodsListBean> GoodsList;

    /**
     * Non-static inner class, so creating one in plain Java needs an enclosing WarehouseGoodsBean.
     */
    public class GoodsListBean{
        /**
         * OrderID : B157471366
         * OrderDetailID : B475725183
         * CommodityID : 2221
         * CommodityName : 42434344
         * goodName : 【真快】吃货宝宝深海鲟鱼卵鱼子酱吃货低脂低盐孕婴儿童营养深海鱼子
         * goodNum : 1
         * goodPrice : 320
         * BuyerSubsidies : 0
         * SalePrice : 320
         * Nature :
         * IsEvaluate : false
         * ApplyServiceType : 0
         * IsCalcIncome : false
         * WarehouseID : 1417
         * WarehouseName : 保税
         * Amount : 1
         * goodSpec : 30g/盒【限购10件】
         * TeacherFee : 0
         * RecommendSalePrice : 320
         */
        public String OrderID;
        public String OrderDetailID;
        public int CommodityID;
        public String CommodityName;
        /**
         * The lowercase good* fields sit beside capitalised ones such as CommodityName and Amount;
         * the sample fills both sets, e.g. goodNum 1 and Amount 1.
         */
        public String goodName;
        public int goodNum;
        public double goodPrice;
        public double BuyerSubsidies;
        public double SalePrice;
        public String Nature;
        /**
         * imageUrl and Thumb are separate image fields, and the sample shows neither.
         */
        public String imageUrl;
        public boolean IsEvaluate;
        public int ApplyServiceType;
        public boolean IsCalcIncome;
        public int WarehouseID;
        public String WarehouseName;
        public String Thumb;
        public int Amount;
        public String goodSpec;
        public double TeacherFee;
        public double RecommendSalePrice;
        public boolean IsUpShelf;
    }
}
