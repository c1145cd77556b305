/*
 * A bottom dialog for picking a product variant and a quantity, then passing the pick to a caller.
 * setData stores the product, builds a fallback Sku from the product-level fields, and shows the
 * Sku whose CommodityID matches skuId, or the fallback if none matches. SkuSelectScrollView
 * selection events replace or clear selectedSku. The plus, minus and Done-key handlers and
 * updateQuantityOperator read selectedSku to keep the quantity between 1 and the variant's stock.
 * The add and buy buttons send selectedSku, the quantity and a buy flag to Callback and close the
 * dialog; those handlers read mCallback, which only setData assigns.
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
 * 商品详情-底部选择商品SKU
 */
public class DialogGoodsDetailSpu extends Dialog {

    private ImageView ivThumb;
    private TextView tvPrice;
    private TextView tvInventory;
    private SkuSelectScrollView svList;
    private LinearLayout btMinus;
    private LinearLayout btPlus;
    private EditText etInput;
    private TextView btAdd;
    private TextView btBuy;
    /**
     * Kept to resolve strings, colors and images when the list listener fires.
     */
    private Context context;
    private Callback mCallback;
    private OnChangeSkuCallback mChangeCallback;
    /**
     * The variant that quantity limits and the add/buy result use; it is null after a deselection,
     * which disables the quantity controls.
     */
    private Sku selectedSku;
    /**
     * Product given to setData; the deselection handler falls back to its thumbnail and stock.
     */
    private GoodsSpuBean mDetail;
    private List<Sku> skuList;

    /**
     * Uses CommonBottomDialogStyle as the default theme.
     */
    public DialogGoodsDetailSpu(@NonNull Context context) {
        this(context, R.style.CommonBottomDialogStyle);
    }

    /**
     * Views and listeners are wired here, so setData can be called before the dialog is shown.
     */
    public DialogGoodsDetailSpu(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_goods_spec);
        ivThumb = findViewById(R.id.img_goods_thumb);
        tvPrice = findViewById(R.id.tv_goods_price);
        tvInventory = findViewById(R.id.tv_goods_inventory);
        svList = findViewById(R.id.scroll_sku_list);
        btMinus = findViewById(R.id.ll_reduce_number);
        btPlus = findViewById(R.id.ll_add_number);
        etInput = findViewById(R.id.et_good_num);
        btAdd = findViewById(R.id.bt_add_goods);
        btBuy = findViewById(R.id.bt_buy_goods);

        findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field does nothing, and 1 is the floor: with text "3" it becomes "2",
                // with "1" nothing changes.
                String quantity = etInput.getText().toString();
                if (TextUtils.isEmpty(quantity)) return;

                int quantityInt = Integer.parseInt(quantity);
                if (quantityInt > 1) {
                    String newQuantity = String.valueOf(quantityInt - 1);
                    etInput.setText(newQuantity);
                    etInput.setSelection(newQuantity.length());
                    updateQuantityOperator(quantityInt - 1);
                }
            }
        });

        btPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantity = etInput.getText().toString();
                // Needs a selected variant for the stock cap: with stock 5, "4" becomes "5" and
                // then plus is disabled; "5" stays.
                if (TextUtils.isEmpty(quantity) || selectedSku == null) return;

                int quantityInt = Integer.parseInt(quantity);
                if (quantityInt < selectedSku.getStockQuantity()) {
                    String newQuantity = String.valueOf(quantityInt + 1);
                    etInput.setText(newQuantity);
                    etInput.setSelection(newQuantity.length());
                    updateQuantityOperator(quantityInt + 1);
                }
            }
        });

        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Clamps typed input only on the Done action: "0" becomes 1, "12" with stock 10
                // becomes 10, and "4" is kept. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE && selectedSku != null) {
                    String quantity = etInput.getText().toString();
                    if (TextUtils.isEmpty(quantity)) return false;
                    int quantityInt = Integer.parseInt(quantity);
                    if (quantityInt <= 1) {
                        etInput.setText("1");
                        etInput.setSelection(1);
                        updateQuantityOperator(1);
                    } else if (quantityInt >= selectedSku.getStockQuantity()) {
                        String newQuantity = String.valueOf(selectedSku.getStockQuantity());
                        etInput.setText(newQuantity);
                        etInput.setSelection(newQuantity.length());
                        updateQuantityOperator(selectedSku.getStockQuantity());
                    } else {
                        etInput.setSelection(quantity.length());
                        updateQuantityOperator(quantityInt);
                    }
                }
                return false;
            }
        });

        svList.setListener(new OnSkuListener() {
            @Override
            public void onSelect(SkuAttribute selectAttribute) {

            }

            @Override
            public void onUnselected(SkuAttribute unselectedAttribute) {
                // Falls back to product-level thumbnail and stock; the price text keeps its last
                // value.
                selectedSku = null;
                AppConstant.showHomeCircleImage(context, mDetail.Thumb, ivThumb);
                if(mDetail.StockAmount<=0){
                    tvInventory.setText(R.string.hint_stock_insufficient);
                }else {
                    tvInventory.setText(context.getString(R.string.detail_procurement_inventory, mDetail.StockAmount));
                }
                tvInventory.setTextColor(ContextCompat.getColor(context, mDetail.StockAmount>0 ? R.color.text_moderate_color : R.color.text_price_color));
                // Add and buy stay off until a complete variant is chosen again.
                btAdd.setEnabled(false);
                btBuy.setEnabled(false);
                // With selectedSku now null, this disables minus, plus and the input but keeps the
                // typed number, or 1 if empty.
                String quantity = etInput.getText().toString();
                if(!TextUtils.isEmpty(quantity)){
                    updateQuantityOperator(Integer.valueOf(quantity));
                }else {
                    updateQuantityOperator(1);
                }
            }

            @Override
            public void onSkuSelected(Sku sku){
                selectedSku = sku;
                // The change callback is told before the views are refreshed.
                if (mChangeCallback != null) {
                    mChangeCallback.onChooseSku(sku);
                }
                AppConstant.showHomeCircleImage(context, selectedSku.Thumb, ivThumb);
                //每一条的属性key:value;
                selectedSku.getAttributes();
                tvPrice.setText(context.getString(R.string.price, selectedSku.RecommendSalePrice));
                // The off-shelf message wins over the stock message, and the text color is the
                // moderate color only when the variant is both on shelf and in stock.
                if(!selectedSku.IsUpShelf){
                    tvInventory.setText(R.string.hint_is_shelf);
                }else if(selectedSku.StockAmount<=0) {
                    tvInventory.setText(R.string.hint_stock_insufficient);
                }else {
                    tvInventory.setText(context.getString(R.string.detail_procurement_inventory, selectedSku.StockAmount));
                }
                tvInventory.setTextColor(ContextCompat.getColor(context, (selectedSku.StockAmount > 0 && selectedSku.IsUpShelf) ? R.color.text_moderate_color : R.color.text_price_color));
                // Both actions need the variant to be on shelf and to have getStockQuantity above
                // zero.
                btAdd.setEnabled(selectedSku.IsUpShelf && selectedSku.getStockQuantity() > 0);
                btBuy.setEnabled(selectedSku.IsUpShelf && selectedSku.getStockQuantity() > 0);
                // Re-checks the current quantity against the new variant's stock so the plus and
                // minus states match.
                String quantity = etInput.getText().toString();
                if(!TextUtils.isEmpty(quantity)){
                    updateQuantityOperator(Integer.valueOf(quantity));
                }else {
                    updateQuantityOperator(1);
                }
            }
        });

        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantity = etInput.getText().toString();
                if (TextUtils.isEmpty(quantity)) return;
                int quantityInt = Integer.parseInt(quantity);
                // Accepts 1 up to the stock; anything else shows the toast and keeps the dialog
                // open. buy is false here.
                if (quantityInt > 0 && quantityInt <= selectedSku.getStockQuantity()) {
                    mCallback.onAdded(selectedSku, quantityInt, false);
                    dismiss();
                }else {
                    Toast.makeText(getContext(), "商品数量超出库存，请修改数量", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String quantity = etInput.getText().toString();
                if (TextUtils.isEmpty(quantity)) return;
                int quantityInt = Integer.parseInt(quantity);
                if (quantityInt > 0 && quantityInt <= selectedSku.getStockQuantity()) {
                    // Same range check as add, but reports buy as true.
                    mCallback.onAdded(selectedSku, quantityInt, true);
                    dismiss();
                }else {
                    Toast.makeText(getContext(), "商品数量超出库存，请修改数量", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Clears the old tags before filling in the new product so an earlier product's tags are not
     * kept, and resets the quantity to 1 after the variant is chosen.
     */
    public void setData(GoodsSpuBean detail, Callback callback, OnChangeSkuCallback change, int skuId) {
        mDetail = detail;
        skuList = detail.getSkus();
        mCallback = callback;
        mChangeCallback = change;

        svList.clearSkuList();
        updateSkuData(skuList, skuId, spellSku(skuList, detail));
        updateQuantityOperator(1);
    }

    /**
     * 拼接属性
     */
    private Sku spellSku(List<Sku> list, GoodsSpuBean detail) {
        // Copies the product-level fields into a new Sku so a product without a matching variant
        // can still be shown and bought. IsUpShelf is non-zero for true, the price comes from
        // PurchasingPriceApp, and NatureDetail comes from the first variant when the list is not
        // empty.
        Sku sku = new Sku();
        sku.CommodityID = detail.CommodityID;
        sku.CommodityName = detail.CommodityName;
        sku.Thumb = detail.Thumb;
        sku.StockAmount = detail.StockAmount;
        sku.IsUpShelf = detail.IsUpShelf != 0;
        sku.MarketPrice = detail.MarketPrice;
        sku.RecommendSalePrice = detail.PurchasingPriceApp;
        sku.RollingPhotos = detail.RollingPhotos;
        sku.Context = detail.Context;
        sku.Property = detail.Property;
        sku.Freight = detail.Freight;
        if (list != null && list.size() > 0) {
            sku.NatureDetail = list.get(0).NatureDetail;
        }
        return sku;
    }

    private void updateSkuData(List<Sku> skus, int skuId, Sku defaultSelectedSku) {
        // Starts from the fallback, and the first Sku whose CommodityID equals skuId replaces it;
        // with no match, the product-level values are shown.
        selectedSku = defaultSelectedSku;
        for (Sku sku : skus) {
            if (sku.CommodityID == skuId) {
                selectedSku = sku;
                break;
            }
        }
        // Tags are shown only when the chosen Sku has a Property, and are preselected only when it
        // is on shelf.
        if (!TextUtils.isEmpty(selectedSku.Property)) {
            svList.setSkuList(skus); //1.设置小标签的数据
            if(selectedSku.IsUpShelf){
                svList.setSelectedSku(selectedSku); //2.选中默认值
            }
        }

        AppConstant.showHomeCircleImage(context, selectedSku.Thumb, ivThumb);
        tvPrice.setText(context.getString(R.string.price, selectedSku.RecommendSalePrice));
        if(!selectedSku.IsUpShelf){
            tvInventory.setText(R.string.hint_is_shelf);
        }else if(selectedSku.StockAmount<=0) {
            tvInventory.setText(R.string.hint_stock_insufficient);
        }else {
            tvInventory.setText(context.getString(R.string.detail_procurement_inventory, selectedSku.StockAmount));
        }
        tvInventory.setTextColor(ContextCompat.getColor(context, (selectedSku.StockAmount > 0 && selectedSku.IsUpShelf) ? R.color.text_moderate_color : R.color.text_price_color));
        btAdd.setEnabled(selectedSku.IsUpShelf && selectedSku.getStockQuantity() > 0);
        btBuy.setEnabled(selectedSku.IsUpShelf && selectedSku.getStockQuantity() > 0);

        // Sends the initial choice to the change callback as well, so the caller sees the same Sku
        // the dialog shows.
        if (mChangeCallback != null) {
            mChangeCallback.onChooseSku(selectedSku);
        }
    }

    /**
     * Sets the minus, plus and input states from the quantity and the selected variant's stock.
     * With stock 5, quantity 1 enables only plus, 5 enables only minus, and 3 enables both. Stock
     * 1 with quantity 1 disables both. Without a selection, all three controls are disabled.
     */
    public void updateQuantityOperator(int quantity) {

        if (selectedSku == null) {
            btMinus.setEnabled(false);
            btPlus.setEnabled(false);
            etInput.setEnabled(false);

        } else {
            if (quantity <= 1){
                btMinus.setEnabled(false);
                btPlus.setEnabled(quantity < selectedSku.getStockQuantity());
            }
            else if (quantity >= selectedSku.getStockQuantity()){
                btMinus.setEnabled(true);
                btPlus.setEnabled(false);
            }else {
                btMinus.setEnabled(true);
                btPlus.setEnabled(true);
            }
            etInput.setEnabled(true);
        }
        // Writes the number back with only a lower bound, so zero or a negative shows as "1"; the
        // upper stock bound is left to the callers.
        if (etInput != null)
            etInput.setText(String.valueOf(quantity <= 0 ? 1 : quantity));

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Places the window at the bottom at full size with no decor padding, and uses pan mode so
        // the keyboard shifts the window instead of resizing it.
        Window dialogWindow = getWindow();
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
    }

    /**
     * Receives the chosen variant and quantity; buy is true for the buy button and false for add.
     */
    public interface Callback {
        void onAdded(Sku selectedSku, int quantity, boolean buy);
    }

    /**
     * Called with the Sku picked in setData and with each complete selection, but not on
     * deselection.
     */
    public interface OnChangeSkuCallback {
        void onChooseSku(Sku sku);
    }
}
