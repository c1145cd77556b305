package com.beltario.zxhq.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;

/**
 * Wires the two buttons of OrderPaySuccessActivity to onViewClicked; no fields are bound.
 */
public class OrderPaySuccessActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which also marks this binding as spent.
   */
  private OrderPaySuccessActivity target;

  /** Clicked views, kept so unbind() can detach their listeners. */
  private View tvBackHomeView;
  private View tvBackOrderView;

  @UiThread
  public OrderPaySuccessActivity_ViewBinding(OrderPaySuccessActivity target) {
    // For an Activity, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderPaySuccessActivity_ViewBinding(final OrderPaySuccessActivity target, View source) {
    // Nothing is assigned on the target; only listeners are attached.
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    view = Utils.findRequiredView(source, R.id.tv_back_home, "method 'onViewClicked'");
    tvBackHomeView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons share one handler, which tells them apart by the view passed in.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_back_order, "method 'onViewClicked'");
    tvBackOrderView = view;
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
    OrderPaySuccessActivity target = this.target;
    // A second unbind() throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching the listeners releases their hold on target.
    tvBackHomeView.setOnClickListener(null);
    tvBackHomeView = null;
    tvBackOrderView.setOnClickListener(null);
    tvBackOrderView = null;
  }
}
