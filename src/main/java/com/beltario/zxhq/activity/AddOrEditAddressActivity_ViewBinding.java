package com.beltario.zxhq.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;

/**
 * Binds the address form of AddOrEditAddressActivity; the region picker and save button go to
 * onViewClicked.
 */
public class AddOrEditAddressActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); null means this binding has already been
   * released.
   */
  private AddOrEditAddressActivity target;

  /** Clicked views, kept so unbind() can detach their listeners. */
  private View tvAddressView;
  private View saveBtnView;

  @UiThread
  public AddOrEditAddressActivity_ViewBinding(AddOrEditAddressActivity target) {
    // For an Activity, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddOrEditAddressActivity_ViewBinding(final AddOrEditAddressActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.etName = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'etName'", TextInputEditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", TextInputEditText.class);
    // tv_address is both a field and a click target, so the view is looked up once, cast for the
    // field, and kept for unbind().
    view = Utils.findRequiredView(source, R.id.tv_address, "field 'tvAddress' and method 'onViewClicked'");
    target.tvAddress = Utils.castView(view, R.id.tv_address, "field 'tvAddress'", TextView.class);
    tvAddressView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so one onViewClicked serves both the region picker and
        // the save button.
        target.onViewClicked(p0);
      }
    });
    target.etDetailAddress = Utils.findRequiredViewAsType(source, R.id.et_detail_address, "field 'etDetailAddress'", TextInputEditText.class);
    // The field is btSave but the id is save_btn; renaming either must keep this lookup in step.
    view = Utils.findRequiredView(source, R.id.save_btn, "field 'btSave' and method 'onViewClicked'");
    target.btSave = Utils.castView(view, R.id.save_btn, "field 'btSave'", TextView.class);
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // cbSelect is bound as a field only and gets no click listener here.
    target.cbSelect = Utils.findRequiredViewAsType(source, R.id.cb_select, "field 'cbSelect'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddOrEditAddressActivity target = this.target;
    // A second unbind() throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeat call throws at the check above.
    this.target = null;

    target.etName = null;
    target.etPhone = null;
    target.tvAddress = null;
    target.etDetailAddress = null;
    target.btSave = null;
    target.cbSelect = null;

    // Detaching the listeners releases their hold on target.
    tvAddressView.setOnClickListener(null);
    tvAddressView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
  }
}
