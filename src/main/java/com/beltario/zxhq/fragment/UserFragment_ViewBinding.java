/*
 * Connects UserFragment's layout to its fields and click handler. The avatar, name, phone, logout
 * text and four order-tab containers go into fields. Twelve views get a listener that calls
 * target.onViewClicked, which must branch on the clicked view's id. The avatar, name and logout
 * views are both fields and click sources; the other nine clicked views have no field. The
 * ll_order_tab1 to 4 fields and the clicked order_tab1_ll to 4 rows are different ids, and both
 * sets must be in the layout. unbind() undoes the fields and listeners once.
 */
package com.beltario.zxhq.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;

/**
 * Binds the profile and order tabs of UserFragment; its twelve clickable rows go to
 * onViewClicked.
 */
public class UserFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); that null is what makes a second unbind() throw.
   */
  private UserFragment target;

  /** Clicked views, kept so unbind() can detach their listeners. */
  private View userHeadIvView;
  private View userNameTvView;
  private View logoutTvView;
  /**
   * From here down, the views have only a listener and no field on the fragment, so this reference
   * is the only way to detach them later.
   */
  private View allOrderTvView;
  private View rlAddressView;
  /**
   * The clickable rows order_tab1_ll to order_tab4_ll, which are separate from the llOrder_tab1 to
   * 4 container fields.
   */
  private View orderTab1LlView;
  private View orderTab2LlView;
  private View orderTab3LlView;
  private View orderTab4LlView;
  private View rlIdCardView;
  private View rlHelpView;
  private View rlServiceView;

  @UiThread
  public UserFragment_ViewBinding(final UserFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    view = Utils.findRequiredView(source, R.id.user_head_iv, "field 'userHeadIv' and method 'onViewClicked'");
    // The avatar must be an ImageView, or the cast fails.
    target.userHeadIv = Utils.castView(view, R.id.user_head_iv, "field 'userHeadIv'", ImageView.class);
    userHeadIvView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The name text is clickable as well as shown.
    view = Utils.findRequiredView(source, R.id.user_name_tv, "field 'userNameTv' and method 'onViewClicked'");
    target.userNameTv = Utils.castView(view, R.id.user_name_tv, "field 'userNameTv'", TextView.class);
    userNameTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The phone text is shown only and gets no listener.
    target.userPhoneTv = Utils.findRequiredViewAsType(source, R.id.user_phone_tv, "field 'userPhoneTv'", TextView.class);
    // These four containers are fields only; taps on the order tabs come from the order_tabN_ll
    // rows wired below.
    target.llOrder_tab1 = Utils.findRequiredViewAsType(source, R.id.ll_order_tab1, "field 'llOrder_tab1'", LinearLayout.class);
    target.llOrder_tab2 = Utils.findRequiredViewAsType(source, R.id.ll_order_tab2, "field 'llOrder_tab2'", LinearLayout.class);
    target.llOrder_tab3 = Utils.findRequiredViewAsType(source, R.id.ll_order_tab3, "field 'llOrder_tab3'", LinearLayout.class);
    target.llOrder_tab4 = Utils.findRequiredViewAsType(source, R.id.ll_order_tab4, "field 'llOrder_tab4'", LinearLayout.class);
    // Logout is a field, so the fragment can change it, and a click source at once.
    view = Utils.findRequiredView(source, R.id.logout_tv, "field 'logoutTv' and method 'onViewClicked'");
    target.logoutTv = Utils.castView(view, R.id.logout_tv, "field 'logoutTv'", TextView.class);
    logoutTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The all-orders link has a listener but no field.
    view = Utils.findRequiredView(source, R.id.all_order_tv, "method 'onViewClicked'");
    allOrderTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_address, "method 'onViewClicked'");
    rlAddressView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Each of the four order-tab rows gets its own listener, but all of them call the same
    // handler, which tells them apart by id.
    view = Utils.findRequiredView(source, R.id.order_tab1_ll, "method 'onViewClicked'");
    orderTab1LlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_tab2_ll, "method 'onViewClicked'");
    orderTab2LlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_tab3_ll, "method 'onViewClicked'");
    orderTab3LlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.order_tab4_ll, "method 'onViewClicked'");
    orderTab4LlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The id card, help and service rows have listeners only, like the address row.
    view = Utils.findRequiredView(source, R.id.rl_id_card, "method 'onViewClicked'");
    rlIdCardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_help, "method 'onViewClicked'");
    rlHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_service, "method 'onViewClicked'");
    rlServiceView = view;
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
    UserFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so fragment code running after unbind() must
    // not touch them.
    target.userHeadIv = null;
    target.userNameTv = null;
    target.userPhoneTv = null;
    target.llOrder_tab1 = null;
    target.llOrder_tab2 = null;
    target.llOrder_tab3 = null;
    target.llOrder_tab4 = null;
    target.logoutTv = null;

    // Detaching the listeners releases their hold on target.
    userHeadIvView.setOnClickListener(null);
    // Every listener is removed here, including those on the nine views that have no field.
    userHeadIvView = null;
    userNameTvView.setOnClickListener(null);
    userNameTvView = null;
    logoutTvView.setOnClickListener(null);
    logoutTvView = null;
    allOrderTvView.setOnClickListener(null);
    allOrderTvView = null;
    rlAddressView.setOnClickListener(null);
    rlAddressView = null;
    orderTab1LlView.setOnClickListener(null);
    orderTab1LlView = null;
    orderTab2LlView.setOnClickListener(null);
    orderTab2LlView = null;
    orderTab3LlView.setOnClickListener(null);
    orderTab3LlView = null;
    orderTab4LlView.setOnClickListener(null);
    orderTab4LlView = null;
    rlIdCardView.setOnClickListener(null);
    rlIdCardView = null;
    rlHelpView.setOnClickListener(null);
    rlHelpView = null;
    rlServiceView.setOnClickListener(null);
    rlServiceView = null;
  }
}
