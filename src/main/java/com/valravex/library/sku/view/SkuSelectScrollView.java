/*
 * Builds a scrollable chooser from a list of SKUs, one row of chips per attribute name, and tracks
 * one chosen value per row. setSkuList groups the SKUs' NatureDetail entries by name into rows of
 * distinct values and builds the chips; chip taps and setSelectedSku change the chosen values.
 * After each change refreshChips recomputes, for every chip, whether it is selected and whether it
 * can still be chosen, by walking all SKUs against the current choices. The chosen values are the
 * same SkuAttribute objects held in the rows, which is what lets chips be matched by identity.
 */
package com.valravex.library.sku.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valravex.library.sku.bean.Sku;
import com.valravex.library.sku.bean.SkuAttribute;
import com.valravex.library.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SKU chooser: one titled row of option chips per attribute name found in the SKUs' NatureDetail.
 * A chip can be chosen only if some SKU in stock has that value together with the values chosen
 * in the other rows. Choosing reports onSelect, then onSkuSelected with the matching SKU once
 * every row is chosen; choosing the chosen chip again clears it and reports onUnselected.
 */
public class SkuSelectScrollView extends ScrollView {

    /**
     * The chip colors for the selected, normal and disabled states; COLOR_NORMAL also colors the
     * row titles.
     */
    private static final int COLOR_SELECTED = Color.parseColor("#FC4506");
    private static final int COLOR_NORMAL = Color.parseColor("#333333");
    private static final int COLOR_DISABLED = Color.parseColor("#CCCCCC");

    /**
     * Vertical column holding, for each row, a title TextView followed by its FlowLayout of chips.
     */
    private final LinearLayout mContainer;
    private final List<Sku> mSkuList = new ArrayList<>();
    /** Attribute names, one per row. */
    private final List<String> mKeys = new ArrayList<>();
    /** Per row: the distinct values (first occurrence of each) and their chips. */
    private final List<List<SkuAttribute>> mValues = new ArrayList<>();
    /**
     * Parallel to mValues: the chip at index i shows the value at index i of the same row.
     */
    private final List<List<TextView>> mChips = new ArrayList<>();
    /**
     * One slot per row, null while that row has no choice; its size equals mKeys' size once
     * setSkuList has run.
     */
    private final List<SkuAttribute> mSelected = new ArrayList<>();
    private OnSkuListener mListener;

    public SkuSelectScrollView(Context context) {
        this(context, null);
    }

    public SkuSelectScrollView(Context context, AttributeSet attrs) {
        // The container takes 15dp of padding at each side and 10dp at the bottom, and is the
        // scroll view's only child.
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setPadding(dp(15), 0, dp(15), dp(10));
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(OnSkuListener listener) {
        mListener = listener;
    }

    /**
     * Drops the views, the SKUs and every choice; the listener is kept.
     */
    public void clearSkuList() {
        mContainer.removeAllViews();
        mSkuList.clear();
        mKeys.clear();
        mValues.clear();
        mChips.clear();
        mSelected.clear();
    }

    public void setSkuList(List<Sku> skuList) {
        clearSkuList();
        mSkuList.addAll(skuList);
        // Rows appear in the order their names first occur across the SKUs, and values in the
        // order they first occur within a row.
        for (Sku sku : skuList) {
            if (sku.NatureDetail == null) {
                continue;
            }
            for (SkuAttribute attribute : sku.NatureDetail) {
                int row = mKeys.indexOf(attribute.NatureName);
                if (row < 0) {
                    row = mKeys.size();
                    mKeys.add(attribute.NatureName);
                    mValues.add(new ArrayList<>());
                }
                // Values are deduplicated by OptionValue, so the SkuAttribute kept is the one from
                // the first SKU that has that value.
                if (findValue(row, attribute.OptionValue) == null) {
                    mValues.get(row).add(attribute);
                }
            }
        }
        for (int row = 0; row < mKeys.size(); row++) {
            // The slot is added before addRow so the row's selection exists when refreshChips runs
            // below.
            mSelected.add(null);
            addRow(row);
        }
        // Runs once after all rows exist, so chips with no in-stock SKU start disabled.
        refreshChips();
    }

    /**
     * Marks the values of this SKU as chosen, without reporting to the listener.
     */
    public void setSelectedSku(Sku sku) {
        // A row whose name the SKU lacks, or whose value is not among the row's values, ends up
        // unchosen; a null sku clears every row.
        for (int row = 0; row < mKeys.size(); row++) {
            SkuAttribute chosen = null;
            if (sku != null && sku.NatureDetail != null) {
                for (SkuAttribute attribute : sku.NatureDetail) {
                    if (TextUtils.equals(attribute.NatureName, mKeys.get(row))) {
                        // Looks the value up in the row rather than storing the SKU's own
                        // attribute, because selection is compared by identity with the row's
                        // objects; if the name repeats, the last entry wins.
                        chosen = findValue(row, attribute.OptionValue);
                    }
                }
            }
            mSelected.set(row, chosen);
        }
        refreshChips();
    }

    /**
     * Returns the row's stored attribute with this OptionValue, compared with TextUtils.equals so
     * two nulls match.
     */
    private SkuAttribute findValue(int row, String value) {
        for (SkuAttribute attribute : mValues.get(row)) {
            if (TextUtils.equals(attribute.OptionValue, value)) {
                return attribute;
            }
        }
        return null;
    }

    private void addRow(final int row) {
        TextView title = new TextView(getContext());
        title.setText(mKeys.get(row));
        title.setTextColor(COLOR_NORMAL);
        title.setTextSize(14);
        title.setPadding(0, dp(12), 0, dp(8));
        mContainer.addView(title);
        FlowLayout flow = new FlowLayout(getContext(), dp(10));
        List<TextView> chips = new ArrayList<>();
        // The final row and attribute captured by the click listener tie each chip to its own
        // value.
        for (final SkuAttribute attribute : mValues.get(row)) {
            TextView chip = new TextView(getContext());
            chip.setText(attribute.OptionValue);
            chip.setTextSize(13);
            chip.setPadding(dp(12), dp(5), dp(12), dp(5));
            // A ColorStateList takes the first state set that matches, so selected comes before
            // disabled and the empty set last serves as the default.
            chip.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected},
                    {-android.R.attr.state_enabled}, {}}, new int[]{COLOR_SELECTED, COLOR_DISABLED, COLOR_NORMAL}));
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_selected}, shape(Color.parseColor("#FFF3EE"), COLOR_SELECTED));
            background.addState(new int[]{-android.R.attr.state_enabled}, shape(Color.WHITE, Color.parseColor("#EEEEEE")));
            background.addState(new int[]{}, shape(Color.WHITE, Color.parseColor("#DDDDDD")));
            chip.setBackground(background);
            chip.setOnClickListener(v -> {
                // Only chips that refreshChips left enabled reach onChipClick.
                if (v.isEnabled()) {
                    onChipClick(row, attribute);
                }
            });
            flow.addView(chip);
            chips.add(chip);
        }
        mChips.add(chips);
        mContainer.addView(flow);
    }

    private GradientDrawable shape(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(4));
        drawable.setColor(fill);
        drawable.setStroke(dp(1), stroke);
        return drawable;
    }

    private void onChipClick(int row, SkuAttribute attribute) {
        // The identity check works because chips hold the same objects stored in mSelected.
        if (mSelected.get(row) == attribute) {
            mSelected.set(row, null);
            refreshChips();
            if (mListener != null) {
                mListener.onUnselected(attribute);
            }
            return;
        }
        // Choosing a value in a row replaces that row's earlier choice.
        mSelected.set(row, attribute);
        // The chips are refreshed before the listener runs, so the listener sees the view in its
        // new state.
        refreshChips();
        if (mListener != null) {
            mListener.onSelect(attribute);
            // Example: with rows Color and Size, choosing Red after L looks up the first SKU
            // having both Red and L; stock is not checked here.
            Sku sku = getSelectedSku();
            if (sku != null) {
                mListener.onSkuSelected(sku);
            }
        }
    }

    /**
     * The SKU matching the chosen values, or null while a row is unchosen.
     */
    private Sku getSelectedSku() {
        // Any unchosen row means no SKU is complete yet.
        if (mSelected.contains(null)) {
            return null;
        }
        for (Sku sku : mSkuList) {
            // With skipRow -1 every row is checked against its choice, and since none is null here
            // the SKU must have all chosen values.
            if (matches(sku, -1, null)) {
                return sku;
            }
        }
        return null;
    }

    /**
     * Whether the SKU has, in row skipRow, the value value (when skipRow >= 0), and in every other
     * row the chosen value, if any.
     */
    private boolean matches(Sku sku, int skipRow, String value) {
        for (int row = 0; row < mKeys.size(); row++) {
            // For skipRow the tested value replaces that row's own choice; rows with no choice and
            // not skipped are not checked.
            String wanted = row == skipRow ? value
                    : mSelected.get(row) == null ? null : mSelected.get(row).OptionValue;
            // Example: rows Color and Size with Red chosen, testing L in row Size: the SKU passes
            // only if it has both Color Red and Size L.
            if ((row == skipRow || mSelected.get(row) != null) && !hasValue(sku, mKeys.get(row), wanted)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A SKU without NatureDetail has no values, so it matches no checked row.
     */
    private static boolean hasValue(Sku sku, String key, String value) {
        if (sku.NatureDetail != null) {
            for (SkuAttribute attribute : sku.NatureDetail) {
                if (TextUtils.equals(attribute.NatureName, key) && TextUtils.equals(attribute.OptionValue, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void refreshChips() {
        for (int row = 0; row < mChips.size(); row++) {
            List<TextView> chips = mChips.get(row);
            for (int i = 0; i < chips.size(); i++) {
                SkuAttribute attribute = mValues.get(row).get(i);
                // A chip is selected only when its own attribute object is the one chosen for its
                // row.
                boolean selected = mSelected.get(row) == attribute;
                boolean inStock = false;
                for (Sku sku : mSkuList) {
                    // Example: with Red chosen, chip Size L is enabled only if some SKU with
                    // StockAmount above zero has Red and L; the Red chip in its own row is tested
                    // with the Size choice, not with Red's replacement.
                    if (sku.StockAmount > 0 && matches(sku, row, attribute.OptionValue)) {
                        inStock = true;
                        break;
                    }
                }
                chips.get(i).setSelected(selected);
                // A selected chip stays enabled even with no stock, so it can still be tapped to
                // clear it.
                chips.get(i).setEnabled(selected || inStock);
            }
        }
    }

    /**
     * Converts dp to pixels for this view's context through DisplayUtil.
     */
    private int dp(float value) {
        return DisplayUtil.dip2px(getContext(), value);
    }

    /**
     * Lays its children out left to right, wrapping onto new rows.
     */
    private static class FlowLayout extends ViewGroup {

        /**
         * Gap in pixels both between chips on a row and between rows.
         */
        private final int mSpacing;

        FlowLayout(Context context, int spacing) {
            super(context);
            mSpacing = spacing;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is taken from the spec's size whatever its mode, and the flow wraps
            // against it.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int x = 0;
            int y = 0;
            int rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                // The x > 0 test keeps a chip wider than the row on a row of its own instead of
                // wrapping before it.
                if (x > 0 && x + child.getMeasuredWidth() > width) {
                    x = 0;
                    // Example: width 300 with chips 120 wide and spacing 10 puts two on the first
                    // row (x reaches 260); a third would end at 380, so it moves down.
                    y += rowHeight + mSpacing;
                    rowHeight = 0;
                }
                // Spacing is added after every chip, so the check for the next chip already
                // includes the gap.
                x += child.getMeasuredWidth() + mSpacing;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
            // The height is the top of the last row plus its tallest chip; with no children it is
            // 0.
            setMeasuredDimension(width, y + rowHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Repeats the walk of onMeasure with the same rule, so chips land where they were
            // measured; the two must change together.
            int width = r - l;
            int x = 0;
            int y = 0;
            int rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (x > 0 && x + child.getMeasuredWidth() > width) {
                    x = 0;
                    y += rowHeight + mSpacing;
                    rowHeight = 0;
                }
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + mSpacing;
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            }
        }
    }
}
