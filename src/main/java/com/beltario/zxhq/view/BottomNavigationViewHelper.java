/*
 * Reflection sets a private flag on the menu view inside the navigation view, then every item is
 * told the new mode and redrawn. If the field cannot be found or set, the error is logged and the
 * view keeps shifting.
 */
package com.beltario.zxhq.view;

import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Turns off the shifting mode of a support-27 BottomNavigationView, so every item keeps its label
 * and the same width.
 */
public class BottomNavigationViewHelper {

    public static void removeShifMode(BottomNavigationView view) {
        // Assumes the menu view is the navigation view's first child.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
        try {
            // The field is private in the support library, so it can only be reached by
            // reflection.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                item.setShiftingMode(false);
                // Re-applying each item's own checked state makes it redraw with shifting off.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("BottomNavigationHelper", "Unable to change the shifting mode", e);
        }
    }
}
