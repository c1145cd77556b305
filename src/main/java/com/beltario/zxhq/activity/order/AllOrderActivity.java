package com.beltario.zxhq.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.beltario.zxhq.R;
import com.beltario.zxhq.adapter.FragmentAdapter;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.fragment.OrderFragment;
import com.valravex.library.tablayout.SlidingTabLayout;
import com.valravex.library.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单: one OrderFragment tab per order list (all, to pay, to ship, to receive, finished),
 * opened on the tab given by the "CurrentIndex" extra (0..4).
 */
public class AllOrderActivity extends BaseActivity {
    /** Tab titles, in tab order. */
    private static final int[] TITLES = {R.string.order_tab_all, R.string.order_tab_pay,
            R.string.order_tab_ship, R.string.order_tab_receive, R.string.order_tab_finish};
    /** operaType of each tab, as HttpHelper.getOrderList documents it (1 = all, 0 = to pay...). */
    private static final int[] OPERA_TYPES = {1, 0, 2, 3, 4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarFontDark(this, true);
        setContentView(R.layout.activity_all_order);
        backActivity();
        setTitleName(R.string.title_all_order);

        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // TITLES and OPERA_TYPES are read at the same index, so both must keep the same length and
        // order.
        for (int i = 0; i < TITLES.length; i++) {
            // Tab i lists orders of OPERA_TYPES[i]; for example, tab 1 (to pay) asks for operaType
            // 0.
            fragments.add(OrderFragment.getInstance(OPERA_TYPES[i]));
            titles.add(getString(TITLES[i]));
        }
        ViewPager viewPager = findViewById(R.id.view_pager);
        SlidingTabLayout tabLayout = findViewById(R.id.tab_layout);
        // Every page keeps its view, so each tab keeps its list and scroll place.
        viewPager.setOffscreenPageLimit(TITLES.length - 1);
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), fragments, titles, false));
        tabLayout.setViewPager(viewPager);
        // Without the extra, the first tab (all orders) opens; the value is passed on unchecked.
        tabLayout.setCurrentTab(getIntent().getIntExtra("CurrentIndex", 0));
    }
}
