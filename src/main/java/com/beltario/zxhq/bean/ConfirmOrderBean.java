/*
 * Holds one order confirmation: freight, item, tax and overall totals, the chosen address and ID
 * card, and the cart lines as ShoppingGoods.
 */
package com.beltario.zxhq.bean;

import java.util.List;

/**
 * 确认订单页面的bean
 */
public class ConfirmOrderBean {

    public double FreightFee;
    public double ItemTotalPrice;
    public double TaxTotalPrice;
    public double TotalPrice;
    /**
     * Reuses AddressInfoBean and IdCardBean, so changing either of those classes changes this
     * shape too.
     */
    public AddressInfoBean UserAddress;
    public IdCardBean UserIdCard;
    public int WarehouseNatureID;
    public List<ShoppingGoods> ShoppingCarts;

    /**
     * Static, so an instance needs no enclosing ConfirmOrderBean to be created.
     */
    public static class ShoppingGoods {
        public int Amount;
        public int CartID;
        public int CommodityID;
        public String GoodsName;
        public String GoodsThumb;
        public boolean IsUpShelf;
        public String Property;
        public double RecommendSalePrice;
        public boolean Status;
        public int StockAmount;
        public int Type;
        public int WarehouseID;
        public String WarehouseName;
        public int WarehouseNatureID;
    }
}
