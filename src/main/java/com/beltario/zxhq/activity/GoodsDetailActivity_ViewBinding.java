/*
 * Finds the views of GoodsDetailActivity's window and stores them in the activity's fields. They
 * include a title bar, price texts, an image pager with indicator, a scroll view, a WebView and an
 * empty-state panel. Six views also get a debounced click listener that passes the clicked view to
 * the activity's onViewClicked, so one method handles spec choice, add, buy, cart, home and
 * reload. unbind() undoes both steps once; a second call throws.
 */
package com.beltario.zxhq.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;
import com.valravex.library.widgit.ObservableScrollView;
import com.valravex.library.widgit.ViewPagerIndicator;

/**
 * Binds the views of GoodsDetailActivity; the bottom bar, spec choice and reload go to
 * onViewClicked.
 */
public class GoodsDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); the null check in unbind() depends on this.
   */
  private GoodsDetailActivity target;

  /** Clicked views, kept so unbind() can detach their listeners. */
  private View tvGoodsChooseView;
  private View tvGoodsAddView;
  private View tvGoodsBuyView;
  private View llMyShopView;
  private View llMyHomeView;
  /**
   * Like llMyHomeView, this view has no field in the activity and is held only here for unbind().
   */
  private View reloadView;

  @UiThread
  public GoodsDetailActivity_ViewBinding(GoodsDetailActivity target) {
    // Searches from the window's decor view, so the activity's content must already be set or
    // every required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoodsDetailActivity_ViewBinding(final GoodsDetailActivity target, View source) {
    this.target = target;

    // One local is reused for each clicked view; each result is saved to its own field before the
    // next lookup overwrites it.
    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.default_title_text, "field 'tvTitle'", TextView.class);
    target.tvGoodsPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvGoodsPrice'", TextView.class);
    // For a view that is both a field and a click target, findRequiredView followed by castView
    // type-checks the field while keeping the plain View for the listener.
    view = Utils.findRequiredView(source, R.id.tv_goods_choose, "field 'tvGoodsChoose' and method 'onViewClicked'");
    target.tvGoodsChoose = Utils.castView(view, R.id.tv_goods_choose, "field 'tvGoodsChoose'", TextView.class);
    tvGoodsChooseView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing the same view on lets onViewClicked pick its branch by the view's id.
        target.onViewClicked(p0);
      }
    });
    target.tvFreightPrice = Utils.findRequiredViewAsType(source, R.id.tv_freight_price, "field 'tvFreightPrice'", TextView.class);
    target.tvMarketPrice = Utils.findRequiredViewAsType(source, R.id.tv_market_price, "field 'tvMarketPrice'", TextView.class);
    target.tvWareHouseName = Utils.findRequiredViewAsType(source, R.id.tv_ware_house_name, "field 'tvWareHouseName'", TextView.class);
    // Field names differ from ids here: tv_goods_add fills tvAddGoods, and tv_goods_buy fills
    // tvBuyGoods.
    view = Utils.findRequiredView(source, R.id.tv_goods_add, "field 'tvAddGoods' and method 'onViewClicked'");
    target.tvAddGoods = Utils.castView(view, R.id.tv_goods_add, "field 'tvAddGoods'", TextView.class);
    tvGoodsAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_goods_buy, "field 'tvBuyGoods' and method 'onViewClicked'");
    target.tvBuyGoods = Utils.castView(view, R.id.tv_goods_buy, "field 'tvBuyGoods'", TextView.class);
    tvGoodsBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty_view, "field 'llEmpty'", LinearLayout.class);
    target.imEmptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'imEmptyImage'", ImageView.class);
    target.tvEmptyHint = Utils.findRequiredViewAsType(source, R.id.empty_hint, "field 'tvEmptyHint'", TextView.class);
    // rl_title is bound as a LinearLayout despite its prefix, so the cast throws if the layout
    // puts any other type under that id.
    target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", LinearLayout.class);
    target.llDetail = Utils.findRequiredViewAsType(source, R.id.ll_detail, "field 'llDetail'", LinearLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    target.vpIndicator = Utils.findRequiredViewAsType(source, R.id.vp_indicator, "field 'vpIndicator'", ViewPagerIndicator.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'mScrollView'", ObservableScrollView.class);
    // Likewise rl_goods_viewpager must be a RelativeLayout, while the pager itself sits under the
    // separate viewpager id.
    target.imgViewPager = Utils.findRequiredViewAsType(source, R.id.rl_goods_viewpager, "field 'imgViewPager'", RelativeLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.tvGoodsTitle = Utils.findRequiredViewAsType(source, R.id.tv_goods_title, "field 'tvGoodsTitle'", TextView.class);
    target.tvSellOut = Utils.findRequiredViewAsType(source, R.id.tv_sell_out, "field 'tvSellOut'", TextView.class);
    // ll_my_shop fills llCartLayout; keep the mismatch in mind when searching the layout.
    view = Utils.findRequiredView(source, R.id.ll_my_shop, "field 'llCartLayout' and method 'onViewClicked'");
    target.llCartLayout = Utils.castView(view, R.id.ll_my_shop, "field 'llCartLayout'", LinearLayout.class);
    llMyShopView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // ll_my_home and reload are click-only, so the activity gets no field for them.
    view = Utils.findRequiredView(source, R.id.ll_my_home, "method 'onViewClicked'");
    llMyHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.reload, "method 'onViewClicked'");
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copy first, then null this.target, so a repeat call throws instead of clearing twice.
    GoodsDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All 21 view fields the constructor set are cleared here; click-only views have no activity
    // field to clear.
    target.tvTitle = null;
    target.tvGoodsPrice = null;
    target.tvGoodsChoose = null;
    target.tvFreightPrice = null;
    target.tvMarketPrice = null;
    target.tvWareHouseName = null;
    target.tvAddGoods = null;
    target.tvBuyGoods = null;
    target.llEmpty = null;
    target.imEmptyImage = null;
    target.tvEmptyHint = null;
    target.rlTitle = null;
    target.llDetail = null;
    target.viewpager = null;
    target.vpIndicator = null;
    target.mScrollView = null;
    target.imgViewPager = null;
    target.webView = null;
    target.tvGoodsTitle = null;
    target.tvSellOut = null;
    target.llCartLayout = null;

    // Detaching the listeners releases their hold on target.
    tvGoodsChooseView.setOnClickListener(null);
    // Each view reference is nulled only after its listener is removed, since removing the
    // listener needs the reference.
    tvGoodsChooseView = null;
    tvGoodsAddView.setOnClickListener(null);
    tvGoodsAddView = null;
    tvGoodsBuyView.setOnClickListener(null);
    tvGoodsBuyView = null;
    llMyShopView.setOnClickListener(null);
    llMyShopView = null;
    llMyHomeView.setOnClickListener(null);
    llMyHomeView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}
