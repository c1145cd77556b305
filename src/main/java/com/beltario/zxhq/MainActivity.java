/*
 * Runs the app's main screen: a pager with home, shopping-cart and user fragments, switched by a
 * bottom navigation bar whose cart tab carries a red badge with the server's cart count. A
 * navigation tap moves the pager, and a page change checks the matching menu item, so the two stay
 * in step. EventBus messages from other screens switch tabs, restart this activity after login,
 * clear or refresh the badge, or open a goods-spec dialog. Adding to the cart from that dialog
 * posts to the cart endpoint and then refreshes the badge. On creation it also uploads any crash
 * log whose path was cached, and may schedule one update check.
 */
package com.beltario.zxhq;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.beltario.zxhq.adapter.FragmentAdapter;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.base.MyApplication;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.FqxdResponse;
import com.beltario.zxhq.bean.GoodsSpuBean;
import com.beltario.zxhq.fragment.HomeFragment;
import com.beltario.zxhq.fragment.ShoppingCartFragment;
import com.beltario.zxhq.fragment.UserFragment;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;
import com.beltario.zxhq.service.TimeService;
import com.beltario.zxhq.sku.DialogGoodsSpu;
import com.beltario.zxhq.utils.NotLoggedUtils;
import com.beltario.zxhq.utils.PhoneUtil;
import com.beltario.zxhq.utils.UpdateAppManager;
import com.beltario.zxhq.view.BottomNavigationViewHelper;
import com.beltario.zxhq.view.CustomViewPager;
import com.valravex.library.jlog.JLog;
import com.valravex.library.permission.LPermissionListener;
import com.valravex.library.sku.bean.Sku;
import com.valravex.library.util.NetworkUtil;
import com.valravex.library.util.StatusBarUtil;
import com.valravex.library.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends BaseActivity {
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.view_pager)
    CustomViewPager viewPager;
    @BindView(R.id.navigation)
    BottomNavigationView navigation;
    /**
     * The cart tab's view; it anchors the badge, and its measured width later sets the badge
     * offset.
     */
    private BottomNavigationItemView itemShop;
    private Badge badgeShop;
    /**
     * Built once in onCreate and reused for every DIALOG_GOODS_SPU event; setData refills it for
     * each commodity.
     */
    private DialogGoodsSpu dialogSpu;
    private FragmentAdapter mAdapter = null;
    /**
     * List order gives the pager positions 0 to 2, which must match the menu item order, since
     * onPageSelected uses the position as a menu index.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Last item checked by onPageSelected; null until the first page change, when item 0 is
     * unchecked in its place.
     */
    private MenuItem menuItem;
    private UpdateAppManager mUpdateAppManager;
    /**
     * Maps each tab id to its pager index and sets the status bar for that tab; returning false
     * for an unknown id leaves that item unselected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            boolean isCurrent = true;
            switch (item.getItemId()) {
                case R.id.navigation_recommend:
                    StatusBarUtil.setStatusBarColor(MainActivity.this, ContextCompat.getColor(mContext,
                            R.color.transparent));
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.navigation_shop:
                    StatusBarUtil.setStatusBarColor(MainActivity.this, ContextCompat.getColor(mContext,
                            R.color.transparent));
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.navigation_me:
                    // The "me" tab gets a transparent status bar with dark icons instead of a
                    // transparent color.
                    StatusBarUtil.setTransparentStatusBarFontDark(MainActivity.this,true);
                    viewPager.setCurrentItem(2);
                    break;
                default:
                    isCurrent = false;
                    break;
            }
            return isCurrent;
        }
    };
    private int mBadgeWidth;
    /**
     * Keeps the last parsed count, so if Data fails to parse, the badge shows the previous value
     * again.
     */
    private int shopCartNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, or the bound views would not exist yet.
        setContentView(R.layout.activity_main);
        StatusBarUtil.setStatusBarColor(this, ContextCompat.getColor(mContext, R.color.transparent));
        dialogSpu = new DialogGoodsSpu(this);
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy, so events stop once the activity is gone.
        EventBus.getDefault().register(this);
        Utils.initScreenSize(this);
        // A non-empty cached header replaces the shared HTTP header before the requests below are
        // sent.
        String header = mCache.getAsString("");
        if (!TextUtils.isEmpty(header)) {
            HttpUtils.header = header;
        }
        // Swiping is turned off, so only the navigation bar changes pages.
        viewPager.setSlidingEnable(false);
        // initView creates mAdapter, which setupViewPager then notifies, so this order must hold.
        initView();
        setupViewPager();
        //上传异常
        if (!TextUtils.isEmpty(mCache.getAsString("errorPath"))) {
            // On a successful upload submitTo clears the cached path, so each log is sent once.
            submitTo(mCache.getAsString("errorPath"));
        }
        onUpdateApp();
    }


    private void initView() {
        BottomNavigationViewHelper.removeShifMode(navigation);
        // A null tint list shows the menu icons in their own colors instead of one tint.
        navigation.setItemIconTintList(null);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        itemShop = navigation.findViewById(R.id.navigation_shop);
        badgeShop = new QBadgeView(this).bindTarget(itemShop)
                .setShowShadow(false)
                .setBadgeBackgroundColor(ContextCompat.getColor(mContext, R.color.badge_red_color))
                .setBadgeGravity(Gravity.TOP | Gravity.END);
        // Provisional horizontal offset; onWindowFocusChanged replaces it once the tab's width has
        // been measured.
        badgeShop.setGravityOffset(360, 3, false);
        // Built over mFragments while it is still empty; setupViewPager fills the list and calls
        // notifyDataSetChanged.
        mAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments, false);
        viewPager.setAdapter(mAdapter);
        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Unchecks the previous item, or item 0 on the first change, then checks
                        // the item at the new position.
                        if (menuItem != null) {
                            menuItem.setChecked(false);
                        } else {
                            navigation.getMenu()
                                    .getItem(0)
                                    .setChecked(false);
                        }
                        menuItem = navigation.getMenu()
                                .getItem(position);
                        menuItem.setChecked(true);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
    }

    //自动更新版本
    private void onUpdateApp() {
        // The application flag gates the check: it is cleared below, and only onBackPressed sets
        // it again.
        if (MyApplication.getApplication().isUpdate) {
            mUpdateAppManager = new UpdateAppManager(this);
            // Request code 1 is the value that onSucceed tests before scheduling the check.
            doPermissions(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new LPermissionListener() {
                        @Override
                        public void onSucceed(int requestCode) {
                            if (requestCode == 1) {
                                //sd卡写入权限
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Runs 3000 ms after the storage permission is
                                            // granted.
                                            mUpdateAppManager.checkUpdateInfo();
                                        } catch (PackageManager.NameNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 3000);
                            }
                        }
                        @Override
                        public void onFailed(int requestCode) {
                            JLog.e("授权失败");
                        }

                    });
            // Cleared right after the request, whatever the permission result, so recreating this
            // activity does not check again.
            MyApplication.getApplication().isUpdate = false;

        }
    }

    private void setupViewPager() {//设置每个tab的内容
        mFragments.add(HomeFragment.newInstance());
        mFragments.add(ShoppingCartFragment.newInstance());
        mFragments.add(UserFragment.newInstance());
        mAdapter.notifyDataSetChanged();
        // A limit equal to the fragment count (3) keeps every tab's fragment alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(mFragments.size());
        // The badge count is only fetched when the user is logged in.
        if (NotLoggedUtils.isLogin(mContext)) {
            requestShopCartNum();
        }
    }


    /**
     * Runs on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        switch (messageEvent.messageType) {
            case BACK_HOME:
                // setSelectedItemId goes through the navigation listener, which also moves the
                // pager and the status bar.
                navigation.setSelectedItemId(R.id.navigation_recommend);
                break;
            case BACK_SHOP:
                navigation.setSelectedItemId(R.id.navigation_shop);
                break;
            case LOGIN_IN:
                // Finishing and restarting with the same intent rebuilds every tab for the
                // logged-in state.
                MainActivity.this.finish();
                MainActivity.this.startActivity(getIntent());
                break;
            case DIALOG_GOODS_SPU:
                try {
                    // The commodity id comes from the cache; a missing or non-numeric value throws
                    // from parseInt and, like 0, shows the parameter error.
                    int commodityId = Integer.parseInt(mCache.getAsString("CommodityID"));
                    if (commodityId != 0) {
                        getGoodsDetail(commodityId);
                    } else {
                        showToast(R.string.hint_parameter_error);
                    }
                } catch (Exception e) {
                    showToast(R.string.hint_parameter_error);
                }
                break;
            case LOGIN_LOGOUT:
                // After logout the badge is reset to 0.
                badgeShop.setBadgeNumber(0);
                break;
            case HOME_REFRESH_SHOP_NUM:
                requestShopCartNum();
                break;
            default:
                break;
        }
    }


    /**
     * 获取购物车数量
     */

    public void requestShopCartNum() {
        // GET request; on success Data carries the count as a string, which is parsed into
        // shopCartNum and shown on the badge.
        String url = BuildConfig.BASE_URL + "ShopCart/GetCartCommodityAmount";

        HttpUtils.doWXGet(url, new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String msg, int id) {
                JLog.json(msg);
                final BaseResponseBean fqxdResponse = JSON.parseObject(msg, BaseResponseBean.class);
                if (fqxdResponse.isSuccess()) {
                    try {
                        shopCartNum = Integer.parseInt(fqxdResponse.Data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    badgeShop.setBadgeNumber(shopCartNum);
                } else {
                    // Falls back to a generic failure hint when the server gives no message.
                    if (!TextUtils.isEmpty(fqxdResponse.Message)) {
                        showToast(fqxdResponse.Message);
                    } else {
                        showToast(R.string.interface_failure_hint);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(R.string.interface_failure_hint);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The tab is only measured after layout, so the badge position is set here; e.g. a 200 px
        // wide tab gives an offset of 60 px across and 3 down.
        mBadgeWidth = itemShop.getMeasuredWidth();
        badgeShop.setGravityOffset((int) (mBadgeWidth * 0.3), 3, false);//设置红点位置
        badgeShop.setShowShadow(false);
    }

    /**
     * 上传程序异常日志
     */
    private void submitTo(String path) {
        // With no network it returns at once and the cached path stays, so the upload is tried
        // again on a later launch.
        if (!NetworkUtil.isConnected(mContext)) {
            return;
        }
        File file = null;
        try {
            file = new File(path);
            if (!file.exists()) return;
            StringBuilder sb = new StringBuilder();
            // Reads the whole log and rejoins its lines with "\n"; try-with-resources closes the
            // reader even on error.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
            }
            String phoneInfomation = PhoneUtil.getPhoneInformation();
            String err = sb.toString();
            // Single quotes are stripped from the log text before the payload is built.
            err = err.replace("'", "");
            String strData = HttpHelper.getExceptionData(err, phoneInfomation, getVersion());
            HttpUtils.doPost(this, HttpHelper.ADDEXCEPTION, strData, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String msg, int id) {
                    JLog.json(msg);
                    try {
                        FqxdResponse fqxdResponse = JSON.parseObject(msg, FqxdResponse.class);
                        if (fqxdResponse.isSuccess()) {
                            // Only a success response clears the cached path; a failed or
                            // unparsable reply leaves it for another try.
                            mCache.put("errorPath", "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    JLog.e(TAG, "-----  onError  ------ 上传异常异常!" + e.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取App版本信息
     */
    private String getVersion() {
        // Returned as is if the package lookup fails.
        String version = "v1.0.0";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Time of the last back press that showed the exit hint; starts at 0.
     */
    long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Double press to exit: a press more than 2000 ms after the previous hint shows the hint
        // and records the time, e.g. presses at t and t+1500 ms leave on the second. Leaving sets
        // the update flag again and moves the task to the back.
        if (System.currentTimeMillis() - exitTime > 2000) {
            showToast(R.string.app_exit);
            exitTime = System.currentTimeMillis();
        } else {
            MyApplication.getApplication().isUpdate = true;
            moveTaskToBack(true);
            super.onBackPressed();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer service along with this activity.
        stopService(new Intent(MainActivity.this, TimeService.class));
        EventBus.getDefault().unregister(this);
    }

    /**
     * 查询商品详情
     *
     * @param id 商品ID
     */
    private void getGoodsDetail(final int id) {
        // Without network it shows a hint and sends nothing, so no loading dialog is left open.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            return;
        }
        // The loading dialog is dismissed in both onResponse and onError.
        loadingDialog.show();
        Map<String, String> strData = HttpHelper.getInstance().getGoodsDetail(id);
        HttpUtils.doPost(this, HttpHelper.GOODS_DETAIL, strData, new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String msg, int i) {
                loadingDialog.dismiss();
                JLog.json(msg);
                BaseResponseBean fqxdResponse = JSON.parseObject(msg, BaseResponseBean.class);
                if (fqxdResponse.isSuccess()) {
                    //服务器正常返回值
                    if (MainActivity.this.isDestroyed()) return;
                    GoodsSpuBean goodsSpuBean = JSON.parseObject(fqxdResponse.Data, GoodsSpuBean.class);
                    if (goodsSpuBean != null) {
                        // The dialog's add action passes the chosen SKU's commodity id and
                        // quantity to addShoppingCart, with type 1 and id 0.
                        dialogSpu.setData(goodsSpuBean, new DialogGoodsSpu.Callback() {
                            @Override
                            public void onAdded(Sku sku, int quantity) {
                                addShoppingCart(sku.CommodityID, quantity, 1, 0);
                            }
                        }, id);
                        dialogSpu.updateQuantityOperator(1);
                        dialogSpu.show();
                    }
                } else {
                    if (!TextUtils.isEmpty(fqxdResponse.Message)) {
                        showToast(fqxdResponse.Message);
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

    /**
     * Posts the cart addition and maps ResponseCode: 0 is success, which refreshes the badge and
     * posts REFRESH_SHOP_LIST so the cart list reloads; 1, 2 and 3 show fixed failure messages;
     * other codes show nothing.
     */
    private void addShoppingCart(int commodityID, int amount, int type, int id) {
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            return;
        }

        loadingDialog.show();
        String strData = HttpHelper.getInstance().addShoppingCart(commodityID, amount, type, id);
        HttpUtils.doPost(this, HttpHelper.SHOPPING_CART_ADD, strData, new HttpUtils.IStringCallback() {
            @Override
            public void onResponse(String msg, int id) {
                loadingDialog.dismiss();
                JLog.json(msg);
                BaseResponseBean fqxdResponse = JSON.parseObject(msg, BaseResponseBean.class);
                if (fqxdResponse.isSuccess()) {
                    switch (fqxdResponse.ResponseCode) {
                        case 0:
                            showToast("添加成功");
                            requestShopCartNum();
                            EventBus.getDefault().post(new MessageEvent(MessageType.REFRESH_SHOP_LIST));
                            break;
                        case 1:
                            showToast("是失败");
                            break;
                        case 2:
                            showToast("商品已经失效");
                            break;
                        case 3:
                            showToast("商品库存不足");
                            break;
                        default:
                            break;
                    }
                } else {
                    // As in the other requests, a non-success reply shows the server's message or
                    // the generic hint.
                    if (!TextUtils.isEmpty(fqxdResponse.Message)) {
                        showToast(fqxdResponse.Message);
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
