/*
 * Shows a bottom dialog where the user picks one SKU of a product and a quantity, then passes both
 * to a Callback. The constructor builds the views and wires all listeners; setData then stores the
 * product and callbacks, chooses a starting SKU, fills image, price and stock, and resets the
 * quantity to 1. Later selector events, plus, minus and the keyboard Done action all update the
 * shared selectedSku and quantity text. updateQuantityOperator turns the quantity controls on or
 * off from the current value and the SKU's stock. setData must run before the user interacts,
 * because the deselect handler reads mDetail and the add button reads selectedSku and mCallback.
 */
package com.beltario.zxhq.sku;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltario.zxhq.R;
import com.beltario.zxhq.bean.GoodsSpuBean;
import com.beltario.zxhq.global.AppConstant;
import com.valravex.library.sku.bean.Sku;
import com.valravex.library.sku.bean.SkuAttribute;
import com.valravex.library.sku.view.OnSkuListener;
import com.valravex.library.sku.view.SkuSelectScrollView;

import java.util.List;

/**
 * 描述：多属性规格弹窗
 */

public class DialogDetailShopSpu extends Dialog{
    /**
     * Views are looked up once in initView from dialog_goods_shop and are reused by every handler.
     */
    private ImageView ivThumb;
    private TextView tvInventory;
    private TextView tvPrice;
    private SkuSelectScrollView svList;
    private LinearLayout btMinus;
    private EditText etInput;
    private LinearLayout btPlus;
    private TextView btAdd;

    private List<Sku> skuList;
    /**
     * Holds the chosen SKU, or the product-level Sku built by spellSku. It is null after an
     * attribute is deselected, which disables the quantity controls.
     */
    private Sku selectedSku;
    private Callback mCallback;
    private OnChangeSkuCallback mChangeCallback;
    /**
     * Kept so that deselecting an attribute can fall back to the product-level thumbnail and
     * stock.
     */
    private GoodsSpuBean mDetail;

    private Context context;


    /**
     * Uses the bottom dialog style by default.
     */
    public DialogDetailShopSpu(@NonNull Context context) {
        this(context, R.style.CommonBottomDialogStyle);
    }


    public DialogDetailShopSpu(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Views are built here, in the constructor, so they exist before setData is called.
        initView();
    }

    /**
     * 初始化 UI
     */
    private void initView() {
        // The content view must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.dialog_goods_shop);
        ivThumb = findViewById(R.id.img_goods_thumb);
        tvPrice = findViewById(R.id.tv_goods_price);
        tvInventory = findViewById(R.id.tv_goods_inventory);
        svList = findViewById(R.id.scroll_sku_list);
        btMinus = findViewById(R.id.ll_reduce_number);
        btPlus = findViewById(R.id.ll_add_number);
        etInput = findViewById(R.id.et_good_num);
        btAdd = findViewById(R.id.bt_add_goods);

        findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The count only goes down while it is above 1, so it never drops below 1; for example, 3
        // becomes 2, and updateQuantityOperator then re-enables plus.
        btMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantityText = etInput.getText().toString();
                if (TextUtils.isEmpty(quantityText)){
                    return;
                }
                int quantity = Integer.parseInt(quantityText);
                if (quantity>1){
                    String tempQuantityText = String.valueOf(quantity-1);
                    etInput.setText(tempQuantityText);
                    etInput.setSelection(tempQuantityText.length());
                    updateQuantityOperator(quantity-1);
                }
            }
        });

        // Needs a chosen SKU, and only goes up while below its stock; with stock 5 and the text at
        // 5, nothing changes.
        btPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantityText = etInput.getText().toString();
                if (TextUtils.isEmpty(quantityText)||selectedSku == null){
                    return;
                }
                int quantity = Integer.parseInt(quantityText);
                if (quantity< selectedSku.getStockQuantity()){
                    String tempQuantityText = String.valueOf(quantity + 1);
                    etInput.setText(tempQuantityText);
                    etInput.setSelection(tempQuantityText.length());
                    updateQuantityOperator(quantity + 1);
                }
            }
        });

        // On Done, the typed value is clamped to the range from 1 to the stock. With stock 10,
        // typing 0 gives 1, typing 15 gives 10, and typing 4 is kept. Every branch returns false,
        // so the event is left unconsumed.
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    if (selectedSku == null){
                        return false;
                    }
                    String quantityText = etInput.getText().toString();
                    if (TextUtils.isEmpty(quantityText)){
                        return false;
                    }
                    int quantity = Integer.parseInt(quantityText);
                    if (quantity <= 1){
                        etInput.setText("1");
                        etInput.setSelection(1);
                        updateQuantityOperator(1);
                    }else if (quantity >= selectedSku.getStockQuantity()){
                        String temp = String.valueOf(selectedSku.getStockQuantity());
                        etInput.setText(temp);
                        etInput.setSelection(temp.length());
                        updateQuantityOperator(selectedSku.getStockQuantity());
                    }else {
                        etInput.setSelection(quantityText.length());
                        updateQuantityOperator(quantity);
                    }

                }
                return false;
            }
        });

        // onSelect is empty; only full SKU matches and deselections change the dialog.
        svList.setListener(new OnSkuListener() {
            /**
             * 回调选择属性类型
             *
             * @param selectAttribute 选中的属性
             */
            @Override
            public void onSelect(SkuAttribute selectAttribute) {

            }

            /**
             * 回调取消属性类型
             *
             * @param unselectedAttribute 取消的属性
             */
            @Override
            public void onUnselected(SkuAttribute unselectedAttribute) {
                // Cancelling an attribute leaves no full SKU, so the image and stock fall back to
                // the product-level values and adding is disabled.
                selectedSku = null;

                // The price text is left as it was; only the image and stock revert to the
                // product's values.
                AppConstant.showHomeCircleImage(context, mDetail.Thumb, ivThumb);
                if(mDetail.StockAmount<=0) {
                    tvInventory.setText(R.string.hint_stock_insufficient);
                }else {
                    tvInventory.setText(context.getString(R.string.detail_procurement_inventory, mDetail.StockAmount));
                }
                tvInventory.setTextColor(ContextCompat.getColor(context, mDetail.StockAmount > 0 ? R.color.text_moderate_color : R.color.text_price_color));

                btAdd.setEnabled(false);
                String quantityText = etInput.getText().toString();
                if (!TextUtils.isEmpty(quantityText)){
                    // With selectedSku null, this disables minus, plus and the input, but still
                    // writes the current number back.
                    updateQuantityOperator(Integer.valueOf(quantityText));
                }else {
                    updateQuantityOperator(1);
                }
            }

            /**
             * 回调 已选择的sku
             *
             * @param sku 已选择的属性
             */
            @Override
            public void onSkuSelected(Sku sku) {
                selectedSku = sku;
                // The change callback is notified before the views are refreshed for the new SKU.
                if (mChangeCallback != null){
                    mChangeCallback.onChooseSku(sku);
                }

                AppConstant.showHomeCircleImage(context, selectedSku.Thumb, ivThumb);
                selectedSku.getAttributes();
                tvPrice.setText(context.getString(R.string.price, selectedSku.RecommendSalePrice));
                // An off-shelf SKU shows the off-shelf hint even when it has stock; the stock
                // wording applies only to on-shelf SKUs.
                if (!selectedSku.IsUpShelf) {
                    tvInventory.setText(R.string.hint_is_shelf);
                } else if (selectedSku.StockAmount<=0) {
                    tvInventory.setText(R.string.hint_stock_insufficient);
                }else {
                    tvInventory.setText(context.getString(R.string.detail_procurement_inventory, selectedSku.StockAmount));
                }
                tvInventory.setTextColor(ContextCompat.getColor(context, (selectedSku.StockAmount<=0 || !selectedSku.IsUpShelf) ? R.color.text_price_color : R.color.text_moderate_color));
                btAdd.setEnabled(selectedSku.IsUpShelf&&selectedSku.getStockQuantity() > 0);

                // The current count is kept and only checked against the new stock. For example,
                // with 8 entered and a new stock of 5, plus turns off, the text stays 8, and
                // pressing add shows the stock toast.
                String quantityText = etInput.getText().toString();
                if (!TextUtils.isEmpty(quantityText)){
                    updateQuantityOperator(Integer.valueOf(quantityText));
                }else {
                    updateQuantityOperator(1);
                }
            }
        });

        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 String quantityText  = etInput.getText().toString();
                 if (TextUtils.isEmpty(quantityText)){
                     return;
                 }
                int quantity = Integer.parseInt(quantityText);
                // Rejects counts at or below 0 and counts above the stock. The button is disabled
                // whenever selectedSku is set to null on deselect, so selectedSku is normally set
                // here.
                if (quantity <= 0 || quantity > selectedSku.getStockQuantity()){
                    Toast.makeText(getContext(), "商品数量超出库存，请修改数量", Toast.LENGTH_SHORT).show();
                    return;
                }
                 // The callback gets the SKU and count once, and the dialog closes right after.
                 mCallback.onAdded(selectedSku, quantity);
                dismiss();
            }
        });

    }

    /**
     * 设置默认显示对象
     * @param id
     * @param callback
     */
    public void setData(GoodsSpuBean detail, Callback callback,OnChangeSkuCallback change, int id) {
        // The product and both callbacks are stored before updateSkuData runs, so its onChooseSku
        // call reaches the new change callback. clearSkuList drops the selector's previous SKUs
        // before the new list is shown.
        this.mDetail = detail;
        skuList = detail.getSkus();
        this.mCallback= callback;
        this.mChangeCallback = change;
        svList.clearSkuList();
        updateSkuData(skuList, id, spellSku(skuList, detail));
        updateQuantityOperator(1);
    }

    /**
     * 拼凑一个sku
     * @param detail
     */
    private Sku spellSku(List<Sku> skuList, GoodsSpuBean detail) {
        // Builds a product-level fallback Sku. IsUpShelf becomes false only for 0, the sale price
        // comes from PurchasingPriceApp, and NatureDetail is borrowed from the first SKU when the
        // list is not empty.
        Sku sku = new Sku();
        sku.CommodityID = detail.CommodityID;
        sku.CommodityName = detail.CommodityName;
        sku.Thumb = detail.Thumb;
        sku.StockAmount = detail.StockAmount;
        sku.IsUpShelf = detail.IsUpShelf==0?false:true;
        sku.MarketPrice = detail.MarketPrice;
        sku.RecommendSalePrice = detail.PurchasingPriceApp;
        sku.RollingPhotos = detail.RollingPhotos;
        sku.Context = detail.Context;
        sku.Property = detail.Property;
        sku.Freight = detail.Freight;
        if (skuList!=null&&skuList.size()>0){
            sku.NatureDetail = skuList.get(0).NatureDetail;
        }
        return sku;
    }

    private void updateSkuData(List<Sku> skuList, int id, Sku defaultSelectedSku) {
        // Starts from the fallback, and the first SKU whose CommodityID equals id replaces it. If
        // no SKU matches, the product-level values are shown.
        selectedSku = defaultSelectedSku;
        for(Sku sku : skuList) {
            if(sku.CommodityID==id) {
                selectedSku = sku;
                break;
            }
        }
        // The selector is filled only when the chosen SKU has a Property, and it is preselected
        // only if that SKU is on shelf.
        if(!TextUtils.isEmpty(selectedSku.Property)) {
            svList.setSkuList(skuList);
            if(selectedSku.IsUpShelf) {
                svList.setSelectedSku(selectedSku);
            }
        }
        AppConstant.showHomeCircleImage(context, selectedSku.Thumb, ivThumb);
        tvPrice.setText(context.getString(R.string.price, selectedSku.RecommendSalePrice));
        if (!selectedSku.IsUpShelf) {
            tvInventory.setText(R.string.hint_is_shelf);
        } else if (selectedSku.StockAmount<=0) {
            tvInventory.setText(R.string.hint_stock_insufficient);
        }else {
            tvInventory.setText(context.getString(R.string.detail_procurement_inventory, selectedSku.StockAmount));
        }
        // Uses the normal color only when the SKU is both in stock and on shelf; otherwise it uses
        // the price color.
        tvInventory.setTextColor(ContextCompat.getColor(context, selectedSku.StockAmount > 0 && selectedSku.IsUpShelf ? R.color.text_moderate_color : R.color.text_price_color));

        // Adding needs the SKU to be on shelf and to have stock quantity above zero.
        btAdd.setEnabled(selectedSku.IsUpShelf&&selectedSku.getStockQuantity() > 0);
        // Reports the initial choice, even when it is the product-level fallback.
        if (mChangeCallback != null){
            mChangeCallback.onChooseSku(selectedSku);
        }
    }


    /**
     * 数量修改逻辑
     */
    public void updateQuantityOperator(int currentValue) {
        // Without a SKU, every quantity control is disabled.
        if (selectedSku == null){
            //未选择商品，禁止进行操作
            btMinus.setEnabled(false);
            btPlus.setEnabled(false);
            etInput.setEnabled(false);
        }else {
            // With stock 5: a value of 1 disables minus and enables plus, 3 enables both, and 5
            // enables minus and disables plus. With stock 1 and a value of 1, both are disabled.
            if (currentValue <= 1) {
                //禁用减法
                btMinus.setEnabled(false);
                btPlus.setEnabled(currentValue < selectedSku.getStockQuantity());
            } else {
                if (currentValue >= selectedSku.getStockQuantity()) {
                    //禁用加法
                    btMinus.setEnabled(true);
                    btPlus.setEnabled(false);
                } else {
                    //使用所有功能
                    btMinus.setEnabled(true);
                    btPlus.setEnabled(true);
                }
            }
            etInput.setEnabled(true);
        }
        if (etInput != null){
            // Values of 0 or below are written back as 1.
            etInput.setText(String.valueOf(currentValue>0?currentValue:1));
        }
    }

    /**
     * 回调接口
     */
    public interface Callback {
        /**
         * Called once when add succeeds, just before the dialog closes.
         */
        void onAdded(Sku sku, int quantity);
    }

    public interface OnChangeSkuCallback {

        /**
         * Called from setData and whenever the selector reports a full SKU, but not when an
         * attribute is deselected.
         */
        void onChooseSku(Sku sku);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens. The window
        // sits at the bottom at full size, and the decor padding is cleared so the content reaches
        // the edges.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        window.getDecorView().setPadding(0,0,0,0);
    }

}
