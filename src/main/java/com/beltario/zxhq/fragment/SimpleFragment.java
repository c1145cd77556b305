/*
 * Subclasses give only a layout id and a setup hook. Binding runs in onViewCreated, after
 * inflation, so initEventAndData always runs after the annotated fields are filled.
 */
package com.beltario.zxhq.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.beltario.zxhq.base.BaseFragment;

/**
 * Base of the main-screen fragments: inflates getLayoutId(), binds the views with ButterKnife and
 * then calls initEventAndData().
 */
public abstract class SimpleFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // This runs each time the view is created again, for example on return from the back
        // stack, so setup here can run more than once.
        initEventAndData();
    }

    protected abstract int getLayoutId();

    protected abstract void initEventAndData();
}
