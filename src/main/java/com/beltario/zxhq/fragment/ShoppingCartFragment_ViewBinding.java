package com.beltario.zxhq.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;
import com.valravex.library.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * Binds the cart list, total bar and empty view of ShoppingCartFragment; shop and pay buttons
 * go to onViewClicked.
 */
public class ShoppingCartFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which also marks this binding as spent.
   */
  private ShoppingCartFragment target;

  /** Clicked views, kept so unbind() can detach their listeners. */
  private View payFoyBtnView;
  private View goShopBtnView;

  /**
   * This is built with the fragment's root view, so every id must be in the fragment layout.
   */
  @UiThread
  public ShoppingCartFragment_ViewBinding(final ShoppingCartFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.shopTotalPrice = Utils.findRequiredViewAsType(source, R.id.shop_total_price, "field 'shopTotalPrice'", TextView.class);
    // pay_foy_btn is both a bound field and a click source.
    view = Utils.findRequiredView(source, R.id.pay_foy_btn, "field 'payFoyBtn' and method 'onViewClicked'");
    target.payFoyBtn = Utils.castView(view, R.id.pay_foy_btn, "field 'payFoyBtn'", TextView.class);
    payFoyBtnView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The total bar and empty view are bound as plain fields, without listeners.
    target.payLl = Utils.findRequiredViewAsType(source, R.id.pay_ll, "field 'payLl'", LinearLayout.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.twinkling_refresh, "field 'mRefreshLayout'", TwinklingRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", FrameLayout.class);
    // go_shop_btn is bound for its click only and has no field on the target.
    view = Utils.findRequiredView(source, R.id.go_shop_btn, "method 'onViewClicked'");
    goShopBtnView = view;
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
    // A local copy is kept so that nulling this.target comes first.
    ShoppingCartFragment target = this.target;
    // A second unbind() throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared, so the fragment drops its views.
    target.shopTotalPrice = null;
    target.payFoyBtn = null;
    target.payLl = null;
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mEmptyView = null;

    // Detaching the listeners releases their hold on target.
    payFoyBtnView.setOnClickListener(null);
    // The view reference is dropped after its listener, so the binding holds no views either.
    payFoyBtnView = null;
    goShopBtnView.setOnClickListener(null);
    goShopBtnView = null;
  }
}
