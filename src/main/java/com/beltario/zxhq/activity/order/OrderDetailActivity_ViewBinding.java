/*
 * Connects an OrderDetailActivity to its layout. The constructor looks up each required view by id
 * and stores it in the activity's fields. It also attaches click listeners to the left button, the
 * right button and the copy text, and all three call the activity's single onViewClicked handler.
 * unbind reverses this: it nulls those fields, detaches the listeners, and may run only once per
 * binding. Construct it on the UI thread after the activity's content view is set, because every
 * lookup searches the given view tree.
 */
package com.beltario.zxhq.activity.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;

public class OrderDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private OrderDetailActivity target;

  /**
   * Clickable views are kept here, apart from the activity's fields, so that unbind can still
   * detach their listeners after it has nulled those fields.
   */
  private View btLeftView;

  private View btRightView;

  /**
   * copy_tv has no field on the activity, so this is the only reference the binding has to it.
   */
  private View copyTvView;

  @UiThread
  public OrderDetailActivity_ViewBinding(OrderDetailActivity target) {
    // Uses the window's decor view as the search root, so every id must exist somewhere in the
    // activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrderDetailActivity_ViewBinding(final OrderDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the quoted field if the id is absent or the view is
    // not of the given class. A layout change that drops or retypes one of these views therefore
    // fails at startup rather than later with a null.
    target.orderStatusIv = Utils.findRequiredViewAsType(source, R.id.order_status_iv, "field 'orderStatusIv'", ImageView.class);
    target.tvOrderStatus = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'tvOrderStatus'", TextView.class);
    target.tvOrderStatusMemo = Utils.findRequiredViewAsType(source, R.id.tv_order_status_memo, "field 'tvOrderStatusMemo'", TextView.class);
    target.consigneeName = Utils.findRequiredViewAsType(source, R.id.consignee_name, "field 'consigneeName'", TextView.class);
    target.consigneePhone = Utils.findRequiredViewAsType(source, R.id.consignee_phone, "field 'consigneePhone'", TextView.class);
    target.consigneeAddress = Utils.findRequiredViewAsType(source, R.id.consignee_address, "field 'consigneeAddress'", TextView.class);
    target.consigneeMemoTv = Utils.findRequiredViewAsType(source, R.id.consignee_memo_tv, "field 'consigneeMemoTv'", TextView.class);
    target.consigneeMemoLl = Utils.findRequiredViewAsType(source, R.id.consignee_memo_ll, "field 'consigneeMemoLl'", LinearLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.goodsAllAmount = Utils.findRequiredViewAsType(source, R.id.goods_all_amount, "field 'goodsAllAmount'", TextView.class);
    target.goodsFreight = Utils.findRequiredViewAsType(source, R.id.goods_freight, "field 'goodsFreight'", TextView.class);
    target.goodsTaxation = Utils.findRequiredViewAsType(source, R.id.goods_taxation, "field 'goodsTaxation'", TextView.class);
    target.goodsPayPrice = Utils.findRequiredViewAsType(source, R.id.goods_pay_price, "field 'goodsPayPrice'", TextView.class);
    target.orderNumTv = Utils.findRequiredViewAsType(source, R.id.order_num_tv, "field 'orderNumTv'", TextView.class);
    target.placeOrderTimeTv = Utils.findRequiredViewAsType(source, R.id.place_order_time_tv, "field 'placeOrderTimeTv'", TextView.class);
    target.payTimeTv = Utils.findRequiredViewAsType(source, R.id.pay_time_tv, "field 'payTimeTv'", TextView.class);
    target.payTimeLl = Utils.findRequiredViewAsType(source, R.id.pay_time_ll, "field 'payTimeLl'", LinearLayout.class);
    target.dealTimeTv = Utils.findRequiredViewAsType(source, R.id.deal_time_tv, "field 'dealTimeTv'", TextView.class);
    target.dealTimeLl = Utils.findRequiredViewAsType(source, R.id.deal_time_ll, "field 'dealTimeLl'", LinearLayout.class);
    target.llBottom = Utils.findRequiredViewAsType(source, R.id.ll_bottom, "field 'llBottom'", LinearLayout.class);
    // bt_left and bt_right are both stored on the activity and both call onViewClicked, so the
    // handler must tell them apart by the clicked view's id.
    view = Utils.findRequiredView(source, R.id.bt_left, "field 'btLeft' and method 'onViewClicked'");
    target.btLeft = Utils.castView(view, R.id.bt_left, "field 'btLeft'", TextView.class);
    btLeftView = view;
    // DebouncingOnClickListener ignores further clicks that arrive before the first one has been
    // handled, so a quick double tap does not run onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_right, "field 'btRight' and method 'onViewClicked'");
    target.btRight = Utils.castView(view, R.id.bt_right, "field 'btRight'", TextView.class);
    btRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // copy_tv only gets a click listener; the description names just the method because no
    // activity field receives this view.
    view = Utils.findRequiredView(source, R.id.copy_tv, "method 'onViewClicked'");
    copyTvView = view;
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
    OrderDetailActivity target = this.target;
    // A second unbind throws, since the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks this binding as used before the activity's fields are released.
    this.target = null;

    // Nulling the fields lets the views be released while the activity object lives on; the
    // activity must not touch these fields after unbind.
    target.orderStatusIv = null;
    target.tvOrderStatus = null;
    target.tvOrderStatusMemo = null;
    target.consigneeName = null;
    target.consigneePhone = null;
    target.consigneeAddress = null;
    target.consigneeMemoTv = null;
    target.consigneeMemoLl = null;
    target.recyclerView = null;
    target.goodsAllAmount = null;
    target.goodsFreight = null;
    target.goodsTaxation = null;
    target.goodsPayPrice = null;
    target.orderNumTv = null;
    target.placeOrderTimeTv = null;
    target.payTimeTv = null;
    target.payTimeLl = null;
    target.dealTimeTv = null;
    target.dealTimeLl = null;
    target.llBottom = null;
    target.btLeft = null;
    target.btRight = null;

    // Each listener holds the activity through target, so it is removed to stop the views from
    // keeping the activity reachable.
    btLeftView.setOnClickListener(null);
    btLeftView = null;
    btRightView.setOnClickListener(null);
    btRightView = null;
    copyTvView.setOnClickListener(null);
    copyTvView = null;
  }
}
