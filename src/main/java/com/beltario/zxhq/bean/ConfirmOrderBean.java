package com.beltario.zxhq.bean;

import java.util.List;

/**
 * 确认订单页面的bean
 */
public class ConfirmOrderBean {

    /**
     * The amounts are doubles; TotalPrice is taken from the response, not computed from the other
     * fees here.
     */
    public double FreightFee;
    public double ItemTotalPrice;
    public double TaxTotalPrice;
    public double TotalPrice;
    public AddressInfoBean UserAddress;
    public IdCardBean UserIdCard;
    public int WarehouseNatureID;
    /**
     * Each cart row has its own WarehouseNatureID beside the order-level one, so the two can be
     * compared.
     */
    public List<ShoppingGoods> ShoppingCarts;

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
