package com.beltario.zxhq.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;

/**
 * Wires the add-address button of AddressManagerActivity to onClick; no fields are bound.
 */
public class AddressManagerActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); null means this binding has already been
   * released.
   */
  private AddressManagerActivity target;

  /** Clicked views, kept so unbind() can detach their listeners. */
  private View btnAddAddressView;

  @UiThread
  public AddressManagerActivity_ViewBinding(AddressManagerActivity target) {
    // For an Activity, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddressManagerActivity_ViewBinding(final AddressManagerActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    view = Utils.findRequiredView(source, R.id.btn_add_address, "method 'onClick'");
    btnAddAddressView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onClick takes no argument, so the clicked view is dropped.
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddressManagerActivity target = this.target;
    // A second unbind() throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeat call throws at the check above.
    this.target = null;

    // Detaching the listeners releases their hold on target.
    btnAddAddressView.setOnClickListener(null);
    btnAddAddressView = null;
  }
}
