// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry here): the
// callback of the options picker, see view/OptionsPickerView.java.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Told the chosen index of each of the three columns when the user confirms.
 */
public interface OnOptionsSelectListener {

    /** v is the confirm button. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
