/*
 * Builds the home screen's category tabs and keeps the tab strip, the swipeable pages and a
 * fold-out menu grid in step. On setup it wires a three-column menu grid, a ViewPager with
 * FragmentAdapter and the sliding tab strip, then fetches the category list once. Each category
 * with a non-empty name appends a title, a page fragment and a menu entry to three lists that are
 * read by the pager adapter and the menu adapter. Menu taps and page swipes both move the tab
 * strip's current tab, and the more button marks that tab in the menu before folding the panel
 * open or shut. With no network the empty view appears instead, and its reload button repeats the
 * fetch.
 */
package com.beltario.zxhq.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.BuildConfig;
import com.beltario.zxhq.R;
import com.beltario.zxhq.adapter.FragmentAdapter;
import com.beltario.zxhq.adapter.HomeMenuAdapter;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.CategoryInfoBean;
import com.beltario.zxhq.bean.HomeMenuBean;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.valravex.library.jlog.JLog;
import com.valravex.library.recyclerview.BaseQuickAdapter;
import com.valravex.library.tablayout.SlidingTabLayout;
import com.valravex.library.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class HomeFragment extends SimpleFragment {

    @BindView(R.id.tab_home)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.ll_unfold)
    LinearLayout llUnfold;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    /**
     * Pager adapter built over mFragments and mTitles, so both lists must be filled before
     * notifyDataSetChanged is called on it.
     */
    private FragmentAdapter mAdapter = null;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private ArrayList<String> mTitles = new ArrayList<>();
    /**
     * Menu entries kept in the same order as mTitles, so a menu position is also a tab index.
     */
    private ArrayList<HomeMenuBean> mMenus = new ArrayList<>();
    private HomeMenuAdapter mMenuAdapter = null;
    @BindView(R.id.empty_image)
    ImageView emptyImage;
    @BindView(R.id.empty_hint)
    TextView emptyHint;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.empty_view)
    FrameLayout emptyView;
    Unbinder unbinder;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initEventAndData() {
        // Three menu entries per row in the fold-out grid.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        mRecyclerView.setHasFixedSize(true);
        mMenuAdapter = new HomeMenuAdapter(R.layout.item_home_menu);
        mMenuAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        mRecyclerView.setAdapter(mMenuAdapter);
        mMenuAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Closes the fold-out panel first, then jumps to the tab at the tapped position,
                // which matches because menus and titles are added together.
                llUnfold.setVisibility(View.GONE);
                mTabLayout.setCurrentTab(position);
            }
        });
        mAdapter = new FragmentAdapter(getChildFragmentManager(), mFragments, mTitles, false);
        mViewPager.setAdapter(mAdapter);
        // The tab strip reads its titles from the pager, so the pager needs its adapter before
        // this call.
        mTabLayout.setViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip in sync when the user swipes between pages.
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        getCategory();
    }

    /**
     * Offline, shows the network empty state with a reload button and makes no request; online,
     * hides that view, shows the loading dialog and fetches the category list.
     */
    private void getCategory() {
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.check_network_setting);
            emptyView.setVisibility(View.VISIBLE);
            emptyImage.setImageResource(R.mipmap.home_pic_netless);
            emptyHint.setText(R.string.network_unavailable);
            reload.setVisibility(View.VISIBLE);
            reload.setText("点击重新加载");
        } else {
            emptyView.setVisibility(View.GONE);
            String url = new StringBuilder().append(BuildConfig.BASE_URL)
                    .append("Commodity/GetCategoriesList").toString();
            loadingDialog.show();
            // The loading dialog is dismissed in both onResponse and onError, so it closes
            // whichever way the request ends.
            HttpUtils.doWXGet(url, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    loadingDialog.dismiss();
                    JLog.json(response);
                    // The response wrapper carries the categories as a JSON array string in
                    // DataList, which is parsed into beans below.
                    BaseResponseBean fqxd = JSON.parseObject(response, BaseResponseBean.class);
                    if (fqxd.isSuccess()) {
                        List<CategoryInfoBean> list = JSON.parseArray(fqxd.DataList, CategoryInfoBean.class);
                        for (CategoryInfoBean bean : list) {
                            String title = bean.CategoryName;
                            String code = bean.CategoryCode;
                            // Categories with an empty name are skipped completely, so titles,
                            // fragments and menus stay the same length and index-aligned.
                            if (!TextUtils.isEmpty(title)) {
                                mTitles.add(title);
                                // Category ID 0 gets the recommend page; every other ID gets an
                                // item page that loads goods by its category code.
                                if (bean.CategoryID == 0) {
                                    mFragments.add(HomeRecommendFragment.newInstance(bean.CategoryID));
                                } else {
                                    mFragments.add(HomeItemFragment.newInstance(bean.CategoryID, code));
                                }
                                HomeMenuBean menu = new HomeMenuBean();
                                menu.title = title;
                                mMenus.add(menu);
                            }
                        }
                        // Passes the whole menu list to the grid once the loop has finished.
                        mMenuAdapter.addData(mMenus);
                        mAdapter.notifyDataSetChanged();
                        mTabLayout.notifyDataSetChanged();
                        // Setting the offscreen limit to the tab count keeps every page alive once
                        // created; with 6 categories the limit is 6.
                        mViewPager.setOffscreenPageLimit(mTitles.size());
                    } else {
                        // Shows the server's message when it has one and a generic failure text
                        // otherwise.
                        if (!TextUtils.isEmpty(fqxd.Message)) {
                            showToast(fqxd.Message);
                        } else {
                            showToast(R.string.interface_failure_hint);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    loadingDialog.dismiss();
                    showToast(R.string.interface_failure_hint);
                }
            });
        }
    }

    /**
     * One handler serves the more button, the fold-out panel itself and the reload button, told
     * apart by view ID.
     */
    @OnClick({R.id.iv_more, R.id.ll_unfold, R.id.reload})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_more:
                for (int index = 0; index < mMenus.size(); index++) {
                    HomeMenuBean menu = mMenus.get(index);
                    // Only the entry whose index equals the current tab is marked chosen; with tab
                    // 2 current, entry 2 is true and every other entry false.
                    menu.isChoose = index == mTabLayout.getCurrentTab();
                }
                mMenuAdapter.notifyDataSetChanged();
                // Toggles the panel: hidden if it is showing now, shown otherwise.
                llUnfold.setVisibility(llUnfold.isShown() ? View.GONE : View.VISIBLE);
                break;
            case R.id.ll_unfold:
                llUnfold.setVisibility(View.GONE);
                break;
            case R.id.reload:
                getCategory();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the annotated view fields to the view created by the superclass and keeps the
        // Unbinder for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view fields when the view is destroyed.
        unbinder.unbind();
    }
}
