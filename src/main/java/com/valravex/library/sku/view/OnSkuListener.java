package com.valravex.library.sku.view;

import com.valravex.library.sku.bean.Sku;
import com.valravex.library.sku.bean.SkuAttribute;

/**
 * Reports choices made in a {@link SkuSelectScrollView}.
 */
public interface OnSkuListener {

    /**
     * Called after the chips are refreshed and before onSkuSelected.
     */
    void onSelect(SkuAttribute selectAttribute);

    /**
     * Receives the value just cleared. No SKU callback follows.
     */
    void onUnselected(SkuAttribute unselectedAttribute);

    /**
     * Every attribute is chosen; sku is the one matching the choice.
     */
    void onSkuSelected(Sku sku);
}
