/*
 * Shows one commodity's detail page, loaded by the id passed in the launching intent, and lets the
 * user pick a SKU, buy it or add it to the cart. The detail is posted for once in getGoodsDetail,
 * and the parsed SPU is handed to three SKU dialogs (choose, buy, add to cart). Every dialog's
 * SKU-change callback funnels into fillGoodsDetail, which repaints price, banner, description and
 * button state and records the choice in mChooseGoods. The click handler only opens a dialog once
 * that field is set. The title bar fades in as the page scrolls past the banner, and a cart badge
 * is refreshed on start, on reload and after a successful add.
 */
package com.beltario.zxhq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.beltario.zxhq.BuildConfig;
import com.beltario.zxhq.MainActivity;
import com.beltario.zxhq.R;
import com.beltario.zxhq.activity.order.OrderConfirmActivity;
import com.beltario.zxhq.base.BaseActivity;
import com.beltario.zxhq.bean.BaseResponseBean;
import com.beltario.zxhq.bean.GoodsSpuBean;
import com.beltario.zxhq.global.AppConstant;
import com.beltario.zxhq.http.HttpHelper;
import com.beltario.zxhq.http.HttpUtils;
import com.beltario.zxhq.message.MessageEvent;
import com.beltario.zxhq.message.MessageType;
import com.beltario.zxhq.sku.DialogDetailBuySpu;
import com.beltario.zxhq.sku.DialogDetailShopSpu;
import com.beltario.zxhq.sku.DialogGoodsDetailSpu;
import com.beltario.zxhq.utils.NotLoggedUtils;
import com.beltario.zxhq.utils.Utils;
import com.valravex.library.jlog.JLog;
import com.valravex.library.sku.bean.Sku;
import com.valravex.library.util.Network;
import com.valravex.library.util.NetworkUtil;
import com.valravex.library.util.StatusBarUtil;
import com.valravex.library.widgit.MyWebViewClient;
import com.valravex.library.widgit.ObservableScrollView;
import com.valravex.library.widgit.ViewPagerAdapter;
import com.valravex.library.widgit.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Detail screen; all bound views exist only after ButterKnife.bind in onCreate, so every network
 * callback here assumes onCreate has run.
 */
public class GoodsDetailActivity extends BaseActivity {
    @BindView(R.id.default_title_text)
    TextView tvTitle;
    @BindView(R.id.tv_goods_price)
    TextView tvGoodsPrice;
    @BindView(R.id.tv_goods_choose)
    TextView tvGoodsChoose;
    @BindView(R.id.tv_freight_price)
            TextView tvFreightPrice;
    @BindView(R.id.tv_market_price)
    TextView tvMarketPrice;
    @BindView(R.id.tv_ware_house_name)
    TextView tvWareHouseName;
    @BindView(R.id.tv_goods_add)
    TextView tvAddGoods;
    @BindView(R.id.tv_goods_buy)
    TextView tvBuyGoods;
    @BindView(R.id.ll_empty_view)
    LinearLayout llEmpty;
    @BindView(R.id.empty_image)
    ImageView imEmptyImage;
    @BindView(R.id.empty_hint)
    TextView tvEmptyHint;
    @BindView(R.id.rl_title)
    LinearLayout rlTitle;
    @BindView(R.id.ll_detail)
    LinearLayout llDetail;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.vp_indicator)
    ViewPagerIndicator vpIndicator;
    @BindView(R.id.scrollView)
    ObservableScrollView mScrollView;
    @BindView(R.id.rl_goods_viewpager)
    RelativeLayout imgViewPager;
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.tv_goods_title)
    TextView tvGoodsTitle;
    @BindView(R.id.tv_sell_out)
    TextView tvSellOut;
    @BindView(R.id.ll_my_shop)
    LinearLayout llCartLayout;

    /**
     * Id read from the "CommodityID" extra, -1 when the extra is missing; kept so the reload
     * button can request the same commodity again.
     */
    private int mCommodityId;
    /**
     * Banner container height, measured once after the first layout; it is the divisor of the
     * title fade, and the scroll listener that uses it is installed only after it is measured.
     */
    private int mHeight;

    /**
     * The three dialogs all receive the same detail object in getGoodsDetail and differ in what
     * their confirm callback does.
     */
    private DialogGoodsDetailSpu spuDialog;
    private DialogDetailBuySpu buyDialog;
    private DialogDetailShopSpu shopDialog;
    /**
     * Last SKU handed to fillGoodsDetail by any dialog; while it is null the buy, add and choose
     * clicks do nothing.
     */
    private Sku mChooseGoods;
    /**
     * Badge drawn on the cart entry in the bottom bar, updated by requestShopCartNum.
     */
    private Badge cartNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparentStatusBarFontDark(this, true);

        // Dialogs are built before the request starts so the response callback always has
        // instances to call setData on.
        spuDialog = new DialogGoodsDetailSpu(this);
        buyDialog = new DialogDetailBuySpu(this);
        shopDialog = new DialogDetailShopSpu(this);

        setContentView(R.layout.activity_goods_detail);
        setTitleName(R.string.title_goods_detail);
        // Binding must follow setContentView and precede getGoodsDetail, which touches llEmpty and
        // llDetail immediately when offline.
        ButterKnife.bind(this);
        backActivity();

        // A missing extra yields -1, which is still sent to the server as the id.
        mCommodityId = getIntent().getIntExtra("CommodityID", -1);

        // Runs before the badge and the scroll listener are set up; its response arrives
        // asynchronously, so those are in place by then.
        getGoodsDetail(mCommodityId);
        cartNumber = new QBadgeView(mContext)
                .bindTarget(llCartLayout)
                .setShowShadow(true)
                .setBadgeBackgroundColor(ContextCompat.getColor(mContext, R.color.badge_red_color))
                .setBadgeGravity(Gravity.END | Gravity.TOP);
        // The listener removes itself on its first call, so the height is read and the scroll
        // listener attached exactly once.
        imgViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imgViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mHeight = imgViewPager.getHeight();
                mScrollView.setOnObservableScrollViewListener(new ObservableScrollView.OnObservableScrollViewListener() {
                    @Override
                    public void onObservableScrollViewListener(int x, int y, int z, int s) {
                        //x 距左边的距离
                        //y 距顶部的距离
                        if (y <= 0) {   //设置标题的背景颜色
                            // At or above the top the bar and title are fully transparent.
                            rlTitle.setBackgroundColor(Color.argb(0, 255, 255, 255));
                            tvTitle.setTextColor(Color.argb(0, 0, 0, 0));
                        } else if (y < mHeight) { //滑动距离小于banner图的高度时，设置背景和字体颜色颜色透明度渐变
                            // Alpha grows linearly with the scroll offset over the banner height.
                            float scale = (float) y / mHeight;
                            float alpha = (255 * scale);
                            rlTitle.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                            tvTitle.setTextColor(Color.argb((int) alpha, 0, 0, 0));
                        } else {
                            // Once the scroll passes the banner height the bar is fully opaque
                            // white with black text.
                            rlTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
                            tvTitle.setTextColor(Color.argb(255, 0, 0, 0));
                        }

                    }
                });
            }
        });
        // The cart count is only fetched for a logged-in user; otherwise the badge is left without
        // a number.
        if(NotLoggedUtils.isLogin(mContext)){
            requestShopCartNum();
        }
    }

    /**
     * Entry point for other screens; the extra key must match the one read in onCreate.
     */
    public static void jumpToDetail(Context context, int CommodityID){
        Intent intent=new Intent(context, GoodsDetailActivity.class);
        intent.putExtra("CommodityID", CommodityID);
        context.startActivity(intent);
    }

    /**
     * 获取详情
     *
     * @param CommodityID
     */
    private void getGoodsDetail(final int CommodityID) {
        // Offline: the empty view shows the no-network picture and hint, the detail area is
        // hidden, and no request is made; the reload button is the way to retry.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
            imEmptyImage.setImageResource(R.mipmap.home_pic_netless);
            tvEmptyHint.setText(R.string.network_unavailable);
            llEmpty.setVisibility(View.VISIBLE);
            llDetail.setVisibility(View.GONE);
        } else {
            // The loading dialog is dismissed in both onResponse and onError, so each request path
            // closes it.
            loadingDialog.show();
            HttpUtils.doPost(this, HttpHelper.GOODS_DETAIL, HttpHelper.getInstance().getGoodsDetail(CommodityID), new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    loadingDialog.dismiss();
                    JLog.json(response);
                    // The response envelope is parsed first; its Data field is itself a JSON
                    // string that is parsed a second time into the SPU bean.
                    BaseResponseBean fqxd = JSON.parseObject(response, BaseResponseBean.class);
                    if (fqxd.isSuccess()) {
                        // Skips every view update when the activity was destroyed before the
                        // response arrived.
                        if(!GoodsDetailActivity.this.isDestroyed()){
                            GoodsSpuBean detail = JSON.parseObject(fqxd.Data, GoodsSpuBean.class);
                            if(detail != null){
                                llEmpty.setVisibility(View.GONE);
                                llDetail.setVisibility(View.VISIBLE);
                                // This dialog carries both actions, told apart by the buy flag;
                                // the buy and shop dialogs below each carry only one.
                                spuDialog.setData(detail, new DialogGoodsDetailSpu.Callback() {
                                    @Override
                                    public void onAdded(Sku sku, final int quantity, boolean buy) {
                                        if (buy) {   //buy
                                            Intent intent = new Intent(mContext, OrderConfirmActivity.class);
                                            intent.putExtra("CommodityID", sku.CommodityID);
                                            intent.putExtra("CommodityNum", quantity);
                                            // Request code 1; this screen finishes right after
                                            // starting the order confirmation.
                                            GoodsDetailActivity.this.startActivityForResult(intent, 1);
                                            GoodsDetailActivity.this.finish();
                                        } else {  //add shopping cart
                                            // AboutType 1 and AboutID 0 are passed through
                                            // unchanged to the add-to-cart request builder, the
                                            // same values the shop dialog uses.
                                            addShoppingCart(sku.CommodityID, quantity, 1, 0);
                                        }
                                    }
                                }, new DialogGoodsDetailSpu.OnChangeSkuCallback() {
                                    @Override
                                    public void onChooseSku(Sku sku) {
                                        // All three dialogs route SKU changes here, so whichever
                                        // dialog the user changes the SKU in, the page and
                                        // mChooseGoods follow it.
                                        fillGoodsDetail(sku);

                                    }
                                }, CommodityID);
                                buyDialog.setData(detail, new DialogDetailBuySpu.Callback() {
                                    @Override
                                    public void onAdded(Sku sku, final int quantity) {
                                        Intent intent = new Intent(mContext, OrderConfirmActivity.class);
                                        intent.putExtra("CommodityID", sku.CommodityID);
                                        intent.putExtra("CommodityNum", quantity);
                                        GoodsDetailActivity.this.startActivityForResult(intent, 1);
                                        GoodsDetailActivity.this.finish();
                                    }
                                }, new DialogDetailBuySpu.OnChangeSkuCallback() {
                                    @Override
                                    public void onChooseSku(Sku sku) {
                                        fillGoodsDetail(sku);
                                    }
                                }, CommodityID);
                                shopDialog.setData(detail, new DialogDetailShopSpu.Callback() {
                                    @Override
                                    public void onAdded(Sku sku, final int quantity) {
                                        addShoppingCart(sku.CommodityID, quantity, 1, 0);
                                    }
                                }, new DialogDetailShopSpu.OnChangeSkuCallback() {
                                    @Override
                                    public void onChooseSku(Sku sku) {
                                        fillGoodsDetail(sku);
                                    }
                                }, CommodityID);
                            }else{
                                // A successful envelope whose Data parses to null shows the empty
                                // view with the busy hint instead of the detail.
                                imEmptyImage.setImageResource(R.mipmap.pic_no_shop);
                                tvEmptyHint.setText(R.string.request_hint_busy);
                                llEmpty.setVisibility(View.VISIBLE);
                                llDetail.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // Server-side failure: the server's message when it has one, else the
                        // generic failure text; the current views are left as they were.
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
     * Repaints the page for one SKU; called again on every SKU change, so each field is
     * overwritten or cleared rather than appended to.
     */
    private void fillGoodsDetail(Sku bean) {
        if (bean == null) {
            showToast("数据有误");
        } else {
            mChooseGoods = bean;

            // A SKU that is not on shelf shows the sold-out label and disables both the add and
            // buy buttons.
            tvSellOut.setVisibility(bean.IsUpShelf ? View.GONE : View.VISIBLE);
            tvAddGoods.setEnabled(bean.IsUpShelf);
            tvBuyGoods.setEnabled(bean.IsUpShelf);

            List<View> views = new ArrayList<>();
            // RollingPhotos is a comma-separated list with one page per entry, for example
            // "a.jpg,b.jpg" gives two pages; without it the single Thumb is used, and with neither
            // the pager gets no pages.
            if (!TextUtils.isEmpty(bean.RollingPhotos)) {
                String[] splits = bean.RollingPhotos.split(",");
                for (String split : splits) {
                    ImageView img = new ImageView(this);
                    AppConstant.showImageXY(this, split, img);
                    views.add(img);
                }
            } else if (!TextUtils.isEmpty(bean.Thumb)) {
                ImageView img = new ImageView(this);
                AppConstant.showImageXY(this, bean.Thumb, img);
                views.add(img);
            }
            // A fresh adapter replaces the previous SKU's pages, and the indicator is rebound so
            // its dot count matches.
            viewpager.setAdapter(new ViewPagerAdapter(views, null));
            vpIndicator.bindViewPager(viewpager);

            tvGoodsTitle.setText(TextUtils.isEmpty(bean.CommodityName) ? "" : bean.CommodityName);
            // Price and freight values are formatted through string resources, so their display
            // format lives in the resource strings.
            tvGoodsPrice.setText(getString(R.string.detail_goods_price, bean.RecommendSalePrice));
            tvGoodsChoose.setText(TextUtils.isEmpty(bean.Property) ? "" : bean.Property);
            tvFreightPrice.setText(getString(R.string.detail_freight_price, bean.Freight));
            tvWareHouseName.setText(TextUtils.isEmpty(bean.WareHouseName) ? "" : bean.WareHouseName);
            // The struck-through market price is shown only when it is positive; otherwise the
            // text from a previously chosen SKU is cleared.
            if (bean.MarketPrice > 0) {
                tvMarketPrice.setText(getString(R.string.goods_sale_price, bean.MarketPrice));
                // setFlags replaces the whole paint flag set with strike-through, which is why
                // anti-aliasing is switched back on on the next line.
                tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
                tvMarketPrice.getPaint().setAntiAlias(true);
            } else {
                tvMarketPrice.setText("");
            }
            // The SKU's Context field holds the HTML description shown in the web view.
            setGoodsDetailImage(bean.Context);
        }
    }

    /**
     * Loads the HTML description into the web view; an empty string skips the load, so the web
     * view keeps whatever it showed before.
     */
    public void setGoodsDetailImage(String context) {
        if (!TextUtils.isEmpty(context)) {
            WebSettings webSettings = webView.getSettings();
            // 设置与Js交互的权限
            webSettings.setJavaScriptEnabled(true);

            // 不允许https页面加载http资源
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);//设置页面的缩放，设置webview默认使用的缩放密度
            webView.setWebViewClient(new MyWebViewClient());
            webSettings.setDomStorageEnabled(true);

            // Loaded with a null base URL, so the markup from Utils.accumulateContext is rendered
            // as data rather than fetched from a page.
            webView.loadDataWithBaseURL(null, Utils.accumulateContext(context), "text/html", "utf-8", null);
        }
    }

    /**
     * Every listed click, reload included, first passes a login check; a logged-out user is sent
     * to LoginActivity and nothing else happens.
     */
    @OnClick({R.id.ll_my_home, R.id.tv_goods_buy, R.id.tv_goods_add, R.id.ll_my_shop, R.id.reload, R.id.tv_goods_choose})
    public void onViewClicked(View view) {
        if (!NotLoggedUtils.isLogin(mContext)) {
            JumpActivity(LoginActivity.class);
        } else{
            switch (view.getId()) {
                case R.id.ll_my_home:
                    // The event is posted before MainActivity is opened so it can switch to the
                    // home tab; this screen then closes.
                    EventBus.getDefault().post(new MessageEvent(MessageType.BACK_HOME));
                    JumpActivity(MainActivity.class);
                    this.finish();
                    break;
                case R.id.ll_my_shop:
                    // Same pattern as home, but the posted event asks MainActivity to show the
                    // shopping cart tab.
                    EventBus.getDefault().post(new MessageEvent(MessageType.BACK_SHOP));
                    JumpActivity(MainActivity.class);
                    this.finish();
                    break;
                case R.id.tv_goods_buy:
                    // Each dialog opens only after a SKU has been chosen, and is passed 1 through
                    // updateQuantityOperator each time before it is shown.
                    if (mChooseGoods != null && buyDialog != null) {
                        buyDialog.updateQuantityOperator(1);
                        buyDialog.show();
                    }

                    break;
                case R.id.tv_goods_add:
                    if (mChooseGoods != null && shopDialog != null) {
                        shopDialog.updateQuantityOperator(1);
                        shopDialog.show();
                    }

                    break;
                case R.id.tv_goods_choose:
                    if (mChooseGoods != null && spuDialog != null) {
                        spuDialog.updateQuantityOperator(1);
                        spuDialog.show();
                    }

                    break;
                case R.id.reload:
                    // Reload repeats both requests made in onCreate: the detail and, when logged
                    // in, the cart count.
                    getGoodsDetail(mCommodityId);
                    if(NotLoggedUtils.isLogin(mContext)) {
                        requestShopCartNum();
                    }
                    break;
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 200 from a started screen closes this one as well; any other code is
        // ignored.
        switch (resultCode) {
            case 200:
                this.finish();
                break;
        }
    }

    /**
     * Fetches the cart item count with a GET to the ShopCart path on the build's base URL; no
     * loading dialog is shown, and nothing happens when offline.
     */
    public void requestShopCartNum() {
        if(Network.isConnected(mContext)) {
            String urlAppend = BuildConfig.BASE_URL + "ShopCart/GetCartCommodityAmount";
            HttpUtils.doWXGet(urlAppend, new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    JLog.json(response);
                    BaseResponseBean fqxd = JSON.parseObject(response, BaseResponseBean.class);
                    if (fqxd.isSuccess()) {
                        int number = 0;
                        try {
                            // Data that is not an integer leaves number at 0, so the badge is set
                            // to 0 rather than left unchanged.
                            number = Integer.parseInt(fqxd.Data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Counts up to 99 are shown as numbers; for example 120 shows the text
                        // "99+".
                        if (number <= 99) {
                            cartNumber.setBadgeNumber(number);
                        } else {
                            cartNumber.setBadgeText("99+");
                        }
                    } else {
                        if (!TextUtils.isEmpty(fqxd.Message)) {
                            showToast(fqxd.Message);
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
    }

    /**
     * 添加购物车
     *
     * @param CommodityID
     * @param CommodityNum
     */
    private void addShoppingCart(final int CommodityID, final int CommodityNum, final int AboutType, final int AboutID) {
        // Offline only toasts; the dialog that called this stays as it was and no request is sent.
        if (!NetworkUtil.isConnected(mContext)) {
            showToast(R.string.no_network_connection);
        } else {
            loadingDialog.show();
            HttpUtils.doPost(this, HttpHelper.SHOPPING_CART_ADD, HttpHelper.getInstance().addShoppingCart(CommodityID, CommodityNum, AboutType, AboutID), new HttpUtils.IStringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    loadingDialog.dismiss();
                    JLog.json(response);
                    BaseResponseBean fqxd = JSON.parseObject(response, BaseResponseBean.class);
                    if (fqxd.isSuccess()) {
                        // A successful envelope still branches on ResponseCode 0 to 3, each with
                        // its own toast; any other code shows nothing.
                        switch (fqxd.ResponseCode) {
                            case 0:
                                showToast("添加成功");
                                // Code 0 posts two events so the home badge and cart list refresh
                                // elsewhere, then refreshes this screen's badge.
                                EventBus.getDefault().post(new MessageEvent(MessageType.HOME_REFRESH_SHOP_NUM));
                                EventBus.getDefault().post(new MessageEvent(MessageType.REFRESH_SHOP_LIST));
                                requestShopCartNum();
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
                        }

                    } else {
                        if (!TextUtils.isEmpty(fqxd.Message)) {
                            showToast(fqxd.Message);
                        } else {
                            showToast(R.string.interface_failure_hint);
                        }
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Transport failure closes the loading dialog and shows the generic failure
                    // text; the cart count is not refreshed.
                    loadingDialog.dismiss();
                    showToast(R.string.interface_failure_hint);
                }
            });
        }
    }


}
