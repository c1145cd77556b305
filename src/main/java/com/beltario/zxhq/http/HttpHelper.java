/*
 * Builds the bodies and parameters the app sends to a set of server endpoints, and keeps their
 * relative paths as string constants. Each builder returns either a JSONObject serialized to a
 * string or a HashMap of string values, with numbers turned into text by String.valueOf. A
 * JSONException from put is caught and printed, so the method still returns whatever was built up
 * to that point. Builders keep no state between calls. Instance methods are reached through the
 * shared object from getInstance, while getExceptionData and the static path fields need no
 * instance.
 */
package com.beltario.zxhq.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelper {
    /**
     * Holds the one shared instance, created lazily by getInstance.
     */
    private static HttpHelper mHttpHelper;

    /**
     * The first call constructs the object, and every later call returns that same object.
     */
    public static HttpHelper getInstance(){
        if (mHttpHelper == null){
            mHttpHelper = new HttpHelper();
        }
        return mHttpHelper;
    }

    //---------------------------------------------------------
    //收货地址
    public final String ADDRESS_LIST = "User/GetUserAddressList";
    public final String ADDRESS_MODIFIY = "User/EditUserAddress";
    //城市编码获取
    public final String USER_GET_CITY = "User/GetAllThirdCity";
    //发送验证码
    public final String GET_CODE = "User/SendCode";
    //登录
    public final String USER_LOGIN = "User/MobileLogin";
    public final String USER_WECHAT_LOGIN = "User/WechatLogin";
    //身份列表
    public final String ID_CARD_LIST = "User/GetUserIdCard";
    //修改身份证
    public final String ID_CARD_MODIFIY = "User/EditUserIdCard";
    //获取用户信息
    public final String GET_USER_INFO = "User/GetUserIndex";
    //获取购物车列表
    public final String GET_SHOPCART_LIST = "ShopCart/GetShopCartList";
    //获取购物车数量
    public final String GET_SHOPCART_AMOUNT = "ShopCart/GetCartCommodityAmount";
    //操作购物车
    public final String OPERAT_SHOPCART = "ShopCart/OperationShopCart";
    //清除失效商品
    public final String CLEAR_EXPIRE_COMMODITY = "ShopCart/ClearExpireCommodity";
    //商品分类获取
    public final String HOME_GOODS_CATEGORY = "Commodity/GetCategoriesList";
    //首页获取商品广告
    public final String HOME_GOODS_BANNER = "Commodity/GetAdvertisementInfo";
    //首页获取特卖，秒杀商品列表
    public final String HOME_COMMODITY_LIST = "Commodity/SaleCommodity";
    //商品列表
    public final String HOME_GOODS_LIST = "Commodity/CommodityList";
    //获取主题集合
    public final String GOODS_ACTIVITY_THEMES = "Commodity/GetAdvertisementThemes";
    //APP版本更新
    public final String SYSTEM_SYTEMVERSION = "System/SytemVersion";
    //物流跟踪
    public static String ORDER_LOGISTICS  ="order/GetLogisticsTrack";
    //订单列表
    public static String GET_ORDER_LIST = "order/GetUserOrderList";
    //订单详情
    public static String ORDER_DETAIL_INFO = "order/GetOrderInfo";
    //取消订单
    public static String ORDER_CANCEL = "order/CancelOrder";
    //确认收货
    public static String ORDER_CONFIRM_DELIVEY = "order/OrderDelivery";
    //商品详情
    public static String GOODS_DETAIL  ="Commodity/CommodityDetail";
    //确认订单
    public static String ORDER_CONFIRM= "order/ConfirmOrder";
    //提交订单
    public static String ORDER_SUBMIT = "order/SubmitOrder";
    //购物车添加商品
    public static String SHOPPING_CART_ADD = "ShopCart/OperationShopCart";

    /**
     * 微信支付
     */
    public static String ORDER_PAY_WECHAT = "order/WxPay";
    /**
     * From ORDER_LOGISTICS on, the paths are static fields, unlike the final instance fields
     * above, so they can be read without getInstance.
     */
    public static String ORDER_PAY_ALI = "order/AliPay";
    //上传错误日志
    public static String ADDEXCEPTION = "System/AddException";

    /**确认订单
     *
     * @param isCart true-- 购物车确认订单
     * @param commodityId 商品id
     * @param amount 商品数量
     * @param cartId 确认订单时传入购物车id
     * @return body
     */
    public final String confirmOrder(boolean isCart, int commodityId, int amount, String cartId){
        // Cart mode writes only ShopCartIds, and direct-purchase mode writes only CommodityID and
        // Amout, so the two never appear together. Example: isCart false, commodityId 12 and
        // amount 2 give CommodityID 12 and Amout 2, while amount 0 leaves the body as {}.
        JSONObject job = new JSONObject();
        if (isCart){
            try {
                // TextUtils.isEmpty is true for both null and "", so a missing cart id is sent as
                // an empty string and the key is still present.
                job.put("ShopCartIds", TextUtils.isEmpty(cartId) ? "" :cartId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Both values must be non-zero. If either is 0, nothing is written and the body is an
            // empty object.
            if (commodityId != 0 && amount != 0){
                try {
                    job.put("CommodityID", commodityId);
                    job.put("Amout",amount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return job.toString();
    }

    //获取验证码
    public String getVCode(String phone){
        // The body holds only Mobile, passed through unchanged.
        JSONObject job = new JSONObject();
        try {
            job.put("Mobile", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**用户登录
     *
     * @param phone 手机号
     * @param code 验证码
     * @param WeChatToken 微信凭证
     * @param WeChatOpenid 微信openid
     * @return binParm
     */
    public String userLogin(String phone, String code, String WeChatToken, String WeChatOpenid){
        // Mobile and Code are written on every call.
        JSONObject job = new JSONObject();
        try {
            job.put("Mobile", phone);
            job.put("Code", code);
            // The WeChat pair is added only when both token and openid are non-empty. If just one
            // is set, both are dropped and the body is a plain phone login. Example: token "t"
            // with openid "" gives only Mobile and Code.
            if (!TextUtils.isEmpty(WeChatToken) && !TextUtils.isEmpty(WeChatOpenid)){
                job.put("AccessToken", WeChatToken);
                job.put("TokenOpenid", WeChatOpenid);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }


    public Map<String, String> weChatLogin(String token, String openid){
        // Unlike userLogin, both keys are put without any emptiness check, so the values go into
        // the map as given.
        Map<String, String> map = new HashMap<>();
        map.put("AccessToken", token);
        map.put("TokenOpenid", openid);
        return map;
    }

    /**商品列表
     *
     * @param code 商品类别
     * @param sort 排序字段
     *  1-按照商品的创建时间降序排列
     *  2-按照商品的上架时间降序排列
     *  3-按照商品的销量降序排列
     *  4-商品的价格升序排列
     *  5-商品的价格降序排列
     * @param index 页数
     * @param size 每页条数
     * @return
     */
    public final String categoryGoods(String code, int sort, int index, int size){
        // Paging and sort are always written. With code "", sort 3, index 1 and size 20, the body
        // is PageIndex 1, PageSize 20 and SortOrder 3, with no CategoryCode.
        JSONObject job = new JSONObject();
        try {
            job.put("PageIndex", index);
            job.put("PageSize", size);
            job.put("SortOrder", sort);
            // A null or empty code omits CategoryCode entirely instead of sending an empty value.
            if (!TextUtils.isEmpty(code))
            job.put("CategoryCode", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**加入购物车
     *
     * @param commodityId 商品规格Id
     * @param amount 商品数量
     * @param type 商品加入类型（1、加入购物车，2、立即购买）
     * @param cartId 加入购物车时为0，否则为购物车编号
     * @return
     */
    public final String addShoppingCart(int commodityId, int amount, int type, int cartId){
        // Writes the three values under the keys CommodityID, Amount and Type.
        JSONObject job = new JSONObject();
        try {
            job.put("CommodityID", commodityId);
            job.put("Amount",amount);
            job.put("Type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**修改购物车
     *
     * @param CommodityID 商品id
     * @param Amount 商品数量
     * @param Type 操作类型（加入修改传1，删除商品传2）
     * @param CartID 加入购物车时为0，否则为购物车编号（对应购物车列表中的CartID）
     * @return
     */
    public final String modifyShopCart(int CommodityID, int Amount, int Type, int CartID){
        // Identifies the cart line by CartID, and the body holds Amount, Type and CartID.
        JSONObject job = new JSONObject();
        try {
            job.put("Amount",Amount);
            job.put("Type",Type);
            job.put("CartID",CartID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**商品详情
     *
     * @param CommodityID 商品id
     * @return
     */
    public Map<String, String> getGoodsDetail(int CommodityID){
        // Sends the id as a decimal string under the lowercase key commodityID, so 57 becomes
        // "57".
        Map<String ,String> map = new HashMap<>();
        map.put("commodityID", String.valueOf(CommodityID));
        return map;
    }

    /**订单详情
     *
     * @param OrderID - 订单ID
     * @return
     */
    public Map<String, String> getOrderDetailInfo(String OrderID){
        Map<String ,String> map = new HashMap<>();
        map.put("OrderID", OrderID);
        return map;
    }

    /**物流信息
     *
     * @param orderID 订单ID
     * @return
     */
    public Map<String, String> getLogisticsInfo(String orderID){
        // The key is spelled orderID here, while the other order maps use OrderID.
        Map<String, String> map = new HashMap<>();
        map.put("orderID", orderID);
        return map;
    }
    /**看修改身份证
     *
     * @param CardID 身份证编号
     * @param IDCard 身份证号码
     * @param CardName 姓名
     * @param operaType 操作类型（1、添加，2、修改）
     * @return
     */
    public final Map<String, String> editIdCard(int CardID, String IDCard, String CardName, int operaType){
        // The integer id and operaType are converted with String.valueOf, so a CardID of 0 is sent
        // as "0". The string fields go in unchanged.
        Map<String, String> map = new HashMap<>();
        map.put("CardID", String.valueOf(CardID));
        map.put("IDCard", IDCard);
        map.put("CardName", CardName);
        map.put("operaType", String.valueOf(operaType));

        return map;
    }

    /**修改地址
     *
     * @param ReceiveName 收货人
     * @param Mobile 手机号
     * @param Sex 性别
     * @param Province 省份
     * @param City 市
     * @param Distrinct 地区地区
     * @param Street 街道
     * @param Address 详细地址
     * @param UserJointlyAddressID 为0，添加地址，不为0，修改地址
     * @param IsDefault 是否为默认地址
     * @param OperateType 0-添加ケ1-修改グ2-删除
     * @return
     */
    public final String editAddress(String ReceiveName, String Mobile, boolean Sex, String Province, String City, String Distrinct, String Street, String Address, int UserJointlyAddressID, boolean IsDefault,int OperateType){
        // Every argument is written on each call, whichever OperateType is chosen. Sex and
        // IsDefault go in as JSON booleans, not strings.
        JSONObject job = new JSONObject();
        try {
            job.put("ReceiveName", ReceiveName);
            job.put("Mobile", Mobile);
            job.put("Sex", Sex);
            job.put("Province", Province);
            job.put("City", City);
            job.put("Distrinct", Distrinct);
            job.put("Street", Street);
            job.put("Address", Address);
            // The id parameter is sent under the key AddressID.
            job.put("AddressID", UserJointlyAddressID);
            job.put("IsDefault", IsDefault);
            job.put("OperateType",OperateType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**获取订单列表
     *
     * @param KeyWord 查询关键字
     * @param operaType 操作类型（0、待付款列表，1、全部，2、待发货，3、运输中，4、退款列表）
     * @param SortOrder 排序方式(1-订单创建日期升序 2-订单创建日期降序 3-订单实付金额降序 4-订单实付金额降序）
     * @param PageIndex 当前页索引
     * @param PageSize 每页大小
     * @return
     */
    public final Map<String, String> getOrderList(int SortOrder, String KeyWord, int operaType, int PageIndex, int PageSize){
        // All five keys are always present, and every value is a string.
        Map<String, String> map = new HashMap<>();
        map.put("SortOrder", String.valueOf(SortOrder));
        // A null or empty KeyWord is normalised to "", so the key is never missing.
        if (!TextUtils.isEmpty(KeyWord))
            map.put("KeyWord", KeyWord);
        else
            map.put("KeyWord", "");
        map.put("operaType", String.valueOf(operaType));
        map.put("PageIndex",String.valueOf(PageIndex));
        map.put("PageSize", String.valueOf(PageSize));
        return map;
    }

    /**取消订单
     *
     * @param OrderID 订单ID
     * @return
     */
    public final Map<String, String> cancelOrder(String OrderID){
        // Builds a single-entry map keyed OrderID. confirmDelivery and cancelOrderRefund build the
        // same map.
        Map<String, String> map = new HashMap<>();
        map.put("OrderID", OrderID);
        return map;
    }

    /**确认收货
     *
     * @param OrderID 订单ID
     * @return
     */
    public final Map<String, String> confirmDelivery(String OrderID){
        Map<String, String> map = new HashMap<>();
        map.put("OrderID", OrderID);
        return map;
    }

    /**取消退款
     *
     * @param OrderID 订单ID
     * @return
     */
    public final Map<String, String> cancelOrderRefund(String OrderID){
        Map<String, String> map = new HashMap<>();
        map.put("OrderID", OrderID);
        return map;
    }

    /**订单提交
     *
     * @param isCart true-- 购物车提交订单
     * @param memo 备注信息
     * @param addressId 收货地址id
     * @param cardId 身份证id
     * @param carts 购物车提交时传入购物车id
     * @return
     */
    public final String submitOrder(boolean isCart, int commodityId, int amount, String memo, int addressId, int cardId, String carts){
        // Cart mode writes CartIDs only when carts is non-empty. Direct mode always writes
        // CommodityID and Amout, even when they are 0, unlike confirmOrder.
        JSONObject job = new JSONObject();
        try {
            if (isCart){
                if (!TextUtils.isEmpty(carts)) {
                    job.put("CartIDs", carts);
                }
            }else {
                job.put("CommodityID", commodityId);
                job.put("Amout", amount);
            }

            // Memo, AddressID and CardID are written in both modes. Example: isCart true, carts
            // "", addressId 5 and cardId 0 give Memo, AddressID 5 and CardID 0, with no cart key.
            job.put("Memo", memo);
            job.put("AddressID", addressId);
            job.put("CardID", cardId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**
     *
     * @param orderId 订单ID
     * @return
     */
    public final String payOrderInfo(String orderId){
        // The body holds only OrderID.
        JSONObject json = new JSONObject();
        try {
            json.put("OrderID", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Because it is static, it can build the report body without the shared instance.
     */
    public static String getExceptionData(String ExceptionTxt, String EqmentType, String APPVersion){
        JSONObject job = new JSONObject();
        try {
            job.put("ExceptionTxt", ExceptionTxt);
            job.put("EqmentType", EqmentType);
            job.put("APPVersion", APPVersion);
            // APPType is fixed at the number 0 in this body.
            job.put("APPType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return job.toString();
    }

    /**
     * Sends APPType as the string "1", whatever state the helper is in.
     */
    public final Map<String, String> getAppVersionInfo(){
        Map<String, String> map = new HashMap<>();
        map.put("APPType","1");
        return map;
    }


}
