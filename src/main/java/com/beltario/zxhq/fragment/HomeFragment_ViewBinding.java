/*
 * Connects HomeFragment's layout. The tab strip, pager, unfold row, list and the empty-state
 * image, hint, reload button and container go into the fragment's fields. Unfold, reload and the
 * more icon get listeners that call target.onViewClicked, which must branch on the clicked view's
 * id. There is only the two-argument constructor, so the fragment passes in its own inflated root.
 * unbind() clears the fields and listeners once.
 */
package com.beltario.zxhq.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beltario.zxhq.R;
import com.valravex.library.tablayout.SlidingTabLayout;

/**
 * Binds the tabs, pager, menu and empty view of HomeFragment; more, unfold and reload go to
 * onViewClicked.
 */
public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(); that null is what makes a second unbind() throw.
   */
  private HomeFragment target;

  /** Clicked views, kept so unbind() can detach their listeners. */
  private View llUnfoldView;
  private View reloadView;
  private View ivMoreView;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_home, "field 'mTabLayout'", SlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    // One lookup gives both the llUnfold field and its click source.
    view = Utils.findRequiredView(source, R.id.ll_unfold, "field 'llUnfold' and method 'onViewClicked'");
    target.llUnfold = Utils.castView(view, R.id.ll_unfold, "field 'llUnfold'", LinearLayout.class);
    llUnfoldView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", ImageView.class);
    target.emptyHint = Utils.findRequiredViewAsType(source, R.id.empty_hint, "field 'emptyHint'", TextView.class);
    // reload is a field and a click source at once, so the fragment can change it and also learn
    // when it is tapped.
    view = Utils.findRequiredView(source, R.id.reload, "field 'reload' and method 'onViewClicked'");
    target.reload = Utils.castView(view, R.id.reload, "field 'reload'", TextView.class);
    reloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", FrameLayout.class);
    // The more icon has no field; the fragment learns of it only through onViewClicked.
    view = Utils.findRequiredView(source, R.id.iv_more, "method 'onViewClicked'");
    ivMoreView = view;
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
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so fragment code running after unbind() must
    // not touch them.
    target.mTabLayout = null;
    target.mViewPager = null;
    target.llUnfold = null;
    target.mRecyclerView = null;
    target.emptyImage = null;
    target.emptyHint = null;
    target.reload = null;
    target.emptyView = null;

    // Detaching the listeners releases their hold on target.
    llUnfoldView.setOnClickListener(null);
    llUnfoldView = null;
    reloadView.setOnClickListener(null);
    reloadView = null;
    ivMoreView.setOnClickListener(null);
    ivMoreView = null;
  }
}
