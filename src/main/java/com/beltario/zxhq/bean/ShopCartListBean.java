/*
 * Groups cart items by warehouse: each instance is one warehouse with its CommodityList, and both
 * the group and each item carry an isChecked selection flag.
 */
package com.beltario.zxhq.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车列表
 */

public class ShopCartListBean implements Serializable {

    /**
     * id : 39
     * WarehouseName : 测试
     * WarehouseNatureID : 2
     * IsExpire : 1
     */
    public String WarehouseName;
    public int WarehouseID;
    public int WarehouseNatureID;
    public int IsExpire;

    /**
     * Nothing here keeps the group flag in step with its items' flags, so code that changes one
     * must update the others itself.
     */
    public boolean isChecked;
    public String id;
    public List<Commodity> CommodityList;

    /**
     * An inner class, not static: each Commodity holds a reference to its ShopCartListBean, and
     * Java serialization writes that outer object along with it.
     */
    public class Commodity implements Serializable {

        /**
         * WarehouseS : 测试
         * CommodityID : 40004
         * Amount : 2
         * StockAmount : 980
         * Status : true
         * Type : 2
         * Property : 琥珀色;M
         * CartID : 43
         * GoodsName : 医家面膜试用版-琥珀色-M
         * WarehouseID : 1556
         * IsUpShelf : true
         */
        public String WarehouseName;
        public int CommodityID;
        public int Amount;
        public int StockAmount;
        public boolean Status;
        public int Type;
        public String Property;
        public int CartID;
        public String GoodsName;
        public String GoodsThumb;
        public int WarehouseID;
        public boolean IsUpShelf;
        public double RecommendSalePrice;
        public int WarehouseNatureID;

        public boolean isChecked;
        /**
         * id is a String, kept apart from the int CartID; nothing here syncs the two.
         */
        public String id;//cartsID
    }
}
