/*
 * Shows a first-launch tutorial: three full-screen guide images in a ViewPager built entirely in
 * code, with a page indicator laid over the bottom. Leaving the tutorial opens MainActivity and
 * finishes this activity, either by tapping the image on the last page or by dragging on the last
 * page without the pager turning. The page-change listener and the misScrolled field together
 * detect that second case across successive scroll-state callbacks.
 */
package com.beltario.zxhq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beltario.zxhq.MainActivity;
import com.beltario.zxhq.R;
import com.beltario.zxhq.adapter.ImagePagerAdapter;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.global.AppConstant;
import com.valravex.library.util.DisplayUtil;
import com.valravex.library.widgit.ViewPagerIndicator;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private ViewPagerIndicator vp_indicator;
    private ViewPager viewPager;
    private ArrayList<View> views;
    private ImagePagerAdapter vpAdapter;


    /**
     * Screen height and width in pixels, read once in onCreate and passed to every guide image
     * load.
     */
    private int heigth;
    private int width;
    private int viewpager_position = 0;
    /**
     * Set false when a drag starts and true when the pager settles or returns to idle, so on
     * reaching idle it is still false only if the drag ended without any settling step.
     */
    private boolean misScrolled;
    /**
     * Page order follows this array; its last entry is the page that gets the exit tap handler, so
     * adding or removing images moves that handler with it.
     */
    private int[] mGuideImgs = {R.mipmap.icon_img_guide_1, R.mipmap.icon_img_guide_2, R.mipmap.icon_img_guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        heigth = dm.heightPixels;
        width = dm.widthPixels;

        // On Lollipop and later the content is laid out behind transparent status and navigation
        // bars; on KitKat only the status bar is made translucent; older versions keep the default
        // window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        RelativeLayout rl_main = new RelativeLayout(this);
        rl_main.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        vp_indicator = new ViewPagerIndicator(this);
        RelativeLayout.LayoutParams lp_indicator = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp_indicator.setMargins(0, 0, 0, DisplayUtil.dip2px(this, 12));
        // Anchors the indicator to the bottom centre, 12 dp above the edge.
        lp_indicator.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp_indicator.addRule(RelativeLayout.CENTER_HORIZONTAL);
        vp_indicator.setLayoutParams(lp_indicator);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(DisplayUtil.dip2px(this, 4), 0, DisplayUtil.dip2px(this, 4), 0);
        views = new ArrayList<View>();

        // i tracks the array index inside the for-each loop so the last page can be recognised;
        // with three images only index 2 matches.
        int i = 0;
        for (int guideImg : mGuideImgs) {
            // The same item layout is inflated once per image with no parent, since each page
            // needs its own view instance.
            View v = getLayoutInflater().inflate(R.layout.activity_guide, null);
            ImageView guide_image_view = v.findViewById(R.id.guide_image_view);
            AppConstant.showBannerImage(mContext, guideImg, guide_image_view, width, heigth);
            views.add(v);

            if (i == mGuideImgs.length - 1) {
                guide_image_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(mContext, MainActivity.class));
                        finish();
                    }
                });
            }
            i++;
        }

        viewPager = new ViewPager(this);
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Turns off the overscroll effect, so dragging past the last page shows no edge glow.
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        vpAdapter = new ImagePagerAdapter(views, null);
        viewPager.setAdapter(vpAdapter);
        viewPager.setCurrentItem(viewpager_position);
        vp_indicator.bindViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:// 滑动停止：在最后一页继续拖动且未翻页时进入主页
                        // Example: with three pages, being on index 2 and dragging toward a fourth
                        // page that does not exist reaches idle with misScrolled still false, so
                        // MainActivity opens; arriving at index 2 by a normal swipe passes through
                        // SETTLING first, so it does not.
                        if (viewPager.getCurrentItem() == viewPager.getAdapter()
                                .getCount() - 1 && !misScrolled) {
                            startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                        }
                        // Set after the check so a later idle callback without a new drag cannot
                        // trigger the jump.
                        misScrolled = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:// 当前页面被滑动时
                        misScrolled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:// 松手后页面自动滑动归位时
                        misScrolled = true;
                        break;
                    default:
                        break;
                }
            }
        });
        // The indicator is added after the pager so it is drawn on top of the images.
        rl_main.addView(viewPager);
        rl_main.addView(vp_indicator);
        setContentView(rl_main);
    }
}
