// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry here): a
// three-column linked options picker (e.g. province / city / district) in a Dialog.
// Views, found by tag in the dialog's window (Dialog.findViewById does not take tags; use
// getWindow().getDecorView().findViewWithTag):
//   "picker_options1", "picker_options2", "picker_options3": the three ListViews; tapping an item
//       (ListView.performItemClick(null, position, id)) chooses it; choosing in a column refills
//       the columns after it.
//   "picker_submit": confirm button: reports the three chosen indexes to
//       OnOptionsSelectListener.onOptionsSelect and closes; returnData() does the same.
//   "picker_cancel": closes without reporting.
// A column with no items reports index 0.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Three linked option lists with cancel and confirm; see the file header for the view tags.
 */
public class OptionsPickerView<T> {

    private final OptionsPickerBuilder options;
    private final Dialog dialog;
    private final TextView submit;
    private final List<Column> columns = new ArrayList<>(3);
    private List<T> items1 = Collections.emptyList();
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(OptionsPickerBuilder options) {
        this.options = options;
        // Always a Dialog here. The library shows the picker inside the activity's own view, and
        // uses a dialog only when isDialog(true) is set.
        dialog = new Dialog(options.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(options.cancelable);
        dialog.setCancelable(options.cancelable);

        LinearLayout root = new LinearLayout(options.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(options.bgColor);

        LinearLayout bar = new LinearLayout(options.context);
        bar.setBackgroundColor(options.titleBgColor);
        TextView cancel = button(options.cancelText, options.cancelColor, "picker_cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit = button(options.submitText, options.submitColor, "picker_submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
            }
        });
        bar.addView(cancel);
        bar.addView(new View(options.context), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout lists = new LinearLayout(options.context);
        for (int i = 0; i < 3; i++) {
            Column column = new Column(i);
            columns.add(column);
            // A ListView where the library draws a scrolling wheel: an item is chosen by tapping
            // it, not by scrolling it to the centre.
            ListView list = new ListView(options.context);
            list.setTag("picker_options" + (i + 1));
            list.setDivider(null);
            list.setAdapter(column);
            list.setOnItemClickListener(column);
            column.list = list;
            lists.addView(list, new LinearLayout.LayoutParams(0, dp(220), 1));
        }
        root.addView(lists);

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(options.dialog ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }

    /**
     * options2.get(i) holds the second-column items under first-column item i, options3.get(i).get(j)
     * the third-column items under them. Chooses the builder's setSelectOptions indexes.
     */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        // All three columns stay visible even when options2 or options3 is null. The library hides
        // a column that has no list.
        items1 = options1 == null ? Collections.<T>emptyList() : options1;
        items2 = options2;
        items3 = options3;
        columns.get(0).select(options.option1);
        columns.get(1).select(options.option2);
        columns.get(2).select(options.option3);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Reports the chosen indexes to the listener and closes, as the confirm button does. */
    public void returnData() {
        if (options.listener != null) {
            options.listener.onOptionsSelect(columns.get(0).selected, columns.get(1).selected, columns.get(2).selected, submit);
        }
        dialog.dismiss();
    }

    private List<T> itemsOf(int level) {
        List<T> result = null;
        if (level == 0) {
            result = items1;
        } else if (level == 1) {
            result = at(items2, columns.get(0).selected);
        } else {
            List<List<T>> byCity = at(items3, columns.get(0).selected);
            result = at(byCity, columns.get(1).selected);
        }
        return result == null ? Collections.<T>emptyList() : result;
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private TextView button(String text, int color, String tag) {
        TextView b = new TextView(options.context);
        b.setText(text);
        b.setTextColor(color);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.buttonTextSize);
        b.setGravity(Gravity.CENTER);
        b.setPadding(dp(16), dp(10), dp(16), dp(10));
        b.setTag(tag);
        return b;
    }

    private int dp(float value) {
        return (int) (value * options.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** One column: its items depend on the choices in the columns before it. */
    private class Column extends BaseAdapter implements AdapterView.OnItemClickListener {
        final int level;
        ListView list;
        int selected;

        Column(int level) {
            this.level = level;
        }

        /** Chooses index (clamped) here and refreshes the columns after this one. */
        void select(int index) {
            int size = itemsOf(level).size();
            selected = size == 0 ? 0 : Math.max(0, Math.min(index, size - 1));
            notifyDataSetChanged();
            list.setSelection(selected);
            if (level < 2) {
                Column next = columns.get(level + 1);
                next.select(options.restoreItem ? 0 : next.selected);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            select(position);
        }

        @Override
        public int getCount() {
            return itemsOf(level).size();
        }

        @Override
        public Object getItem(int position) {
            return itemsOf(level).get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(options.context);
            tv.setText(String.valueOf(getItem(position)));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.contentTextSize);
            tv.setTextColor(position == selected ? options.textColorCenter : options.textColorOut);
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setMinHeight(dp(options.contentTextSize * options.lineSpacingMultiplier));
            return tv;
        }
    }
}
