/*
 * Looks up views in AddShoppingCartActivity's window and stores them in the activity's fields.
 * Four views send their clicks to the activity's onViewClicked, passing the clicked view. The
 * constructor must run after the activity's layout is set, because every lookup is required.
 * unbind() then clears the fields and the listeners, and may run only once per binding.
 */
package com.beltario.zxhq.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;

/**
 * Binds the spec-choosing sheet of AddShoppingCartActivity; close, quantity and add buttons go to
 * onViewClicked.
 */
public class AddShoppingCartActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(), which treats a null value as a sign that the
   * bindings were already cleared.
   */
  private AddShoppingCartActivity target;

  /** Clicked views, kept so unbind() can detach their listeners. */
  private View imgDismissView;
  private View llAddNumberView;
  private View llReduceNumberView;
  private View btAddGoodsView;

  @UiThread
  public AddShoppingCartActivity_ViewBinding(AddShoppingCartActivity target) {
    // Uses the window's decor view as the search root, so a view anywhere in the activity's window
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddShoppingCartActivity_ViewBinding(final AddShoppingCartActivity target, View source) {
    this.target = target;

    // Reused for each clicked view in turn; each result is saved to its own field before the next
    // lookup replaces it.
    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.ivThumb = Utils.findRequiredViewAsType(source, R.id.img_goods_thumb, "field 'ivThumb'", ImageView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_goods_price, "field 'tvPrice'", TextView.class);
    target.tvInventory = Utils.findRequiredViewAsType(source, R.id.tv_goods_inventory, "field 'tvInventory'", TextView.class);
    target.etNum = Utils.findRequiredViewAsType(source, R.id.et_good_num, "field 'etNum'", EditText.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    // Dismiss, add, reduce and add-goods are looked up only for clicks and get no field in the
    // activity.
    view = Utils.findRequiredView(source, R.id.img_dismiss, "method 'onViewClicked'");
    imgDismissView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passing the clicked view on lets one handler tell the four views apart by id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_add_number, "method 'onViewClicked'");
    llAddNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_reduce_number, "method 'onViewClicked'");
    llReduceNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_add_goods, "method 'onViewClicked'");
    btAddGoodsView = view;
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
    // Read into a local before this.target is nulled, so a second call sees null and throws
    // instead of clearing twice.
    AddShoppingCartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivThumb = null;
    target.tvPrice = null;
    target.tvInventory = null;
    target.etNum = null;
    target.mRecyclerView = null;

    // Detaching the listeners releases their hold on target.
    imgDismissView.setOnClickListener(null);
    imgDismissView = null;
    llAddNumberView.setOnClickListener(null);
    llAddNumberView = null;
    llReduceNumberView.setOnClickListener(null);
    llReduceNumberView = null;
    btAddGoodsView.setOnClickListener(null);
    btAddGoodsView = null;
  }
}
