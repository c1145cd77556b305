/*
 * Finds the phone field, SMS code field, code button and login button in LoginActivity's window
 * and stores them in the activity. Four views, those two buttons plus a WeChat button and a back
 * button, pass debounced clicks to onViewClicked with the clicked view. unbind() clears the fields
 * and listeners and throws if it is called a second time.
 */
package com.beltario.zxhq.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;

/**
 * Binds the phone and SMS code form of LoginActivity; login, WeChat, back and code buttons go to
 * onViewClicked.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Kept only until unbind(), which uses its null state to detect a repeat call.
   */
  private LoginActivity target;

  /** Clicked views, kept so unbind() can detach their listeners. */
  private View tvSmsCodeView;
  private View btLoginView;
  private View btWechatView;
  /**
   * bt_wechat and iv_default_back have no activity field, so these references are the only handle
   * unbind() has on them.
   */
  private View ivDefaultBackView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Using the decor view as root means the activity's content view must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etPhone'", EditText.class);
    target.etSmsCode = Utils.findRequiredViewAsType(source, R.id.et_sms_code, "field 'etSmsCode'", EditText.class);
    // tv_sms_code is both field and click target: the plain View goes to the listener, and the
    // cast copy goes to tvSmsCode.
    view = Utils.findRequiredView(source, R.id.tv_sms_code, "field 'tvSmsCode' and method 'onViewClicked'");
    target.tvSmsCode = Utils.castView(view, R.id.tv_sms_code, "field 'tvSmsCode'", TextView.class);
    tvSmsCodeView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four views share this handler; the view argument tells them apart.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_login, "field 'btLogin' and method 'onViewClicked'");
    target.btLogin = Utils.castView(view, R.id.bt_login, "field 'btLogin'", TextView.class);
    btLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_wechat, "method 'onViewClicked'");
    btWechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_default_back, "method 'onViewClicked'");
    ivDefaultBackView = view;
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
    // Read before this.target is nulled, because the local is still needed to clear the activity's
    // four fields below.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhone = null;
    target.etSmsCode = null;
    target.tvSmsCode = null;
    target.btLogin = null;

    // Detaching the listeners releases their hold on target.
    tvSmsCodeView.setOnClickListener(null);
    tvSmsCodeView = null;
    btLoginView.setOnClickListener(null);
    btLoginView = null;
    btWechatView.setOnClickListener(null);
    btWechatView = null;
    ivDefaultBackView.setOnClickListener(null);
    ivDefaultBackView = null;
  }
}
