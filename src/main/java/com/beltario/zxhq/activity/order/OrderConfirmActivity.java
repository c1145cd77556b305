/*
 * Runs the order confirmation screen for either one commodity bought directly or a set of
 * shopping-cart lines. onCreate reads the purchase parameters from the launching intent and sends
 * them to the confirm endpoint. setOrderData then fills in the address, ID card, prices and goods
 * list from the parsed ConfirmOrderBean. The fields orderBean, mAddressId, mCareID and mPayPrice
 * are shared state: server responses, the address and ID-card pickers (request codes 0 and 1) and
 * the add-card dialog all write them, and the submit click reads them. A successful submit opens
 * OrderPayActivity with the new order id and closes this screen.
 */
package com.beltario.zxhq.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.R;
import com.beltario.zxhq.activity.AddressManagerActivity;
import com.beltario.zxhq.activity.IdCardManagerActivity;
import com.beltario.zxhq.adapter.ConfirmGoodsAdapter;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.AddressInfoBean;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.ConfirmOrderBean;
import com.beltario.zxhq.bean.FqxdResponse;
import com.beltario.zxhq.bean.IdCardBean;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;
import com.beltario.zxhq.utils.Utils;
import com.beltario.zxhq.view.CustomDialog;
import com.valravex.library.jlog.JLog;
import com.valravex.library.util.AlphabetReplaceMethod;
import com.valravex.library.util.DisplayUtil;
import com.valravex.library.util.Identity;
import com.valravex.library.util.Network;
import com.valravex.library.util.NetworkUtil;
import com.valravex.library.util.StatusBarUtil;

import java.util.Iterator;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class OrderConfirmActivity extends BaseActivity {

    @BindView(R.id.tv_pay_price)
    TextView tvPayPrice;
    @BindView(R.id.tv_recipients_name)
    TextView tvName;
    @BindView(R.id.tv_recipients_phone)
    TextView tvPhone;
    @BindView(R.id.tv_recipients_address)
    TextView tvAddress;
    @BindView(R.id.tv_id_card)
    TextView tvIdCard;
    @BindView(R.id.et_recipients_memo)
    EditText etMemo;
    @BindView(R.id.tv_goods_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.tv_goods_freight_price)
    TextView tvFreightPrice;
    @BindView(R.id.tv_goods_tax_price)
    TextView tvTaxPrice;
    @BindView(R.id.ll_address_info)
    LinearLayout llAddressInfo;
    @BindView(R.id.ll_id_card)
    LinearLayout llIdCard;
    @BindView(R.id.v_card_line)
    View vCardLine;
    @BindView(R.id.tv_address_null_hint)
    TextView tvAddressNull;
    @BindView(R.id.rv_goods)
    RecyclerView mRecyclerView;
    private ConfirmGoodsAdapter mAdapter;

    private ConfirmOrderBean orderBean;
    /**
     * Zero means nothing is chosen. Submit refuses when mAddressId is 0. For cross-border orders
     * it also stops at the ID-card prompt when mCareID is 0. Both are filled from the confirm
     * response, from picker results or from a newly added card.
     */
    private int mAddressId = 0, mCareID = 0;
    /**
     * Read from the intent only in cart mode, so it stays null for a direct purchase.
     */
    private String mCartIds;// 购物车ID
    private int CommodityID;// 商品ID
    private int CommodityAmount;// 商品数量
    private boolean isShopCart;// 是否是购物车
    /**
     * Holds the server's TotalPrice. It is shown at the bottom of the screen and forwarded as
     * "payPrice" when the payment screen opens.
     */
    private double mPayPrice;// 订单金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_order_confirm);
        ButterKnife.bind(this);
        setTitleName(getString(R.string.order_confirm));
        backActivity();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new ConfirmGoodsAdapter(R.layout.item_order_confirm_goods);
        mRecyclerView.setAdapter(mAdapter);

        // A missing extra becomes 0 here. In non-cart mode, submit treats CommodityID 0 or
        // CommodityAmount 0 as a parameter error.
        CommodityID = getIntent().getIntExtra("CommodityID", 0);
        CommodityAmount = getIntent().getIntExtra("CommodityNum", 0);
        isShopCart = getIntent().getBooleanExtra("isShopCart", false);
        if (isShopCart) {
            mCartIds = getIntent().getStringExtra("ShopCartIds");
        }
        // Builds the add-ID-card dialog once, up front.
        initDialog();
        // The confirm request uses the same mode, commodity and cart arguments that submitOrder
        // later sends, so the server sees the same purchase twice.
        getOrderInfo(isShopCart, CommodityID, CommodityAmount, mCartIds);// 获取订单信息

    }

    @OnClick({R.id.ll_switch_address, R.id.tv_id_card, R.id.bt_submit_order})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_switch_address:
                // 选择地址
                Intent address = new Intent();
                address.setClass(this, AddressManagerActivity.class);
                address.putExtra("isSelect", true);// 是否选择地址
                // Request code 0 is routed back to the address branch of onActivityResult.
                startActivityForResult(address, 0);
                break;
            case R.id.tv_id_card:
                // 选择身份证
                Intent idCard = new Intent();
                idCard.setClass(this, IdCardManagerActivity.class);
                idCard.putExtra("isSelect", true);
                // Request code 1 is routed back to the ID-card branch of onActivityResult.
                startActivityForResult(idCard, 1);
                break;
            case R.id.bt_submit_order:
                // 提交订单
                String memo = etMemo.getText().toString().trim();
                // A null orderBean means the confirm request has not succeeded yet, so submitting
                // is blocked in both modes until the screen has order data.
                if (isShopCart) { // 是否是购物车
                    if (TextUtils.isEmpty(mCartIds) || orderBean == null) {
                        showToast(R.string.hint_parameter_error);
                        return;
                    }
                } else {
                    if (CommodityID == 0 || CommodityAmount == 0 || orderBean == null) {
                        showToast(R.string.hint_parameter_error);
                        return;
                    }
                }
                if (mAddressId == 0) {
                    showToast("请添加地址信息");
                    return;
                }
                // setOrderData raises this flag to 1 when any line item has WarehouseNatureID 1. A
                // cart mixing ordinary and cross-border goods therefore still needs a card.
                if (orderBean.WarehouseNatureID == 1) { // 跨境购订单,检查身份证信息
                    if (mCareID == 0) {

                        // The positive button opens the same ID-card picker as tapping tv_id_card.
                        // It does not submit, so the user must press submit again after choosing a
                        // card.
                        new CustomDialog(mContext)
                                .builder()
                                .setTitleText("订单包含跨境购商品，必须填写身份证信息")
                                .setTitleMargin(DisplayUtil.dip2px(mContext, 22f), DisplayUtil.dip2px(mContext, 28f), DisplayUtil.dip2px(mContext, 22f), DisplayUtil.dip2px(mContext, 26f))
                                .setNegativeButton("取消", new CustomDialog.OnClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, View view) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("确定", new CustomDialog.OnClickListener() {
                                    @Override
                                    public void onClick(CustomDialog dialog, View view) {
                                        dialog.dismiss();
                                        Intent idCard = new Intent();
                                        idCard.setClass(mContext, IdCardManagerActivity.class);
                                        idCard.putExtra("isSelect", true);
                                        startActivityForResult(idCard, 1);
                                    }
                                })
                                .setCanceledOnTouchOutside(false)
                                .show();
                    } else {
                        submitOrder(isShopCart, CommodityID, CommodityAmount, memo, mAddressId, mCareID, mCartIds);//提交订单
                    }
                } else {
                    // Clearing the card here means a non-cross-border order always sends card id
                    // 0, even when the confirm response supplied a default card.
                    mCareID = 0;// 清除身份证信息
                    submitOrder(isShopCart, CommodityID, CommodityAmount, memo, mAddressId, mCareID, mCartIds);//提交订单
                }

                break;
        }
    }

    /**
     * 获取订单信息
     */
    private void getOrderInfo(boolean isCart, int CommodityID, int CommodityNum, String ShopCartIds) {
        // Returns without loading anything when offline. orderBean stays null, so a later submit
        // reports a parameter error.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            return;
        }
        loadingDialog.show();
        HttpUtils.doPost(this, HttpHelper.ORDER_CONFIRM, HttpHelper.getInstance().confirmOrder(isCart, CommodityID, CommodityNum, ShopCartIds), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                loadingDialog.dismiss();
                JLog.json(response);
                // The outer response carries Data as a JSON string, which is parsed a second time
                // into ConfirmOrderBean.
                BaseResponseBean fqxd = JSON.parseObject(response, BaseResponseBean.class);
                if (fqxd.isSuccess()) {
                    orderBean = JSON.parseObject(fqxd.Data, ConfirmOrderBean.class);
                    setOrderData(orderBean);
                } else {
                    if (!TextUtils.isEmpty(fqxd.Message)) {
                        showToast(fqxd.Message);
                    } else {
                        showToast(R.string.interface_failure_hint);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                loadingDialog.dismiss();
                showToast(R.string.interface_failure_hint);
            }
        });
    }

    /**
     * 填充数据
     */
    private void setOrderData(ConfirmOrderBean orderBean) {
        if (orderBean == null) {
            showToast(R.string.hint_parameter_error);
            return;
        }
        // init地址信息
        if (orderBean.UserAddress != null) {
            tvAddressNull.setVisibility(View.GONE);
            llAddressInfo.setVisibility(View.VISIBLE);
            mAddressId = orderBean.UserAddress.AddressID;

            // Null or empty name and phone are shown as empty text.
            String name = !TextUtils.isEmpty(orderBean.UserAddress.ReceiveName) ? orderBean.UserAddress.ReceiveName : "";
            String phone = !TextUtils.isEmpty(orderBean.UserAddress.Mobile) ? orderBean.UserAddress.Mobile : "";
            StringBuilder builder = new StringBuilder();
            // The four parts are joined with no separator. StringBuilder appends a null part as
            // the literal text "null".
            builder.append(orderBean.UserAddress.Province)
                    .append(orderBean.UserAddress.City)
                    .append(orderBean.UserAddress.Distrinct)
                    .append(orderBean.UserAddress.Address);
            String addressInfo = !TextUtils.isEmpty(builder.toString()) ? builder.toString() : "";
            tvName.setText(name);
            tvPhone.setText(phone);
            tvAddress.setText(addressInfo);
        } else {
            // With no default address, mAddressId is left unchanged. On the first load it is still
            // 0, so submit asks for an address.
            tvAddressNull.setVisibility(View.VISIBLE);
            llAddressInfo.setVisibility(View.GONE);
        }
        // init身份信息
        if (orderBean.UserIdCard != null) {
            // Set only when the server returns a card; otherwise mCareID keeps its earlier value.
            mCareID = orderBean.UserIdCard.CardID;
            // Shows the card name and the masked number separated by two tabs, the same format
            // used after picking or adding a card.
            String cardIdInfo = orderBean.UserIdCard.CardName + "\t\t" + orderBean.UserIdCard.EncrypIDCard;
            tvIdCard.setText(TextUtils.isEmpty(cardIdInfo) ? "" : cardIdInfo);
        }

        // init商品信息
        mPayPrice = orderBean.TotalPrice;
        // Each amount is formatted through the R.string.price resource.
        tvTotalPrice.setText(getString(R.string.price, orderBean.ItemTotalPrice));// 商品金额
        tvFreightPrice.setText(getString(R.string.price, orderBean.FreightFee));// 运费
        tvTaxPrice.setText(getString(R.string.price, orderBean.TaxTotalPrice));// 税金
        tvPayPrice.setText(getString(R.string.price, mPayPrice));


        if (orderBean.ShoppingCarts != null) {
            // addData appends to whatever the adapter already holds. The loop then copies the
            // first cross-border marker it finds onto the order and stops there.
            mAdapter.addData(orderBean.ShoppingCarts);
            for (ConfirmOrderBean.ShoppingGoods item : orderBean.ShoppingCarts) {
                if (item.WarehouseNatureID == 1) {
                    orderBean.WarehouseNatureID = item.WarehouseNatureID;
                    break;
                }
            }
        }
        // 跨境购订单展示身份证信息
        llIdCard.setVisibility(orderBean.WarehouseNatureID == 1 ? View.VISIBLE : View.GONE);
        vCardLine.setVisibility(orderBean.WarehouseNatureID == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 提交订单
     */
    private void submitOrder(boolean isCart, int CommodityID, int CommodityNum, String Remark, int AddressID, int CradID, String ShopCartIds) {
        if (!Network.isConnected(mContext)) {
            showToast(R.string.network_not_connected);
            return;
        }
        // The loading dialog is shown only if it exists; the response callbacks below dismiss it
        // without checking.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        HttpUtils.doPost(this, HttpHelper.ORDER_SUBMIT, HttpHelper.getInstance().submitOrder(isCart, CommodityID, CommodityNum, Remark, AddressID, CradID, ShopCartIds), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int id) {
                loadingDialog.dismiss();
                JLog.json(response);
                BaseResponseBean fqxd = JSON.parseObject(response, BaseResponseBean.class);
                if (fqxd.isSuccess()) {
                    // On success, Data is the new order id as text and is passed on unparsed.
                    String orderID = fqxd.Data;
                    Intent intent = new Intent(mContext, OrderPayActivity.class);
                    intent.putExtra("orderId", orderID);
                    intent.putExtra("payPrice",mPayPrice);
                    String nowTime = Utils.getCurrentTime();
                    // Utils.addCurrentTime(30) and the current time are both passed on, so the
                    // payment screen receives the start time and the payment deadline.
                    String endPayTime = Utils.addCurrentTime(30);
                    intent.putExtra("nowTime", nowTime);
                    intent.putExtra("endPayTime", endPayTime);
                    startActivity(intent);
                    if (isCart) {// 如果是购物车，通知购物车界面刷新
                        // Only cart orders post REFRESH_SHOP_LIST, so subscribers can reload a
                        // cart whose lines have just been ordered.
                        EventBus.getDefault().post(new MessageEvent(MessageType.REFRESH_SHOP_LIST));
                    }
                    // Returns result code 200 to the caller and finishes, so pressing back from
                    // the payment screen does not come back here.
                    OrderConfirmActivity.this.setResult(200);
                    OrderConfirmActivity.this.finish();

                } else {
                    if (!TextUtils.isEmpty(fqxd.Message)) {
                        showToast(fqxd.Message);
                    } else {
                        showToast(R.string.interface_failure_hint);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
                loadingDialog.dismiss();
                showToast(R.string.interface_failure_hint);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one that returns no data, leaves the current address and card
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 0:
                    // 选择地址成功
                    tvAddressNull.setVisibility(View.GONE);
                    llAddressInfo.setVisibility(View.VISIBLE);
                    // The address picker must return an AddressInfoBean as a Serializable extra
                    // under "address".
                    AddressInfoBean addressInfoBean = (AddressInfoBean) data.getSerializableExtra("address");
                    // Replaces any address id taken from the confirm response; submit sends
                    // whichever was set last.
                    mAddressId = addressInfoBean.AddressID;
                    String mConsignee = addressInfoBean.ReceiveName;
                    String mPhoneNum = addressInfoBean.Mobile;
                    StringBuilder builder = new StringBuilder();
                    builder.append(addressInfoBean.Province)
                            .append(addressInfoBean.City)
                            .append(addressInfoBean.Distrinct)
                            .append(addressInfoBean.Address);
                    String mAddressInfo = builder.toString();
                    tvName.setText(TextUtils.isEmpty(mConsignee) ? "" : mConsignee);
                    tvPhone.setText(TextUtils.isEmpty(mPhoneNum) ? "" : mPhoneNum);
                    tvAddress.setText(TextUtils.isEmpty(mAddressInfo) ? "" : mAddressInfo);
                    break;
                case 1:
                    // The card picker must return an IdCardBean under "IdCardBean". Its CardID
                    // becomes the id that submit sends.
                    IdCardBean idCardBean = (IdCardBean) data.getSerializableExtra("IdCardBean");
                    mCareID = idCardBean.CardID;
                    String name = idCardBean.CardName;
                    String MaskCardID = idCardBean.EncrypIDCard;
                    tvIdCard.setText(name + "\t\t" + MaskCardID);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Add-card dialog state, built once by initDialog and read by its button listeners.
     */
    private Dialog mNewDialog;
    private EditText etNewName, etNewNumber;
    private void initDialog() {
        mNewDialog = new Dialog(this, R.style.dialogStyle);
        // Inflated against the content root so the layout parameters resolve, but not attached;
        // setContentView below attaches it to the dialog.
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_add_id, findViewById(android.R.id.content), false);
        etNewName = contentView.findViewById(R.id.et_name);
        etNewNumber = contentView.findViewById(R.id.et_id);
        // A TransformationMethod changes only how the number is displayed; getText still returns
        // the typed characters.
        etNewNumber.setTransformationMethod(new AlphabetReplaceMethod());
        contentView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNewDialog.dismiss();
            }
        });
        contentView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etNewName.getText().toString();
                // The number is upper-cased before validation, so a lowercase final letter is
                // accepted and sent upper-case.
                String Id = etNewNumber.getText().toString().toUpperCase();
                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.hint_input_name);
                } else if (TextUtils.isEmpty(Id)) {
                    showToast(R.string.hint_input_idcard);
                } else if (!Identity.checkIDCard(Id)){
                    showToast(R.string.hint_input_idcard_err);
                } else {
                    mNewDialog.dismiss();
                    // -1 asks the server to add a new card, and 0 is passed as operaType.
                    onEditIDCard(-1, Id, name, 0);
                }
            }
        });
        // Touching outside does not close the dialog, so it closes only through close_btn or a
        // valid confirm.
        mNewDialog.setCanceledOnTouchOutside(false);
        mNewDialog.setContentView(contentView);
    }

    /**
     * 编辑身份证信息
     */
    private void onEditIDCard(int id, String cardID, String cardName, int operaType) {// id 为 -1 表示添加
        if (!Network.isConnected(mContext)) {
            showToast(R.string.network_not_connected);
            return;
        }
        loadingDialog.show();
        // Posts the card id, number, name and operaType built by HttpHelper.editIdCard.
        HttpUtils.doPost(this, "User/EditUserIdCard", HttpHelper.getInstance().editIdCard(id, cardID, cardName, operaType), new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String response, int statusCode) {
                JLog.json(response);
                loadingDialog.dismiss();
                FqxdResponse fqxd = JSON.parseObject(response, FqxdResponse.class);
                if (fqxd.isSuccess()) {
                    // On success, Data is the card id as text.
                    mCareID = Integer.parseInt(fqxd.Data);
                    // The raw number is masked with hideId before display, matching the masked
                    // EncrypIDCard shown elsewhere.
                    String cardIdInfo = cardName + "\t\t" + com.valravex.library.util.Utils.hideId(cardID);
                    tvIdCard.setText(TextUtils.isEmpty(cardIdInfo) ? "" : cardIdInfo);
                } else{
                    if (!TextUtils.isEmpty(fqxd.Message)) {
                        showToast(fqxd.Message);
                    } else {
                        showToast(R.string.interface_failure_hint);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {
                loadingDialog.dismiss();
                showToast(R.string.interface_failure_hint);
            }
        });
    }

}
