/*
 * Connects OrderPayActivity's layout to its fields and click handler. The constructors store
 * confirm, time, amount and the two radio buttons in the activity's fields. They also attach one
 * listener each to confirm, back and the two pay rows, and every listener calls
 * target.onViewClicked with the clicked view, so that method must branch on the view's id.
 * unbind() undoes both steps once, and a second call throws.
 */
package com.beltario.zxhq.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;

/**
 * Binds the pay screen of OrderPayActivity; back, confirm and the two pay rows go to
 * onViewClicked.
 */
public class OrderPayActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); that null is what makes a second unbind() throw.
   */
  private OrderPayActivity target;

  /** Clicked views, kept so unbind() can detach their listeners. */
  private View btConfirmView;
  private View defaultTitleBackView;
  private View llPayWxView;
  private View llPayAliView;

  @UiThread
  public OrderPayActivity_ViewBinding(OrderPayActivity target) {
    // Searches the activity's whole window, so it only works after setContentView has put the
    // layout in place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderPayActivity_ViewBinding(final OrderPayActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'btConfirm' and method 'onViewClicked'");
    // One lookup serves both roles: the same view becomes the btConfirm field and the click
    // source.
    target.btConfirm = Utils.castView(view, R.id.bt_confirm, "field 'btConfirm'", TextView.class);
    btConfirmView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvOrderAmount = Utils.findRequiredViewAsType(source, R.id.tv_order_amount, "field 'tvOrderAmount'", TextView.class);
    // The radio buttons are only stored as fields and get no listener here; taps on the pay rows
    // ll_pay_wx and ll_pay_ali reach onViewClicked instead.
    target.radioButtonWx = Utils.findRequiredViewAsType(source, R.id.radio_button_wx, "field 'radioButtonWx'", RadioButton.class);
    target.radioButtonAli = Utils.findRequiredViewAsType(source, R.id.radio_button_ali, "field 'radioButtonAli'", RadioButton.class);
    // The back arrow has no field, so the activity sees it only as a view passed to onViewClicked.
    view = Utils.findRequiredView(source, R.id.default_title_back, "method 'onViewClicked'");
    defaultTitleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pay_wx, "method 'onViewClicked'");
    llPayWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_pay_ali, "method 'onViewClicked'");
    llPayAliView = view;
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
    OrderPayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on, the activity's bound fields are null, and code that touches them after
    // unbind() gets a NullPointerException.
    target.btConfirm = null;
    target.tvTime = null;
    target.tvOrderAmount = null;
    target.radioButtonWx = null;
    target.radioButtonAli = null;

    // Detaching the listeners releases their hold on target.
    btConfirmView.setOnClickListener(null);
    btConfirmView = null;
    defaultTitleBackView.setOnClickListener(null);
    defaultTitleBackView = null;
    llPayWxView.setOnClickListener(null);
    llPayWxView = null;
    llPayAliView.setOnClickListener(null);
    llPayAliView = null;
  }
}
