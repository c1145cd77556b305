/*
 * Carries the BGABadge annotation listing eight view types (from plain View to
 * FloatingActionButton) for the badge library's annotation processing; the class has no members of
 * its own.
 */
package com.beltario.zxhq.utils;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.annotation.BGABadge;

@BGABadge(value = {View.class, ImageView.class, TextView.class, RadioButton.class,
        LinearLayout.class, FrameLayout.class, RelativeLayout.class, FloatingActionButton.class})
public class BGABadgeInit {
}
