/*
 * A bottom-anchored purchase dialog in which the user picks one SKU of a product and a quantity,
 * then hands both to a caller-supplied callback. The constructor inflates the layout and wires the
 * listeners, and setData must then be called with the product, both callbacks and the commodity ID
 * to preselect. selectedSku is the shared state: the SKU scroll view's listener sets or clears it,
 * and the quantity buttons, the Done action and updateQuantityOperator read it to keep the
 * quantity between 1 and that SKU's stock. Every change of selection or quantity ends in
 * updateQuantityOperator, which enables or disables the minus, plus and input controls and
 * rewrites the input text.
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

public class DialogDetailBuySpu extends Dialog {

    private LinearLayout btMinus;
    private LinearLayout btPlus;
    private EditText etInput;
    private ImageView ivThumb;
    private TextView tvPrice;
    private TextView tvInventory;
    private SkuSelectScrollView svList;
    private TextView btBuy;

    /**
     * Product passed to setData; its own thumbnail and stock are shown whenever the user clears
     * the SKU selection.
     */
    private GoodsSpuBean mDetail;
    private Context context;

    /**
     * 已选择的sku
     */
    private Sku selectedSku;
    /**
     * sku列表
     */
    private List<Sku> skuList;
    /**
     * Both callbacks stay null until setData runs.
     */
    private Callback mCallback;
    private OnChangeSkuCallback mChangeCallback;

    /**
     * Uses the bottom-dialog style by default.
     */
    public DialogDetailBuySpu(@NonNull Context context) {
        this(context, R.style.CommonBottomDialogStyle);
    }

    public DialogDetailBuySpu(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Stored before initView so the listeners created there can resolve strings and colours.
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_goods_buy);

        ivThumb = findViewById(R.id.img_goods_thumb);
        tvPrice = findViewById(R.id.tv_goods_price);
        tvInventory = findViewById(R.id.tv_goods_inventory);
        svList = findViewById(R.id.scroll_sku_list);
        btMinus = findViewById(R.id.ll_reduce_number);
        btPlus = findViewById(R.id.ll_add_number);
        etInput = findViewById(R.id.et_good_num);
        btBuy = findViewById(R.id.bt_buy_goods);

        findViewById(R.id.img_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Decrements only while the quantity is above 1, so this button never takes it below 1.
        btMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quantityText = etInput.getText().toString();
                if (TextUtils.isEmpty(quantityText))
                    return;

                int currentQuantity = Integer.parseInt(quantityText);
                if (currentQuantity > 1) {
                    String newQuantityText = String.valueOf(currentQuantity - 1);
                    etInput.setText(newQuantityText);
                    // Keeps the cursor at the end of the rewritten number.
                    etInput.setSelection(newQuantityText.length());
                    updateQuantityOperator(currentQuantity - 1);
                }
            }
        });
        btPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quantityText = etInput.getText().toString();
                if (TextUtils.isEmpty(quantityText))
                    return;

                // Incrementing needs a selected SKU, because that SKU's stock is the upper bound.
                if (null == selectedSku)
                    return;

                int currentQuantity = Integer.parseInt(quantityText);
                // With stock 5 and quantity 5 nothing changes; with quantity 4 the text becomes 5
                // and plus is then disabled.
                if (currentQuantity < selectedSku.getStockQuantity()) {
                    String newQuantityText = String.valueOf(currentQuantity + 1);
                    etInput.setText(newQuantityText);
                    etInput.setSelection(newQuantityText.length());
                    updateQuantityOperator(currentQuantity + 1);
                }
            }
        });
        // On Done, the typed value is clamped into [1, stock]. With stock 5, typing 8 gives 5 and
        // typing 0 gives 1. Returning false leaves the event unconsumed, so the default Done
        // handling still runs.
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (null == selectedSku)
                        return false;

                    String quantityText = etInput.getText().toString();
                    if (TextUtils.isEmpty(quantityText))
                        return false;

                    int currentQuantity = Integer.parseInt(quantityText);
                    if (currentQuantity <= 1) {
                        etInput.setText("1");
                        etInput.setSelection(1);
                        updateQuantityOperator(1);
                    } else if (currentQuantity >= selectedSku.getStockQuantity()) {
                        String newQuantityText = String.valueOf(selectedSku.getStockQuantity());
                        etInput.setText(newQuantityText);
                        etInput.setSelection(newQuantityText.length());
                        updateQuantityOperator(selectedSku.getStockQuantity());
                    } else {
                        etInput.setSelection(quantityText.length());
                        updateQuantityOperator(currentQuantity);
                    }
                }
                return false;
            }
        });

        // Reacts to the scroll view's selection changes; onSelect for a single attribute does
        // nothing here.
        svList.setListener(new OnSkuListener() {
            @Override
            public void onUnselected(SkuAttribute unselectedAttribute) {
                // Clearing selectedSku makes the updateQuantityOperator call below disable all
                // quantity controls.
                selectedSku = null;
                AppConstant.showHomeCircleImage(context, mDetail.Thumb, ivThumb);

                if (mDetail.StockAmount <= 0) {
                    tvInventory.setText(R.string.hint_stock_insufficient);
                } else {
                    tvInventory.setText(context.getString(R.string.detail_procurement_inventory, mDetail.StockAmount));
                }
                // Inventory text uses the moderate colour when stock is positive and the price
                // colour otherwise.
                tvInventory.setTextColor(ContextCompat.getColor(context, mDetail.StockAmount > 0 ?
                        R.color.text_moderate_color :
                        R.color.text_price_color));
                btBuy.setEnabled(false);
                String quantityText = etInput.getText().toString();
                if (!TextUtils.isEmpty(quantityText)) {
                    updateQuantityOperator(Integer.valueOf(quantityText));
                } else {
                    updateQuantityOperator(1);
                }
            }

            @Override
            public void onSelect(SkuAttribute selectAttribute) {

            }

            // A complete attribute combination resolved to a SKU: it becomes selectedSku and the
            // change callback is told before the header is refreshed.
            @Override
            public void onSkuSelected(Sku sku) {
                selectedSku = sku;
                if (null != mChangeCallback) {
                    mChangeCallback.onChooseSku(sku);
                }
                AppConstant.showHomeCircleImage(context, selectedSku.Thumb, ivThumb);
                selectedSku.getAttributes();
                tvPrice.setText(context.getString(R.string.price, selectedSku.RecommendSalePrice));
                // The off-shelf message takes precedence over the stock messages.
                if (!selectedSku.IsUpShelf) {
                    tvInventory.setText(R.string.hint_is_shelf);
                } else if (selectedSku.StockAmount <= 0) {
                    tvInventory.setText(R.string.hint_stock_insufficient);
                } else {
                    tvInventory.setText(context.getString(R.string.detail_procurement_inventory, selectedSku.StockAmount));
                }
                tvInventory.setTextColor(ContextCompat.getColor(context, selectedSku.StockAmount > 0 && selectedSku.IsUpShelf ?
                        R.color.text_moderate_color :
                        R.color.text_price_color));
                // Buying is allowed only for an on-shelf SKU with positive stock quantity.
                btBuy.setEnabled(selectedSku.IsUpShelf && selectedSku.getStockQuantity() > 0);

                // Re-applies the current quantity so the plus and minus states match the new SKU's
                // stock; empty text is treated as 1.
                String quantityText = etInput.getText().toString();
                if (!TextUtils.isEmpty(quantityText)) {
                    updateQuantityOperator(Integer.valueOf(quantityText));
                } else {
                    updateQuantityOperator(1);
                }
            }
        });
        // The purchase goes through only for a quantity from 1 to the SKU's stock; the callback is
        // called before the dialog closes, and anything else shows a short toast.
        btBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String quantityText = etInput.getText().toString();
                if (TextUtils.isEmpty(quantityText))
                    return;

                int number = Integer.parseInt(quantityText);
                if (number > 0 && number <= selectedSku.getStockQuantity()) {
                    mCallback.onAdded(selectedSku, number);
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "商品数量超出库存，请修改数量", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Order matters: callbacks are stored before updateSkuData so the change callback receives the
     * initial SKU, the scroll view is cleared before it is refilled, and the quantity is reset to
     * 1 last.
     */
    public void setData(GoodsSpuBean detail,
                        Callback callback,
                        OnChangeSkuCallback changeCallback,
                        int commodityID) {
        mDetail = detail;
        skuList = detail.getSkus();
        mCallback = callback;
        mChangeCallback = changeCallback;
        svList.clearSkuList();
        Sku defaultSelectedSku = spellSku(skuList, detail);
        updateSkuData(skuList, commodityID, defaultSelectedSku);
        updateQuantityOperator(1);
    }

    /**
     * Builds a stand-alone Sku from the product's own fields, used as the selection when no listed
     * SKU matches the requested commodity ID. The price comes from PurchasingPriceApp, any
     * non-zero IsUpShelf counts as on shelf, and NatureDetail is borrowed from the first SKU when
     * the list is non-empty.
     */
    private Sku spellSku(List<Sku> skus, GoodsSpuBean detail) {
        Sku data = new Sku();
        data.CommodityID = detail.CommodityID;
        data.CommodityName = detail.CommodityName;
        data.Thumb = detail.Thumb;
        data.StockAmount = detail.StockAmount;
        data.IsUpShelf = detail.IsUpShelf != 0;
        data.MarketPrice = detail.MarketPrice;
        data.RecommendSalePrice = detail.PurchasingPriceApp;
        data.RollingPhotos = detail.RollingPhotos;
        data.Context = detail.Context;
        data.Property = detail.Property;
        data.Freight = detail.Freight;
        if (null != skus && skus.size() > 0)
            data.NatureDetail = skus.get(0).NatureDetail;
        return data;
    }

    /**
     * The first SKU whose CommodityID equals commodityID wins; if none matches, the fallback built
     * by spellSku stays selected.
     */
    private void updateSkuData(List<Sku> skus, int commodityID, Sku defaultSelectedSku) {
        selectedSku = defaultSelectedSku;
        for (Sku sku : skus) {
            if (sku.CommodityID == commodityID) {
                selectedSku = sku;
                break;
            }
        }

        // The attribute list is shown only when the chosen SKU has a non-empty Property, and it is
        // preselected in the view only if that SKU is on shelf. An off-shelf match therefore stays
        // in selectedSku while the view shows nothing selected.
        if (!TextUtils.isEmpty(selectedSku.Property)) {
            svList.setSkuList(skus);
            if (selectedSku.IsUpShelf)
                svList.setSelectedSku(selectedSku);
        }

        AppConstant.showHomeCircleImage(context, selectedSku.Thumb, ivThumb);
        tvPrice.setText(context.getString(R.string.price, selectedSku.RecommendSalePrice));
        if (!selectedSku.IsUpShelf) {
            tvInventory.setText(R.string.hint_is_shelf);
        } else if (selectedSku.StockAmount <= 0) {
            tvInventory.setText(R.string.hint_stock_insufficient);
        } else {
            tvInventory.setText(context.getString(R.string.detail_procurement_inventory, selectedSku.StockAmount));
        }
        tvInventory.setTextColor(ContextCompat.getColor(context, selectedSku.StockAmount > 0 && selectedSku.IsUpShelf ? R.color.text_moderate_color : R.color.text_price_color));
        btBuy.setEnabled(selectedSku.IsUpShelf && selectedSku.getStockQuantity() > 0);
        // Notifies the caller of the initial choice, just as a user selection does.
        if (null != mChangeCallback) {
            mChangeCallback.onChooseSku(selectedSku);
        }
    }

    /**
     * With no SKU, all three controls are disabled. Otherwise, with stock 5, quantity 1 enables
     * only plus, 5 enables only minus and 3 enables both. With stock 1 and quantity 1 both buttons
     * are off.
     */
    public void updateQuantityOperator(int currentQuantity) {
        if (null == selectedSku) {
            btMinus.setEnabled(false);
            btPlus.setEnabled(false);
            etInput.setEnabled(false);
        } else {
            if (currentQuantity <= 1) {
                btMinus.setEnabled(false);
                btPlus.setEnabled(currentQuantity < selectedSku.getStockQuantity());
            } else if (currentQuantity >= selectedSku.getStockQuantity()) {
                btMinus.setEnabled(true);
                btPlus.setEnabled(false);
            } else {
                btMinus.setEnabled(true);
                btPlus.setEnabled(true);
            }
            etInput.setEnabled(true);
        }

        // The value is written back even when the controls are disabled; values of zero or less
        // show as 1, and no upper clamp to stock is applied here.
        if (null != etInput) etInput.setText(String.valueOf(currentQuantity <= 0 ? 1 : currentQuantity));
    }

    /**
     * Once attached, the window is sized to match its parent, anchored to the bottom and stripped
     * of decor padding. Adjust-pan mode makes the soft keyboard pan the content instead of
     * resizing it.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);
    }

    /**
     * Receives the SKU and the validated quantity from the buy button.
     */
    public interface Callback {
        void onAdded(Sku sku, int amount);
    }

    /**
     * Called for the initial selection in setData and for each SKU the user completes, but not
     * when a selection is cleared.
     */
    public interface OnChangeSkuCallback {
        void onChooseSku(Sku sku);
    }
}
