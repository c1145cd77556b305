/*
 * Connects OrderConfirmActivity's fields and click handler to its layout. The constructor looks up
 * each required view in the source view, casts it and assigns it to the activity. It then attaches
 * debouncing listeners to three views, each forwarding to onViewClicked. unbind clears the fields
 * and removes the listeners. Binding must happen after the layout is set, as onCreate does by
 * calling ButterKnife.bind after setContentView.
 */
package com.beltario.zxhq.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;

public class OrderConfirmActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private OrderConfirmActivity target;

  /**
   * These three views are kept only so that unbind can detach their click listeners.
   */
  private View view2131296508;
  private View view2131296715;
  private View view2131296345;

  @UiThread
  public OrderConfirmActivity_ViewBinding(OrderConfirmActivity target) {
    // Uses the window's decor view as the lookup root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderConfirmActivity_ViewBinding(final OrderConfirmActivity target, View source) {
    this.target = target;

    View view;
    target.tvPayPrice = Utils.findRequiredViewAsType(source, R.id.tv_pay_price, "field 'tvPayPrice'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_recipients_name, "field 'tvName'", TextView.class);
    target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_recipients_phone, "field 'tvPhone'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_recipients_address, "field 'tvAddress'", TextView.class);
    // tv_id_card is both a bound field and a click target. It is looked up once, cast for the
    // field and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_id_card, "field 'tvIdCard' and method 'onViewClicked'");
    target.tvIdCard = Utils.castView(view, R.id.tv_id_card, "field 'tvIdCard'", TextView.class);
    view2131296715 = view;
    // The debouncing listener drops a click that arrives too soon after the previous one before
    // calling onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.etMemo = Utils.findRequiredViewAsType(source, R.id.et_recipients_memo, "field 'etMemo'", EditText.class);
    target.tvTotalPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_total_price, "field 'tvTotalPrice'", TextView.class);
    target.tvFreightPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_freight_price, "field 'tvFreightPrice'", TextView.class);
    target.tvTaxPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_tax_price, "field 'tvTaxPrice'", TextView.class);
    target.llAddressInfo = Utils.findRequiredViewAsType(source, R.id.ll_address_info, "field 'llAddressInfo'", LinearLayout.class);
    target.llIdCard = Utils.findRequiredViewAsType(source, R.id.ll_id_card, "field 'llIdCard'", LinearLayout.class);
    target.vCardLine = Utils.findRequiredView(source, R.id.v_card_line, "field 'vCardLine'");
    target.tvAddressNull = Utils.findRequiredViewAsType(source, R.id.tv_address_null_hint, "field 'tvAddressNull'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_goods, "field 'mRecyclerView'", RecyclerView.class);
    // ll_switch_address and bt_submit_order are click targets only, so the activity keeps no field
    // for them.
    view = Utils.findRequiredView(source, R.id.ll_switch_address, "method 'onViewClicked'");
    view2131296508 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_submit_order, "method 'onViewClicked'");
    view2131296345 = view;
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
    OrderConfirmActivity target = this.target;
    // A second unbind throws IllegalStateException instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPayPrice = null;
    target.tvName = null;
    target.tvPhone = null;
    target.tvAddress = null;
    target.tvIdCard = null;
    target.etMemo = null;
    target.tvTotalPrice = null;
    target.tvFreightPrice = null;
    target.tvTaxPrice = null;
    target.llAddressInfo = null;
    target.llIdCard = null;
    target.vCardLine = null;
    target.tvAddressNull = null;
    target.mRecyclerView = null;

    // Removing the listeners stops the views from holding references that reach the activity.
    view2131296715.setOnClickListener(null);
    view2131296715 = null;
    view2131296508.setOnClickListener(null);
    view2131296508 = null;
    view2131296345.setOnClickListener(null);
    view2131296345 = null;
  }
}
